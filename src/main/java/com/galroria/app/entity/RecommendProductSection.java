/*
 * A holder for one recommended topic section: its title, the product ids joined into one String,
 * two counters and the resolved product list. Nothing here keeps topicProductNum, the ids string
 * and the list size consistent with each other.
 */
package com.galroria.app.entity;

import java.util.List;

public class RecommendProductSection {

	private String topicTitle;// 专题标题名字
	private String topicProductIds;// 专题商品ID值，以“，”拼接
	/**
	 * Plain int counters with no range checks; they are stored as given.
	 */
	private int topicProductNum;
	private int topicProductRemain;
	private List<Product> topicProductList;// 专题商品列表

	

	public int getTopicProductRemain() {
		return topicProductRemain;
	}

	public void setTopicProductRemain(int topicProductRemain) {
		this.topicProductRemain = topicProductRemain;
	}

	public String getTopicTitle() {
		return topicTitle;
	}

	public void setTopicTitle(String topicTitle) {
		this.topicTitle = topicTitle;
	}

	public String getTopicProductIds() {
		return topicProductIds;
	}

	public void setTopicProductIds(String topicProductIds) {
		this.topicProductIds = topicProductIds;
	}

	public int getTopicProductNum() {
		return topicProductNum;
	}

	public void setTopicProductNum(int topicProductNum) {
		this.topicProductNum = topicProductNum;
	}

	public List<Product> getTopicProductList() {
		return topicProductList;
	}

	public void setTopicProductList(List<Product> topicProductList) {
		this.topicProductList = topicProductList;
	}

}
