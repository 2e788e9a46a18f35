/*
 * Robolectric tests open CouponActivity, whose pager holds one CouponFragment per coupon state,
 * and CouponSelectActivity, then check rows, paging, refresh and selection against coupons set up
 * with logIn, call and ShopHooks.giveCoupons. coupons opens the activity with status all, tab
 * finds a page's fragment by the status argument it was created with, and rows reads that page's
 * list. Lists fill asynchronously, so counts are awaited before being read.
 */
package com.galroria.app.activity.mycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galroria.app.AppLaunch;
import com.galroria.app.AppTest;
import com.galroria.app.entity.Coupon;
import com.galroria.app.fragment.CouponFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import cc.talvalio.mrmzapp.R;

import shop.ShopHooks;

/** CouponActivity's three tabs and CouponSelectActivity against stubs/server (a new member's four coupons, one expired). */
public class CouponTest extends AppTest {

	private static CouponActivity coupons() {
		// setup drives the activity through create, start and resume, so its fragments exist
		// before tab looks them up.
		return Robolectric.buildActivity(CouponActivity.class, new Intent().putExtra("status", "all")).setup().get();
	}

	/** The fragment of a tab ("0" unused, "1" used, "2" expired). */
	private static CouponFragment tab(CouponActivity activity, String status) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (status.equals(f.getArguments().getString("status"))) {
				return (CouponFragment) f;
			}
		}
		// Failing with AssertionError reports a missing tab as a test failure that names the
		// status.
		throw new AssertionError("no tab " + status);
	}

	private static ListView rows(CouponFragment tab) {
		return tab.getView().findViewById(R.id.coupon_list);
	}

	/**
	 * The four coupons split into 3 unused, none used and 1 expired; the used page shows its
	 * no-data view and hides its list.
	 */
	@Test
	public void threeTabsShowTheCouponsByState() {
		logIn("13900000022");
		CouponActivity activity = coupons();
		ListView unused = rows(tab(activity, "0"));
		await(() -> unused.getAdapter().getCount() == 3);
		await(() -> tab(activity, "1").getView().findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, rows(tab(activity, "1")).getVisibility());
		ListView expired = rows(tab(activity, "2"));
		await(() -> expired.getAdapter().getCount() == 1);
		// The selected tab's label is black and the others grey at rgb(160,160,160); clicking the
		// expired label moves the pager to index 2 and swaps the colours.
		assertEquals(Color.BLACK, ((TextView) activity.findViewById(R.id.coupon_no_use)).getCurrentTextColor());
		activity.findViewById(R.id.coupon_expire).performClick();
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
		assertEquals(Color.BLACK, ((TextView) activity.findViewById(R.id.coupon_expire)).getCurrentTextColor());
		assertEquals(Color.rgb(160, 160, 160), ((TextView) activity.findViewById(R.id.coupon_no_use)).getCurrentTextColor());
		// An expired coupon row shows its amount as 20.0.
		assertTrue(AppLaunch.texts(expired).contains("20.0"));
	}

	@Test
	public void aScrollToTheLastRowLoadsTheNextPageOfEight() {
		String vipId = logIn("13900000022");
		// Seven more coupons bring the unused total to 10, while the first load stops at 8.
		ShopHooks.giveCoupons(vipId, 7);
		CouponFragment tab = tab(coupons(), "0");
		ListView unused = rows(tab);
		await(() -> unused.getAdapter().getCount() == 8);
		// Selecting row 7 and populating the list makes the last loaded row visible, so the idle
		// scroll state asks for the next page, which brings the last 2.
		unused.setSelection(7);
		shadowOf(unused).populateItems();
		tab.onScrollStateChanged(unused, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		await(() -> unused.getAdapter().getCount() == 10);
	}

	@Test
	public void pullToRefreshLoadsTheListAgain() {
		String vipId = logIn("13900000022");
		CouponFragment tab = tab(coupons(), "0");
		ListView unused = rows(tab);
		await(() -> unused.getAdapter().getCount() == 3);
		// The coupon is given after the first load, so only the refresh can bring the count from 3
		// to 4.
		ShopHooks.giveCoupons(vipId, 1);
		tab.onRefresh();
		await(() -> unused.getAdapter().getCount() == 4);
	}

	@Test
	public void pullToRefreshDropsAUsedCouponThoughTheCountStays() {
		String vipId = logIn("13900000022");
		CouponFragment tab = tab(coupons(), "0");
		ListView unused = rows(tab);
		await(() -> unused.getAdapter().getCount() == 3);
		// Spending row 0's coupon on an order removes it from the unused set, and one more gift
		// brings the count back to 3, so the count can't show the refresh; the test waits on the
		// spinner and then checks that no row holds the spent id.
		String used = ((Coupon) unused.getAdapter().getItem(0)).getId();
		String address = call("addAddress", "addressJson", "{\"ReceiverName\":\"林小姐\",\"ReceiverPhone\":\"13800000000\",\"ReceiverProvince\":\"广东省\","
				+ "\"ReceiverCity\":\"广州市\",\"ReceiverCounty\":\"天河区\",\"ReceiverAddress\":\"天河路1号\"}").getJSONObject("data").getString("id");
		call("addOrder", "orderCommitJson", "{\"AddressId\":\"" + address + "\",\"ExpressType\":0,\"ProductMap\":{\"p2\":1},\"TicketId\":\"" + used + "\"}");
		ShopHooks.giveCoupons(vipId, 1);
		SwipeRefreshLayout swipe = tab.getView().findViewById(R.id.coupon_swipe_refresh);
		swipe.setRefreshing(true);
		tab.onRefresh();
		await(() -> !swipe.isRefreshing());
		for (int i = 0; i < 3; i++) {
			assertNotEquals(used, ((Coupon) unused.getAdapter().getItem(i)).getId());
		}
	}

	@Test
	public void theRuleLinkOpensTheCouponHelp() {
		logIn("13900000022");
		CouponActivity activity = coupons();
		activity.findViewById(R.id.coupon_use_rule).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The rule link opens the help detail on the about_coupon entry, whose title is then
		// checked.
		assertEquals("about_coupon", intent.getStringExtra("tab"));
		HelpCenterDetailActivity help = Robolectric.buildActivity(HelpCenterDetailActivity.class, intent).setup().get();
		assertEquals("关于优惠券", ((TextView) help.findViewById(R.id.my_help_detail_title)).getText().toString());
	}

	@Test
	public void selectListsTheCouponsUsableForTheTotalAndReturnsTheChosenOne() {
		logIn("13900000022");
		// For a total of 150.0 the picker shows 2 coupons, and the first row's first text is 8.5.
		CouponSelectActivity select = Robolectric.buildActivity(CouponSelectActivity.class,
				new Intent().putExtra("totalMoney", 150.0)).setup().get();
		ListView rows = select.findViewById(R.id.coupon_List);
		await(() -> rows.getChildCount() == 2);
		assertEquals("8.5", AppLaunch.texts(rows).get(0));
		// Tapping row 1 finishes with RESULT_OK and hands back the 10.0 coupon as the selectCoupon
		// extra.
		rows.getChildAt(1).findViewById(R.id.coupon).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		Coupon chosen = shadowOf(select).getResultIntent().getParcelableExtra("selectCoupon");
		assertEquals(10.0, chosen.getCouponMoney(), 0);
		// Reopening with that coupon's id marks row 1 as selected and leaves row 0 unmarked.
		CouponSelectActivity again = Robolectric.buildActivity(CouponSelectActivity.class,
				new Intent().putExtra("couponId", chosen.getId()).putExtra("totalMoney", 150.0)).setup().get();
		ListView marked = again.findViewById(R.id.coupon_List);
		await(() -> marked.getChildCount() == 2);
		assertEquals(View.VISIBLE, marked.getChildAt(1).findViewById(R.id.coupon_select).getVisibility());
		assertEquals(View.GONE, marked.getChildAt(0).findViewById(R.id.coupon_select).getVisibility());
	}
}
