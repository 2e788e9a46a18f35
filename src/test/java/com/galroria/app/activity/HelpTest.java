/*
 * Covers the help center, its detail pages, its customer service button and the about screens,
 * each built directly with Robolectric rather than reached through the tabs. Screens that open
 * others are followed with the next and start helpers from LoginTest. The customer service test
 * runs with the chat library's API package instrumented and ProductDetailTest's UnicornSeen
 * shadow, so the chat opening can be seen without the real service.
 */
package com.galroria.app.activity;

import static com.galroria.app.activity.LoginTest.next;
import static com.galroria.app.activity.LoginTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.galroria.app.AppLaunch;
import com.galroria.app.AppTest;
import com.galroria.app.activity.mycenter.AboutMrmzActivity;
import com.galroria.app.activity.mycenter.HelpCenterActivity;
import com.galroria.app.activity.mycenter.HelpCenterDetailActivity;
import com.galroria.app.activity.mycenter.MyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import cc.talvalio.mrmzapp.R;

/** The help center, its pages, customer service, and the about pages. */
public class HelpTest extends AppTest {

	/**
	 * The WebView shadow records the last URL handed to loadUrl, so the page's address is checked
	 * without any page loading.
	 */
	private static void assertPage(HelpCenterDetailActivity detail, String title, String url) {
		assertEquals(title, ((TextView) detail.findViewById(R.id.my_help_detail_title)).getText().toString());
		assertEquals(url, shadowOf((WebView) detail.findViewById(R.id.help_center_webview)).getLastLoadedUrl());
	}

	@Test
	public void aHelpTopicOpensItsPageAndBackCloses() {
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		HelpCenterActivity help = start(HelpCenterActivity.class, next(my, R.id.my_help_center));
		// The return topic opens the detail screen with its own title and helpdesk page.
		HelpCenterDetailActivity detail = start(HelpCenterDetailActivity.class, next(help, R.id.about_retreat));
		assertPage(detail, "关于退换货", "https://helpdesk.example/app_about_return_retreat");
		// The detail screen's own back button finishes it.
		detail.findViewById(R.id.my_help_detail_back).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	@Config(instrumentedPackages = "com.qiyukf.unicorn.api", shadows = ProductDetailTest.UnicornSeen.class)
	public void contactServiceOpensTheServiceChatWithoutLeavingTheHelpCenter() {
		// UnicornSeen keeps its value in a static field, so it is cleared first; a value from an
		// earlier test cannot pass the check.
		ProductDetailTest.UnicornSeen.source = null;
		HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
		// The service button starts no activity; it opens the chat through the library.
		assertNull(next(help, R.id.about_service));
		// The chat is opened with the help center's title as its source.
		assertEquals("帮助中心", ProductDetailTest.UnicornSeen.source.title);
		// The help center stays open under the chat.
		assertFalse(help.isFinishing());
	}

	@Test
	public void aboutFromTheMeTabIsTheDetailScreensAboutPage() {
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		// The Me tab's about entry also opens the detail screen, not AboutMrmzActivity.
		HelpCenterDetailActivity about = start(HelpCenterDetailActivity.class, next(my, R.id.my_about_talvalio));
		assertPage(about, "关于示例应用", "https://helpdesk.example/app_about_mrmz");
	}

	@Test
	public void theUnreachedAboutScreenWorksWhenStarted() {
		// AboutMrmzActivity is started only here, built straight from its class.
		AboutMrmzActivity about = Robolectric.buildActivity(AboutMrmzActivity.class).setup().get();
		assertTrue(AppLaunch.texts(about.getWindow().getDecorView()).contains("关于每日美妆"));
		about.findViewById(R.id.my_about_mrmz_back).performClick();
		assertTrue(about.isFinishing());
	}
}
