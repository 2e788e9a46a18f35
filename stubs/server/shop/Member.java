// Part of the stand-in for the shop's backend (see ShopServer): one member's account and state.
package shop;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

class Member {
	String vipId;
	String token;
	String mobile = "";
	String nickName;
	String avatarUrl = "";
	String wxUnionId = "";
	String appOpenId = "";
	int score;
	/** Cart lines {id, productId, amount}, newest first. */
	final List<JSONObject> cart = new ArrayList<>();
	final List<JSONObject> addresses = new ArrayList<>();
	/** Coupons {id, couponType, couponMoney, couponDiscount, useMoneyLimit, end (millis), used}. */
	final List<JSONObject> coupons = new ArrayList<>();
	/** Orders as sent, newest first. */
	final List<JSONObject> orders = new ArrayList<>();
	/** BonusPointGetRecord with recordType, newest first. */
	final List<JSONObject> records = new ArrayList<>();
	final LinkedList<String> history = new LinkedList<>();

	/** The login answer's data: VipInfo bean names, plus the VipId and AccessToken VipInfoCache reads raw. */
	JSONObject info() {
		return new JSONObject(true).fluentPut("VipId", vipId).fluentPut("AccessToken", token).fluentPut("vipId", vipId)
				.fluentPut("accessToken", token).fluentPut("mobile", mobile).fluentPut("nickName", nickName)
				.fluentPut("avatarUrl", avatarUrl).fluentPut("wxUnionId", wxUnionId).fluentPut("appOpenId", appOpenId)
				.fluentPut("vipScore", score);
	}
}
