/*
 * An order with its totals, payment and delivery choices, recipient, shipping tracking data and
 * product lines. It is a plain bean with no logic; status is an int whose codes this class does
 * not define.
 */
package com.galroria.app.entity;

import java.util.List;

/**
 * 订单
 */
public class Order {
	/**
	 * orderId and orderNo are stored as separate strings.
	 */
	private String orderId;
	private String orderNo;
	/**
	 * An int code with no meaning defined in this class.
	 */
	private int status;
	private String orderTime;
	private int amount;// 商品件数
	/**
	 * totalMoney, orderTotalPrice, orderEmsPrice and useTicket are stored independently; nothing
	 * here checks that they add up.
	 */
	private double totalMoney;// 实付金额
	private double orderTotalPrice;// 商品总价
	private double orderEmsPrice;// 运费
	private double useTicket;// 优惠券金额
	/**
	 * Points are an int here, like VipBonusPoint.surplusscore.
	 */
	private int useScore;// 使用积分
	private int payMode;// 1 微信, 2 支付宝
	private int expressType;// 0 快递, 1 自提, 2 门店配送
	private String remark;
	private String receiptUserName;
	private String receiptPhone;
	/**
	 * This is a single string, unlike Address, which keeps province, city, county and street
	 * separately.
	 */
	private String receiptFullAddress;
	private String expressLogistics;// 物流公司
	private String expressNumber;// 物流单号
	/**
	 * This is not initialised here, so it is null until set; check it before iterating.
	 */
	private List<OrderProduct> orderDetailList;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public double getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(double totalMoney) {
		this.totalMoney = totalMoney;
	}

	public double getOrderTotalPrice() {
		return orderTotalPrice;
	}

	public void setOrderTotalPrice(double orderTotalPrice) {
		this.orderTotalPrice = orderTotalPrice;
	}

	public double getOrderEmsPrice() {
		return orderEmsPrice;
	}

	public void setOrderEmsPrice(double orderEmsPrice) {
		this.orderEmsPrice = orderEmsPrice;
	}

	public double getUseTicket() {
		return useTicket;
	}

	public void setUseTicket(double useTicket) {
		this.useTicket = useTicket;
	}

	public int getUseScore() {
		return useScore;
	}

	public void setUseScore(int useScore) {
		this.useScore = useScore;
	}

	public int getPayMode() {
		return payMode;
	}

	public void setPayMode(int payMode) {
		this.payMode = payMode;
	}

	public int getExpressType() {
		return expressType;
	}

	public void setExpressType(int expressType) {
		this.expressType = expressType;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getReceiptUserName() {
		return receiptUserName;
	}

	public void setReceiptUserName(String receiptUserName) {
		this.receiptUserName = receiptUserName;
	}

	public String getReceiptPhone() {
		return receiptPhone;
	}

	public void setReceiptPhone(String receiptPhone) {
		this.receiptPhone = receiptPhone;
	}

	public String getReceiptFullAddress() {
		return receiptFullAddress;
	}

	public void setReceiptFullAddress(String receiptFullAddress) {
		this.receiptFullAddress = receiptFullAddress;
	}

	public String getExpressLogistics() {
		return expressLogistics;
	}

	public void setExpressLogistics(String expressLogistics) {
		this.expressLogistics = expressLogistics;
	}

	public String getExpressNumber() {
		return expressNumber;
	}

	public void setExpressNumber(String expressNumber) {
		this.expressNumber = expressNumber;
	}

	public List<OrderProduct> getOrderDetailList() {
		return orderDetailList;
	}

	public void setOrderDetailList(List<OrderProduct> orderDetailList) {
		this.orderDetailList = orderDetailList;
	}
}
