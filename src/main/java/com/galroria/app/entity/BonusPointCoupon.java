/*
 * A Serializable holder for a coupon bought with points: the score it costs, its type, a money
 * amount, a discount rate, a minimum spend and a remark. Values pass through the getters and
 * setters unchanged.
 */
package com.galroria.app.entity;

import java.io.Serializable;

/**
 * 积分可兑换的优惠券实体
 */
public class BonusPointCoupon implements Serializable {

	/**
	 * A fixed serialVersionUID keeps the serialized form readable across builds until fields
	 * change incompatibly.
	 */
	private static final long serialVersionUID = 1L;
	private String remark;
	private String scoreCouponId;
	private int score;
	private int couponType;
	/**
	 * couponMoney and useMoneyLimit are whole numbers, while couponDiscount is a double.
	 */
	private int couponMoney;
	private double couponDiscount;
	private int useMoneyLimit;

	public String getScoreCouponId() {
		return scoreCouponId;
	}

	public void setScoreCouponId(String scoreCouponId) {
		this.scoreCouponId = scoreCouponId;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getCouponType() {
		return couponType;
	}

	public void setCouponType(int couponType) {
		this.couponType = couponType;
	}

	public int getCouponMoney() {
		return couponMoney;
	}

	public void setCouponMoney(int couponMoney) {
		this.couponMoney = couponMoney;
	}

	public double getCouponDiscount() {
		return couponDiscount;
	}

	public void setCouponDiscount(double couponDiscount) {
		this.couponDiscount = couponDiscount;
	}

	public int getUseMoneyLimit() {
		return useMoneyLimit;
	}

	public void setUseMoneyLimit(int useMoneyLimit) {
		this.useMoneyLimit = useMoneyLimit;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
