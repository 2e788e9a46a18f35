/*
 * A coupon that can be passed between components as a Parcelable. couponType, couponMoney,
 * couponDiscount, useMoneyLimit and endTime are only stored here; no code in this class computes a
 * price from them. writeToParcel and CREATOR move the six fields in the same fixed order.
 */
package com.galroria.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 优惠券
 */
public class Coupon implements Parcelable {
	private String id;
	private int couponType;// 1 现金, 2 折扣, 其他 满减
	private double couponMoney;
	/**
	 * This is a multiplier, not a percentage: 0.85 applied to 200.00 leaves 170.00.
	 */
	private double couponDiscount;// 0.85 即85折
	private double useMoneyLimit;// 满多少可用
	/**
	 * This is kept as text and is not parsed in this class.
	 */
	private String endTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getCouponType() {
		return couponType;
	}

	public void setCouponType(int couponType) {
		this.couponType = couponType;
	}

	public double getCouponMoney() {
		return couponMoney;
	}

	public void setCouponMoney(double couponMoney) {
		this.couponMoney = couponMoney;
	}

	public double getCouponDiscount() {
		return couponDiscount;
	}

	public void setCouponDiscount(double couponDiscount) {
		this.couponDiscount = couponDiscount;
	}

	public double getUseMoneyLimit() {
		return useMoneyLimit;
	}

	public void setUseMoneyLimit(double useMoneyLimit) {
		this.useMoneyLimit = useMoneyLimit;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the contents mask is 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is the wire format: createFromParcel reads id, type, the three doubles
		// and endTime in the same sequence, so any change must be made in both places.
		dest.writeString(id);
		dest.writeInt(couponType);
		dest.writeDouble(couponMoney);
		dest.writeDouble(couponDiscount);
		dest.writeDouble(useMoneyLimit);
		dest.writeString(endTime);
	}

	/**
	 * Android looks up this exact static field name to rebuild Coupon objects from a Parcel.
	 */
	public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {

		@Override
		public Coupon createFromParcel(Parcel source) {
			// Each read matches the type and position of the corresponding write; a readInt where
			// writeDouble was used would misalign every later field.
			Coupon coupon = new Coupon();
			coupon.id = source.readString();
			coupon.couponType = source.readInt();
			coupon.couponMoney = source.readDouble();
			coupon.couponDiscount = source.readDouble();
			coupon.useMoneyLimit = source.readDouble();
			coupon.endTime = source.readString();
			return coupon;
		}

		@Override
		public Coupon[] newArray(int size) {
			return new Coupon[size];
		}
	};
}
