/*
 * Robolectric tests open the topic, recommendation and brand product grids with the extras their
 * callers pass, then wait for the cells to appear. They check the names, the price and stock
 * marks, the product id each tap starts, and where add-to-cart lands. For a logged-in member it
 * lands in the server cart; for a guest it lands in the local ShopcartDao table. serverCart reads
 * the member's cart back through call, so the check looks at the server's copy rather than the
 * screen. The last test builds the brand screen inside ShopHooks.holding to show that the list
 * fills from a task queued on the main looper.
 */
package com.galroria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galroria.app.AppTest;
import com.galroria.app.activity.product.BrandProductActivity;
import com.galroria.app.activity.product.ProductDetailActivity;
import com.galroria.app.activity.product.RecommendProductActivity;
import com.galroria.app.activity.product.TopicProductActivity;
import com.galroria.app.application.TalvalioApplication;
import com.galroria.app.db.ShopcartDao;
import com.galroria.app.entity.ShoppCart;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cc.talvalio.mrmzapp.R;

import shop.ShopHooks;

public class TopicBrandRecommendTest extends AppTest {

	@Test
	public void aTopicShowsItsBannerAndProductsAndAMemberAddsOneToTheCart() {
		logIn("13900060201");
		// The product ids come as one comma-separated string. Three ids give three cells in the
		// order given, so cell 1 is p12.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicProductActivity.class)
				.putExtra("topicPicUrl", "https://img.shop.example/topic/mask.jpg").putExtra("topicProductIds", "p1,p12,p2")
				.putExtra("topicTitle", "补水面膜专场");
		Activity topic = Robolectric.buildActivity(TopicProductActivity.class, intent).setup().get();
		GridView grid = topic.findViewById(R.id.topic_product);
		await(() -> grid.getChildCount() == 3);
		assertEquals("补水面膜专场", ((TextView) topic.findViewById(R.id.topic_title)).getText().toString());
		// The image loader keys a view by its URL plus a size suffix, so only the start of the key
		// is compared.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) topic.findViewById(R.id.topic_banner))
				.startsWith("https://img.shop.example/topic/mask.jpg"));
		assertEquals("素肌良品舒缓修护面膜 5片装", name(grid, 1));
		grid.getChildAt(1).findViewById(R.id.category_product_pic).performClick();
		assertEquals("p12", shadowOf(topic).getNextStartedActivity().getStringExtra("productId"));
		grid.getChildAt(1).findViewById(R.id.add_shopcart).performClick();
		// The add goes to the server, so the toast is awaited. The server cart then holds exactly
		// one line with one unit.
		await(() -> "购物车添加成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[p12×1]", serverCart().toString());
	}

	@Test
	public void aRecommendationListsItsProductsWhichOpenTheirDetail() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendProductActivity.class)
				.putExtra("recommendTitle", "为你推荐").putExtra("recommendProductIds", "p3,p4,p6,p10,p11,p12,p1");
		Activity recommend = Robolectric.buildActivity(RecommendProductActivity.class, intent).setup().get();
		GridView grid = recommend.findViewById(R.id.recommend_product);
		await(() -> grid.getChildCount() == 7);
		assertEquals("为你推荐", ((TextView) recommend.findViewById(R.id.recommend_title)).getText().toString());
		assertEquals("雪域之光冰川保湿面霜 50g", name(grid, 0));
		// Cell 1 shows its second price. Rebinding that same view for position 0 must hide it,
		// which shows that getView sets the visibility both ways on a reused view.
		View salePrice = grid.getChildAt(1).findViewById(R.id.category_product_common_price);
		assertEquals(View.VISIBLE, salePrice.getVisibility());
		grid.getAdapter().getView(0, grid.getChildAt(1), grid);
		assertEquals(View.GONE, salePrice.getVisibility());
		// Cell 6 is the seventh id in the extra, p1.
		grid.getChildAt(6).findViewById(R.id.category_product_pic).performClick();
		Intent detail = shadowOf(recommend).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("p1", detail.getStringExtra("productId"));
	}

	@Test
	public void aBrandListsItsProductsWithStockAndAGuestAddsToTheLocalCart() {
		Activity brand = openBrand();
		GridView grid = brand.findViewById(R.id.brand_product_list);
		assertEquals("青禾", ((TextView) brand.findViewById(R.id.brand_name)).getText().toString());
		assertEquals("青禾氨基酸洗发水 500ml", name(grid, 0));
		// Of the three brand products, only the second carries the sold-out mark.
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.product_sale_out).getVisibility());
		assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.product_sale_out).getVisibility());
		// The item click at position 2 opens the third product, p8, through the grid's own item
		// listener rather than a button in the cell.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		assertEquals("p8", shadowOf(brand).getNextStartedActivity().getStringExtra("productId"));

		// Two guest taps on the same product must merge into one local row with amount 2, not two
		// rows. The guest path is checked after idling the main looper instead of with await.
		grid.getChildAt(0).findViewById(R.id.add_shopcart).performClick();
		grid.getChildAt(0).findViewById(R.id.add_shopcart).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("添加购物车成功", ShadowToast.getTextOfLatestToast());
		List<ShoppCart> local = ShopcartDao.getShopcartDao(TalvalioApplication.getContext()).selectAll();
		assertEquals(1, local.size());
		assertEquals("p6", local.get(0).getProductId());
		assertEquals(2, local.get(0).getAmount());
	}

	@Test
	public void aMemberAddsABrandProductToTheServerCart() {
		// A member's add goes to the server cart, and the local table must stay empty.
		logIn("13900060202");
		Activity brand = openBrand();
		((GridView) brand.findViewById(R.id.brand_product_list)).getChildAt(2).findViewById(R.id.add_shopcart).performClick();
		await(() -> "添加购物车成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[p8×1]", serverCart().toString());
		assertTrue(ShopcartDao.getShopcartDao(TalvalioApplication.getContext()).selectAll().isEmpty());
	}

	@Test
	public void theBrandListTakesItsAnswerOnTheMainThreadAndShowsAProductWithoutAPicture() throws Exception {
		// p6 is the first brand product; with its picture URL cleared, the grid must still render
		// its cell.
		ShopHooks.setProductField("p6", "previewPicUrl", null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrandProductActivity.class).putExtra("brandId", "b3");
		Activity[] brand = new Activity[1];
		// The activity is built and the main looper drained inside ShopHooks.holding, and the grid
		// is still expected to be empty afterwards.
		ShopHooks.holding(() -> {
			brand[0] = Robolectric.buildActivity(BrandProductActivity.class, intent).setup().get();
			ShadowLooper.idleMainLooper();
		});
		GridView grid = brand[0].findViewById(R.id.brand_product_list);
		// Polls every 10 ms, up to 2000 times (about 20 s), and stops as soon as rows appear or a
		// task is queued on the main looper. A count still at 0 then shows the answer arrived as a
		// queued main-thread task rather than filling the adapter from another thread.
		for (int i = 0; i < 2000 && grid.getAdapter().getCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10);
		}
		assertEquals(0, grid.getAdapter().getCount());
		// Once that task has run, the three cells appear and the first is p6 without its picture.
		await(() -> grid.getChildCount() == 3);
		assertEquals("青禾氨基酸洗发水 500ml", name(grid, 0));
	}

	/** As the home brand grid starts it. */
	private static Activity openBrand() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrandProductActivity.class)
				.putExtra("brandId", "b3").putExtra("brandName", "青禾");
		Activity brand = Robolectric.buildActivity(BrandProductActivity.class, intent).setup().get();
		GridView grid = brand.findViewById(R.id.brand_product_list);
		// Waiting for all three cells lets callers read any row straight away.
		await(() -> grid.getChildCount() == 3);
		return brand;
	}

	/**
	 * getChildAt counts laid-out children, which matches the adapter position only while the grid
	 * has not scrolled.
	 */
	private static String name(GridView grid, int position) {
		return ((TextView) grid.getChildAt(position).findViewById(R.id.category_product_name)).getText().toString();
	}

	/** The logged-in member's server cart as "productId×amount" lines. */
	private static List<String> serverCart() {
		List<String> lines = new ArrayList<String>();
		// getShopcartList takes no parameter. Each entry under data gives one line; for example,
		// p12 with amount 2 reads p12×2.
		for (JSONObject line : call("getShopcartList", null, null).getJSONArray("data").toJavaList(JSONObject.class)) {
			lines.add(line.getString("productId") + "×" + line.getIntValue("amount"));
		}
		return lines;
	}
}
