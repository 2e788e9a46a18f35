/*
 * A holder for one search keyword: its title, related product ids kept as one String, a router
 * type and URL, and a flag marking it as hot or as history.
 */
package com.galroria.app.entity;

public class KeyWord {

	private String title;
	/**
	 * A single String, not a list; any splitting is left to its readers.
	 */
	private String productIds;
	private int routerType;
	private String routerUrl;
	private int isHotKeyWord;//   1 是热门  0 是历史
	
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getProductIds() {
		return productIds;
	}
	public void setProductIds(String productIds) {
		this.productIds = productIds;
	}
	public int getRouterType() {
		return routerType;
	}
	public void setRouterType(int routerType) {
		this.routerType = routerType;
	}
	public String getRouterUrl() {
		return routerUrl;
	}
	public void setRouterUrl(String routerUrl) {
		this.routerUrl = routerUrl;
	}
	public int getIsHotKeyWord() {
		return isHotKeyWord;
	}
	public void setIsHotKeyWord(int isHotKeyWord) {
		this.isHotKeyWord = isHotKeyWord;
	}
	
	
}
