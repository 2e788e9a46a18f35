/*
 * Robolectric tests take a cart through BuyOrderActivity. checkout fills the member's cart through
 * call and builds the intent the cart screen would send; buy opens checkout and waits until it is
 * priced; commit submits and reads the created order back from the server. Screens opened for a
 * result (adding or selecting an address, the coupon picker) are built from the intent checkout
 * started, and answer feeds their result back. ShopHooks changes prices and stock within single
 * tests, and the asserts compare the displayed totals with the saved order.
 */
package com.galroria.app.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galroria.app.AppTest;
import com.galroria.app.activity.address.AddressAddActivity;
import com.galroria.app.activity.address.AddressSelectActivity;
import com.galroria.app.activity.mycenter.CouponSelectActivity;
import com.galroria.app.entity.Coupon;
import com.galroria.app.entity.ShoppCart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import cc.talvalio.mrmzapp.R;

import shop.ShopHooks;

public class CheckoutTest extends AppTest {

	/** Adds an address for the logged-in member; the first one is the default. Answers its id. */
	static String addAddress(String name, String province, String city, String county) {
		// The JSON answer's data object carries the new address id.
		return call("addAddress", "addressJson", "{\"ReceiverName\":\"" + name + "\",\"ReceiverPhone\":\"13800000000\",\"ReceiverProvince\":\""
				+ province + "\",\"ReceiverCity\":\"" + city + "\",\"ReceiverCounty\":\"" + county
				+ "\",\"ReceiverStreet\":\"\",\"ReceiverAddress\":\"1号\"}").getJSONObject("data").getString("id");
	}

	/** Places an express order of one product as checkout does; answers its id. */
	static String placeOrder(String addressId, String productId, int amount) {
		// ExpressType 0 is also what an order submitted after the express button saves, as the
		// first test checks.
		return call("addOrder", "orderCommitJson", "{\"ExpressType\":0,\"AddressId\":\"" + addressId + "\",\"ProductMap\":{\""
				+ productId + "\":" + amount + "}}").getJSONObject("data").getString("OrderId");
	}

	/** The member's cart lines as the cart screen hands them to checkout. */
	static Intent checkout(String... productAmounts) {
		// Arguments come in id and amount pairs, so an odd count throws at productAmounts[i + 1].
		for (int i = 0; i < productAmounts.length; i += 2) {
			call("addShopcart", "addShopCartJson", "{\"ProductId\":\"" + productAmounts[i] + "\",\"Amount\":" + productAmounts[i + 1] + "}");
		}
		// The lines are read back from the server's cart rather than built locally, so they carry
		// the server's prices.
		ArrayList<ShoppCart> lines = new ArrayList<ShoppCart>(JSON.parseArray(call("getShopcartList", null, null).getString("data"), ShoppCart.class));
		double money = 0;
		int amount = 0;
		for (ShoppCart line : lines) {
			// Each line adds its discount price times its amount; p1 ×2 at 89.0 gives 178.0.
			money += line.getDiscountPrice() * line.getAmount();
			amount += line.getAmount();
		}
		return new Intent().putParcelableArrayListExtra("buyProductList", lines).putExtra("totalMoney", money).putExtra("totalAmount", amount);
	}

	/** Checkout, once priced and showing the default address (none: null). */
	static BuyOrderActivity buy(Intent intent, String addressName) {
		// The intent from checkout has no target class, so setClass points it at BuyOrderActivity.
		BuyOrderActivity buy = Robolectric.buildActivity(BuyOrderActivity.class,
				intent.setClass(RuntimeEnvironment.getApplication(), BuyOrderActivity.class)).setup().get();
		// Pricing is done once the coupon description is filled; when a name is given, the default
		// address must also have loaded.
		await(() -> text(buy, R.id.buy_order_coupon_desc).length() > 0
				&& (addressName == null || text(buy, R.id.buy_order_address_name).equals(addressName)));
		return buy;
	}

	/** A row of a list as its adapter makes it, listeners and tags set. */
	static View row(ListView list, int position) {
		// Passing null as the convert view makes the adapter build a fresh row, so this works
		// whether or not the list has laid out its children.
		return list.getAdapter().getView(position, null, list);
	}

	/** Follows a screen opened for a result and hands its result back. */
	static void answer(Activity from, Activity result) {
		// The started intent is consumed from the queue, and receiveResult delivers the result
		// screen's code and intent, so that screen must already have set its result.
		Intent started = shadowOf(from).getNextStartedActivity();
		shadowOf(from).receiveResult(started, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
	}

	static JSONObject order(Intent pay) {
		// The order-detail answer is an array, and the order is its first element.
		return call("getOrderDetail", "orderId", pay.getStringExtra("orderId")).getJSONArray("data").getJSONObject(0);
	}

	/** Commits and answers the order the pay screen was opened for. */
	static JSONObject commit(BuyOrderActivity buy) {
		buy.findViewById(R.id.buy_order_commit).performClick();
		// The pay screen starts only after the server has created the order, so it is awaited; the
		// order id comes from its orderId extra.
		await(() -> shadowOf(buy).peekNextStartedActivity() != null);
		Intent pay = shadowOf(buy).getNextStartedActivity();
		assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
		// Checkout finishes itself once it hands over to payment.
		assertTrue(buy.isFinishing());
		return order(pay);
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void checkoutPricesTheLinesAndSubmitsThemIntoPayment() {
		logIn("13900000901");
		addAddress("张三", "广东省", "广州市", "天河区");
		BuyOrderActivity buy = buy(checkout("p1", "2", "p6", "1"), "张三");
		assertEquals("有3张可使用优惠券", text(buy, R.id.buy_order_coupon_desc));
		assertEquals("237.0", text(buy, R.id.buy_order_total_money));
		assertEquals("237.0", text(buy, R.id.buy_order_pay_money));
		buy.findViewById(R.id.buy_order_express_KD).performClick();
		((TextView) buy.findViewById(R.id.buy_order_remark)).setText("下午送");
		JSONObject order = commit(buy);
		assertEquals(237.0, order.getDoubleValue("totalMoney"), 0);
		assertEquals("下午送", order.getString("remark"));
		// The saved order keeps the remark and express type 0, and the cart is emptied.
		assertEquals(0, order.getIntValue("expressType"));
		assertEquals(0, call("getShopcartList", null, null).getIntValue("count"));
	}

	@Test
	public void totalsKeepTheirCents() {
		logIn("13900000906");
		addAddress("张三", "广东省", "广州市", "天河区");
		// At 59.9 the total keeps its cents, and express adds 8.0, giving 67.9 both on screen and
		// in the saved order.
		ShopHooks.setPrice("p1", 59.9);
		BuyOrderActivity buy = buy(checkout("p1", "1"), "张三");
		buy.findViewById(R.id.buy_order_express_KD).performClick();
		assertEquals("59.9", text(buy, R.id.buy_order_total_money));
		assertEquals("8.0", text(buy, R.id.buy_order_express_money));
		assertEquals("67.9", text(buy, R.id.buy_order_pay_money));
		assertEquals(67.9, commit(buy).getDoubleValue("totalMoney"), 0);
	}

	@Test
	public void checkoutWithTheNetworkGoneClosesItsLoadingDialog() {
		logIn("13900000910");
		Intent intent = checkout("p1", "1").setClass(RuntimeEnvironment.getApplication(), BuyOrderActivity.class);
		// The cart is filled before the API is pointed at port 1 on the local host, where requests
		// fail; the loading dialog shown during setup must then close.
		System.setProperty("api.base", "http://127.0.0.1:1/");
		Robolectric.buildActivity(BuyOrderActivity.class, intent).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		await(() -> !loading.isShowing());
	}

	@Test
	public void aFirstAddressIsAddedAndPickupTakesAStoreNearIt() {
		logIn("13900000907");
		// With no address, committing asks for one first, and the no-address link starts the add
		// screen for a result with from=buyOrder.
		BuyOrderActivity buy = buy(checkout("p1", "1"), null);
		buy.findViewById(R.id.buy_order_commit).performClick();
		assertEquals("请先填写【发货地址】", ShadowToast.getTextOfLatestToast());
		buy.findViewById(R.id.buy_order_no_address).performClick();
		Intent started = shadowOf(buy).peekNextStartedActivityForResult().intent;
		assertEquals("buyOrder", started.getStringExtra("from"));
		AddressAddActivity add = Robolectric.buildActivity(AddressAddActivity.class, started).setup().get();
		Spinner county = add.findViewById(R.id.address_county);
		// The county spinner fills from a load, so the form is only filled once it has entries.
		await(() -> county.getAdapter() != null && county.getAdapter().getCount() > 0);
		((TextView) add.findViewById(R.id.address_receiver_name)).setText("王五");
		((TextView) add.findViewById(R.id.address_receiver_phone)).setText("13800000001");
		((TextView) add.findViewById(R.id.address_street)).setText("天河路");
		((TextView) add.findViewById(R.id.address_detail)).setText("2号");
		add.findViewById(R.id.address_save).performClick();
		await(add::isFinishing);
		// Handing the add screen's result back shows the new receiver and hides the no-address
		// link; the next commit then asks for a delivery method.
		answer(buy, add);
		assertEquals("王五", text(buy, R.id.buy_order_address_name));
		assertEquals(View.GONE, buy.findViewById(R.id.buy_order_no_address).getVisibility());
		buy.findViewById(R.id.buy_order_commit).performClick();
		assertEquals("请先选择【发货方式】", ShadowToast.getTextOfLatestToast());
		// zqAddressList is checkout's store list, read through reflection; waiting for its 2
		// entries means the pickup dialog has rows.
		List<?> stores = ReflectionHelpers.getField(buy, "zqAddressList");
		await(() -> stores.size() == 2);
		buy.findViewById(R.id.buy_order_express_ZQ).performClick();
		// The pickup button opens the store dialog, and committing before a store is chosen asks
		// for one.
		Dialog dialog = ShadowDialog.getLatestDialog();
		buy.findViewById(R.id.buy_order_commit).performClick();
		assertEquals("请先选择【自提体验店】", ShadowToast.getTextOfLatestToast());
		// Row 1 becomes the shown store and is saved as shopId st2; the pickup order totals 89.0,
		// p1's price with nothing added.
		row(dialog.findViewById(R.id.select_address_list), 1).findViewById(R.id.select_zq_address_info).performClick();
		dialog.findViewById(R.id.select_address_confirm).performClick();
		assertEquals("广州越秀体验店", text(buy, R.id.buy_order_express_ZQ_shop));
		JSONObject order = commit(buy);
		assertEquals("st2", order.getString("shopId"));
		assertEquals(89.0, order.getDoubleValue("totalMoney"), 0);
	}

	/** Opens the coupon picker from checkout and answers it with the discount coupon, or with 不使用优惠券. */
	private static void pickDiscountCoupon(BuyOrderActivity buy, boolean use) {
		buy.findViewById(R.id.buy_order_coupon).performClick();
		Intent started = shadowOf(buy).peekNextStartedActivityForResult().intent;
		// The picker receives the goods total, 178.0 for p1 ×2.
		assertEquals(178.0, started.getDoubleExtra("totalMoney", 0), 0);
		CouponSelectActivity coupons = Robolectric.buildActivity(CouponSelectActivity.class, started).setup().get();
		if (use) {
			ListView list = coupons.findViewById(R.id.coupon_List);
			await(() -> list.getAdapter().getCount() == 2);
			// Two coupons fit 178.0, and the one of type 2 is chosen whichever row it lands on.
			int discount = ((Coupon) list.getAdapter().getItem(0)).getCouponType() == 2 ? 0 : 1;
			row(list, discount).findViewById(R.id.coupon).performClick();
		} else {
			// The no-coupon button answers without a coupon and clears any earlier choice.
			coupons.findViewById(R.id.no_select_btn).performClick();
		}
		answer(buy, coupons);
	}

	@Test
	public void anotherAddressAndACouponArePicked() {
		logIn("13900000908");
		String first = addAddress("张三", "广东省", "广州市", "天河区");
		addAddress("赵六", "上海市", "上海市", "徐汇区");
		BuyOrderActivity buy = buy(checkout("p1", "2"), "张三");
		// Two coupons are usable for p1 ×2 at 178.0.
		assertEquals("有2张可使用优惠券", text(buy, R.id.buy_order_coupon_desc));
		buy.findViewById(R.id.buy_order_address_info).performClick();
		Intent started = shadowOf(buy).peekNextStartedActivityForResult().intent;
		// The address picker is given the current default's id.
		assertEquals(first, started.getStringExtra("defaultAddressId"));
		AddressSelectActivity select = Robolectric.buildActivity(AddressSelectActivity.class, started).setup().get();
		ListView addresses = select.findViewById(R.id.address_List);
		await(() -> addresses.getAdapter().getCount() == 2);
		row(addresses, 1).findViewById(R.id.address_info).performClick();
		answer(buy, select);
		assertEquals("赵六", text(buy, R.id.buy_order_address_name));
		pickDiscountCoupon(buy, true);
		assertEquals("已选择1张 折扣券", text(buy, R.id.buy_order_coupon_desc));
		// The discount coupon takes 26.7 (15%) off 178.0 and no express charge is added, so pay is
		// 151.3; the 59.9 order in totalsKeepTheirCents does carry 8.0.
		assertEquals("26.7", text(buy, R.id.buy_order_coupon_discount));
		buy.findViewById(R.id.buy_order_express_KD).performClick();
		assertEquals("151.3", text(buy, R.id.buy_order_pay_money));
		pickDiscountCoupon(buy, false);
		// Dropping the coupon restores the usable count, blanks the coupon amount and returns pay
		// to 178.0.
		assertEquals("有2张可使用优惠券", text(buy, R.id.buy_order_coupon_desc));
		assertEquals("", text(buy, R.id.buy_order_coupon_money));
		assertEquals("178.0", text(buy, R.id.buy_order_pay_money));
		pickDiscountCoupon(buy, true);
		// The saved order keeps the discounted 151.3 and the chosen address.
		JSONObject order = commit(buy);
		assertEquals(151.3, order.getDoubleValue("totalMoney"), 0);
		assertTrue(order.getString("receiptFullAddress").startsWith("上海市上海市徐汇区"));
	}

	@Test
	public void specialSaleLinesTakeNoCouponAndShortOfStockCannotBeSubmitted() {
		logIn("13900000909");
		addAddress("张三", "广东省", "广州市", "天河区");
		Intent intent = checkout("p1", "3", "p8", "2");
		// Stock for p1 drops to 2 after 3 are already in the cart, so that line exceeds stock.
		ShopHooks.setStock("p1", 2);
		BuyOrderActivity buy = buy(intent, "张三");
		// p8's 2 units are the special-sale items, and their presence blocks coupons.
		assertEquals("(含2件特价商品)", text(buy, R.id.buy_order_specs_product_num));
		assertEquals("特价商品不能与其他优惠券同行", text(buy, R.id.buy_order_coupon_desc));
		buy.findViewById(R.id.buy_order_express_KD).performClick();
		buy.findViewById(R.id.buy_order_commit).performClick();
		// Committing is refused with the stock toast, and no pay screen starts.
		assertEquals("部分商品库存不足，请数量重新下单", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(buy).peekNextStartedActivity());
	}
}
