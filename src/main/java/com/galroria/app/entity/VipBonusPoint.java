/*
 * Holds a member's remaining points as an int and nothing else.
 */
package com.galroria.app.entity;

/**
 * 会员积分
 */
public class VipBonusPoint {
	private int surplusscore;// 剩余积分

	public int getSurplusscore() {
		return surplusscore;
	}

	public void setSurplusscore(int surplusscore) {
		this.surplusscore = surplusscore;
	}
}
