/*
 * A plain holder for one bbs entry: id, tag and title, plus a router string, a router parameter
 * and a router type, all stored as Strings. Values go in and out through setters and getters
 * unchanged.
 */
package com.galroria.app.entity;

public class Bbs {

	private String bbsId;
	private String bbsTag;
	private String bbsTitle;
	private String bbsRouter;
	private String bbsRouterParam;
	/**
	 * A String, unlike the int router type in Banner.
	 */
	private String bbsRouterType;
	
	public String getBbsId() {
		return bbsId;
	}
	public void setBbsId(String bbsId) {
		this.bbsId = bbsId;
	}
	public String getBbsTag() {
		return bbsTag;
	}
	public void setBbsTag(String bbsTag) {
		this.bbsTag = bbsTag;
	}
	public String getBbsTitle() {
		return bbsTitle;
	}
	public void setBbsTitle(String bbsTitle) {
		this.bbsTitle = bbsTitle;
	}
	public String getBbsRouter() {
		return bbsRouter;
	}
	public void setBbsRouter(String bbsRouter) {
		this.bbsRouter = bbsRouter;
	}
	public String getBbsRouterParam() {
		return bbsRouterParam;
	}
	public void setBbsRouterParam(String bbsRouterParam) {
		this.bbsRouterParam = bbsRouterParam;
	}
	public String getBbsRouterType() {
		return bbsRouterType;
	}
	public void setBbsRouterType(String bbsRouterType) {
		this.bbsRouterType = bbsRouterType;
	}
	

}
