package com.galroria.app.entity;

import java.util.List;

/**
 * 商品详情
 */
public class ProductDetail {
	private String productId;
	private String productName;
	private String shortName;
	private String previewPicUrl;
	private double discountPrice;
	private double price;
	private int priceType;
	private int stockAmount;
	private List<String> picPathList;// 商品图片
	private List<ProductPicDescMeta> picDescMetaList;// 详情图
	private String specs;
	private String categoryName;
	private SpecSellProduct specialSellInfo;// priceType 3 时的特卖信息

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

	public String getSpecs() {
		return specs;
	}

	public void setSpecs(String specs) {
		this.specs = specs;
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
