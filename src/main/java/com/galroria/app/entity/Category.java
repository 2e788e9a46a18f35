/*
 * A top-level category, Serializable so it can travel as an Intent extra together with its
 * SubCategory children. Besides its names it carries a topic banner picture and data whose meaning
 * follows topicType, plus a boolean select flag. It contains no logic.
 */
package com.galroria.app.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 分类
 */
public class Category implements Serializable {
	/**
	 * Keep this value while the serialized form stays compatible, and change it when fields change
	 * incompatibly.
	 */
	private static final long serialVersionUID = 1L;
	private String categoryId;
	private String categoryName;
	private String categorySubName;
	private String topicPicUrl;
	private int topicType;// 0 topicData 为商品id, 1 topicData 为H5地址
	private String topicData;
	/**
	 * Serialization only works if the list implementation and every element serialize too, which
	 * SubCategory does. The field is null until it is set.
	 */
	private List<SubCategory> subCategories;
	private boolean select;// 是否选中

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

	public String getCategorySubName() {
		return categorySubName;
	}

	public void setCategorySubName(String categorySubName) {
		this.categorySubName = categorySubName;
	}

	public String getTopicPicUrl() {
		return topicPicUrl;
	}

	public void setTopicPicUrl(String topicPicUrl) {
		this.topicPicUrl = topicPicUrl;
	}

	public int getTopicType() {
		return topicType;
	}

	public void setTopicType(int topicType) {
		this.topicType = topicType;
	}

	public String getTopicData() {
		return topicData;
	}

	public void setTopicData(String topicData) {
		this.topicData = topicData;
	}

	public List<SubCategory> getSubCategories() {
		return subCategories;
	}

	public void setSubCategories(List<SubCategory> subCategories) {
		this.subCategories = subCategories;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
