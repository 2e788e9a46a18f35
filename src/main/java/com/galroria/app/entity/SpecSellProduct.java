/*
 * Mutable holder for one special-sell product entry: an identifier and index, product id and
 * names, a preview picture URL, two prices, two quantity limits, a time window and a stock count,
 * each with a plain getter and setter that apply no validation and derive no values.
 */
package com.galroria.app.entity;

public class SpecSellProduct {

    /**
     * Together with specialSellIndex this ties the product to a special-sell entry; the class
     * itself never compares or checks either value.
     */
    private String specialSellId;
    private int specialSellIndex;
    private String productId;
    private String productName;
    private String shortName;
    private String previewPicUrl;
    /**
     * Both prices are doubles with no rounding here, so amounts reach callers exactly as set, and
     * neither price is checked against the other.
     */
    private double discountPrice;
    private double commonPrice;
    /**
     * The int limits and the stock count default to 0 when never set, so a reader cannot tell an
     * unset value from an explicit zero.
     */
    private int limitAmount;
    private int limitAmountPerUser;
    /**
     * Begin and end times are kept as raw strings; nothing here parses them or checks that begin
     * comes before end.
     */
    private String beginTime;
    private String endTime;
    private int stockAmount;

    public String getSpecialSellId() {
        return specialSellId;
    }

    public void setSpecialSellId(String specialSellId) {
        this.specialSellId = specialSellId;
    }

    public int getSpecialSellIndex() {
        return specialSellIndex;
    }

    public void setSpecialSellIndex(int specialSellIndex) {
        this.specialSellIndex = specialSellIndex;
    }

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

    public double getCommonPrice() {
        return commonPrice;
    }

    public void setCommonPrice(double commonPrice) {
        this.commonPrice = commonPrice;
    }

    public int getLimitAmount() {
        return limitAmount;
    }

    public void setLimitAmount(int limitAmount) {
        this.limitAmount = limitAmount;
    }

    public int getLimitAmountPerUser() {
        return limitAmountPerUser;
    }

    public void setLimitAmountPerUser(int limitAmountPerUser) {
        this.limitAmountPerUser = limitAmountPerUser;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getStockAmount() {
        return stockAmount;
    }

    public void setStockAmount(int stockAmount) {
        this.stockAmount = stockAmount;
    }
}
