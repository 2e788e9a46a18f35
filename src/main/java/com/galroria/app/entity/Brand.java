/*
 * A brand entry with its id, display name and picture reference stored as strings, and getters and
 * setters with no other behaviour.
 */
package com.galroria.app.entity;

/**
 * 品牌
 */
public class Brand {
	private String brandId;
	private String brandName;
	private String brandPic;

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getBrandPic() {
		return brandPic;
	}

	public void setBrandPic(String brandPic) {
		this.brandPic = brandPic;
	}
}
