// Stands in for the shop's backend API (the app's api.base) and WeChat's sns OAuth routes (wx.api):
// HTTP on 127.0.0.1, a free port, state in memory seeded from seed.json. Paths as in res/xml/url.xml.
package shop;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Routes each request by its path with leading slashes removed. A path listed in the open table
 * goes straight to its Shop handler. Otherwise, the last path segment and the Authorization header
 * are passed to Shop.member, and the rest of the path is looked up in the auth table; if no member
 * comes back, the answer is a 401 failure. Every handler runs while holding the Shop's lock, which
 * reset, codeFor and subscribed also take. Unknown paths and runtime exceptions still get HTTP
 * 200, with the failure status carried in the JSON body.
 */
public class ShopServer {

	static final Logger LOG = Logger.getLogger("shop");

	interface Handler {
		JSONObject handle(Req r);
	}

	/** One request: query (leniently decoded), body, and for auth paths the member owning the token. */
	static class Req {
		final Map<String, String> query;
		final String body;
		Member member;

		Req(Map<String, String> query, String body) {
			this.query = query;
			this.body = body;
		}

		/** "" for a missing value or the text "null". */
		String q(String name) {
			String v = query.get(name);
			return v == null || v.equals("null") ? "" : v.trim();
		}

		int qi(String name, int def) {
			try {
				return Integer.parseInt(q(name));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		JSONObject json() {
			Object o = body.isEmpty() ? null : JSON.parse(body);
			return o instanceof JSONObject ? (JSONObject) o : new JSONObject();
		}

		JSONArray array() {
			Object o = body.isEmpty() ? null : JSON.parse(body);
			return o instanceof JSONArray ? (JSONArray) o : new JSONArray();
		}
	}

	private final HttpServer http;
	final Shop shop = new Shop();
	private final Map<String, Handler> open = new HashMap<>();
	private final Map<String, Handler> auth = new HashMap<>();

	public ShopServer() throws IOException {
		open.put("v1/api/vip/login", shop::login);
		open.put("v1/api/vip/wechat_login", shop::wechatLogin);
		open.put("v1/api/vip/register", shop::register);
		open.put("v1/api/vip/verify_code", shop::verifyCode);
		auth.put("v1/api/vip/update_phone", shop::updatePhone);
		auth.put("v1/api/shop_cart/sync", shop::syncCart);
		open.put("v1/api/startup", shop::startUp);
		open.put("v1/api/home/sections", shop::homeSections);
		open.put("v1/api/app/version", shop::appVersion);
		open.put("v1/api/spec_sell/notify", shop::specSellNotify);
		open.put("v1/api/themes", shop::themes);
		open.put("v1/api/categories", shop::categories);
		open.put("v1/api/products", shop::products);
		open.put("v1/api/products/search", shop::searchProducts);
		open.put("v1/api/search/words", shop::searchWords);
		open.put("v1/api/search/keywords", shop::keywords);
		auth.put("v1/api/search/history", shop::history);
		auth.put("v1/api/search/history/add", shop::addHistory);
		auth.put("v1/api/search/history/clear", shop::clearHistory);
		open.put("v1/api/product/detail", shop::productDetail);
		open.put("v1/api/product/specs", shop::specs);
		open.put("v1/api/product/stock", shop::stock);
		auth.put("v1/api/shop_cart", shop::cart);
		auth.put("v1/api/shop_cart/add", shop::addCart);
		auth.put("v1/api/shop_cart/change_amount", shop::changeCartAmount);
		auth.put("v1/api/shop_cart/remove", shop::removeCart);
		auth.put("v1/api/order/blackbox", shop::orderBlackbox);
		auth.put("v1/api/coupon/count", shop::couponCount);
		auth.put("v1/api/coupon/usable", shop::usableCoupons);
		open.put("v1/api/shop/pickup", shop::pickupStores);
		auth.put("v1/api/order/add", shop::addOrder);
		auth.put("v1/api/order/detail", shop::orderDetail);
		auth.put("v1/api/orders", shop::orders);
		auth.put("v1/api/order/cancel", shop::cancelOrder);
		auth.put("v1/api/order/checkin", shop::checkinOrder);
		auth.put("v1/api/order/logistic", shop::logistics);
		auth.put("v1/api/order/logistics", shop::logistics);
		auth.put("v1/api/pay/alipay_sign", shop::alipaySign);
		auth.put("v1/api/pay/wxpay_sign", shop::wxpaySign);
		auth.put("v1/api/pay/check", shop::checkPay);
		auth.put("v1/api/addresses", shop::addresses);
		auth.put("v1/api/address/add", shop::addAddress);
		auth.put("v1/api/address/update", shop::updateAddress);
		auth.put("v1/api/address/set_default", shop::setDefaultAddress);
		auth.put("v1/api/address/remove", shop::removeAddress);
		open.put("v1/api/regions", shop::regions);
		auth.put("v1/api/coupons", shop::coupons);
		auth.put("v1/api/bonus_point", shop::bonusPoint);
		open.put("v1/api/bonus_point/sections", shop::bonusPointSections);
		auth.put("v1/api/bonus_point/exchange_coupon", shop::exchangeCoupon);
		auth.put("v1/api/bonus_point/records", shop::bonusPointRecords);
		open.put("sns/oauth2/access_token", shop::wxAccessToken);
		open.put("sns/userinfo", shop::wxUserInfo);

		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::serve);
		// started from a daemon thread, the dispatcher thread is a daemon too: it never holds the JVM open
		Thread starter = new Thread(http::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		LOG.info("shop server at " + base());
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The value for the api.base and wx.api properties, with the trailing slash. */
	public String base() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	/** Back to the seed: no members, seeded stock and version. */
	public void reset() {
		synchronized (shop) {
			shop.reset();
		}
	}

	/** The last verification code made for this mobile and not used yet, or null. */
	public String codeFor(String mobile) {
		synchronized (shop) {
			return shop.codes.get(mobile);
		}
	}

	public boolean subscribed(String vipId, String specialSellId) {
		synchronized (shop) {
			return shop.subscriptions.contains(vipId + "/" + specialSellId);
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		JSONObject out;
		try {
			String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
			Req r = new Req(query(ex.getRequestURI().getRawQuery()), read(ex));
			synchronized (shop) {
				Handler h = open.get(path);
				int slash = path.lastIndexOf('/');
				if (h == null && slash > 0 && auth.containsKey(path.substring(0, slash))) {
					r.member = shop.member(path.substring(slash + 1), ex.getRequestHeaders().getFirst("Authorization"));
					h = r.member == null ? x -> Shop.fail(401, "登录已失效，请重新登录") : auth.get(path.substring(0, slash));
				}
				out = h == null ? Shop.fail(404, "接口不存在") : h.handle(r);
			}
			LOG.fine(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + out.get("status"));
		} catch (RuntimeException e) {
			LOG.log(Level.WARNING, "request failed: " + ex.getRequestURI(), e);
			out = Shop.fail(500, "服务器繁忙，请稍后再试");
		}
		byte[] bytes = out.toJSONString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	private static String read(HttpExchange ex) throws IOException {
		return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
	}

	/** The client joins names unencoded and values URL-encoded: take %XX escapes where present, raw bytes otherwise, as UTF-8. */
	static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw == null) {
			return m;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty()) {
				m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
		return m;
	}

	private static String decode(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9A-Fa-f]{2}")) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c < 0x100) {
				b.write(c);
			} else {
				b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
			}
		}
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}
}
