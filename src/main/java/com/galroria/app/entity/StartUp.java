/*
 * Plain holder for start-up picture data: an int picture version, a picture URL, a router URL and
 * type, and begin and end times, all behind unchecked getters and setters.
 */
package com.galroria.app.entity;

public class StartUp {
	/**
	 * An int, so a version that was never set reads as 0; the times below are unparsed strings.
	 */
	private int picVersion;
	private String picUrl;
	private String routerUrl;
	private String routerType;
	private String beginTime;
	private String endTime;

	public int getPicVersion() {
		return picVersion;
	}

	public void setPicVersion(int picVersion) {
		this.picVersion = picVersion;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getRouterUrl() {
		return routerUrl;
	}

	public void setRouterUrl(String routerUrl) {
		this.routerUrl = routerUrl;
	}

	public String getRouterType() {
		return routerType;
	}

	public void setRouterType(String routerType) {
		this.routerType = routerType;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
