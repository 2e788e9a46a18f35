// Part of the stand-in for the shop's backend (see ShopServer): what each key does, and the members'
// accounts, carts, orders, addresses, coupons and points. Callers hold the lock (ShopServer).
package shop;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import shop.ShopServer.Req;

class Shop {

	private static final Random RANDOM = new Random();
	private static final String MOBILE = "1\\d{10}";
	private static final String[] ADDRESS = { "receiverName", "receiverPhone", "receiverProvince", "receiverCity",
			"receiverCounty", "receiverStreet", "receiverAddress" };

	Catalog catalog;
	JSONObject appVersion;
	final Map<String, Member> members = new LinkedHashMap<>();
	/** Mobile to the verification code last sent to it and not used yet. */
	final Map<String, String> codes = new HashMap<>();
	/** "vipId/specialSellId" of each sale-start reminder. */
	final Set<String> subscriptions = new HashSet<>();
	/** WeChat access token to openid. */
	private final Map<String, String> wxTokens = new HashMap<>();
	private int seq;

	Shop() {
		reset();
	}

	void reset() {
		catalog = new Catalog();
		appVersion = catalog.seed.getJSONObject("appVersion").clone();
		members.clear();
		codes.clear();
		subscriptions.clear();
		wxTokens.clear();
	}

	static JSONObject ok(Object data) {
		return new JSONObject(true).fluentPut("status", 0).fluentPut("data", data);
	}

	static JSONObject fail(int status, String desc) {
		return new JSONObject(true).fluentPut("status", status).fluentPut("desc", desc).fluentPut("data", new JSONObject());
	}

	private static JSONObject done() {
		return ok(new JSONObject());
	}

	/** One page by offset/limit (all without a limit), with count = all rows. */
	private static JSONObject page(List<?> all, Req r) {
		int offset = Math.max(0, r.qi("offset", 0));
		int end = r.qi("limit", -1) < 0 ? all.size() : Math.min(all.size(), offset + r.qi("limit", 0));
		JSONArray data = new JSONArray();
		if (offset < end) {
			data.addAll(all.subList(offset, end));
		}
		return ok(data).fluentPut("count", all.size());
	}

	private static String str(JSONObject o, String key) {
		String v = o.getString(key);
		return v == null ? "" : v.trim();
	}

	static JSONObject find(List<JSONObject> l, String key, String id) {
		for (JSONObject o : l) {
			if (o.getString(key).equals(id)) {
				return o;
			}
		}
		return null;
	}

	private static double round(double money) {
		return Math.round(money * 100) / 100.0;
	}

	private String next(String prefix) {
		return prefix + (++seq);
	}

	/** The member of an auth path, if the Authorization header carries its token. */
	Member member(String vipId, String authorization) {
		Member m = members.get(vipId);
		return m != null && m.token != null && ("Token token=" + m.token).equals(authorization) ? m : null;
	}

	// ---- account

	JSONObject verifyCode(Req r) {
		String mobile = r.q("mobile");
		if (!mobile.matches(MOBILE)) {
			return fail(1, "请输入正确的手机号码");
		}
		StringBuilder code = new StringBuilder();
		for (int i = 4 + RANDOM.nextInt(3); i > 0; i--) {
			code.append(RANDOM.nextInt(10));
		}
		codes.put(mobile, code.toString());
		ShopServer.LOG.info("verification code for " + mobile + ": " + code);
		return done();
	}

	/** null when mobile and code pass (the code is then used up), else the refusal. */
	private JSONObject checkCode(String mobile, String code) {
		if (!mobile.matches(MOBILE)) {
			return fail(1, "请输入正确的手机号码");
		}
		if (code.isEmpty() || !code.equals(codes.get(mobile))) {
			return fail(2, "验证码错误");
		}
		codes.remove(mobile);
		return null;
	}

	private Member byMobile(String mobile) {
		for (Member m : members.values()) {
			if (m.mobile.equals(mobile)) {
				return m;
			}
		}
		return null;
	}

	private Member newMember(String nickName) {
		Member m = new Member();
		m.vipId = next("v");
		m.nickName = nickName;
		JSONObject gift = catalog.seed.getJSONObject("newMember");
		points(m, gift.getIntValue("score"), gift.getString("remark"), "");
		for (JSONObject c : Catalog.list(gift, "coupons")) {
			give(m, c);
		}
		members.put(m.vipId, m);
		return m;
	}

	private static JSONObject loggedIn(Member m) {
		m.token = UUID.randomUUID().toString().replace("-", "");
		return ok(m.info());
	}

	JSONObject login(Req r) {
		String mobile = str(r.json(), "Mobile").replace(" ", "");
		JSONObject refused = checkCode(mobile, str(r.json(), "VerifyCode"));
		if (refused != null) {
			return refused;
		}
		Member m = byMobile(mobile);
		if (m == null) {
			m = newMember("会员" + mobile.substring(7));
			m.mobile = mobile;
		}
		return loggedIn(m);
	}

	JSONObject register(Req r) {
		String mobile = str(r.json(), "Mobile").replace(" ", "");
		if (byMobile(mobile) != null) {
			return fail(3, "该手机号已注册，请直接登录");
		}
		JSONObject refused = checkCode(mobile, str(r.json(), "VerifyCode"));
		if (refused != null) {
			return refused;
		}
		Member m = newMember("会员" + mobile.substring(7));
		m.mobile = mobile;
		return loggedIn(m);
	}

	JSONObject wechatLogin(Req r) {
		JSONObject b = r.json();
		if (str(b, "WxUnionId").isEmpty()) {
			return fail(1, "微信授权失败");
		}
		for (Member m : members.values()) {
			if (m.wxUnionId.equals(str(b, "WxUnionId"))) {
				return loggedIn(m);
			}
		}
		Member m = newMember(str(b, "NickName"));
		m.wxUnionId = str(b, "WxUnionId");
		m.appOpenId = str(b, "AppOpenId");
		m.avatarUrl = str(b, "HeadImgUrl");
		return loggedIn(m);
	}

	JSONObject updatePhone(Req r) {
		String mobile = str(r.json(), "Mobile").replace(" ", "");
		Member other = byMobile(mobile);
		if (other != null && other != r.member) {
			return fail(3, "该手机号已绑定其他账号");
		}
		JSONObject refused = checkCode(mobile, str(r.json(), "VerifyCode"));
		if (refused != null) {
			return refused;
		}
		r.member.mobile = mobile;
		return ok(r.member.info());
	}

	// ---- WeChat's sns routes (their own answer shape, no envelope)

	JSONObject wxAccessToken(Req r) {
		// Any non-empty code is accepted here, and the same code can be exchanged again. The
		// openid is built from the code itself, appid and secret are not checked, and the answer
		// has no expires_in, refresh_token or scope. WeChat's OAuth token exchange, by contrast,
		// takes each code only once, checks the app's credentials and returns those fields.
		if (r.q("code").isEmpty()) {
			return new JSONObject(true).fluentPut("errcode", 40029).fluentPut("errmsg", "invalid code");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		wxTokens.put(token, "oWx" + r.q("code"));
		return new JSONObject(true).fluentPut("access_token", token).fluentPut("openid", "oWx" + r.q("code"));
	}

	JSONObject wxUserInfo(Req r) {
		// Tokens handed out here never expire, and the answer below leaves out the sex and
		// privilege fields. WeChat's access tokens lapse after a set time, and its userinfo answer
		// includes both fields.
		String openId = wxTokens.get(r.q("access_token"));
		if (openId == null || !openId.equals(r.q("openid"))) {
			return new JSONObject(true).fluentPut("errcode", 40001).fluentPut("errmsg", "invalid credential");
		}
		// no location is known here: empty, as WeChat answers for a user who set none
		return new JSONObject(true).fluentPut("openid", openId)
				.fluentPut("nickname", "微信用户" + openId.substring(Math.max(3, openId.length() - 4)))
				.fluentPut("province", "").fluentPut("city", "").fluentPut("country", "")
				.fluentPut("headimgurl", "https://img.shop.example/avatar/" + openId + ".png").fluentPut("unionid", "uWx" + openId.substring(3));
	}

	// ---- catalogue

	JSONObject startUp(Req r) {
		JSONObject s = catalog.seed.getJSONObject("startUp").clone();
		s.put("beginTime", Catalog.time(Catalog.hours(24 * s.getDoubleValue("beginDays")), Catalog.DAY_TIME));
		s.put("endTime", Catalog.time(Catalog.hours(24 * s.getDoubleValue("endDays")), Catalog.DAY_TIME));
		s.remove("beginDays");
		s.remove("endDays");
		return ok(s);
	}

	JSONObject homeSections(Req r) {
		return ok(catalog.home());
	}

	JSONObject appVersion(Req r) {
		return ok(appVersion);
	}

	JSONObject themes(Req r) {
		return page(catalog.seed.getJSONArray("themes"), r);
	}

	JSONObject categories(Req r) {
		return ok(catalog.categories());
	}

	JSONObject keywords(Req r) {
		return ok(catalog.seed.getJSONArray("keywords"));
	}

	JSONObject regions(Req r) {
		return ok(catalog.regions(r.q("parentId")));
	}

	JSONObject specSellNotify(Req r) {
		JSONObject b = r.json();
		if (find(Catalog.list(catalog.seed, "specSells"), "specialSellId", str(b, "SpecialSellId")) == null) {
			return fail(1, "活动不存在");
		}
		if (!members.containsKey(str(b, "VipId"))) {
			return fail(1, "请先登录");
		}
		subscriptions.add(str(b, "VipId") + "/" + str(b, "SpecialSellId"));
		return done();
	}

	/** By productIds, or by categoryId (a sub-category or its top category) and/or brandId; sorted, paged. */
	JSONObject products(Req r) {
		List<JSONObject> l = new ArrayList<>();
		if (!r.q("productIds").isEmpty()) {
			l = catalog.byIds(r.q("productIds"));
		} else {
			for (JSONObject p : catalog.listed()) {
				String c = p.getString("categoryId");
				if ((r.q("categoryId").isEmpty() || r.q("categoryId").equals(c) || r.q("categoryId").equals(catalog.parents.get(c)))
						&& (r.q("brandId").isEmpty() || r.q("brandId").equals(p.getString("brandId")))) {
					l.add(p);
				}
			}
		}
		List<String> order = new ArrayList<>(catalog.products.keySet());
		Comparator<JSONObject> by = null;
		switch (r.q("sortType")) {
		case "0":
			by = Comparator.comparingInt(p -> p.getIntValue("sales"));
			break;
		case "1":
			by = Comparator.comparingDouble(p -> p.getDoubleValue("discountPrice"));
			break;
		case "2":
			by = Comparator.comparingInt(p -> order.indexOf(p.getString("productId")));
			break;
		}
		if (by != null) {
			l.sort(r.q("sortValue").equals("1") ? by : by.reversed());
		}
		return page(catalog.summaries(l), r);
	}

	private List<JSONObject> matching(String term) {
		List<JSONObject> l = new ArrayList<>();
		String t = term.toLowerCase();
		for (JSONObject p : catalog.listed()) {
			String brand = catalog.brands.get(p.getString("brandId")).getString("brandName");
			String text = (p.getString("productName") + " " + brand + " " + catalog.categoryNames.get(p.getString("categoryId"))).toLowerCase();
			if (!t.isEmpty() && text.contains(t)) {
				l.add(p);
			}
		}
		return l;
	}

	JSONObject searchProducts(Req r) {
		return page(catalog.summaries(matching(r.q("productName"))), r);
	}

	JSONObject searchWords(Req r) {
		List<JSONObject> l = matching(r.q("word"));
		return ok(catalog.summaries(l.subList(0, Math.min(10, l.size()))));
	}

	JSONObject productDetail(Req r) {
		JSONObject p = catalog.products.get(r.q("productId"));
		return p == null ? fail(1, "商品不存在") : ok(catalog.detail(p));
	}

	JSONObject specs(Req r) {
		return ok(catalog.specs(r.q("specsIds")));
	}

	/** {productId: stock}, at the pickup store when shopId names one. */
	JSONObject stock(Req r) {
		JSONObject store = catalog.store(r.q("shopId"));
		JSONObject map = new JSONObject(true);
		for (String id : r.q("productIds").split(",")) {
			if (!id.trim().isEmpty()) {
				map.put(id.trim(), store == null ? catalog.stock(id.trim()) : catalog.storeStock(store, id.trim()));
			}
		}
		return ok(map);
	}

	/** Pickup stores in the address's province and city; state "1" where they hold every amount. */
	JSONObject pickupStores(Req r) {
		JSONObject b = r.json();
		JSONObject amounts = b.getJSONObject("BaseAmountMap");
		JSONArray a = new JSONArray();
		for (JSONObject s : Catalog.list(catalog.seed, "stores")) {
			if ((str(b, "Province").isEmpty() || str(b, "Province").equals(s.getString("province")))
					&& (str(b, "City").isEmpty() || str(b, "City").equals(s.getString("city")))) {
				boolean enough = true;
				for (String id : amounts == null ? new HashSet<String>() : amounts.keySet()) {
					enough &= catalog.storeStock(s, id) >= amounts.getIntValue(id);
				}
				a.add(new JSONObject(true).fluentPut("shopId", s.getString("shopId")).fluentPut("name", s.getString("name"))
						.fluentPut("shopAddress", s.getString("shopAddress")).fluentPut("state", enough ? "1" : "0"));
			}
		}
		return ok(a);
	}

	// ---- search history

	JSONObject history(Req r) {
		return ok(new JSONArray(new ArrayList<Object>(r.member.history)));
	}

	JSONObject addHistory(Req r) {
		String term = str(r.json(), "ProductName");
		if (term.isEmpty()) {
			return fail(1, "搜索内容不能为空");
		}
		r.member.history.remove(term);
		r.member.history.addFirst(term);
		while (r.member.history.size() > 10) {
			r.member.history.removeLast();
		}
		return done();
	}

	JSONObject clearHistory(Req r) {
		r.member.history.clear();
		return done();
	}

	// ---- cart

	/** null when added (to the line of the same product if there is one), else the refusal. */
	private JSONObject addToCart(Member m, String productId, int amount) {
		JSONObject p = catalog.products.get(productId);
		if (p == null || catalog.isScore(p)) {
			return fail(1, "商品不存在");
		}
		if (amount <= 0) {
			return fail(1, "商品数量不正确");
		}
		JSONObject line = find(m.cart, "productId", productId);
		if (line != null) {
			line.put("amount", line.getIntValue("amount") + amount);
		} else {
			m.cart.add(0, new JSONObject(true).fluentPut("id", next("ct")).fluentPut("productId", productId).fluentPut("amount", amount));
		}
		return null;
	}

	JSONObject cart(Req r) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject line : r.member.cart) {
			JSONObject p = catalog.products.get(line.getString("productId"));
			JSONObject o = new JSONObject(true).fluentPut("id", line.get("id")).fluentPut("productId", line.get("productId"));
			for (String k : new String[] { "productName", "previewPicUrl", "discountPrice", "specsType", "specsValue", "priceType" }) {
				o.put(k, p.get(k));
			}
			l.add(o.fluentPut("amount", line.get("amount")).fluentPut("stockAmount", catalog.stock(line.getString("productId"))));
		}
		return page(l, r);
	}

	JSONObject addCart(Req r) {
		JSONObject refused = addToCart(r.member, str(r.json(), "ProductId"), r.json().getIntValue("Amount"));
		return refused != null ? refused : done();
	}

	JSONObject syncCart(Req r) {
		for (JSONObject line : r.array().toJavaList(JSONObject.class)) {
			addToCart(r.member, str(line, "ProductId"), line.getIntValue("Amount"));
		}
		return done();
	}

	JSONObject changeCartAmount(Req r) {
		List<JSONObject> changes = r.array().toJavaList(JSONObject.class);
		for (JSONObject c : changes) {
			if (c.getIntValue("Amount") <= 0) {
				return fail(1, "商品数量不正确");
			}
		}
		for (JSONObject c : changes) {
			JSONObject line = find(r.member.cart, "id", str(c, "ShoppingCartId"));
			if (line != null) {
				line.put("amount", c.getIntValue("Amount"));
			}
		}
		return done();
	}

	/** Answers 0, removing the listed lines; ids it does not hold (null among them) are passed over. */
	JSONObject removeCart(Req r) {
		JSONArray ids = r.json().getJSONArray("CartIdList");
		r.member.cart.removeIf(line -> ids != null && ids.contains(line.getString("id")));
		return done();
	}

	// ---- coupons

	void give(Member m, JSONObject template) {
		JSONObject c = new JSONObject(true).fluentPut("id", next("cp"));
		for (String k : new String[] { "couponType", "couponMoney", "couponDiscount", "useMoneyLimit" }) {
			c.put(k, template.get(k));
		}
		m.coupons.add(0, c.fluentPut("end", Catalog.hours(24 * template.getDoubleValue("days"))).fluentPut("used", false));
	}

	/** 0 unused, 1 used, 2 expired. */
	private static int couponStatus(JSONObject coupon) {
		return coupon.getBooleanValue("used") ? 1 : coupon.getLongValue("end") < System.currentTimeMillis() ? 2 : 0;
	}

	private static JSONObject couponJson(JSONObject c) {
		JSONObject o = new JSONObject(true);
		for (String k : new String[] { "id", "couponType", "couponMoney", "couponDiscount", "useMoneyLimit" }) {
			o.put(k, c.get(k));
		}
		return o.fluentPut("endTime", Catalog.time(c.getLongValue("end"), Catalog.DAY_TIME)).fluentPut("status", couponStatus(c));
	}

	private static List<JSONObject> usable(Member m, double total) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject c : m.coupons) {
			if (couponStatus(c) == 0 && c.getDoubleValue("useMoneyLimit") <= total) {
				l.add(c);
			}
		}
		return l;
	}

	/** As BuyOrderActivity counts it: discount coupons take their share off the total, the others their money. */
	private static double couponMoney(JSONObject c, double total) {
		return c.getIntValue("couponType") == 2 ? round(total - total * c.getDoubleValue("couponDiscount")) : c.getDoubleValue("couponMoney");
	}

	private static double totalMoney(Req r) {
		try {
			return Double.parseDouble(r.q("totalMoney"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	JSONObject coupons(Req r) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject c : r.member.coupons) {
			if (couponStatus(c) == r.qi("status", 0)) {
				l.add(couponJson(c));
			}
		}
		return page(l, r);
	}

	JSONObject usableCoupons(Req r) {
		JSONArray a = new JSONArray();
		for (JSONObject c : usable(r.member, totalMoney(r))) {
			a.add(couponJson(c));
		}
		return ok(a).fluentPut("count", a.size());
	}

	JSONObject couponCount(Req r) {
		return usableCoupons(r);
	}

	// ---- points

	private void points(Member m, int score, String remark, String remarkId) {
		m.score += score;
		m.records.add(0, new JSONObject(true).fluentPut("remark", remark)
				.fluentPut("createTime", Catalog.time(System.currentTimeMillis(), Catalog.DAY_TIME)).fluentPut("score", score)
				.fluentPut("remarkId", remarkId).fluentPut("recordType", score >= 0 ? "0" : "1"));
	}

	JSONObject bonusPoint(Req r) {
		return ok(new JSONObject().fluentPut("surplusscore", r.member.score));
	}

	JSONObject bonusPointSections(Req r) {
		JSONArray a = new JSONArray();
		Member m = members.get(r.q("vipId"));
		if (m != null) {
			a.add(Catalog.section("0", new JSONArray().fluentAdd(new JSONObject().fluentPut("surplusscore", m.score))));
		}
		a.addAll(catalog.bonusPointSections());
		return ok(a);
	}

	/** Answers data [], after taking the points and giving the coupon. */
	JSONObject exchangeCoupon(Req r) {
		JSONObject t = find(Catalog.list(catalog.seed, "scoreCoupons"), "scoreCouponId", str(r.json(), "ScoreCouponId"));
		if (t == null) {
			return fail(1, "优惠券不存在");
		}
		if (r.member.score < t.getIntValue("score")) {
			return fail(3, "您的积分不足");
		}
		points(r.member, -t.getIntValue("score"), "兑换" + t.getString("remark"), "");
		give(r.member, t);
		return ok(new JSONArray());
	}

	JSONObject bonusPointRecords(Req r) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject rec : r.member.records) {
			if (r.q("recordType").isEmpty() || r.q("recordType").equals(rec.getString("recordType"))) {
				l.add(rec);
			}
		}
		return page(l, r);
	}

	// ---- addresses

	/** Reads the PascalCase body into a; null when complete, else the refusal (a unchanged). */
	private static JSONObject fillAddress(JSONObject a, JSONObject b) {
		JSONObject f = new JSONObject();
		for (String k : ADDRESS) {
			f.put(k, str(b, Character.toUpperCase(k.charAt(0)) + k.substring(1)));
			if (!k.equals("receiverStreet") && f.getString(k).isEmpty()) {
				return fail(1, "请填写完整的收货信息");
			}
		}
		a.putAll(f);
		return null;
	}

	private static void makeDefault(Member m, JSONObject address) {
		for (JSONObject a : m.addresses) {
			a.put("isDefault", a == address ? 1 : 0);
		}
	}

	JSONObject addresses(Req r) {
		return ok(new JSONArray(new ArrayList<Object>(r.member.addresses)));
	}

	JSONObject addAddress(Req r) {
		JSONObject a = new JSONObject(true).fluentPut("id", next("a"));
		JSONObject refused = fillAddress(a, r.json());
		if (refused != null) {
			return refused;
		}
		r.member.addresses.add(a.fluentPut("isDefault", 0));
		if (r.json().getIntValue("IsDefault") == 1 || r.member.addresses.size() == 1) {
			makeDefault(r.member, a);
		}
		return ok(a);
	}

	JSONObject updateAddress(Req r) {
		JSONObject b = r.json();
		JSONObject a = find(r.member.addresses, "id", str(b, "AddressId"));
		if (a == null) {
			return fail(1, "地址不存在");
		}
		JSONObject refused = fillAddress(a, b);
		if (refused != null) {
			return refused;
		}
		if (b.getIntValue("IsDefault") == 1) {
			makeDefault(r.member, a);
		}
		return ok(a);
	}

	JSONObject setDefaultAddress(Req r) {
		JSONObject a = find(r.member.addresses, "id", str(r.json(), "AddressId"));
		if (a == null) {
			return fail(1, "地址不存在");
		}
		makeDefault(r.member, a);
		return done();
	}

	JSONObject removeAddress(Req r) {
		JSONObject a = find(r.member.addresses, "id", str(r.json(), "AddressId"));
		if (a == null) {
			return fail(1, "地址不存在");
		}
		r.member.addresses.remove(a);
		if (a.getIntValue("isDefault") == 1 && !r.member.addresses.isEmpty()) {
			makeDefault(r.member, r.member.addresses.get(0));
		}
		return done();
	}

	// ---- orders

	/** OrderTotalPrice and OrderTotalMoney (no promotions run) from the lines' prices, stock per line. */
	JSONObject orderBlackbox(Req r) {
		double total = 0;
		boolean noTicket = false;
		JSONArray products = new JSONArray();
		for (JSONObject line : Catalog.list(r.json(), "Products")) {
			JSONObject p = catalog.products.get(str(line, "ProductId"));
			if (p == null || catalog.isScore(p)) {
				return fail(1, "商品不存在");
			}
			total += p.getDoubleValue("discountPrice") * line.getIntValue("Amount");
			noTicket |= p.getIntValue("priceType") == 3;
			products.add(new JSONObject(true).fluentPut("ProductId", p.getString("productId")).fluentPut("Amount", line.getIntValue("Amount"))
					.fluentPut("StockAmount", catalog.stock(p.getString("productId"))));
		}
		return ok(new JSONObject(true).fluentPut("OrderTotalMoney", round(total)).fluentPut("OrderTotalPrice", round(total))
				.fluentPut("TicketDisable", noTicket ? 1 : 0).fluentPut("Products", products));
	}

	/**
	 * Prices the order from its lines as BuyOrderActivity does: coupon off, 8 for express under 88, at
	 * least 8 to pay. A points order pays its lines' cash part and points; with no cash it is paid at once.
	 */
	JSONObject addOrder(Req r) {
		Member m = r.member;
		JSONObject b = r.json();
		JSONObject map = b.getJSONObject("ProductMap");
		boolean scoreOrder = b.getIntValue("IsScoreOrder") == 1;
		int expressType = b.containsKey("ExpressType") ? b.getIntValue("ExpressType") : -1;
		JSONObject address = find(m.addresses, "id", str(b, "AddressId"));
		JSONObject store = catalog.store(str(b, "ShopId"));
		if (map == null || map.isEmpty()) {
			return fail(1, "请选择要购买的商品");
		}
		if (address == null) {
			return fail(1, "请先填写收货地址");
		}
		if (expressType != 0 && expressType != 1) {
			return fail(1, "请选择配送方式");
		}
		if (expressType == 1 && store == null) {
			return fail(1, "请选择自提体验店");
		}
		double totalPrice = 0;
		double cash = 0;
		int amount = 0;
		int needScore = 0;
		boolean noTicket = false;
		JSONArray lines = new JSONArray();
		for (String id : map.keySet()) {
			JSONObject p = catalog.products.get(id);
			int n = map.getIntValue(id);
			if (p == null || catalog.isScore(p) != scoreOrder || n <= 0) {
				return fail(1, "商品不存在");
			}
			if (catalog.stock(id) < n || expressType == 1 && catalog.storeStock(store, id) < n) {
				return fail(2, p.getString("productName") + " 库存不足");
			}
			totalPrice += p.getDoubleValue(scoreOrder ? "price" : "discountPrice") * n;
			cash += p.getDoubleValue("discountPrice") * n;
			needScore += p.getIntValue("actNeedScore") * n;
			amount += n;
			noTicket |= p.getIntValue("priceType") == 3;
			lines.add(catalog.summary(p).fluentPut("productAmount", n));
		}
		double ems = 0;
		double ticket = 0;
		JSONObject coupon = null;
		if (scoreOrder && m.score < needScore) {
			return fail(3, "您的积分不足");
		}
		if (!scoreOrder) {
			if (!str(b, "TicketId").isEmpty()) {
				coupon = find(usable(m, cash), "id", str(b, "TicketId"));
				if (coupon == null || noTicket) {
					return fail(4, "该优惠券不可用");
				}
				ticket = couponMoney(coupon, cash);
			}
			ems = cash < 88 && expressType == 0 ? 8 : 0;
			cash = Math.max(8, cash - ticket + ems);
		}
		String orderId = next("o");
		long now = System.currentTimeMillis();
		for (String id : map.keySet()) {
			catalog.stock.merge(id, -map.getIntValue(id), Integer::sum);
		}
		if (coupon != null) {
			coupon.put("used", true);
		}
		if (scoreOrder) {
			points(m, -needScore, "积分兑换" + lines.getJSONObject(0).getString("productName"), orderId);
		}
		JSONObject o = new JSONObject(true).fluentPut("orderId", orderId)
				.fluentPut("orderNo", Catalog.time(now, "yyyyMMddHHmmss") + String.format("%04d", seq % 10000))
				.fluentPut("orderTime", Catalog.time(now, Catalog.TIME)).fluentPut("created", now).fluentPut("amount", amount)
				.fluentPut("totalMoney", round(cash)).fluentPut("orderTotalPrice", round(totalPrice)).fluentPut("orderEmsPrice", ems)
				.fluentPut("useTicket", ticket).fluentPut("ticketId", coupon == null ? "" : coupon.getString("id"))
				.fluentPut("useScore", scoreOrder ? needScore : 0).fluentPut("payMode", -1).fluentPut("expressType", expressType)
				.fluentPut("shopId", expressType == 1 ? store.getString("shopId") : "").fluentPut("remark", str(b, "Remark"))
				.fluentPut("receiptUserName", address.getString("receiverName")).fluentPut("receiptPhone", address.getString("receiverPhone"))
				.fluentPut("receiptFullAddress", address.getString("receiverProvince") + address.getString("receiverCity")
						+ address.getString("receiverCounty") + address.getString("receiverStreet") + address.getString("receiverAddress"))
				.fluentPut("expressLogistics", "").fluentPut("expressNumber", "").fluentPut("orderDetailList", lines);
		status(o, cash <= 0 ? 1 : 0);
		m.orders.add(0, o);
		return ok(new JSONObject(true).fluentPut("OrderId", orderId).fluentPut("OrderNo", o.getString("orderNo")));
	}

	/** Sets status, and the raw "Status" MyActivity reads; a shipped order gets its carrier and number. */
	void status(JSONObject order, int status) {
		order.put("status", status);
		order.put("Status", status);
		if (status >= 2 && status != 4 && order.getString("expressNumber").isEmpty()) {
			order.put("expressLogistics", catalog.seed.getJSONObject("logistics").getString("carrier"));
			order.put("expressNumber", "SF" + (1000000000L + RANDOM.nextInt(900000000)));
		}
	}

	private JSONObject order(Req r, String orderId) {
		return find(r.member.orders, "orderId", orderId);
	}

	JSONObject orderDetail(Req r) {
		JSONObject o = order(r, r.q("orderId"));
		return o == null ? fail(1, "订单不存在") : ok(new JSONArray().fluentAdd(o));
	}

	/** status -1 or none: all; 1: paid, not shipped (1, 7); 2: shipped (2, 6, 8); else that status. */
	JSONObject orders(Req r) {
		int want = r.qi("status", -1);
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject o : r.member.orders) {
			int s = o.getIntValue("status");
			if (want == -1 || s == want || want == 1 && s == 7 || want == 2 && (s == 6 || s == 8)) {
				l.add(o);
			}
		}
		return page(l, r);
	}

	/** Only unpaid orders; stock, coupon and points go back. */
	JSONObject cancelOrder(Req r) {
		JSONObject o = order(r, str(r.json(), "OrderId"));
		if (o == null) {
			return fail(1, "订单不存在");
		}
		if (o.getIntValue("status") != 0) {
			return fail(2, "该订单不能取消");
		}
		status(o, 4);
		for (JSONObject line : Catalog.list(o, "orderDetailList")) {
			catalog.stock.merge(line.getString("productId"), line.getIntValue("productAmount"), Integer::sum);
		}
		JSONObject coupon = find(r.member.coupons, "id", o.getString("ticketId"));
		if (coupon != null) {
			coupon.put("used", false);
		}
		if (o.getIntValue("useScore") > 0) {
			points(r.member, o.getIntValue("useScore"), "取消订单退还积分", o.getString("orderId"));
		}
		return done();
	}

	JSONObject checkinOrder(Req r) {
		JSONObject o = order(r, str(r.json(), "OrderId"));
		if (o == null) {
			return fail(1, "订单不存在");
		}
		int s = o.getIntValue("status");
		if (s != 2 && s != 6 && s != 8) {
			return fail(2, "该订单尚未发货");
		}
		status(o, 3);
		return done();
	}

	/** Steps so far, newest first: none before payment, one when paid, all but the last when shipped. */
	JSONObject logistics(Req r) {
		JSONObject o = order(r, r.q("orderId"));
		if (o == null) {
			return fail(1, "订单不存在");
		}
		List<String> steps = catalog.seed.getJSONObject("logistics").getJSONArray("steps").toJavaList(String.class);
		int s = o.getIntValue("status");
		int n = s == 3 ? steps.size() : s == 2 || s == 6 || s == 8 ? steps.size() - 1 : s == 1 || s == 7 ? 1 : 0;
		JSONArray a = new JSONArray();
		for (int i = n - 1; i >= 0; i--) {
			String time = Catalog.time(o.getLongValue("created") + i * 1800_000L, Catalog.TIME);
			a.add(new JSONObject(true).fluentPut("Status", steps.get(i)).fluentPut("Time", time).fluentPut("status", steps.get(i))
					.fluentPut("time", time));
		}
		return ok(a);
	}

	private JSONObject unpaid(Req r) {
		JSONObject o = order(r, str(r.json(), "OrderId"));
		return o == null ? fail(1, "订单不存在") : o.getIntValue("status") != 0 ? fail(2, "该订单无需支付") : null;
	}

	/** The order string for the Alipay SDK, at top level; unsigned (payment can't succeed here). */
	JSONObject alipaySign(Req r) {
		JSONObject refused = unpaid(r);
		if (refused != null) {
			return refused;
		}
		JSONObject o = order(r, str(r.json(), "OrderId"));
		return done().fluentPut("payUrl", "app_id=YOUR_ALIPAY_APP_ID&method=alipay.trade.app.pay&charset=utf-8&out_trade_no="
				+ o.getString("orderNo") + "&total_amount=" + o.get("totalMoney") + "&subject=" + o.getString("orderNo"));
	}

	/** The WeChat pay request fields; unsigned (payment can't succeed here). */
	JSONObject wxpaySign(Req r) {
		JSONObject refused = unpaid(r);
		if (refused != null) {
			return refused;
		}
		JSONObject o = order(r, str(r.json(), "OrderId"));
		return ok(new JSONObject(true).fluentPut("AppId", "YOUR_WX_APP_ID").fluentPut("PartnerId", "0000000000")
				.fluentPut("PrepayId", "wx" + o.getString("orderNo")).fluentPut("NonceStr", UUID.randomUUID().toString().replace("-", ""))
				.fluentPut("TimeStamp", String.valueOf(System.currentTimeMillis() / 1000)).fluentPut("PackageValue", "Sign=WXPay")
				.fluentPut("Sign", ""));
	}

	/** Billing: no payment reaches this server, so an unpaid order stays unpaid and is answered so. */
	JSONObject checkPay(Req r) {
		JSONObject o = order(r, str(r.json(), "OrderId"));
		if (o == null) {
			return fail(1, "订单不存在");
		}
		int s = o.getIntValue("status");
		return s == 0 || s == 4 ? fail(5, "订单未支付") : done();
	}
}
