/*
 * Pairs a specs type string with its list of SpecsDetail entries; the getter returns the stored
 * list reference itself, so changes made through it show up in this object.
 */
package com.galroria.app.entity;

import java.util.List;

/**
 * Product Specs Model
 */
public class Specs {

	private String specsType;
	private List<SpecsDetail> specsDetails;

	public String getSpecsType() {
		return specsType;
	}

	public void setSpecsType(String specsType) {
		this.specsType = specsType;
	}

	public List<SpecsDetail> getSpecsDetails() {
		return specsDetails;
	}

	public void setSpecsDetails(List<SpecsDetail> specsDetails) {
		this.specsDetails = specsDetails;
	}
}
