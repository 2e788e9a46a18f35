/*
 * The full product view. It inherits every Product field and adds gallery picture paths, ordered
 * description images, the category name and the special-sale record. It has no logic, and its
 * lists are null until set.
 */
package com.galroria.app.entity;

import java.util.List;

/**
 * 商品详情
 */
public class ProductDetail extends Product {
	private List<String> picPathList;// 商品图片
	private List<ProductPicDescMeta> picDescMetaList;// 详情图
	private String categoryName;
	/**
	 * Any serialized ProductDetail also writes this field, so its type has to be serializable as
	 * well.
	 */
	private SpecSellProduct specialSellInfo;// priceType 3 时的特卖信息

	public List<String> getPicPathList() {
		return picPathList;
	}

	public void setPicPathList(List<String> picPathList) {
		this.picPathList = picPathList;
	}

	public List<ProductPicDescMeta> getPicDescMetaList() {
		return picDescMetaList;
	}

	public void setPicDescMetaList(List<ProductPicDescMeta> picDescMetaList) {
		this.picDescMetaList = picDescMetaList;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public SpecSellProduct getSpecialSellInfo() {
		return specialSellInfo;
	}

	public void setSpecialSellInfo(SpecSellProduct specialSellInfo) {
		this.specialSellInfo = specialSellInfo;
	}
}
