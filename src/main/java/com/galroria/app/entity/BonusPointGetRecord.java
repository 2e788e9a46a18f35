/*
 * One entry in a member's points history: a remark and creation time kept as text, the points as
 * an int and an optional linked id. It has getters and setters only.
 */
package com.galroria.app.entity;

/**
 * 积分记录
 */
public class BonusPointGetRecord {
	private String remark;
	private String createTime;
	private int score;
	private String remarkId;// 订单id, 没有时为""

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getRemarkId() {
		return remarkId;
	}

	public void setRemarkId(String remarkId) {
		this.remarkId = remarkId;
	}
}
