package shop;

import com.alibaba.fastjson.JSONObject;
import com.galroria.app.ShopServerRule;

/**
 * For tests only: what payment, the warehouse and the back office would change in stubs/server's state,
 * reached in the running server of {@link ShopServerRule}.
 */
public final class ShopHooks {

	private ShopHooks() {
	}

	private static Shop shop() {
		return ShopServerRule.server().shop;
	}

	/** The versionCode getAppVersion answers (the seed has the manifest's 1). */
	public static void setVersionCode(int versionCode) {
		Shop shop = shop();
		synchronized (shop) {
			shop.appVersion.put("versionCode", versionCode);
		}
	}

	/** Moves an order on (1 paid, 2 shipped, ...), as payment and the warehouse would. */
	public static void setOrderStatus(String orderId, int status) {
		Shop shop = shop();
		synchronized (shop) {
			for (Member m : shop.members.values()) {
				JSONObject o = Shop.find(m.orders, "orderId", orderId);
				if (o != null) {
					shop.status(o, status);
					return;
				}
			}
			throw new IllegalArgumentException("no order " + orderId);
		}
	}

	/** Lists copies more products like this one (same category and brand), ids productId-1, -2, ... */
	public static void addProductsLike(String productId, int copies) {
		Shop shop = shop();
		synchronized (shop) {
			Catalog catalog = shop.catalog;
			JSONObject p = catalog.products.get(productId);
			for (int i = 1; i <= copies; i++) {
				JSONObject copy = p.clone().fluentPut("productId", productId + "-" + i).fluentPut("productName", p.getString("productName") + " " + i);
				catalog.products.put(productId + "-" + i, copy);
				catalog.stock.put(productId + "-" + i, p.getIntValue("stock"));
			}
		}
	}

	/** Moves the home section of this SectionType to another SectionIndex. */
	public static void setSectionIndex(String sectionType, int index) {
		Shop shop = shop();
		synchronized (shop) {
			for (JSONObject s : Catalog.list(shop.catalog.seed, "home")) {
				if (s.getString("SectionType").equals(sectionType)) {
					s.put("SectionIndex", index);
				}
			}
		}
	}

	/** Sets a product's stock, as sales elsewhere would. */
	public static void setStock(String productId, int amount) {
		Shop shop = shop();
		synchronized (shop) {
			shop.catalog.stock.put(productId, amount);
		}
	}

	/** A product's sale price, as the back office would change it. */
	public static void setPrice(String productId, double discountPrice) {
		Shop shop = shop();
		synchronized (shop) {
			shop.catalog.products.get(productId).put("discountPrice", discountPrice);
		}
	}

	/** Gives the member more coupons like the new member's first one. */
	public static void giveCoupons(String vipId, int count) {
		Shop shop = shop();
		synchronized (shop) {
			for (int i = 0; i < count; i++) {
				shop.give(shop.members.get(vipId), Catalog.list(shop.catalog.seed.getJSONObject("newMember"), "coupons").get(0));
			}
		}
	}

	/** Sets or, with null, takes away one field of a product, as the back office would. */
	public static void setProductField(String productId, String key, Object value) {
		Shop shop = shop();
		synchronized (shop) {
			shop.catalog.products.get(productId).put(key, value);
		}
	}

	/** Runs the code while the server takes no request (each waits until it ends), as a slow network would. */
	public static void holding(Runnable code) {
		Shop shop = shop();
		synchronized (shop) {
			code.run();
		}
	}
}
