/*
 * The product behind one spec value: its own id, name, preview picture, price and stock. It is a
 * plain bean with no logic.
 */
package com.galroria.app.entity;

/**
 * 一个规格值对应的商品
 */
public class SpecsDetail {
	/**
	 * Each spec value carries its own productId.
	 */
	private String productId;
	private String productName;
	private String previewPicUrl;
	/**
	 * Only this price is held; there is no original price or priceType as in Product.
	 */
	private double discountPrice;
	private int stockAmount;
	/**
	 * This is the spec value this entry stands for.
	 */
	private String specsValue;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getPreviewPicUrl() {
		return previewPicUrl;
	}

	public void setPreviewPicUrl(String previewPicUrl) {
		this.previewPicUrl = previewPicUrl;
	}

	public double getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(double discountPrice) {
		this.discountPrice = discountPrice;
	}

	public int getStockAmount() {
		return stockAmount;
	}

	public void setStockAmount(int stockAmount) {
		this.stockAmount = stockAmount;
	}

	public String getSpecsValue() {
		return specsValue;
	}

	public void setSpecsValue(String specsValue) {
		this.specsValue = specsValue;
	}
}
