/*
 * Robolectric tests drive the phone-code login, WeChat login, registration and LoginActivity
 * screens through their views, then check the started intents, toasts and the login state kept in
 * VipInfoCache. The static helpers are shared with MyTest. type feeds keystrokes one at a time so
 * the phone formatter runs on each. next clicks a view and takes the intent it started, and start
 * checks that intent's target before building the screen from it. codeFor asks the test server for
 * a code and types it back in. Server replies come back asynchronously, so tests wait on a
 * condition with await before asserting on their effects.
 */
package com.galroria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galroria.app.AppTest;
import com.galroria.app.ShopServerRule;
import com.galroria.app.activity.mycenter.CouponActivity;
import com.galroria.app.activity.mycenter.MyActivity;
import com.galroria.app.activity.order.OrderListActivity;
import com.galroria.app.activity.vipInfo.BindPhoneActivity;
import com.galroria.app.activity.vipInfo.LoginActivity;
import com.galroria.app.activity.vipInfo.RegisterActivity;
import com.galroria.app.db.ShopcartDao;
import com.galroria.app.entity.ShoppCart;
import com.galroria.app.entity.VipInfoCache;
import com.galroria.app.util.ResourceUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import cc.talvalio.mrmzapp.R;
import cc.talvalio.mrmzapp.wxapi.WXEntryActivity;

/** The login screen (WXEntryActivity) by phone and by WeChat, registering, and the orphan LoginActivity. */
public class LoginTest extends AppTest {


	/** Types text one key at a time, as a keyboard does, so the field's watchers see each change. */
	static void type(EditText field, String text) {
		// Each character is inserted at the current selection end rather than appended to a fixed
		// string, so a formatter that adds spaces or moves the cursor sees the same edits a
		// keyboard would make; typing "13800010001" ends as "138 0001 0001".
		for (char c : text.toCharArray()) {
			field.getText().insert(field.getSelectionEnd(), String.valueOf(c));
		}
	}

	/**
	 * The click runs synchronously, so the started intent is already recorded;
	 * getNextStartedActivity removes it from the queue and gives null if the click started
	 * nothing, which then fails in start when it reads the component.
	 */
	static Intent next(Activity from, int id) {
		from.findViewById(id).performClick();
		return shadowOf(from).getNextStartedActivity();
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// The component is checked before building, so a wrong navigation fails with both class
		// names instead of silently launching the intended screen.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup() drives the activity through creation and resume, so its views and click
		// listeners exist when the test touches them.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Asks for a code on a login-like screen and enters the one the server sent. */
	static void codeFor(Activity screen, String mobile, int phone, int send, int code) {
		// The mobile is typed first because the send button only acts on a complete number, as the
		// wrong-phone test shows.
		type(screen.findViewById(phone), mobile);
		screen.findViewById(send).performClick();
		// The send request is asynchronous; the code is only readable from the server once it has
		// handled it, and whatever code it generated is typed back unchanged.
		await(() -> ShopServerRule.server().codeFor(mobile) != null);
		type(screen.findViewById(code), ShopServerRule.server().codeFor(mobile));
	}

	/**
	 * Entering through the unpaid-order badge carries enough in the intent that a successful login
	 * goes on to the order list filtered by "noPay" instead of just closing.
	 */
	@Test
	public void phoneLoginFromAnOrderBadgeSyncsTheLocalCartAndOpensThatOrderList() {
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		WXEntryActivity login = start(WXEntryActivity.class, next(my, R.id.my_no_pay));
		ShopcartDao cart = ShopcartDao.getShopcartDao(login);
		// A local cart line is added before logging in so the last assertion can show that login
		// emptied the local cart.
		cart.add(new ShoppCart(null, "p1", "玫瑰补水面膜", "", 89, 2, true));
		EditText phone = login.findViewById(R.id.login_phone);
		type(phone, "13800010001");
		// The formatter groups the eleven digits 3-4-4 with single spaces.
		assertEquals("138 0001 0001", phone.getText().toString());
		TextView send = login.findViewById(R.id.login_send_ver_coder);
		send.performClick();
		// The label showing 59 s proves the countdown started and ticked once after the send, and
		// the code check makes sure the server has answered before it is read.
		await(() -> "59s后重新发送".equals(send.getText().toString()) && ShopServerRule.server().codeFor("13800010001") != null);
		type(login.findViewById(R.id.login_ver_coder), ShopServerRule.server().codeFor("13800010001"));
		login.findViewById(R.id.login_commit).performClick();

		// peek leaves the intent queued, so the next line can still take it.
		await(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent orders = shadowOf(login).getNextStartedActivity();
		assertEquals(OrderListActivity.class.getName(), orders.getComponent().getClassName());
		assertEquals("noPay", orders.getStringExtra("status"));
		assertTrue(login.isFinishing());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(VipInfoCache.isLogin());
		assertEquals("13800010001", JSON.parseObject(VipInfoCache.getVipInfo()).getJSONObject("data").getString("mobile"));
		assertTrue(ResourceUtils.loginStatusChange);
		assertTrue(cart.selectAll().isEmpty());
	}

	/**
	 * After one countdown runs out, a second send must restart the label from 59 s on both screens
	 * instead of continuing an old count.
	 */
	@Test
	public void aSecondCodeCountsDownFromSixtyAgain() throws Exception {
		for (Class<? extends Activity> screen : Arrays.asList(WXEntryActivity.class, LoginActivity.class)) {
			// The same flow runs on both login screens because they share the view ids and the
			// timeCount field.
			Activity login = Robolectric.buildActivity(screen, new Intent().putExtra("from", "login")).setup().get();
			type(login.findViewById(R.id.login_phone), "13800010002");
			TextView send = login.findViewById(R.id.login_send_ver_coder);
			send.performClick();
			await(() -> "59s后重新发送".equals(send.getText().toString()));
			// skips the rest of the first 60 s: one tick left
			Field count = screen.getDeclaredField("timeCount");
			count.setAccessible(true);
			count.setInt(login, 1);
			await(() -> "获取验证码".equals(send.getText().toString()));

			send.performClick();
			await(() -> "59s后重新发送".equals(send.getText().toString()));
		}
	}

	/**
	 * Spaces typed by hand are dropped, so "1 3800010001 " ends as the same 13-character "138 0001
	 * 0001" (11 digits plus 2 spaces), with the cursor at its end, 13.
	 */
	@Test
	public void aSpaceTypedWhereTheFormatterDropsItIsIgnored() {
		for (Class<? extends Activity> screen : Arrays.asList(WXEntryActivity.class, LoginActivity.class)) {
			EditText phone = Robolectric.buildActivity(screen).setup().get().findViewById(R.id.login_phone);
			type(phone, "1 3800010001 ");
			assertEquals("138 0001 0001", phone.getText().toString());
			assertEquals(13, phone.getSelectionEnd());
		}
		// BindPhoneActivity's field applies the same formatting; only its text is checked here.
		EditText bindPhone = Robolectric.buildActivity(BindPhoneActivity.class).setup().get().findViewById(R.id.update_phone);
		type(bindPhone, "1 3800010001 ");
		assertEquals("138 0001 0001", bindPhone.getText().toString());
	}

	@Test
	public void aWrongPhoneSendsNoCodeAndAWrongCodeIsRefusedWithTheServersWords() {
		WXEntryActivity login = Robolectric.buildActivity(WXEntryActivity.class,
				new Intent().putExtra("from", "login")).setup().get();
		// Seven digits are not a complete mobile, so this send asks the server for nothing, which
		// the null code for "1380001" confirms.
		type(login.findViewById(R.id.login_phone), "1380001");
		login.findViewById(R.id.login_send_ver_coder).performClick();
		// the short number started no countdown, so the completed one can send
		type(login.findViewById(R.id.login_phone), "0003");
		login.findViewById(R.id.login_send_ver_coder).performClick();
		await(() -> ShopServerRule.server().codeFor("13800010003") != null);
		assertNull(ShopServerRule.server().codeFor("1380001"));
		String code = ShopServerRule.server().codeFor("13800010003");
		((EditText) login.findViewById(R.id.login_ver_coder)).setText(code.equals("0000") ? "1111" : "0000");
		login.findViewById(R.id.login_commit).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		// The refusal is shown as a toast carrying the server's message, and the screen stays open
		// and logged out.
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(VipInfoCache.isLogin());
		assertFalse(login.isFinishing());
	}

	@Test
	public void weChatLoginReadsTheWeChatUserAndOpensTheMeTab() {
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		WXEntryActivity login = start(WXEntryActivity.class, next(my, R.id.my_sign_in));
		// The WeChat button starts an intent into the WeChat package carrying the SDK's auth scope
		// extra, here snsapi_userinfo.
		Intent toWeChat = next(login, R.id.wechat_login);
		assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
		assertEquals("snsapi_userinfo", toWeChat.getStringExtra("_wxapi_sendauth_req_scope"));
		// WeChat's answer, as the SDK hands it over from WeChat's callback intent
		SendAuth.Resp answer = new SendAuth.Resp();
		answer.code = "c10";
		// onResp is called directly with the response object the SDK builds from WeChat's
		// callback, so no WeChat app is needed.
		login.onResp(answer);

		await(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent tabs = shadowOf(login).getNextStartedActivity();
		assertEquals("wxLogin", tabs.getStringExtra("wxLogin"));
		assertTrue(VipInfoCache.isLogin());
		// The test server builds the nickname from the auth code, so code "c10" gives "微信用户c10".
		assertEquals("微信用户c10", JSON.parseObject(VipInfoCache.getVipInfo()).getJSONObject("data").getString("nickName"));
		AppActivity app = start(AppActivity.class, tabs);
		TabHost tabHost = app.findViewById(R.id.app_tabhost);
		// The wxLogin extra makes AppActivity open on tab index 4, and its hosted activity being
		// MyActivity ties that index to the me tab.
		assertEquals(4, tabHost.getCurrentTab());
		assertTrue(app.getLocalActivityManager().getCurrentActivity() instanceof MyActivity);
	}

	@Test
	public void registeringLeavesTheNewMemberLoggedIn() {
		WXEntryActivity login = Robolectric.buildActivity(WXEntryActivity.class,
				new Intent().putExtra("from", "login")).setup().get();
		RegisterActivity register = start(RegisterActivity.class, next(login, R.id.user_register));
		// Opening registration finishes the login screen underneath it.
		assertTrue(login.isFinishing());
		codeFor(register, "13800010004", R.id.register_phone, R.id.register_send_ver_coder, R.id.register_ver_coder);
		register.findViewById(R.id.register_commit).performClick();
		// RegisterActivity finishes only after the server accepts the registration, so waiting for
		// that is waiting for the reply.
		await(register::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(VipInfoCache.isLogin());
	}

	@Test
	public void theOrphanLoginActivityLogsInAndOpensTheCouponListItWasStartedFor() {
		// The "couponList" origin decides where a successful login leads: CouponActivity.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("from", "couponList")).setup().get();
		codeFor(login, "13800010005", R.id.login_phone, R.id.login_send_ver_coder, R.id.login_ver_coder);
		login.findViewById(R.id.login_commit).performClick();
		await(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(CouponActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(VipInfoCache.isLogin());
	}
}
