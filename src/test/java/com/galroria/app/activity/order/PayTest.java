/*
 * Tests the payment screen and the Alipay and WeChat result pages against the shop server under
 * Robolectric. A handler on the "shop" logger copies each message the stub server logs into
 * served. awaitServed waits there for a given API path and answer status, which is how tests see
 * background requests the screens send. Payment results are fed in directly: an Alipay result goes
 * to the pay screen's mHandler, and a WeChat answer goes to WXPayEntryActivity.onResp. Some tests
 * point api.base at an unreachable port to make a load or call fail.
 */
package com.galroria.app.activity.order;

import static com.galroria.app.activity.order.CheckoutTest.addAddress;
import static com.galroria.app.activity.order.CheckoutTest.placeOrder;
import static com.galroria.app.activity.order.CheckoutTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.galroria.app.AppTest;
import com.galroria.app.ShopServerRule;
import com.galroria.app.activity.AppActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import cc.talvalio.mrmzapp.R;
import cc.talvalio.mrmzapp.wxapi.WXPayEntryActivity;

import shop.ShopHooks;

public class PayTest extends AppTest {

	/** The requests stubs/server answered, as it logs them ("POST /v1/api/pay/check/v1 -> 5"). */
	private final List<String> served = new CopyOnWriteArrayList<String>();
	/**
	 * Records only the message text; flush and close have nothing to release.
	 */
	private final java.util.logging.Handler log = new java.util.logging.Handler() {
		public void publish(LogRecord record) {
			served.add(record.getMessage());
		}

		public void flush() {
		}

		public void close() {
		}
	};

	@Before
	public void listen() {
		// FINE lets the server's request messages through to the handler.
		Logger.getLogger("shop").setLevel(Level.FINE);
		Logger.getLogger("shop").addHandler(log);
	}

	@After
	public void stopListening() {
		Logger.getLogger("shop").removeHandler(log);
		// A null level makes the logger inherit its parent's level again, so later tests see no
		// change.
		Logger.getLogger("shop").setLevel(null);
	}

	/**
	 * Logs in with the given mobile and places one p1 order, returning its id.
	 */
	private String order(String mobile) {
		logIn(mobile);
		return placeOrder(addAddress("李四", "广东省", "广州市", "天河区"), "p1", 1);
	}

	private static OrderPayActivity pay(String orderId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderPayActivity.class).putExtra("orderId", orderId);
		OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, intent).setup().get();
		// Returns only after the order has loaded, which the notify text shows with the 89.0
		// amount.
		await(() -> text(pay, R.id.order_pay_notify).equals("请在30分钟内完成支付，金额89.0元！"));
		return pay;
	}

	/**
	 * Consumes the next started intent and checks both its target and the order id it carries.
	 */
	private static void assertStarts(Activity from, Class<?> expected, String orderId) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		assertEquals(orderId, next.getStringExtra("orderId"));
	}

	/** Waits until stubs/server has answered the request of this path with this status. */
	private void awaitServed(String path, int status) {
		// Matches a logged line's start against the path and its end against the answer status, in
		// the form shown on served.
		await(() -> served.stream().anyMatch(s -> s.startsWith("POST /v1/api/" + path + "/") && s.endsWith("-> " + status)));
	}

	@Test
	public void alipayAnswersUnpaidSoTheAlipayFailurePageShows() {
		String orderId = order("13900000902");
		OrderPayActivity pay = pay(orderId);
		// Choosing Alipay and then confirming starts the next screen with payModel 1.
		pay.findViewById(R.id.order_pay_zhifubao).performClick();
		pay.findViewById(R.id.confirm_pay).performClick();
		await(() -> shadowOf(pay).peekNextStartedActivity() != null);
		assertEquals(1, shadowOf(pay).peekNextStartedActivity().getIntExtra("payModel", 0));
		OrderAliPayFailureActivity failure = follow(pay, OrderAliPayFailureActivity.class);
		// The pay screen finishes once the result page opens; the server still has status 0, since
		// nothing was paid.
		assertTrue(pay.isFinishing());
		assertEquals("您的订单，支付失败!", text(failure, R.id.pay_ali_failure_prompt));
		failure.findViewById(R.id.check_order_detail).performClick();
		assertStarts(failure, OrderDetailActivity.class, orderId);
		assertEquals(0, call("getOrderDetail", "orderId", orderId).getJSONArray("data").getJSONObject(0).getIntValue("status"));
	}

	@Test
	public void aSuccessfulAlipayResultOpensTheSuccessPageWhichChecksPayment() {
		String orderId = order("13900000903");
		OrderPayActivity pay = pay(orderId);
		// The order is marked paid on the server first, so the success page's check finds it paid
		// and answers 0.
		ShopHooks.setOrderStatus(orderId, 1);
		Handler handler = ReflectionHelpers.getField(pay, "mHandler");
		// Posts message 1 with resultStatus 9000 straight to the pay screen's handler, which opens
		// the success page with the 89.0 total.
		handler.obtainMessage(1, "resultStatus={9000};memo={};result={}").sendToTarget();
		await(() -> shadowOf(pay).peekNextStartedActivity() != null);
		assertEquals(89.0, shadowOf(pay).peekNextStartedActivity().getDoubleExtra("totalMoney", 0), 0);
		OrderAliPaySuccessActivity success = follow(pay, OrderAliPaySuccessActivity.class);
		assertEquals("您的订单，支付成功!", text(success, R.id.pay_ali_success_prompt));
		assertEquals("支付金额，89.0元", text(success, R.id.order_money));
		// The success page checks payment with the server on its own.
		awaitServed("pay/check", 0);
		success.findViewById(R.id.go_buy).performClick();
		assertEquals(AppActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
		success.findViewById(R.id.check_order_detail).performClick();
		assertStarts(success, OrderDetailActivity.class, orderId);
		// Both the detail button and the back button open the order's detail.
		success.findViewById(R.id.order_pay_success_back_btn).performClick();
		assertStarts(success, OrderDetailActivity.class, orderId);
	}

	@Test
	public void alipaySuccessOpensItsPageThoughTheOrderDidNotLoadAndACheckAnsweringUnpaidTheFailurePage() {
		String orderId = order("13900000931");
		// With the API unreachable the order never loads, which the wait on the fail log tag
		// confirms; ShopServerRule.server() then points api.base back at the stub server.
		System.setProperty("api.base", "http://127.0.0.1:1/");
		OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderPayActivity.class).putExtra("orderId", orderId)).setup().get();
		await(() -> !ShadowLog.getLogsForTag("fail").isEmpty());
		ShopServerRule.server(); // api.base points at stubs/server again
		((Handler) ReflectionHelpers.getField(pay, "mHandler")).obtainMessage(1, "resultStatus={9000};memo={};result={}").sendToTarget();
		await(() -> shadowOf(pay).peekNextStartedActivity() != null);
		OrderAliPaySuccessActivity success = follow(pay, OrderAliPaySuccessActivity.class);
		// The order is unpaid, so the check answers 5, and the success page finishes and opens the
		// failure page for the same order.
		awaitServed("pay/check", 5);
		await(success::isFinishing);
		assertStarts(success, OrderAliPayFailureActivity.class, orderId);
	}

	@Test
	public void aPlacedOrderOpensItsPaymentThoughTheCartCouldNotBeCleared() throws InterruptedException {
		logIn("13900000932");
		addAddress("李四", "广东省", "广州市", "天河区");
		BuyOrderActivity buy = CheckoutTest.buy(CheckoutTest.checkout("p1", "1"), "李四");
		buy.findViewById(R.id.buy_order_express_KD).performClick();
		buy.findViewById(R.id.buy_order_commit).performClick();
		// Polls up to 2000 times at 10 ms, about 20 seconds, for the order-add request, then
		// breaks the API so the calls after it fail; the test goes on even if the request never
		// appeared.
		for (int i = 0; i < 2000 && served.stream().noneMatch(s -> s.startsWith("POST /v1/api/order/add/")); i++) {
			Thread.sleep(10);
		}
		System.setProperty("api.base", "http://127.0.0.1:1/");
		// The checkout screen still finishes and opens payment.
		await(buy::isFinishing);
		assertEquals(OrderPayActivity.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wechatPaySendsThePayRequestAndWechatsAnswerOpensTheResultPage() {
		String orderId = order("13900000904");
		OrderPayActivity pay = pay(orderId);
		pay.findViewById(R.id.order_pay_wechat).performClick();
		pay.findViewById(R.id.confirm_pay).performClick();
		// Confirming WeChat pay finishes the pay screen, after which the server answers the
		// signing request with 0.
		await(pay::isFinishing);
		awaitServed("pay/wxpay_sign", 0);
		// WeChat's answer arrives at WXPayEntryActivity, built here with no intent; a cancelled
		// answer opens the failure page, whose back button opens the order.
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
		PayResp failed = new PayResp();
		failed.errCode = PayResp.ErrCode.ERR_USER_CANCEL;
		entry.onResp(failed);
		OrderWxPayFailureActivity failure = follow(entry, OrderWxPayFailureActivity.class);
		failure.findViewById(R.id.order_pay_failure_back_btn).performClick();
		assertStarts(failure, OrderDetailActivity.class, orderId);
		PayResp paid = new PayResp();
		paid.errCode = PayResp.ErrCode.ERR_OK;
		// An OK answer opens the success page, which checks payment and gets 5 for this unpaid
		// order.
		entry.onResp(paid);
		OrderWxPaySuccessActivity success = follow(entry, OrderWxPaySuccessActivity.class);
		awaitServed("pay/check", 5);
		success.findViewById(R.id.check_order_detail).performClick();
		assertStarts(success, OrderDetailActivity.class, orderId);
	}

	@Test
	public void confirmWithoutAMethodAsksForOneAndBackOpensTheOrder() {
		String orderId = order("13900000905");
		OrderPayActivity pay = pay(orderId);
		pay.findViewById(R.id.confirm_pay).performClick();
		// With no method chosen, confirm only shows a toast and starts nothing.
		assertEquals("请先选择【支付方式】", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(pay).peekNextStartedActivity());
		pay.findViewById(R.id.order_pay_back_btn).performClick();
		assertStarts(pay, OrderDetailActivity.class, orderId);
		assertTrue(pay.isFinishing());
	}
}
