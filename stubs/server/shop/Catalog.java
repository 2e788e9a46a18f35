// Part of the stand-in for the shop's backend (see ShopServer): the catalogue read from seed.json,
// its stock, and the JSON shapes the app reads for products, categories, home and points-mall sections.
package shop;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads seed.json once into maps keyed by id, then builds fresh JSON objects for the server's
 * answers on each call. The constructor fills products (seed products first, then points-mall ones
 * flagged score), stock, brands and the sub-category lookups; from then on these maps are the live
 * state, and ShopHooks changes them while holding the Shop lock. The builders read stock from the
 * map rather than from a product's own field. specSells, home and bonusPointSections re-read the
 * seed on every call, so edited seed sections, and times relative to now, show up on the next
 * request.
 */
class Catalog {

	/**
	 * Patterns for time(): one with a literal T between date and time, and one with a space.
	 */
	static final String DAY_TIME = "yyyy-MM-dd'T'HH:mm:ss";
	static final String TIME = "yyyy-MM-dd HH:mm:ss";

	final JSONObject seed;
	/** Listed products, their spec variants and the points-mall products, by id. */
	final Map<String, JSONObject> products = new LinkedHashMap<>();
	/**
	 * Kept apart from the product JSON and seeded from each product's stock field, which gives 0
	 * when absent; every builder reads stock from here.
	 */
	final Map<String, Integer> stock = new HashMap<>();
	final Map<String, JSONObject> brands = new LinkedHashMap<>();
	/** Sub-category id to its name and to its top category id. */
	final Map<String, String> categoryNames = new HashMap<>();
	/**
	 * Filled only for sub-categories whose categoryType is 0.
	 */
	final Map<String, String> parents = new HashMap<>();

	Catalog() {
		try (InputStream in = Catalog.class.getResourceAsStream("seed.json")) {
			seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (JSONObject p : list(seed, "products")) {
			products.put(p.getString("productId"), p);
		}
		// Points-mall products are flagged score and put after the seed products, so an id used in
		// both lists keeps the points-mall entry.
		for (JSONObject p : list(seed, "scoreProducts")) {
			p.put("score", true);
			products.put(p.getString("productId"), p);
		}
		for (JSONObject p : products.values()) {
			stock.put(p.getString("productId"), p.getIntValue("stock"));
		}
		for (JSONObject b : list(seed, "brands")) {
			brands.put(b.getString("brandId"), b);
		}
		for (JSONObject c : list(seed, "categories")) {
			for (JSONObject sub : list(c, "subCategories")) {
				if (sub.getIntValue("categoryType") == 0) {
					categoryNames.put(sub.getString("categoryId"), sub.getString("categoryName"));
					parents.put(sub.getString("categoryId"), c.getString("categoryId"));
				}
			}
		}
	}

	/**
	 * A missing key gives an empty list, so callers can loop without a null check.
	 */
	static List<JSONObject> list(JSONObject o, String key) {
		List<JSONObject> l = new ArrayList<>();
		JSONArray a = o.getJSONArray(key);
		for (int i = 0; a != null && i < a.size(); i++) {
			l.add(a.getJSONObject(i));
		}
		return l;
	}

	/**
	 * Makes a new formatter on each call, which uses the default time zone.
	 */
	static String time(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	static long hours(double h) {
		// Gives now plus h hours, with fractions allowed: -1.5 gives 90 minutes ago.
		return System.currentTimeMillis() + (long) (h * 3600_000L);
	}

	boolean isScore(JSONObject p) {
		return p.getBooleanValue("score");
	}

	boolean isListed(JSONObject p) {
		// Points-mall products are never listed; any other product is listed unless listed is
		// false, so a missing field counts as listed.
		return !isScore(p) && !Boolean.FALSE.equals(p.get("listed"));
	}

	List<JSONObject> listed() {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject p : products.values()) {
			if (isListed(p)) {
				l.add(p);
			}
		}
		return l;
	}

	/** The known products among comma-separated ids, in that order. */
	List<JSONObject> byIds(String ids) {
		List<JSONObject> l = new ArrayList<>();
		// Ids are trimmed and unknown ones are skipped: "p1, x,p2" gives p1 then p2 when x is
		// unknown.
		for (String id : ids.split(",")) {
			if (products.containsKey(id.trim())) {
				l.add(products.get(id.trim()));
			}
		}
		return l;
	}

	int stock(String productId) {
		return stock.getOrDefault(productId, 0);
	}

	/** Product: the fields lists, carts and orders read. */
	JSONObject summary(JSONObject p) {
		// The ordered JSON keeps the fields in the order they are put; a field absent from the
		// source is put as null.
		JSONObject o = new JSONObject(true);
		for (String k : new String[] { "productId", "productName", "shortName", "previewPicUrl", "discountPrice", "price",
				"priceType", "specs", "specsType", "specsValue", "categoryId", "brandId" }) {
			o.put(k, p.get(k));
		}
		// stockAmount comes from the stock map, so a setStock change shows here while the seed's
		// stock field does not.
		o.put("stockAmount", stock(p.getString("productId")));
		o.put("newProduct", p.getBooleanValue("newProduct"));
		return o;
	}

	JSONArray summaries(List<JSONObject> l) {
		JSONArray a = new JSONArray();
		for (JSONObject p : l) {
			a.add(summary(p));
		}
		return a;
	}

	/** ProductDetail, or for a points-mall product BonusPointExchangeProduct; both with pictures. */
	JSONObject detail(JSONObject p) {
		JSONObject o = summary(p);
		o.put("picPathList", p.get("picPathList"));
		o.put("picDescMetaList", p.get("picDescMetaList"));
		o.put("categoryName", categoryNames.getOrDefault(p.getString("categoryId"), ""));
		if (isScore(p)) {
			o.put("actNeedScore", p.getIntValue("actNeedScore"));
			o.put("actGetScore", p.getIntValue("actGetScore"));
		}
		for (JSONObject s : specSells()) {
			// Only priceType 3 products get specialSellInfo; if several sales name the same
			// product, the last one is kept.
			if (p.getIntValue("priceType") == 3 && s.getString("productId").equals(p.getString("productId"))) {
				o.put("specialSellInfo", s);
			}
		}
		return o;
	}

	/** SpecSellProduct, times counted from now as the seed gives them in hours. */
	List<JSONObject> specSells() {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject s : list(seed, "specSells")) {
			JSONObject p = products.get(s.getString("productId"));
			JSONObject o = new JSONObject(true);
			o.put("specialSellId", s.getString("specialSellId"));
			// The 1-based position in the seed's specSells list.
			o.put("specialSellIndex", l.size() + 1);
			for (String k : new String[] { "productId", "productName", "shortName", "previewPicUrl", "discountPrice" }) {
				o.put(k, p.get(k));
			}
			o.put("commonPrice", p.get("price"));
			o.put("limitAmount", s.getIntValue("limitAmount"));
			o.put("limitAmountPerUser", s.getIntValue("limitAmountPerUser"));
			// The times are recomputed on every call, so a sale seeded with beginHours -1 always
			// began an hour ago.
			o.put("beginTime", time(hours(s.getDoubleValue("beginHours")), TIME));
			o.put("endTime", time(hours(s.getDoubleValue("endHours")), TIME));
			o.put("stockAmount", stock(p.getString("productId")));
			l.add(o);
		}
		return l;
	}

	/** Specs groups for comma-separated specs ids; each detail is a variant with its own product id. */
	JSONArray specs(String specsIds) {
		JSONArray a = new JSONArray();
		for (JSONObject s : list(seed, "specs")) {
			// Wrapping both sides in commas matches whole ids only: s1 is not found in "s12,s3",
			// because ",s12,s3," contains no ",s1,".
			if ((',' + specsIds + ',').contains(',' + s.getString("specsId") + ',')) {
				JSONArray details = new JSONArray();
				for (JSONObject p : byIds(s.getString("productIds"))) {
					JSONObject d = new JSONObject(true);
					for (String k : new String[] { "productId", "productName", "previewPicUrl", "discountPrice", "specsValue" }) {
						d.put(k, p.get(k));
					}
					d.put("stockAmount", stock(p.getString("productId")));
					details.add(d);
				}
				JSONObject g = new JSONObject(true);
				g.put("specsType", s.getString("specsType"));
				g.put("specsDetails", details);
				a.add(g);
			}
		}
		return a;
	}

	/** Home sections by SectionType: product lists, brands and special sales filled in. */
	JSONArray home() {
		JSONArray a = new JSONArray();
		for (JSONObject section : list(seed, "home")) {
			// A copy, so putting the built SectionData below does not replace the seed's own list,
			// which later calls read again.
			JSONObject s = section.clone();
			JSONArray data = new JSONArray();
			String type = s.getString("SectionType");
			// Type 5 lists every brand and type 7 the special sales; every other type copies the
			// seed's items.
			if (type.equals("5")) {
				data.addAll(brands.values());
			} else if (type.equals("7")) {
				data.addAll(specSells());
			} else {
				for (JSONObject item : list(section, "SectionData")) {
					JSONObject d = item.clone();
					if (type.equals("3") || type.equals("4")) {
						List<JSONObject> ps = byIds(d.getString("topicProductIds"));
						// a recommend grid shows five and a "more" tile; the topic strip its preview count
						int shown = type.equals("4") ? 6 : d.getIntValue("productPreviewCount");
						// For example, ten topic ids in a type 4 section list the first six
						// products, while num and remain both say ten.
						d.put("topicProductList", summaries(ps.subList(0, Math.min(shown, ps.size()))));
						if (type.equals("4")) {
							d.put("topicProductNum", ps.size());
							d.put("topicProductRemain", ps.size());
						}
					}
					data.add(d);
				}
			}
			s.put("SectionData", data);
			a.add(s);
		}
		return a;
	}

	/** Categories with bean names, plus the PascalCase names CategoryActivity reads raw. */
	JSONArray categories() {
		JSONArray a = new JSONArray();
		for (JSONObject c : list(seed, "categories")) {
			JSONObject o = c.clone();
			JSONArray subs = new JSONArray();
			for (JSONObject sub : list(c, "subCategories")) {
				JSONObject s = sub.clone();
				s.put("CategoryId", s.get("categoryId"));
				s.put("CategoryName", s.get("categoryName"));
				subs.add(s);
			}
			o.put("subCategories", subs);
			// The same array goes under both spellings.
			o.put("SubCategories", subs);
			o.put("CategoryId", o.get("categoryId"));
			o.put("CategoryName", o.get("categoryName"));
			a.add(o);
		}
		return a;
	}

	/** Points mall: "1" coupons, "2" points-only products, "3" points plus cash. */
	JSONArray bonusPointSections() {
		JSONArray coupons = new JSONArray();
		for (JSONObject c : list(seed, "scoreCoupons")) {
			JSONObject o = c.clone();
			// The days field is dropped from each coupon copy before it is sent.
			o.remove("days");
			coupons.add(o);
		}
		JSONArray pointsOnly = new JSONArray();
		JSONArray withCash = new JSONArray();
		for (JSONObject p : products.values()) {
			// A positive sale price puts a product under points plus cash; zero or no price puts
			// it under points only.
			if (isScore(p)) {
				(p.getDoubleValue("discountPrice") > 0 ? withCash : pointsOnly).add(detail(p));
			}
		}
		JSONArray a = new JSONArray();
		a.add(section("1", coupons));
		a.add(section("2", new JSONArray().fluentAdd(new JSONObject().fluentPut("ScoreProductList", pointsOnly))));
		a.add(section("3", new JSONArray().fluentAdd(new JSONObject().fluentPut("ScoreProductList", withCash))));
		return a;
	}

	static JSONObject section(String type, JSONArray data) {
		return new JSONObject(true).fluentPut("SectionType", type).fluentPut("SectionData", data);
	}

	/** Children of a region ("" for the provinces). */
	JSONArray regions(String parentId) {
		JSONArray a = new JSONArray();
		regions(list(seed, "regions"), "", parentId, a);
		return a;
	}

	/**
	 * Walks the whole tree and adds each region whose own parent is parentId, recording that
	 * parent: regions("") gives the top level, and a province's id gives its direct children.
	 */
	private void regions(List<JSONObject> level, String levelParent, String parentId, JSONArray out) {
		for (JSONObject r : level) {
			if (levelParent.equals(parentId)) {
				out.add(new JSONObject(true).fluentPut("regionId", r.getString("regionId")).fluentPut("name", r.getString("name"))
						.fluentPut("parentId", levelParent));
			}
			regions(list(r, "children"), r.getString("regionId"), parentId, out);
		}
	}

	/** Stock at a pickup store: the store's own figure where the seed gives one, else the warehouse's. */
	int storeStock(JSONObject store, String productId) {
		JSONObject own = store.getJSONObject("stock");
		// A store figure of 0 still wins over the warehouse's; only a missing entry falls back to
		// it.
		return own != null && own.containsKey(productId) ? own.getIntValue(productId) : stock(productId);
	}

	JSONObject store(String shopId) {
		for (JSONObject s : list(seed, "stores")) {
			if (s.getString("shopId").equals(shopId)) {
				return s;
			}
		}
		// An unknown shop id gives null.
		return null;
	}
}
