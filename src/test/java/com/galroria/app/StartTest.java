/*
 * Drives the real start path: the manifest's launcher activity is started, its countdown labels
 * are gathered until it opens the next activity, and that activity is checked as the tab host with
 * the home tab showing the seeded sections. The shared helpers come from AppLaunch and AppTest,
 * and each test gets a server reset to its seed.
 */
package com.galroria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.widget.TabHost;

import com.galroria.app.activity.AppActivity;
import com.galroria.app.activity.AppStartActivity;
import com.galroria.app.activity.HomeActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cc.talvalio.mrmzapp.R;

public class StartTest extends AppTest {

	@Test
	public void splashCountsDownIntoTheTabsAndHomeShowsTheSeededSections() {
		Activity splash = AppLaunch.startLauncher();
		assertTrue(splash instanceof AppStartActivity);
		List<String> labels = new ArrayList<String>();
		ActivityGroup app = AppLaunch.countDown(splash, labels);
		// A busy machine may show a label before it is watched: what is seen after it must count on to 1s.
		List<String> countdown = Arrays.asList("跳过3s", "跳过2s", "跳过1s");
		// Labels seen before the first countdown label are skipped; if none matched, labels.get
		// would run past the end and the test would fail there.
		int first = 0;
		while (!countdown.contains(labels.get(first))) {
			first++;
		}
		// With labels ["跳过2s", "跳过1s"] the first index is 0, indexOf gives 1, and
		// countdown.subList(1, 3) must equal the whole list.
		assertEquals(countdown.subList(countdown.indexOf(labels.get(first)), 3), labels.subList(first, labels.size()));
		// The splash hands off and closes itself rather than staying under the tabs.
		assertTrue(splash.isFinishing());
		assertTrue(app instanceof AppActivity);
		TabHost tabHost = app.findViewById(R.id.app_tabhost);
		assertEquals(5, tabHost.getTabWidget().getTabCount());
		assertTrue(app.getLocalActivityManager().getCurrentActivity() instanceof HomeActivity);
		// Home sections come from server answers after the tab is shown, so the bulletin text is
		// awaited before the sections are read.
		await(() -> AppLaunch.texts(tabHost.getCurrentView()).contains("会员积分可兑换优惠券啦，快去积分商城看看"));
		List<String> home = AppLaunch.texts(tabHost.getCurrentView());
		assertTrue(home.contains("为你推荐"));
		assertTrue(home.contains("玫瑰补水面膜"));
	}
}
