/*
 * Robolectric tests drive the points tab, the exchange result page and the points record screens
 * against the app's backend, setting up balances, coupons and orders through logIn, call and
 * addAddress. pointsTab is the usual entry: it optionally logs a member in, launches the app,
 * switches its TabHost to the points tab and waits until the mall has loaded. texts, tap, confirm
 * and next then read, click and follow what that tab shows. Each test uses its own mobile number,
 * and the logged-in tests start from the 1000-point balance the first test checks.
 */
package com.galroria.app.activity.bonuspoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;

import com.galroria.app.AppLaunch;
import com.galroria.app.AppTest;
import com.galroria.app.activity.mycenter.CouponActivity;
import com.galroria.app.activity.product.ProductDetailActivity;
import com.galroria.app.entity.BonusPointCoupon;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cc.talvalio.mrmzapp.R;
import cc.talvalio.mrmzapp.wxapi.WXEntryActivity;

public class BonusPointTest extends AppTest {

	/** The points tab as reached from the start; logs in first when mobile is given. */
	static BonusPointActivity pointsTab(String mobile) {
		if (mobile != null) {
			logIn(mobile);
		}
		// countDown is given an empty list and returns the activity hosting the tabs; tab index 1
		// is the points tab, read back as the LocalActivityManager's current activity.
		ActivityGroup app = AppLaunch.countDown(AppLaunch.startLauncher(), new ArrayList<String>());
		((TabHost) app.findViewById(R.id.app_tabhost)).setCurrentTab(1);
		BonusPointActivity tab = (BonusPointActivity) app.getLocalActivityManager().getCurrentActivity();
		// Waiting for a coupon label means the mall data has arrived before any test reads or taps
		// rows.
		await(() -> texts(tab).contains("满299减50"));
		return tab;
	}

	static List<String> texts(Activity activity) {
		// Reads from the window's decor view, so text anywhere on the screen counts; callers check
		// membership, not position.
		return AppLaunch.texts(activity.getWindow().getDecorView());
	}

	/** Clicks view id in row of the list or grid listId. */
	static void tap(Activity activity, int listId, int row, int id) {
		((AdapterView<?>) activity.findViewById(listId)).getChildAt(row).findViewById(id).performClick();
	}

	static void confirm() {
		// Clicks the positive button of the most recent alert dialog, then idles the main looper
		// so work posted by the click runs before the caller continues.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	static Intent next(Activity activity, Class<?> expected) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each started
		// screen can be followed once; with none queued it returns null and getComponent throws.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** A default address in Guangzhou Tianhe; answers its id. */
	static String addAddress() {
		return call("addAddress", "addressJson", "{\"ReceiverName\":\"林小姐\",\"ReceiverPhone\":\"13800000000\",\"ReceiverProvince\":\"广东省\","
				+ "\"ReceiverCity\":\"广州市\",\"ReceiverCounty\":\"天河区\",\"ReceiverStreet\":\"\",\"ReceiverAddress\":\"天河路1号\",\"IsDefault\":1}").getJSONObject("data").getString("id");
	}

	/**
	 * A new member's balance of 1000 and the labels of both mall lists must all appear;
	 * containsAll ignores their order.
	 */
	@Test
	public void pointsTabShowsTheBalanceAndTheMall() {
		List<String> shown = texts(pointsTab("13900001201"));
		assertTrue(shown.containsAll(Arrays.asList("1000", "无门槛使用", "500积分兑换", "满100享9折", "800积分兑换",
				"补水面膜体验装", "600积分", "洗护旅行套装", "澜庭白茶淡香水 10ml", "雪域之光丝绒哑光口红 #01正红")));
	}

	@Test
	public void exchangingACouponSpendsItsPointsAndOpensTheResult() {
		BonusPointActivity tab = pointsTab("13900001202");
		// Row 0 is the 500-point coupon; the exchange only goes out after the confirmation
		// dialog's positive button.
		tap(tab, R.id.exchange_coupon_list, 0, R.id.coupon_exchange_btn);
		confirm();
		// The result screen starts only once the server answers, so it is awaited before next
		// consumes it.
		await(() -> shadowOf(tab).peekNextStartedActivity() != null);
		Intent result = next(tab, BonusPointExchangeResultActivity.class);
		assertEquals("exchangeCoupon", result.getStringExtra("from"));
		BonusPointExchangeResultActivity page = Robolectric.buildActivity(BonusPointExchangeResultActivity.class, result).setup().get();
		// For a coupon exchange the result page hides the logistics link and shows the coupon
		// link, which leads to CouponActivity.
		assertEquals(View.GONE, page.findViewById(R.id.go_logistics).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.go_coupon).getVisibility());
		page.findViewById(R.id.go_coupon).performClick();
		next(page, CouponActivity.class);
		// After the refresh the balance reads 500: 1000 minus the coupon's 500 points.
		tab.onRefresh();
		await(() -> texts(tab).contains("500"));
	}

	@Test
	public void aCouponExchangeTheServerRefusesOpensNoResult() {
		BonusPointActivity tab = pointsTab("13900001206");
		// Spending 800 points on sc2 through the API leaves the server with 200, but the tab isn't
		// refreshed and still shows 1000, so only the server can refuse the 500-point exchange.
		call("exchangeCoupon", "couponJsonStr", "{\"ScoreCouponId\":\"sc2\"}");
		tap(tab, R.id.exchange_coupon_list, 0, R.id.coupon_exchange_btn);
		confirm();
		call("getVipBonusPoint", null, null);
		// No result screen may have started after the refusal.
		assertNull(shadowOf(tab).getNextStartedActivity());
	}

	@Test
	public void aFailedRefreshShowsTheListsEmptyAndStopsTheSpinner() {
		BonusPointActivity tab = pointsTab(null);
		SwipeRefreshLayout swipe = tab.findViewById(R.id.bonus_point_swipe_refresh);
		// Points the API at port 1 on the local host, where connections fail, so the refresh
		// errors out.
		System.setProperty("api.base", "http://127.0.0.1:1/");
		// Turning the spinner on first means the await below only passes once the failure path
		// stops it.
		swipe.setRefreshing(true);
		tab.onRefresh();
		await(() -> !swipe.isRefreshing());
		// No coupon rows are left after the failed load.
		assertEquals(0, ((ListView) tab.findViewById(R.id.exchange_coupon_list)).getChildCount());
	}

	@Test
	public void tooFewPointsRefuseTheCouponAndOpenTheOrdinaryDetail() {
		BonusPointActivity tab = pointsTab("13900001203");
		// 1000 minus sc2's 800 leaves 200, which the refreshed tab must show before the tap.
		call("exchangeCoupon", "couponJsonStr", "{\"ScoreCouponId\":\"sc2\"}");
		tab.onRefresh();
		await(() -> texts(tab).contains("200"));
		tap(tab, R.id.exchange_coupon_list, 0, R.id.coupon_exchange_btn);
		// With 200 shown, tapping the 500-point coupon is refused with a toast.
		assertEquals("您的积分不足", ShadowToast.getTextOfLatestToast());
		// The bought-product list's pictures still open the ordinary product detail, here for sp1.
		tap(tab, R.id.exchange_buy_product_list, 0, R.id.exchange_product_pic);
		assertEquals("sp1", next(tab, ProductDetailActivity.class).getStringExtra("productId"));
	}

	@Test
	public void loggedOutTheTabShowsNoPointsAndAsksToLogIn() {
		BonusPointActivity tab = pointsTab(null);
		// Logged out, the balance shows 0, and exchanging sends the user to the login screen with
		// from=login.
		assertTrue(texts(tab).contains("0"));
		tap(tab, R.id.exchange_coupon_list, 0, R.id.coupon_exchange_btn);
		assertEquals("login", next(tab, WXEntryActivity.class).getStringExtra("from"));
		// Product taps work without login; row 0 of this list is sp3.
		tap(tab, R.id.exchange_product_list, 0, R.id.exchange_buy_product_pic);
		assertEquals("sp3", next(tab, ProductDetailActivity.class).getStringExtra("productId"));
		tab.findViewById(R.id.my_bonus_point).performClick();
		BonusPointRecordActivity records = Robolectric.buildActivity(BonusPointRecordActivity.class,
				next(tab, BonusPointRecordActivity.class)).setup().get();
		// With no member, the record screen shows its empty-record text.
		assertTrue(texts(records).contains("暂无记录"));
	}

	@Test
	public void recordsListEarnedAndSpentPointsAndOpenTheExchangedOrder() {
		BonusPointActivity tab = pointsTab("13900001204");
		// A points order for sp1, the 600-point item, becomes the one spending record the spent
		// page later shows.
		call("addOrder", "orderCommitJson", "{\"AddressId\":\"" + addAddress() + "\",\"ExpressType\":0,\"IsScoreOrder\":1,\"ProductMap\":{\"sp1\":1}}");
		tab.findViewById(R.id.my_bonus_point).performClick();
		BonusPointRecordActivity records = Robolectric.buildActivity(BonusPointRecordActivity.class,
				next(tab, BonusPointRecordActivity.class)).setup().get();
		// The earned page lists the registration grant of 1000 points.
		await(() -> texts(records).contains("新会员注册赠送积分"));
		assertTrue(texts(records).contains("1000积分"));
		// Tapping the consumer header moves the pager to page 1, whose list is awaited until its
		// single row loads.
		records.findViewById(R.id.bonus_point_record_consumer).performClick();
		ViewPager pager = records.findViewById(R.id.bonus_point_record_viewpager);
		assertEquals(1, pager.getCurrentItem());
		ListView spent = pager.getChildAt(1).findViewById(R.id.bonus_point_record_list);
		await(() -> spent.getChildCount() == 1);
		assertTrue(AppLaunch.texts(spent).contains("-600积分"));
		// The row opens the consume detail, which loads the ordered product and its 600 points.
		spent.getChildAt(0).findViewById(R.id.bonus_point_record).performClick();
		BonusPointConsumeRecordDetailActivity detail = Robolectric.buildActivity(BonusPointConsumeRecordDetailActivity.class,
				next(records, BonusPointConsumeRecordDetailActivity.class)).setup().get();
		await(() -> texts(detail).contains("花间集玫瑰补水面膜 体验装3片"));
		assertTrue(texts(detail).contains("600积分"));
	}

	@Test
	public void aCouponResultTakesItsPointsOffTheStoredBalanceOnce() {
		// The tab load leaves the member's balance stored for the detail page to reduce.
		pointsTab("13900001207");
		BonusPointCoupon coupon = new BonusPointCoupon();
		coupon.setScore(500);
		Robolectric.buildActivity(BonusPointConsumeRecordDetailActivity.class,
				new Intent().putExtra("from", "exchangeCoupon").putExtra("bonusPointCoupon", coupon)).setup().recreate();
		assertEquals(500, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("bonusPointNum", 0));
	}

	/** After a refresh the spent list's first row, reused for the new coupon record (no order), opens nothing. */
	@Test
	public void aReusedRecordRowWithoutAnOrderOpensNothing() {
		BonusPointActivity tab = pointsTab("13900001208");
		// A points order for sp3 gives the spent list its first row.
		call("addOrder", "orderCommitJson", "{\"AddressId\":\"" + addAddress() + "\",\"ExpressType\":0,\"IsScoreOrder\":1,\"ProductMap\":{\"sp3\":1}}");
		tab.findViewById(R.id.my_bonus_point).performClick();
		BonusPointRecordActivity records = Robolectric.buildActivity(BonusPointRecordActivity.class,
				next(tab, BonusPointRecordActivity.class)).setup().get();
		records.findViewById(R.id.bonus_point_record_consumer).performClick();
		// The fragment list holds the earned page at 0 and the spent page at 1, with one class
		// serving both.
		BonusPointGetRecordFragment spent = (BonusPointGetRecordFragment) records.getSupportFragmentManager().getFragments().get(1);
		ListView list = spent.getView().findViewById(R.id.bonus_point_record_list);
		await(() -> list.getChildCount() == 1);
		// Exchanging sc1 adds a second spending record tied to no order; refreshing the fragment
		// reloads the list so it grows to 2.
		call("exchangeCoupon", "couponJsonStr", "{\"ScoreCouponId\":\"sc1\"}");
		spent.onRefresh();
		await(() -> list.getChildCount() == 2);
		list.getChildAt(0).findViewById(R.id.bonus_point_record).performClick();
		assertNull(shadowOf(records).getNextStartedActivity());
	}

	@Test
	public void recordsPageByThirtyUntilTheServerCountAlsoAfterARefresh() {
		BonusPointActivity tab = pointsTab("13900001205");
		String address = addAddress();
		// Each pass places a points order for sp3 and cancels it; the earned list later expects 32
		// rows, which matches the registration grant plus one per cancelled order.
		for (int i = 0; i < 31; i++) {
			String order = call("addOrder", "orderCommitJson", "{\"AddressId\":\"" + address + "\",\"ExpressType\":0,\"IsScoreOrder\":1,\"ProductMap\":{\"sp3\":1}}")
					.getJSONObject("data").getString("OrderId");
			call("cancleOrder", "cancleOrderJson", "{\"OrderId\":\"" + order + "\"}");
		}
		tab.findViewById(R.id.my_bonus_point).performClick();
		BonusPointRecordActivity records = Robolectric.buildActivity(BonusPointRecordActivity.class,
				next(tab, BonusPointRecordActivity.class)).setup().get();
		BonusPointGetRecordFragment earned = (BonusPointGetRecordFragment) records.getSupportFragmentManager().getFragments().get(0);
		ListView list = earned.getView().findViewById(R.id.bonus_point_record_list);
		// The first page stops at 30 rows though more exist.
		await(() -> list.getAdapter().getCount() == 30);
		SwipeRefreshLayout swipe = earned.getView().findViewById(R.id.record_swipe_refresh);
		// The refresh reloads the list from its start; scrolling to the end afterwards must still
		// load past 30, to all 32.
		swipe.setRefreshing(true);
		earned.onRefresh();
		await(() -> !swipe.isRefreshing());
		scrollToEnd(list);
		await(() -> list.getAdapter().getCount() == 32);
	}
}
