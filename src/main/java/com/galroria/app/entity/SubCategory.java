/*
 * A child entry of Category. It is Serializable because Category, which is also Serializable,
 * holds a List of these, and every element must serialize too.
 */
package com.galroria.app.entity;

import java.io.Serializable;

/**
 * 子分类
 */
public class SubCategory implements Serializable {
	/**
	 * Keep this value while the serialized form stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String categoryId;
	private String categoryName;
	/**
	 * The picture reference is kept as a string and not checked here.
	 */
	private String categoryPicUrl;
	private int categoryType;// 0 分类, 1 品牌

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCategoryPicUrl() {
		return categoryPicUrl;
	}

	public void setCategoryPicUrl(String categoryPicUrl) {
		this.categoryPicUrl = categoryPicUrl;
	}

	public int getCategoryType() {
		return categoryType;
	}

	public void setCategoryType(int categoryType) {
		this.categoryType = categoryType;
	}
}
