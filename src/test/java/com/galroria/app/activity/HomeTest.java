/*
 * Checks the home tab against the seeded shop server: the order of its sections, where each one
 * leads, the special sale block, a logged-in sale reminder, pull to refresh, recommend cell reuse
 * and the new version prompt. openHome builds the tab host directly and keeps the home activity
 * and its section container in fields, which the private helpers read. Server data is changed
 * through ShopHooks before the screen loads it. Intents started by home are recorded by the shadow
 * and taken one by one through next, which also checks their target screen.
 */
package com.galroria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galroria.app.AppLaunch;
import com.galroria.app.AppTest;
import com.galroria.app.ShopServerRule;
import com.galroria.app.activity.product.BrandProductActivity;
import com.galroria.app.activity.product.ProductDetailActivity;
import com.galroria.app.activity.product.ProductWebViewActivity;
import com.galroria.app.activity.product.RecommendProductActivity;
import com.galroria.app.activity.product.TopicProductActivity;
import com.galroria.app.custom.CustomProgress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cc.talvalio.mrmzapp.R;
import cc.talvalio.mrmzapp.wxapi.WXEntryActivity;

import shop.ShopHooks;

public class HomeTest extends AppTest {

	/**
	 * Set by openHome; JUnit makes a new instance for each test, so nothing carries over.
	 */
	private HomeActivity home;
	private ViewGroup sections;

	@Test
	public void homeSectionsFollowTheirIndexAndOpenTheirScreens() {
		openHome();
		List<String> order = new ArrayList<String>();
		for (int i = 0; i < sections.getChildCount(); i++) {
			order.add(sectionName(sections.getChildAt(i)));
		}
		// The two empty names are sections holding none of the ids sectionName knows; the rest
		// follow the seeded section indexes.
		assertEquals("[, , 特卖, 横幅, 公告, 专题, 推荐, 品牌]", order.toString());

		ViewPager pager = home.findViewById(R.id.viewpager);
		// Banner pages are added once the banner data arrives, so they are awaited before a tap.
		await(() -> pager.getChildCount() > 0);
		pager.getChildAt(0).performClick();
		Intent banner = next(ProductWebViewActivity.class);
		assertEquals("https://shop.example/topic/spring", banner.getStringExtra("bannerRouter"));
		assertEquals("", banner.getStringExtra("bannerRouterParam"));

		assertEquals("会员积分可兑换优惠券啦，快去积分商城看看", ((TextView) home.findViewById(R.id.bbs_title)).getText().toString());

		home.findViewById(R.id.topic_product_pic).performClick();
		Intent topic = next(TopicProductActivity.class);
		assertEquals("补水面膜专场", topic.getStringExtra("topicTitle"));
		assertEquals("p1,p12,p2", topic.getStringExtra("topicProductIds"));
		assertEquals("https://img.shop.example/topic/mask.jpg", topic.getStringExtra("topicPicUrl"));
		((ViewGroup) home.findViewById(R.id.topic_product_list)).getChildAt(1).performClick();
		Intent topicProduct = next(ProductDetailActivity.class);
		assertEquals("p12", topicProduct.getStringExtra("productId"));
		assertEquals("topicProduct", topicProduct.getStringExtra("from"));

		GridView recommend = home.findViewById(R.id.recommend_product_list);
		// Seven cells: six products and a last "see more" cell at index 6.
		await(() -> recommend.getChildCount() == 7);
		recommend.getChildAt(0).findViewById(R.id.recommend_product_layout).performClick();
		assertEquals("p3", next(ProductDetailActivity.class).getStringExtra("productId"));
		recommend.getChildAt(6).findViewById(R.id.recommend_see_more_layout).performClick();
		Intent more = next(RecommendProductActivity.class);
		assertEquals("为你推荐", more.getStringExtra("recommendTitle"));
		assertEquals("p3,p4,p6,p10,p11,p12,p1", more.getStringExtra("recommendProductIds"));

		GridView brands = home.findViewById(R.id.product_brand);
		// performItemClick needs no view here; position 1 is the second brand, b2.
		brands.performItemClick(null, 1, 1);
		Intent brand = next(BrandProductActivity.class);
		assertEquals("b2", brand.getStringExtra("brandId"));
		assertEquals("雪域之光", brand.getStringExtra("brandName"));

		home.findViewById(R.id.home_search).performClick();
		next(SearchActivity.class);
	}

	@Test
	public void aBannerNotFirstIsAStripOpeningItsPageAndTheTopicList() {
		// Moving section "1" to index 9 puts it last, and a banner that is not first is drawn as a
		// strip of items instead of a pager.
		ShopHooks.setSectionIndex("1", 9);
		openHome();
		assertEquals("特卖", sectionName(sections.getChildAt(1)));
		assertEquals("横幅", sectionName(sections.getChildAt(sections.getChildCount() - 1)));
		ViewGroup strip = home.findViewById(R.id.banner_list);
		// The strip holds 4 items; item 1 opens an H5 page with its URL and title, item 3 the
		// theme screen.
		assertEquals(4, strip.getChildCount());
		strip.getChildAt(1).findViewById(R.id.banner_item).performClick();
		Intent page = next(ThemeH5Activity.class);
		assertEquals("https://shop.example/topic/brand?brandId=b5", page.getStringExtra("contentUrl"));
		assertEquals("新品上市 素肌良品", page.getStringExtra("topicTitle"));
		strip.getChildAt(3).findViewById(R.id.banner_item).performClick();
		next(ThemeActivity.class);
	}

	@Test
	public void specialSaleShowsProgressTimeLeftSoldOutAndSendsGuestsToLogIn() {
		// p5 at zero stock makes the first sale product show as sold out.
		ShopHooks.setStock("p5", 0);
		openHome();
		ProgressBar progress = home.findViewById(R.id.spec_sell_progress);
		View soldOut = home.findViewById(R.id.product_sale_out);
		View remind = home.findViewById(R.id.spec_sell_product_notify);
		assertEquals("持妆粉底液", text(R.id.spec_sell_product_short_name));
		assertEquals("￥70", text(R.id.spec_save_money));
		assertEquals(View.VISIBLE, progress.getVisibility());
		// The bar reads 25 and the time left is matched only to its tens of minutes, since its
		// seconds move with the clock.
		assertEquals(25, progress.getProgress());
		assertTrue(progressText(progress).matches("剩余 17:5\\d:\\d\\d"));
		assertEquals(View.VISIBLE, soldOut.getVisibility());
		assertEquals(View.GONE, remind.getVisibility());

		// The now-started tab switches the block to p8 with its own progress and stock.
		home.findViewById(R.id.spec_sell_now_start).performClick();
		assertEquals("薰衣草沐浴露", text(R.id.spec_sell_product_short_name));
		assertEquals(4, progress.getProgress());
		assertEquals(View.GONE, soldOut.getVisibility());
		home.findViewById(R.id.spec_sell_product_pic).performClick();
		Intent product = next(ProductDetailActivity.class);
		assertEquals("p8", product.getStringExtra("productId"));
		assertEquals("specProduct", product.getStringExtra("from"));

		// The soon-starting tab hides the progress and shows the remind button instead.
		home.findViewById(R.id.spec_sell_soon_start).performClick();
		assertEquals("白茶淡香水", text(R.id.spec_sell_product_short_name));
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(View.VISIBLE, remind.getVisibility());
		remind.performClick();
		// A guest tapping remind is sent to the login screen, tagged "login".
		assertEquals("login", next(WXEntryActivity.class).getStringExtra("from"));
	}

	@Test
	public void aMemberSubscribesToTheSoonStartingSale() {
		String vipId = logIn("13900060101");
		openHome();
		home.findViewById(R.id.spec_sell_soon_start).performClick();
		home.findViewById(R.id.spec_sell_product_notify).performClick();
		await(() -> "开抢提醒订阅成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server keeps the subscription under this member and the soon-starting sale's id.
		assertTrue(ShopServerRule.server().subscribed(vipId, "ss3"));
	}

	@Test
	public void pullToRefreshRebuildsOnlyTheSpecialSale() {
		openHome();
		// Child 2 is the sale block; after refresh a new view takes its place while the count
		// stays the same.
		View sale = sections.getChildAt(2);
		int count = sections.getChildCount();
		ShopHooks.setStock("p5", 0);
		home.onRefresh();
		await(() -> sections.getChildAt(2) != sale);
		assertEquals(count, sections.getChildCount());
		// The sold-out mark reflects the stock change made after home was first shown.
		assertEquals(View.VISIBLE, home.findViewById(R.id.product_sale_out).getVisibility());
		assertFalse(((android.support.v4.widget.SwipeRefreshLayout) home.findViewById(R.id.home_swipe_refresh)).isRefreshing());
	}

	@Test
	public void aRefreshThatFailsStopsTheSpinnerAndTheRemindAnswerStillShows() throws Exception {
		String vipId = logIn("13900060102");
		openHome();
		home.findViewById(R.id.spec_sell_soon_start).performClick();
		home.findViewById(R.id.spec_sell_product_notify).performClick();
		// Polls the server itself, not the looper: Thread.sleep does not run main looper work, so
		// the app's remind answer stays queued while the subscription is already stored.
		for (int i = 0; i < 2000 && !ShopServerRule.server().subscribed(vipId, "ss3"); i++) {
			Thread.sleep(10);
		}
		SwipeRefreshLayout swipe = home.findViewById(R.id.home_swipe_refresh);
		// With api.base on a closed port the refresh fails, and the queued remind toast must still
		// show while the spinner stops.
		System.setProperty("api.base", "http://127.0.0.1:1/");
		swipe.setRefreshing(true);
		home.onRefresh();
		await(() -> "开抢提醒订阅成功".equals(ShadowToast.getTextOfLatestToast()) && !swipe.isRefreshing());
	}

	@Test
	public void aRecommendCellBoundAgainShowsAndOpensItsNewPosition() {
		openHome();
		GridView recommend = home.findViewById(R.id.recommend_product_list);
		await(() -> recommend.getChildCount() == 7);
		ListAdapter cells = recommend.getAdapter();
		// Binding position 6 into child 0's view reuses a product cell for the "see more" cell,
		// and it must still show the remaining count.
		View more = cells.getView(6, recommend.getChildAt(0), recommend);
		assertEquals("还有2件美妆好物", ((TextView) more.findViewById(R.id.recommend_product_num)).getText().toString());
		// Position 2 bound into child 1's view opens the third recommended product, p6, not the
		// one child 1 first showed.
		cells.getView(2, recommend.getChildAt(1), recommend).findViewById(R.id.recommend_product_layout).performClick();
		assertEquals("p6", next(ProductDetailActivity.class).getStringExtra("productId"));
	}

	@Test
	public void theSaleProgressDrawsBeforeItsTimeIsSet() {
		CustomProgress progress = new CustomProgress(Robolectric.buildActivity(Activity.class).setup().get());
		progress.layout(0, 0, 200, 14);
		// Passes as long as drawing with no end time set throws nothing.
		progress.draw(new Canvas(Bitmap.createBitmap(200, 14, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void aNewerVersionOnOpenOffersTheDownload() {
		// The server reports version 2, higher than the running app, so launching shows the
		// download prompt.
		ShopHooks.setVersionCode(2);
		Activity app = AppLaunch.countDown(AppLaunch.startLauncher(), new ArrayList<String>());
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("首个版本", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button's action is run through the main looper before the started intent is read.
		ShadowLooper.idleMainLooper();
		Intent download = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("https://shop.example/download/app-release.apk", download.getDataString());
	}

	private void openHome() {
		AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
		// The first tab, home, is the current local activity right after setup.
		home = (HomeActivity) app.getLocalActivityManager().getCurrentActivity();
		sections = home.findViewById(R.id.home_model_ll);
		// The brand section is the last one built, so its view appearing shows the sections are in
		// place.
		await(() -> home.findViewById(R.id.product_brand) != null);
	}

	private Intent next(Class<?> screen) {
		// Removes the intent it returns, so each call sees the next one started.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	private static String progressText(ProgressBar progress) {
		try {
			// getDeclaredField looks only at the bar's own runtime class, which must declare the
			// text field.
			Field text = progress.getClass().getDeclaredField("text");
			text.setAccessible(true);
			return (String) text.get(progress);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static String sectionName(View section) {
		int[] ids = { R.id.spec_sell_progress, R.id.viewpager, R.id.banner_list, R.id.bbs_title, R.id.home_topic_section,
				R.id.home_recommend_section, R.id.product_brand };
		String[] names = { "特卖", "横幅", "横幅", "公告", "专题", "推荐", "品牌" };
		// The first id found wins, in array order; both banner forms map to "横幅", and a section
		// with none of the ids gives "".
		for (int i = 0; i < ids.length; i++) {
			if (section.findViewById(ids[i]) != null) {
				return names[i];
			}
		}
		return "";
	}
}
