/*
 * A Product extended with a category name, the points an exchange costs and gives, and two lists:
 * image paths and detail-image metadata. The getters return the stored list objects themselves, so
 * changing a returned list changes this object.
 */
package com.galroria.app.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 积分可兑换的商品实体
 */
public class BonusPointExchangeProduct extends Product implements
		Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances compatible while the fields stay the
	 * same.
	 */
	private static final long serialVersionUID = 1L;
	private String categoryName;// 商品分类名称
	private int actNeedScore; // 需要消耗的积分
	private int actGetScore; // 兑换的积分
	private List<String> picPathList; // 产品图片路径
	private List<ProductPicDescMeta> picDescMetaList;// 产品详情图

	public List<String> getPicPathList() {
		return picPathList;
	}

	public void setPicPathList(List<String> picPathList) {
		this.picPathList = picPathList;
	}

	public List<ProductPicDescMeta> getPicDescMetaList() {
		return picDescMetaList;
	}

	public void setPicDescMetaList(
			List<ProductPicDescMeta> picDescMetaList) {
		this.picDescMetaList = picDescMetaList;
	}

	public int getActNeedScore() {
		return actNeedScore;
	}

	public void setActNeedScore(int actNeedScore) {
		this.actNeedScore = actNeedScore;
	}

	public int getActGetScore() {
		return actGetScore;
	}

	public void setActGetScore(int actGetScore) {
		this.actGetScore = actGetScore;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

}
