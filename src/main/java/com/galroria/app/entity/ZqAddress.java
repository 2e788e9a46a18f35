/*
 * A pickup point for self-collection, with its name, address, a state string and a select flag.
 */
package com.galroria.app.entity;

/**
 * 自提点
 */
public class ZqAddress {
	private String shopId;
	private String name;
	private String shopAddress;
	/**
	 * This is a String, so compare it with "1".equals(state), not with ==.
	 */
	private String state;// "1" 可选
	/**
	 * The flag is false until set.
	 */
	private boolean select;// 是否选中

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShopAddress() {
		return shopAddress;
	}

	public void setShopAddress(String shopAddress) {
		this.shopAddress = shopAddress;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
