/*
 * A plain holder for one banner: its id, picture URL and title, plus where tapping it leads, given
 * as a router string, a router parameter and an integer router type. It has only getters and
 * setters, with no checks.
 */
package com.galroria.app.entity;

public class Banner {
	private String bannerId;
	private String bannerPicUrl;
	private String bannerRouter;
	private String bannerRouterParam;
	/**
	 * Kept as an int here, whereas Bbs keeps its router type as a String.
	 */
	private int bannerRouterType;
	private String bannerTitle;
	public String getBannerId() {
		return bannerId;
	}
	public void setBannerId(String bannerId) {
		this.bannerId = bannerId;
	}
	public String getBannerPicUrl() {
		return bannerPicUrl;
	}
	public void setBannerPicUrl(String bannerPicUrl) {
		this.bannerPicUrl = bannerPicUrl;
	}
	public String getBannerRouter() {
		return bannerRouter;
	}
	public void setBannerRouter(String bannerRouter) {
		this.bannerRouter = bannerRouter;
	}
	public String getBannerRouterParam() {
		return bannerRouterParam;
	}
	public void setBannerRouterParam(String bannerRouterParam) {
		this.bannerRouterParam = bannerRouterParam;
	}
	public int getBannerRouterType() {
		return bannerRouterType;
	}
	public void setBannerRouterType(int bannerRouterType) {
		this.bannerRouterType = bannerRouterType;
	}
	public String getBannerTitle() {
		return bannerTitle;
	}
	public void setBannerTitle(String bannerTitle) {
		this.bannerTitle = bannerTitle;
	}
	
	

}
