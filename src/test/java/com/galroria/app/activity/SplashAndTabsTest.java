/*
 * Checks the launcher splash screen and the tabbed home against data from the shop server. The
 * splash tests start the launcher and wait in awaitCountdown until the countdown label shows. Some
 * then replace the loaded start-up answer by feeding startUp's JSON to parseStartUpResponse, which
 * places the show window around the current time. The tab tests seed the local cart through
 * ShopcartDao or a member's server cart, then read the cart tab's badge and drive it with the
 * broadcasts the cart screen sends. Other tests cover the screen registry across pause and
 * destroy, and the double-back exit.
 */
package com.galroria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galroria.app.AppLaunch;
import com.galroria.app.AppTest;
import com.galroria.app.activity.bonuspoint.BonusPointActivity;
import com.galroria.app.activity.mycenter.AboutMrmzActivity;
import com.galroria.app.activity.mycenter.MyActivity;
import com.galroria.app.activity.product.ProductDetailActivity;
import com.galroria.app.application.TalvalioApplication;
import com.galroria.app.db.ShopcartDao;
import com.galroria.app.entity.ShoppCart;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

import cc.talvalio.mrmzapp.R;

public class SplashAndTabsTest extends AppTest {

	@Test
	public void splashShowsTheSeededPictureAndItsTapOpensTheProduct() {
		Activity splash = AppLaunch.startLauncher();
		ImageView pic = splash.findViewById(R.id.start_pic);
		awaitCountdown(splash);
		// Only the start of the loader's URI is compared against the seeded picture; the tap opens
		// p1 with from set to startup and finishes the splash.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(pic).startsWith("https://img.shop.example/startup/spring.jpg"));
		pic.performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("startup", next.getStringExtra("from"));
		assertEquals("p1", next.getStringExtra("productId"));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashTapWithoutProductOpensTheH5PageWhoseBackReturnsToTheTabs() {
		AppStartActivity splash = (AppStartActivity) AppLaunch.startLauncher();
		awaitCountdown(splash);
		// A window from one day ago to 30 days ahead contains now, so taps are live, and a router
		// URL without productId leads to the H5 page.
		splash.parseStartUpResponse(startUp("https://shop.example/topic/spring", -1, 30));
		splash.findViewById(R.id.start_pic).performClick();
		Intent h5 = shadowOf(splash).getNextStartedActivity();
		assertEquals(ThemeH5Activity.class.getName(), h5.getComponent().getClassName());
		assertEquals("https://shop.example/topic/spring", h5.getStringExtra("contentUrl"));
		Activity page = Robolectric.buildActivity(ThemeH5Activity.class, h5).setup().get();
		page.findViewById(R.id.back_btn).performClick();
		// Back on the H5 page starts the tab screen rather than only closing, and it finishes the
		// page.
		assertEquals(AppActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());
	}

	@Test
	public void aRouterParameterWithoutAValueStillOpensTheProduct() {
		AppStartActivity splash = (AppStartActivity) AppLaunch.startLauncher();
		awaitCountdown(splash);
		// The bare share parameter has no = sign, yet productId=p2 after it is still found.
		splash.parseStartUpResponse(startUp("https://shop.example/product?share&productId=p2", -1, 30));
		splash.findViewById(R.id.start_pic).performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("p2", next.getStringExtra("productId"));
	}

	@Test
	public void withoutNetworkTheSplashStillCountsDownIntoTheTabs() {
		// api.base points at port 1 on the local host, so the start-up request gets no answer and
		// only the countdown moves the splash on.
		System.setProperty("api.base", "http://127.0.0.1:1/");
		Activity splash = AppLaunch.startLauncher();
		await(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(AppActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void backDuringTheCountdownStopsIt() {
		var screen = Robolectric.buildActivity(AppStartActivity.class).setup();
		AppStartActivity splash = screen.get();
		awaitCountdown(splash);
		// count is set to 2, near the end of the countdown. After back and destroy, 2.5 s of real
		// time passes and no screen may have been started.
		ReflectionHelpers.setField(splash, "count", 2);
		splash.onBackPressed();
		screen.pause().stop().destroy();
		long later = System.currentTimeMillis() + 2500;
		await(() -> System.currentTimeMillis() > later);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void aPauseKeepsTheRegisteredScreensAndADestroyRemovesOnlyItsOwn() {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().pause().get();
		Activity about = Robolectric.buildActivity(AboutMrmzActivity.class).setup().pause().stop().destroy().get();
		assertTrue(ActivityController.activities.contains(home));
		assertFalse(ActivityController.activities.contains(about));
	}

	@Test
	public void outsideItsWindowTheSplashShowsTheDefaultPictureIgnoresTapsAndSkips() {
		AppStartActivity splash = (AppStartActivity) AppLaunch.startLauncher();
		ImageView pic = splash.findViewById(R.id.start_pic);
		awaitCountdown(splash);
		// A window from three days ago to one day ago has ended, so the default picture loads and
		// a tap does nothing, while the time label still skips to the tabs.
		splash.parseStartUpResponse(startUp("https://shop.example/product?productId=p1", -3, -1));
		splash.initStartUpPic();
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(pic).startsWith("http://static-cdn.example/app_start_up_default_pic.png"));
		pic.performClick();
		assertNull(shadowOf(splash).getNextStartedActivity());
		splash.findViewById(R.id.start_time).performClick();
		assertEquals(AppActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void tabsSwitchAndTheGuestBadgeSumsTheLocalCartAndFollowsBroadcasts() {
		ShopcartDao dao = ShopcartDao.getShopcartDao(TalvalioApplication.getContext());
		// The guest badge is 2 + 3 = 5. An add of 2 makes 7, and a remove of 7 reaches 0, which
		// hides the badge.
		dao.add(cart("p1", 2));
		dao.add(cart("p3", 3));
		AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
		TabHost tabHost = app.findViewById(R.id.app_tabhost);
		TextView badge = tabHost.getTabWidget().getChildAt(3).findViewById(R.id.app_shopcart_num);
		await(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("5", badge.getText().toString());
		Class<?>[] tabs = { HomeActivity.class, BonusPointActivity.class, CategoryBetaActivity.class, ShopCartActivity.class, MyActivity.class };
		// Tabs are walked from 4 down to 0, and each index must host the class at that index in
		// the array.
		for (int i = tabs.length - 1; i >= 0; i--) {
			tabHost.setCurrentTab(i);
			assertEquals(tabs[i], app.getLocalActivityManager().getCurrentActivity().getClass());
		}
		app.sendBroadcast(new Intent("CHANGE_SHOPCART_AMOUNT").putExtra("amount", 2).putExtra("type", "add"));
		ShadowLooper.idleMainLooper();
		assertEquals("7", badge.getText().toString());
		app.sendBroadcast(new Intent("CHANGE_SHOPCART_AMOUNT").putExtra("amount", 7).putExtra("type", "remove"));
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, badge.getVisibility());
		// SET_SHOPCART_TABHOST moves the host to tab 2.
		app.sendBroadcast(new Intent("SET_SHOPCART_TABHOST"));
		ShadowLooper.idleMainLooper();
		assertEquals(2, tabHost.getCurrentTab());
	}

	@Test
	public void aMembersBadgeCountsTheServerCart() {
		logIn("13900060001");
		call("addShopcart", "addShopcartJson", "{\"ProductId\":\"p6\",\"Amount\":4}");
		// For a member, the badge shows the server's 4 and ignores the local line of 9.
		ShopcartDao.getShopcartDao(TalvalioApplication.getContext()).add(cart("p1", 9));
		AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
		TextView badge = ((TabHost) app.findViewById(R.id.app_tabhost)).getTabWidget().getChildAt(3).findViewById(R.id.app_shopcart_num);
		await(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("4", badge.getText().toString());
	}

	@Test
	public void backTwiceLeavesButOnceOnlyWarns() {
		AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
		// The first back only shows the toast; the second back finishes the home.
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(app.isFinishing());
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(app.isFinishing());
	}

	private static void awaitCountdown(Activity splash) {
		TextView time = splash.findViewById(R.id.start_time);
		// Waits until the label text ends in s, the form it takes once the countdown is shown.
		await(() -> time.getText().toString().endsWith("s"));
	}

	/** A getStartUpPic answer whose window runs from/to these days around now. */
	private static String startUp(String routerUrl, int beginDays, int endDays) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		// day is a long, so days × day is computed in long milliseconds; the bounds are formatted
		// to the second, with no zone, in the default time zone.
		long day = 24L * 3600 * 1000;
		return "{\"status\":0,\"data\":{\"PicUrl\":\"https://img.shop.example/startup/spring.jpg\",\"RouterUrl\":\"" + routerUrl
				+ "\",\"BeginTime\":\"" + format.format(new Date(System.currentTimeMillis() + beginDays * day))
				+ "\",\"EndTime\":\"" + format.format(new Date(System.currentTimeMillis() + endDays * day)) + "\"}}";
	}

	private static ShoppCart cart(String productId, int amount) {
		ShoppCart cart = new ShoppCart();
		// Only id, name and amount are set, since the badge tests read only the amounts.
		cart.setProductId(productId);
		cart.setProductName(productId);
		cart.setAmount(amount);
		return cart;
	}
}
