package com.galroria.app.entity;

/**
 * 地区: a province, city or county; regionId is the parent the next level is fetched by.
 */
public class Region {
	private String regionId;
	private String name;

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
