/*
 * Exercises the order list screen against the shop server under Robolectric; the screen's view
 * pager holds one fragment per status tab. list() opens the screen as the me tab does, and tab()
 * finds a tab's page through the status string its fragment was given. orders() waits for that
 * page's list to reach an expected count before any row is read. Tests check which orders each tab
 * lists, in which order, and what the row buttons start or change on the server.
 */
package com.galroria.app.activity.order;

import static com.galroria.app.activity.order.CheckoutTest.addAddress;
import static com.galroria.app.activity.order.CheckoutTest.placeOrder;
import static com.galroria.app.activity.order.CheckoutTest.row;
import static com.galroria.app.activity.order.CheckoutTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galroria.app.AppTest;
import com.galroria.app.activity.AppActivity;
import com.galroria.app.entity.Order;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import cc.talvalio.mrmzapp.R;

import shop.ShopHooks;

public class OrderListTest extends AppTest {

	/** "My orders" opened as the me tab opens it. */
	private static OrderListActivity list(String status) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class).putExtra("from", "orderList").putExtra("status", status);
		return Robolectric.buildActivity(OrderListActivity.class, intent).setup().get();
	}

	/** The page of the tab whose fragment got this status (-1 all, 0 to pay, 1 to ship, 2 to receive). */
	private static View tab(OrderListActivity activity, int status) {
		// Matches on the fragment's arguments rather than on pager position; a status that no
		// fragment has ends the test with an AssertionError.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f.getArguments().getString("status").equals(String.valueOf(status))) {
				return f.getView();
			}
		}
		throw new AssertionError("no tab " + status);
	}

	/**
	 * Returns the tab's order list once its adapter holds exactly count rows; waiting for 0 is how
	 * tests see an order leave a tab.
	 */
	private static ListView orders(View tab, int count) {
		ListView list = tab.findViewById(R.id.order_list);
		await(() -> list.getAdapter().getCount() == count);
		return list;
	}

	/**
	 * Collects order ids in adapter order, so comparisons also check how the list is sorted.
	 */
	private static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.add(((Order) list.getAdapter().getItem(i)).getOrderId());
		}
		return ids;
	}

	/**
	 * Presses the positive button of the most recent alert dialog, the confirmation that each
	 * cancel and receive here asks for.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void tabsShowTheOrdersOfTheirStatusAndRowsOpenTheOrder() {
		logIn("13900000911");
		String address = addAddress("张三", "广东省", "广州市", "天河区");
		String unpaid = placeOrder(address, "p1", 1);
		String shipped = placeOrder(address, "p6", 2);
		ShopHooks.setOrderStatus(shipped, 2);
		OrderListActivity activity = list("noReceive");
		// The noReceive status selects pager page 3, the to-receive tab.
		assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
		// Newest first: the shipped order was placed after the unpaid one, so it leads the all
		// tab, while each status tab holds only its own order.
		assertEquals(List.of(shipped, unpaid), ids(orders(tab(activity, -1), 2)));
		assertEquals(List.of(unpaid), ids(orders(tab(activity, 0), 1)));
		ListView toReceive = orders(tab(activity, 2), 1);
		assertEquals(List.of(shipped), ids(toReceive));
		View row = row(toReceive, 0);
		assertEquals("已发货", text(row, R.id.order_status));
		// Two of p6 at 59.0 each gives the row total of 118.0.
		assertEquals("￥118.0", text(row, R.id.order_total_money));
		ListView lines = row.findViewById(R.id.order_product_list);
		// A product line inside a row opens the detail of the order it belongs to.
		lines.performItemClick(row(lines, 0), 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(shipped, detail.getStringExtra("orderId"));
		View toShip = tab(activity, 1);
		// The to-ship tab has no orders, so it shows its empty view, whose button opens the main
		// screen.
		await(() -> toShip.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
		toShip.findViewById(R.id.go_product_list).performClick();
		assertEquals(AppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anUnpaidOrderIsPaidOrCancelledFromItsRow() {
		logIn("13900000912");
		String address = addAddress("张三", "广东省", "广州市", "天河区");
		String unpaid = placeOrder(address, "p1", 1);
		OrderListActivity activity = list("noPay");
		ListView toPay = orders(tab(activity, 0), 1);
		row(toPay, 0).findViewById(R.id.order_pay).performClick();
		Intent pay = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(unpaid, pay.getStringExtra("orderId"));
		// Calling service from the row starts no screen.
		row(toPay, 0).findViewById(R.id.order_pay_call_service).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		row(toPay, 0).findViewById(R.id.order_cancle).performClick();
		confirm();
		// Waiting for the to-pay tab to empty shows that the row went away after cancelling; the
		// server then reports status 4.
		orders(tab(activity, 0), 0);
		assertEquals(4, call("getOrderDetail", "orderId", unpaid).getJSONArray("data").getJSONObject(0).getIntValue("status"));
	}

	@Test
	public void aShippedOrderIsTrackedAndReceivedFromItsRow() {
		logIn("13900000913");
		String shipped = placeOrder(addAddress("张三", "广东省", "广州市", "天河区"), "p6", 1);
		ShopHooks.setOrderStatus(shipped, 2);
		OrderListActivity activity = list("noReceive");
		ListView toReceive = orders(tab(activity, 2), 1);
		row(toReceive, 0).findViewById(R.id.order_deliver_logistic).performClick();
		Intent track = shadowOf(activity).getNextStartedActivity();
		// The logistics intent records that it came from the order list.
		assertEquals("orderList", track.getStringExtra("from"));
		LogisticInfoActivity logistics = Robolectric.buildActivity(LogisticInfoActivity.class, track).setup().get();
		assertEquals("已发货", text(logistics, R.id.order_logistic_status));
		assertEquals("顺丰速运", text(logistics, R.id.order_logistic_express));
		ListView steps = logistics.findViewById(R.id.logistic_info_list);
		// The adapter is set only after the logistics load, so the wait checks for null first.
		await(() -> steps.getAdapter() != null && steps.getAdapter().getCount() == 4);
		assertEquals("快件已到达目的地转运中心，正在派送", text(row(steps, 0), R.id.logistic_info));
		// Passes row 0 as the convertView for position 1 and checks that the recycled row ends
		// with the gray time color.
		TextView recycled = steps.getAdapter().getView(1, row(steps, 0), steps).findViewById(R.id.logistic_time);
		assertEquals(logistics.getColor(R.color.gray), recycled.getCurrentTextColor());
		// Confirming receipt removes the order from the to-receive tab, and the server reports
		// status 3.
		row(toReceive, 0).findViewById(R.id.order_deliver_confrim).performClick();
		confirm();
		orders(tab(activity, 2), 0);
		assertEquals(3, call("getOrderDetail", "orderId", shipped).getJSONArray("data").getJSONObject(0).getIntValue("status"));
	}

	@Test
	public void theAllTabPagesAsItLoadsMoreAndATabRefreshes() {
		logIn("13900000914");
		String address = addAddress("张三", "广东省", "广州市", "天河区");
		List<String> placed = new ArrayList<String>();
		for (int i = 0; i < 7; i++) {
			// Inserting each new id at the front keeps placed newest first, matching the list's
			// order.
			placed.add(0, placeOrder(address, "p6", 1));
		}
		OrderListActivity activity = list("all");
		// The first page holds six of the seven orders; scrolling loads the seventh.
		ListView all = orders(tab(activity, -1), 6);
		assertEquals(placed.subList(0, 6), ids(all));
		scrollToEnd(all);
		await(() -> all.getAdapter().getCount() == 7);
		assertEquals(placed, ids(all));
		// Another scroll at the end loads nothing more, so the all tab stays at seven.
		scrollToEnd(all);
		ListView toPay = orders(tab(activity, 0), 7);
		assertEquals(7, all.getAdapter().getCount());
		placed.add(0, placeOrder(address, "p6", 1));
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(tab(activity, 0).findViewById(R.id.order_swipe_refresh), "mListener")).onRefresh();
		await(() -> toPay.getAdapter().getCount() == 8);
		assertEquals(placed, ids(toPay));
	}
}
