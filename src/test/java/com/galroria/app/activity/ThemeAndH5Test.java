/*
 * Robolectric tests drive the theme list, a theme web page and a home banner web page through
 * their views, then check the intents they start, the URL each web view loads and the row counts
 * the list reaches. Each test builds an activity with setup() and uses await to wait until
 * asynchronous loads land before acting on it. The jumpDetail helper stands in for the page's
 * script: it fetches the bridge object registered under brandProduct and calls its jumpDetail
 * method by reflection. Both web-page tests use it to show that the bridge opens a product detail.
 */
package com.galroria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galroria.app.AppTest;
import com.galroria.app.activity.product.ProductDetailActivity;
import com.galroria.app.activity.product.ProductWebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

import cc.talvalio.mrmzapp.R;

public class ThemeAndH5Test extends AppTest {

	@Test
	public void themesOpenTheirPageLoadMoreAtTheEndAndRefresh() {
		ThemeActivity themes = Robolectric.buildActivity(ThemeActivity.class).setup().get();
		ListView list = themes.findViewById(R.id.theme_list);
		SwipeRefreshLayout swipe = themes.findViewById(R.id.swipe_refresh);
		// The first page holds six themes. Waiting for child views as well ensures row 0 exists
		// before its picture is clicked.
		await(() -> list.getAdapter().getCount() == 6 && list.getChildCount() > 0);
		list.getChildAt(0).findViewById(R.id.theme_pic).performClick();
		Intent page = shadowOf(themes).getNextStartedActivity();
		assertEquals(ThemeH5Activity.class.getName(), page.getComponent().getClassName());
		assertEquals("https://shop.example/theme/1", page.getStringExtra("contentUrl"));
		assertEquals("春日护肤指南", page.getStringExtra("topicTitle"));

		// Selecting the last of the six rows, and waiting until it is the last visible one, puts
		// the list at its end. The idle scroll state needs that position before it asks for the
		// next page, which takes the count from 6 to 7.
		list.setSelection(5);
		await(() -> list.getLastVisiblePosition() == 5);
		themes.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		await(() -> list.getAdapter().getCount() == 7);

		// A refresh drops the appended page, so the count goes back from 7 to 6, and the spinner
		// must be off once it is done.
		themes.onRefresh();
		await(() -> list.getAdapter().getCount() == 6 && !swipe.isRefreshing());
	}

	@Test
	public void pagesAfterARefreshAppendAndAFailedRefreshStopsTheSpinner() {
		ThemeActivity themes = Robolectric.buildActivity(ThemeActivity.class).setup().get();
		ListView list = themes.findViewById(R.id.theme_list);
		SwipeRefreshLayout swipe = themes.findViewById(R.id.swipe_refresh);
		await(() -> list.getAdapter().getCount() == 6 && list.getChildCount() > 0);
		// The spinner is turned on by hand, as a pull gesture would do before onRefresh, so the
		// wait below proves the refresh turns it off.
		swipe.setRefreshing(true);
		themes.onRefresh();
		await(() -> !swipe.isRefreshing());
		// After a refresh the next page still appends rather than replacing: 6 rows become 7.
		scrollToEnd(list);
		await(() -> list.getAdapter().getCount() == 7);

		// api.base is set to a loopback address on port 1, so the refresh below takes its failure
		// path; the wait checks that a failed refresh still stops the spinner.
		System.setProperty("api.base", "http://127.0.0.1:1/");
		swipe.setRefreshing(true);
		themes.onRefresh();
		await(() -> !swipe.isRefreshing());
	}

	/**
	 * Instrumenting the share package lets the ShareSeen shadow from ProductDetailTest record the
	 * url and title handed to the share call.
	 */
	@Test
	@Config(instrumentedPackages = "cn.sharesdk.onekeyshare", shadows = ProductDetailTest.ShareSeen.class)
	public void anH5PageShowsItsTopicSharesAndItsBridgeOpensAProduct() throws Exception {
		// ShareSeen keeps what it saw in static fields, so they are cleared first; otherwise a
		// value left by another test could satisfy the assertions.
		ProductDetailTest.ShareSeen.url = null;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeH5Activity.class)
				.putExtra("contentUrl", "https://shop.example/theme/2").putExtra("topicTitle", "三分钟学会日常妆");
		Activity page = Robolectric.buildActivity(ThemeH5Activity.class, intent).setup().get();
		WebView web = page.findViewById(R.id.web_view);
		assertEquals("https://shop.example/theme/2", shadowOf(web).getLastLoadedUrl());
		assertEquals("三分钟学会日常妆", ((TextView) page.findViewById(R.id.theme_title)).getText().toString());
		page.findViewById(R.id.theme_share_btn).performClick();
		assertEquals("https://shop.example/theme/2", ProductDetailTest.ShareSeen.url);
		assertEquals("三分钟学会日常妆", ProductDetailTest.ShareSeen.title);
		// Sharing must leave the page open.
		assertFalse(page.isFinishing());

		// The bridge call starts a product detail carrying the id it was given. The back button
		// then finishes the page without starting anything further.
		jumpDetail(web, "p4");
		assertEquals("p4", shadowOf(page).getNextStartedActivity().getStringExtra("productId"));
		page.findViewById(R.id.back_btn).performClick();
		assertNull(shadowOf(page).getNextStartedActivity());
		assertTrue(page.isFinishing());
	}

	@Test
	public void aHomeBannerPageJoinsRouterAndParamAndItsBridgeOpensAProduct() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductWebViewActivity.class)
				.putExtra("bannerRouter", "https://shop.example/topic/brand?brandId=").putExtra("bannerRouterParam", "b5");
		Activity page = Robolectric.buildActivity(ProductWebViewActivity.class, intent).setup().get();
		WebView web = page.findViewById(R.id.web_view);
		// The page loads bannerRouter with bannerRouterParam appended: ...brandId= followed by b5
		// gives ...brandId=b5.
		assertEquals("https://shop.example/topic/brand?brandId=b5", shadowOf(web).getLastLoadedUrl());
		jumpDetail(web, "p11");
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("p11", detail.getStringExtra("productId"));
	}

	/** What the page's script does: brandProduct.jumpDetail(id). */
	private static void jumpDetail(WebView web, String productId) throws Exception {
		// The shadow keeps each object added with addJavascriptInterface under the name it was
		// added with.
		Object bridge = shadowOf(web).getJavascriptInterface("brandProduct");
		Method jump = bridge.getClass().getMethod("jumpDetail", String.class);
		// getMethod only finds public methods, but invoking one declared on a class that is not
		// public still fails without setAccessible.
		jump.setAccessible(true);
		jump.invoke(bridge, productId);
	}
}
