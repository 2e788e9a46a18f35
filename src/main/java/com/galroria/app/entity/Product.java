/*
 * A product as it appears in lists, Serializable so it can be passed in an Intent; ProductDetail
 * extends it with pictures and sale information. Two prices are kept: discountPrice is the one
 * displayed, and price is the original, shown struck through for some priceType values.
 */
package com.galroria.app.entity;

import java.io.Serializable;

/**
 * 商品
 */
public class Product implements Serializable {
	/**
	 * Keep this value while the serialized form stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String productId;
	private String productName;
	private String shortName;
	private String previewPicUrl;
	private double discountPrice;// 折扣价格,页面显示的价格
	private double price;// 原价, priceType 2/3 时划线显示
	/**
	 * When the value is 3, ProductDetail.specialSellInfo carries the sale data.
	 */
	private int priceType;// 2/3 折扣价, 3 特卖
	private int stockAmount;// 库存
	private boolean newProduct;// 新品
	/**
	 * An empty string rather than null marks a product without specs, so test with isEmpty or
	 * equals, not only against null.
	 */
	private String specs;// 规格, 无规格时为""
	private String specsType;
	private String specsValue;
	private String categoryId;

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

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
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

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	public int getStockAmount() {
		return stockAmount;
	}

	public void setStockAmount(int stockAmount) {
		this.stockAmount = stockAmount;
	}

	public boolean isNewProduct() {
		return newProduct;
	}

	public void setNewProduct(boolean newProduct) {
		this.newProduct = newProduct;
	}

	public String getSpecs() {
		return specs;
	}

	public void setSpecs(String specs) {
		this.specs = specs;
	}

	public String getSpecsType() {
		return specsType;
	}

	public void setSpecsType(String specsType) {
		this.specsType = specsType;
	}

	public String getSpecsValue() {
		return specsValue;
	}

	public void setSpecsValue(String specsValue) {
		this.specsValue = specsValue;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
}
