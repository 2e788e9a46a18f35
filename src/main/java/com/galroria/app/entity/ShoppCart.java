/*
 * A Parcelable shopping cart line item. ShopcartDao stores and fills its id, product, price,
 * amount, specs and stock fields, while isSelect, isEdit and priceType exist only in memory and in
 * parcels. writeToParcel and CREATOR must read and write the same fields in the same order,
 * because a Parcel has no field names.
 */
package com.galroria.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 购物车项目
 */
public class ShoppCart implements Parcelable {
    private String id;// Id
    private String productId;// 商品Id
    private String productName;// 商品名称
    private String previewPicUrl;//商品预览图
    private double discountPrice;// 折扣价格,页面显示的价格
    private String specsType;
    private String specsValue;
    private int amount;// 数量
    /**
     * Not among the columns ShopcartDao reads or writes, so it resets to 0 for items loaded from
     * the table.
     */
    private int priceType;
    /**
     * Selection state for the screen; ShopcartDao does not store it.
     */
    private boolean isSelect; // 是否选择
    private boolean isEdit;//是否编辑
    private int stockAmount;//库存


    /**
     * Used by ShopcartDao.selectAll and by CREATOR, which then fill the fields one at a time.
     */
    public ShoppCart() {
        super();
    }

    /**
     * Leaves specsType, specsValue, stockAmount and priceType at their defaults.
     */
    public ShoppCart(String id, String productId, String productName,
                     String previewPicUrl, double discountPrice, int amount, boolean isSelect) {
        super();
        this.id = id;
        this.productId = productId;
        this.productName = productName;
        this.previewPicUrl = previewPicUrl;
        this.discountPrice = discountPrice;
        this.amount = amount;
        this.isSelect = isSelect;
        this.isEdit = isEdit;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public double getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(double discountPrice) {
        this.discountPrice = discountPrice;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public String getPreviewPicUrl() {
        return previewPicUrl;
    }

    public void setPreviewPicUrl(String previewPicUrl) {
        this.previewPicUrl = previewPicUrl;
    }

    public int getStockAmount() {
        return stockAmount;
    }

    public void setStockAmount(int stockAmount) {
        this.stockAmount = stockAmount;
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

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }
    
    public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}



	@Override
    public int describeContents() {
        // Zero declares no file descriptors in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order: id, productId, productName, previewPicUrl, discountPrice, specsType,
        // specsValue, amount, isSelect, stockAmount, isEdit, priceType. createFromParcel reads in
        // exactly this order.
        dest.writeString(id);
        dest.writeString(productId);
        dest.writeString(productName);
        dest.writeString(previewPicUrl);
        dest.writeDouble(discountPrice);
        dest.writeString(specsType);
        dest.writeString(specsValue);
        dest.writeInt(amount);
        // The boolean goes in as byte 1 or 0.
        dest.writeByte((byte) (isSelect ? 1 : 0));
        dest.writeInt(stockAmount);
        dest.writeByte((byte) (isEdit ? 1 : 0));//if myByte == 1, byte = true ;if myByte == 0, byte = false
        dest.writeInt(priceType);
    }

    public static final Creator<ShoppCart> CREATOR = new Creator<ShoppCart>() {

        @Override
        public ShoppCart createFromParcel(Parcel source) {
            ShoppCart cart = new ShoppCart();
            // Assigns the fields directly, in the order writeToParcel wrote them; reading out of
            // order would put values into the wrong fields.
            cart.id = source.readString();
            cart.productId = source.readString();
            cart.productName = source.readString();
            cart.previewPicUrl = source.readString();
            cart.discountPrice = source.readDouble();
            cart.specsType = source.readString();
            cart.specsValue = source.readString();
            cart.amount = source.readInt();
            // Any nonzero byte reads back as true.
            cart.isSelect = source.readByte() != 0;
            cart.stockAmount = source.readInt();
            cart.isEdit = source.readByte() != 0;//isEdit == true, byte == 1
            cart.priceType = source.readInt();
            return cart;
        }

        @Override
        public ShoppCart[] newArray(int size) {
            // The array comes back filled with nulls at the requested size.
            return new ShoppCart[size];
        }
    };
}
