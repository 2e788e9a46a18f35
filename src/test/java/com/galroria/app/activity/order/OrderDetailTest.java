/*
 * Drives the order detail, consult order list and logistics screens under Robolectric against the
 * shop server, checking what they show and which screen each tap starts. Each test logs in with
 * its own mobile number, places orders through CheckoutTest's helpers, and moves an order between
 * statuses with ShopHooks.setOrderStatus before or while a screen shows it. Screens load
 * asynchronously, so each check of loaded content waits with await first. started() consumes the
 * next started intent, so tests read intents in the order the taps happened, and server state is
 * checked afterwards through call("getOrderDetail").
 */
package com.galroria.app.activity.order;

import static com.galroria.app.activity.order.CheckoutTest.addAddress;
import static com.galroria.app.activity.order.CheckoutTest.placeOrder;
import static com.galroria.app.activity.order.CheckoutTest.row;
import static com.galroria.app.activity.order.CheckoutTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.galroria.app.AppTest;
import com.galroria.app.activity.product.ProductDetailActivity;
import com.galroria.app.entity.Order;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import cc.talvalio.mrmzapp.R;

import shop.ShopHooks;

public class OrderDetailTest extends AppTest {

	/**
	 * Opens the detail screen for one order and returns only once the status text has loaded and
	 * equals status, so callers can read the other fields without waiting again.
	 */
	private static OrderDetailActivity detail(String orderId, String status) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderId", orderId);
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		await(() -> text(detail, R.id.order_detail_status).equals(status));
		return detail;
	}

	/**
	 * Consumes the next intent the activity started and fails unless it targets expected; if
	 * nothing was started, next is null and the call fails with a NullPointerException.
	 */
	private static Intent started(Activity activity, Class<?> expected) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Reads the order's numeric status straight from the first entry of the server's data array,
	 * bypassing the screens; the tests expect 4 after cancelling and 3 after receiving.
	 */
	private static int status(String orderId) {
		return call("getOrderDetail", "orderId", orderId).getJSONArray("data").getJSONObject(0).getIntValue("status");
	}

	@Test
	public void anUnpaidOrderShowsItsAddressLinesAndAmountsAndIsPaidOrCancelled() {
		logIn("13900000921");
		String orderId = placeOrder(addAddress("张三", "广东省", "广州市", "天河区"), "p6", 1);
		OrderDetailActivity detail = detail(orderId, "未付款");
		assertEquals("张三", text(detail, R.id.order_detail_address_name));
		assertEquals("广东省广州市天河区1号", text(detail, R.id.order_detail_address));
		assertEquals("快递发货", text(detail, R.id.order_detail_deliver_mode));
		// The amounts add up: 59.0 for one p6 plus 8.0 express cost gives the 67.0 paid, which the
		// pay bar repeats with its prefix.
		assertEquals("59.0", text(detail, R.id.order_detail_total_money));
		assertEquals("8.0", text(detail, R.id.order_detail_express_cost));
		assertEquals("67.0", text(detail, R.id.order_detail_pay_money));
		assertEquals("实付：￥67.0", text(detail, R.id.order_pay_money));
		ListView lines = detail.findViewById(R.id.order_detail_product_list);
		assertEquals("青禾氨基酸洗发水 500ml", text(row(lines, 0), R.id.buy_order_product_name));
		// Tapping a product line opens that product's page with the line's product id.
		lines.performItemClick(row(lines, 0), 0, 0);
		assertEquals("p6", started(detail, ProductDetailActivity.class).getStringExtra("productId"));
		detail.findViewById(R.id.order_go_pay).performClick();
		assertEquals("orderDetail", started(detail, OrderPayActivity.class).getStringExtra("from"));
		detail.findViewById(R.id.order_detail_cancle_order).performClick();
		// Cancelling happens only after the confirm dialog's positive button; the screen then
		// finishes, opens the order list, and the server records status 4.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(detail::isFinishing);
		started(detail, OrderListActivity.class);
		assertEquals(4, status(orderId));
	}

	@Test
	public void aShippedOrderShowsItsLatestLogisticsOpensTheTimelineAndIsReceived() {
		logIn("13900000922");
		String orderId = placeOrder(addAddress("张三", "广东省", "广州市", "天河区"), "p1", 1);
		// Status 2 is the to-receive state, so the detail opens with the shipped status text and a
		// hidden pay bar.
		ShopHooks.setOrderStatus(orderId, 2);
		OrderDetailActivity detail = detail(orderId, "已发货");
		assertEquals(View.GONE, detail.findViewById(R.id.order_pay_rl).getVisibility());
		// The latest logistics entry arrives after the status, so it needs its own wait.
		await(() -> text(detail, R.id.order_detail_logistic_info).equals("快件已到达目的地转运中心，正在派送"));
		detail.findViewById(R.id.logistic_info).performClick();
		// Builds the logistics screen from the intent the detail screen started, so it gets
		// exactly the extras the tap passed.
		LogisticInfoActivity logistics = Robolectric.buildActivity(LogisticInfoActivity.class, started(detail, LogisticInfoActivity.class)).setup().get();
		ListView steps = logistics.findViewById(R.id.logistic_info_list);
		assertEquals(4, steps.getAdapter().getCount());
		// Entries run newest first, so the last of the four rows is the submission entry.
		assertEquals("您的订单已提交，等待仓库处理", text(row(steps, 3), R.id.logistic_info));
		detail.findViewById(R.id.order_detail_confirm_receive).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> text(detail, R.id.order_detail_status).equals("已签收"));
		assertEquals(3, status(orderId));
		// After-sale starts no screen from here.
		detail.findViewById(R.id.order_detail_after_sale).performClick();
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void consultOrdersLoadMoreAsTheListScrollsAndRefresh() {
		logIn("13900000923");
		String address = addAddress("张三", "广东省", "广州市", "天河区");
		// The first order placed is the oldest, so after paging it becomes the seventh row.
		String first = placeOrder(address, "p6", 1);
		for (int i = 0; i < 6; i++) {
			placeOrder(address, "p6", 1);
		}
		ConsultOrderListActivity consult = Robolectric.buildActivity(ConsultOrderListActivity.class).setup().get();
		ListView orders = consult.findViewById(R.id.consult_order_List);
		// The first page holds six orders; scrolling to the end loads the seventh.
		await(() -> orders.getAdapter().getCount() == 6);
		scrollToEnd(orders);
		await(() -> orders.getAdapter().getCount() == 7);
		View last = row(orders, 6);
		ListView lines = last.findViewById(R.id.order_product_list);
		lines.performItemClick(row(lines, 0), 0, 0);
		assertEquals(first, started(consult, OrderDetailActivity.class).getStringExtra("orderId"));
		last.findViewById(R.id.order_call_service).performClick();
		consult.findViewById(R.id.call_service).performClick();
		assertNull(shadowOf(consult).getNextStartedActivity());
		String newest = placeOrder(address, "p1", 1);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(consult.findViewById(R.id.swipe_refresh), "mListener")).onRefresh();
		await(() -> orders.getAdapter().getCount() == 6);
		assertEquals(newest, ((Order) orders.getAdapter().getItem(0)).getOrderId());
		String newer = placeOrder(address, "p1", 1);
		// Calling the activity's onRefresh directly also reloads, bringing the second new order to
		// the top.
		consult.onRefresh();
		await(() -> ((Order) orders.getAdapter().getItem(0)).getOrderId().equals(newer));
		scrollToEnd(orders);
		// Nine orders now exist (7 + 2), so paging past the first six loads the remaining three.
		await(() -> orders.getAdapter().getCount() == 9);
		SwipeRefreshLayout swipe = consult.findViewById(R.id.swipe_refresh);
		// Points the API at a port where nothing listens, so the next refresh fails; the spinner
		// must still be switched off.
		System.setProperty("api.base", "http://127.0.0.1:1/");
		swipe.setRefreshing(true);
		consult.onRefresh();
		await(() -> !swipe.isRefreshing());
	}

	@Test
	public void eachResumeShowsTheOrderAsItIsNowAndALoadThatFailsLetsTheScreenGo() {
		logIn("13900000924");
		String orderId = placeOrder(addAddress("张三", "广东省", "广州市", "天河区"), "p6", 1);
		ActivityController<OrderDetailActivity> controller = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderId", orderId)).setup();
		OrderDetailActivity detail = controller.get();
		await(() -> text(detail, R.id.order_detail_status).equals("未付款"));
		ShopHooks.setOrderStatus(orderId, 1);
		// Pausing and resuming reloads the order without recreating the screen: for status 1 it
		// shows the submission entry and hides cancel.
		controller.pause().resume();
		await(() -> text(detail, R.id.order_detail_logistic_info).equals("您的订单已提交，等待仓库处理"));
		assertEquals(View.GONE, detail.findViewById(R.id.order_detail_cancle_order).getVisibility());
		ShopHooks.setOrderStatus(orderId, 2);
		controller.pause().resume();
		await(() -> text(detail, R.id.order_detail_logistic_info).equals("快件已到达目的地转运中心，正在派送"));
		detail.findViewById(R.id.logistic_info).performClick();
		// The logistics tap passes all four entries as a parcelable list.
		assertEquals(4, started(detail, LogisticInfoActivity.class).getParcelableArrayListExtra("logisticInfo").size());
		// With the API unreachable, the reload on resume fails, yet the loading dialog it showed
		// must still be dismissed.
		System.setProperty("api.base", "http://127.0.0.1:1/");
		controller.pause().resume();
		Dialog loading = ShadowDialog.getLatestDialog();
		await(() -> !loading.isShowing());
	}
}
