/*
 * Robolectric tests of the me tab logged out and logged in, the profile screen with its logout,
 * and binding another mobile, reusing LoginTest's next, start and codeFor helpers. Logged-in state
 * comes from AppTest's logIn, and server-side data comes from call and ShopHooks before the
 * screens are built. The badge and name checks read views through text, which treats hidden views
 * as empty.
 */
package com.galroria.app.activity;

import static com.galroria.app.activity.LoginTest.codeFor;
import static com.galroria.app.activity.LoginTest.next;
import static com.galroria.app.activity.LoginTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galroria.app.AppTest;
import com.galroria.app.activity.address.AddressActivity;
import com.galroria.app.activity.mycenter.MyActivity;
import com.galroria.app.activity.mycenter.MyInfoActivity;
import com.galroria.app.activity.order.ConsultOrderListActivity;
import com.galroria.app.activity.vipInfo.BindPhoneActivity;
import com.galroria.app.activity.vipInfo.RegisterActivity;
import com.galroria.app.entity.VipInfoCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cc.talvalio.mrmzapp.R;
import cc.talvalio.mrmzapp.wxapi.WXEntryActivity;

import shop.ShopHooks;

/** The me tab (MyActivity), the profile (MyInfoActivity) and binding a mobile (BindPhoneActivity). */
public class MyTest extends AppTest {

	/**
	 * A view that is not VISIBLE reads as "", so a hidden badge and an empty one compare the same;
	 * once no order is unpaid, the unpaid badge reads "".
	 */
	private static String text(Activity activity, int id) {
		View view = activity.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
	}

	@Test
	public void loggedOutTheMeTabOffersSignInAndGatedEntriesOpenLoginForTheirList() {
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		assertEquals(View.VISIBLE, my.findViewById(R.id.my_info_no_login).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.my_info_login).getVisibility());
		assertEquals("", text(my, R.id.no_pay_num));

		// Logged out, each gated entry opens WXEntryActivity with a "from" naming where to go
		// after login, and order entries also carry the status to filter by.
		Intent address = next(my, R.id.my_address);
		assertEquals(WXEntryActivity.class.getName(), address.getComponent().getClassName());
		assertEquals("addressList", address.getStringExtra("from"));
		Intent toReceive = next(my, R.id.my_no_receive);
		assertEquals("orderList", toReceive.getStringExtra("from"));
		assertEquals("noReceive", toReceive.getStringExtra("status"));
		assertEquals("login", next(my, R.id.my_service).getStringExtra("from"));
		// The profile row and the register entry are not gated and open their screens directly.
		assertEquals(MyInfoActivity.class.getName(), next(my, R.id.my_info_rl).getComponent().getClassName());
		assertEquals(RegisterActivity.class.getName(), next(my, R.id.my_register).getComponent().getClassName());
	}

	@Test
	public void loggedInTheMeTabShowsTheMemberCountsOrdersByStatusAndRefreshes() {
		logIn("13800020001");
		// The address is created on the server first because each order below needs an AddressId.
		String addressId = call("addAddress", "addressJson", "{\"ReceiverName\":\"王芳\",\"ReceiverPhone\":\"13800020001\","
				+ "\"ReceiverProvince\":\"广东\",\"ReceiverCity\":\"广州\",\"ReceiverCounty\":\"天河区\",\"ReceiverAddress\":\"体育西路1号\"}")
				.getJSONObject("data").getString("id");
		String[] orders = new String[3];
		// All three orders start in the same state; two of them are then given other statuses, so
		// that each of the three badges counts exactly one order.
		for (int i = 0; i < orders.length; i++) {
			orders[i] = call("addOrder", "orderCommitJson", "{\"ProductMap\":{\"p1\":1},\"AddressId\":\"" + addressId + "\",\"ExpressType\":0}")
					.getJSONObject("data").getString("OrderId");
		}
		ShopHooks.setOrderStatus(orders[1], 7);
		ShopHooks.setOrderStatus(orders[2], 6);

		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		assertEquals(View.VISIBLE, my.findViewById(R.id.my_info_login).getVisibility());
		// The test server's display name ends in the mobile's last four digits, 13800020001 giving
		// "会员0001".
		assertEquals("会员0001", text(my, R.id.my_name_info));
		// The counts arrive after the screen is built, so the first badge is awaited and the
		// others are read once it is there.
		await(() -> "1".equals(text(my, R.id.no_pay_num)));
		assertEquals("1", text(my, R.id.no_deliver_num));
		assertEquals("1", text(my, R.id.no_receive_num));

		// Moving the first order and calling onRefresh must fetch the counts again: the unpaid
		// badge empties and the second badge rises to 2.
		ShopHooks.setOrderStatus(orders[0], 1);
		my.onRefresh();
		await(() -> "2".equals(text(my, R.id.no_deliver_num)));
		assertEquals("", text(my, R.id.no_pay_num));
		assertEquals("1", text(my, R.id.no_receive_num));

		// Logged in, the same entries skip login and open their own screens.
		assertEquals(AddressActivity.class.getName(), next(my, R.id.my_address).getComponent().getClassName());
		assertEquals(ConsultOrderListActivity.class.getName(), next(my, R.id.my_service).getComponent().getClassName());
	}

	@Test
	public void theProfileShowsTheMemberAndLoggingOutTurnsTheMeTabBackToSignIn() {
		logIn("13800020002");
		// The controller is kept so the tab's lifecycle can be paused and resumed around the
		// logout.
		ActivityController<MyActivity> tab = Robolectric.buildActivity(MyActivity.class).setup();
		MyInfoActivity info = start(MyInfoActivity.class, next(tab.get(), R.id.my_head_icon));
		assertEquals("会员0002", text(info, R.id.my_info_name));
		assertEquals("13800020002", text(info, R.id.my_info_phone));
		// Pausing before the logout means the later resume runs the tab's resume path, which must
		// read the login state again and show sign-in.
		tab.pause();
		info.findViewById(R.id.my_info_logout).performClick();
		assertTrue(info.isFinishing());
		assertFalse(VipInfoCache.isLogin());
		tab.resume();
		assertEquals(View.VISIBLE, tab.get().findViewById(R.id.my_sign_in).getVisibility());
	}

	@Test
	public void bindingAnotherMobileStoresItForTheMember() {
		// logIn returns the member id, which must stay the same after the mobile changes.
		String vipId = logIn("13800020003");
		MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		BindPhoneActivity bind = start(BindPhoneActivity.class, next(info, R.id.my_info_bind_phone));
		codeFor(bind, "13800020004", R.id.update_phone, R.id.update_phone_send_ver_coder, R.id.update_phone_ver_coder);
		bind.findViewById(R.id.update_phone_commit).performClick();
		await(bind::isFinishing);
		assertEquals(vipId, VipInfoCache.getVipId());
		assertTrue(VipInfoCache.isLogin());
		assertEquals("13800020004", JSON.parseObject(VipInfoCache.getVipInfo()).getJSONObject("data").getString("mobile"));
	}
}
