package com.galroria.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galroria.app.db.ShopcartDao;
import com.galroria.app.entity.VipInfoCache;
import com.galroria.app.net.RequestCallback;
import com.galroria.app.net.RequestParameter;
import com.galroria.app.service.RemoteService;
import com.galroria.app.shadows.NoSdkSandboxShadow;
import com.galroria.app.shadows.RealTabHostShadow;

import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Base of the job tests: the app on Robolectric against stubs/server (reset before each test), with the
 * TabHost shadows that let AppActivity start its tab activities.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHostShadow.class, RealTabHostShadow.RealTabSpecShadow.class, NoSdkSandboxShadow.class})
public abstract class AppTest {

	@Rule
	public ShopServerRule shop = new ShopServerRule();

	/** The process-wide cart DAO would still hold the database of an earlier test. */
	@Before
	public void freshLocalCart() {
		ReflectionHelpers.setStaticField(ShopcartDao.class, "shopcartDao", null);
	}

	/** The app's local cart (logged out). */
	public static ShopcartDao localCart() {
		return ShopcartDao.getShopcartDao(RuntimeEnvironment.getApplication());
	}

	/** Requests answer from worker threads through the main looper: idles it until the condition holds. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** Scrolls to the last row and lets go, as a user does to see more: the list's own scroll listener hears it. */
	public static void scrollToEnd(ListView list) {
		list.setSelection(list.getAdapter().getCount() - 1);
		await(() -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1);
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getAdapter().getCount());
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The answer of one API key called through the app's RemoteService; a null name sends no parameters. */
	public static JSONObject call(String key, String name, String value) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final String[] answer = new String[1];
		RemoteService.getInstance().invoke(activity, key,
				name == null ? null : Arrays.asList(new RequestParameter(name, value)), true, new RequestCallback() {
					public void onSuccess(String content) {
						answer[0] = content;
					}

					public void onFail(String errorMessage) {
						answer[0] = "{\"status\":-1}";
					}
				});
		await(() -> answer[0] != null);
		return JSON.parseObject(answer[0]);
	}

	/** Starts the activity the given one started last, as Android would. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** Logs a member in through the app's own login key and stores the answer as the login screen does. */
	public static String logIn(String mobile) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final String[] answer = new String[1];
		RemoteService.getInstance().invoke(activity, "getVerifyCode",
				Arrays.asList(new RequestParameter("mobile", mobile)), false, new Answer(answer));
		await(() -> answer[0] != null);
		answer[0] = null;
		String body = "{\"Mobile\":\"" + mobile + "\",\"VerifyCode\":\"" + ShopServerRule.server().codeFor(mobile) + "\"}";
		RemoteService.getInstance().invoke(activity, "login",
				Arrays.asList(new RequestParameter("login", body)), false, new Answer(answer));
		await(() -> answer[0] != null);
		VipInfoCache.setVipInfo(answer[0]);
		return VipInfoCache.getVipId();
	}

	private static class Answer implements RequestCallback {
		private final String[] answer;

		Answer(String[] answer) {
			this.answer = answer;
		}

		@Override
		public void onSuccess(String content) {
			answer[0] = content;
		}

		@Override
		public void onFail(String errorMessage) {
			throw new AssertionError(errorMessage);
		}
	}
}
