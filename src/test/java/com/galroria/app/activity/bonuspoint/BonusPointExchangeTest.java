/*
 * Tests of exchanging bonus points for products. Each test logs a member in and opens the points
 * tab through BonusPointTest.pointsTab, then taps a product row. It follows the started intents
 * through product detail, exchange order, payment or result, and order detail, building each
 * screen from the intent the previous one started. addAddress seeds the delivery address that the
 * order and detail screens show by its receiver name. ShopHooks changes stock on the server,
 * api.base is pointed at a loopback port to take failure paths, and ReflectionHelpers reads
 * private fields where a load leaves no visible sign to wait for.
 */
package com.galroria.app.activity.bonuspoint;

import static com.galroria.app.activity.bonuspoint.BonusPointTest.addAddress;
import static com.galroria.app.activity.bonuspoint.BonusPointTest.confirm;
import static com.galroria.app.activity.bonuspoint.BonusPointTest.next;
import static com.galroria.app.activity.bonuspoint.BonusPointTest.pointsTab;
import static com.galroria.app.activity.bonuspoint.BonusPointTest.tap;
import static com.galroria.app.activity.bonuspoint.BonusPointTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galroria.app.AppTest;
import com.galroria.app.activity.AppActivity;
import com.galroria.app.activity.order.OrderDetailActivity;
import com.galroria.app.activity.order.OrderPayActivity;
import com.galroria.app.activity.product.BonusPointProductDetailActivity;
import com.galroria.app.adapter.AddressZqSelectAdapter;
import com.galroria.app.entity.BonusPointExchangeProduct;
import com.galroria.app.entity.ZqAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cc.talvalio.mrmzapp.R;

import shop.ShopHooks;

public class BonusPointExchangeTest extends AppTest {

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The exchange order for the product at row of a tab list, confirmed from its button. */
	private static BonusPointExchangeOrderActivity exchangeOrder(BonusPointActivity tab, int listId, int row, int buttonId) {
		// The tab only starts the order after confirm(). The returned screen has already loaded
		// the seeded address, so callers can commit at once.
		tap(tab, listId, row, buttonId);
		confirm();
		BonusPointExchangeOrderActivity order = open(BonusPointExchangeOrderActivity.class,
				next(tab, BonusPointExchangeOrderActivity.class));
		await(() -> texts(order).contains("林小姐"));
		return order;
	}

	/** What the order's detail page says of its status. */
	private static String orderStatus(String orderId) {
		OrderDetailActivity detail = open(OrderDetailActivity.class, new Intent().putExtra("orderId", orderId));
		// Waiting for the receiver name ensures the status view holds the loaded value, not its
		// layout default.
		await(() -> texts(detail).contains("林小姐"));
		return ((TextView) detail.findViewById(R.id.order_detail_status)).getText().toString();
	}

	@Test
	public void productDetailShowsPicturesAndDescriptionsAndOpensTheExchangeOrder() {
		BonusPointActivity tab = pointsTab("13900001211");
		addAddress();
		tap(tab, R.id.exchange_buy_product_list, 0, R.id.exchange_product_pic);
		BonusPointProductDetailActivity detail = open(BonusPointProductDetailActivity.class,
				next(tab, BonusPointProductDetailActivity.class));
		await(() -> texts(detail).contains("花间集玫瑰补水面膜 体验装3片"));
		assertTrue(texts(detail).contains("600积分"));
		assertEquals(3, ((ViewGroup) detail.findViewById(R.id.points)).getChildCount());
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.product_pic_descMeta)).getChildCount());
		detail.findViewById(R.id.product_detail_share_btn).performClick();
		// Exchange is only tapped once the private vipBonusPoint is set, since the member's points
		// load with no visible sign. With 1000 points against 600 needed, the order starts and
		// carries both numbers.
		await(() -> ReflectionHelpers.getField(detail, "vipBonusPoint") != null);
		detail.findViewById(R.id.product_detail_exchange_btn).performClick();
		Intent exchange = next(detail, BonusPointExchangeOrderActivity.class);
		assertEquals(600, exchange.getIntExtra("needBonusPoint", 0));
		assertEquals(1000, exchange.getIntExtra("totalBonusPoint", 0));
		BonusPointExchangeOrderActivity order = open(BonusPointExchangeOrderActivity.class, exchange);
		await(() -> texts(order).contains("林小姐"));
		assertTrue(texts(order).containsAll(Arrays.asList("花间集玫瑰补水面膜 体验装3片", "积分600", "广东省广州市天河区天河路1号")));
	}

	@Test
	public void pointsOnlyExchangeIsPaidWhenPlacedAndShowsTheResult() {
		BonusPointActivity tab = pointsTab("13900001212");
		addAddress();
		// Row 0 of the points-only list costs points alone. Committing with delivery (KD)
		// therefore pays at once: the next screen is the result, not payment, and the order screen
		// finishes.
		BonusPointExchangeOrderActivity order = exchangeOrder(tab, R.id.exchange_buy_product_list, 0, R.id.exchange_product_btn);
		order.findViewById(R.id.buy_order_express_KD).performClick();
		order.findViewById(R.id.buy_order_commit).performClick();
		await(() -> shadowOf(order).peekNextStartedActivity() != null);
		Intent result = next(order, BonusPointExchangeResultActivity.class);
		assertEquals("exchangeProduct", result.getStringExtra("from"));
		assertTrue(order.isFinishing());
		BonusPointExchangeResultActivity page = open(BonusPointExchangeResultActivity.class, result);
		// Coming from an exchange, the result page hides the coupon link and shows logistics.
		// Logistics opens this order's detail and closes the page.
		assertEquals(View.GONE, page.findViewById(R.id.go_coupon).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.go_logistics).getVisibility());
		page.findViewById(R.id.go_logistics).performClick();
		assertEquals(result.getStringExtra("orderId"), next(page, OrderDetailActivity.class).getStringExtra("orderId"));
		assertTrue(page.isFinishing());
		assertEquals("已支付，未发货", orderStatus(result.getStringExtra("orderId")));
	}

	@Test
	public void exchangeWithACashPartGoesToPaymentAndStaysUnpaid() {
		BonusPointActivity tab = pointsTab("13900001213");
		addAddress();
		// Row 0 of the cash list costs ￥29.9 plus 300 points. Commit therefore goes to payment
		// carrying the 300 points, and the server order stays unpaid.
		BonusPointExchangeOrderActivity order = exchangeOrder(tab, R.id.exchange_product_list, 0, R.id.exchange_buy_product_btn);
		assertTrue(texts(order).contains("￥29.9 + 积分300"));
		order.findViewById(R.id.buy_order_express_KD).performClick();
		order.findViewById(R.id.buy_order_commit).performClick();
		await(() -> shadowOf(order).peekNextStartedActivity() != null);
		Intent pay = next(order, OrderPayActivity.class);
		assertEquals("exchangeProduct", pay.getStringExtra("from"));
		assertEquals(300, pay.getIntExtra("needBonusPoint", 0));
		assertEquals("未付款", orderStatus(pay.getStringExtra("orderId")));
	}

	@Test
	public void exactlyTheNeededPointsAreEnoughForAnExchange() {
		BonusPointActivity tab = pointsTab("13900001220");
		// Exchanging coupon sc1 and refreshing brings the tab to 500 points. Row 1 of the cash
		// list needs exactly 500, and the order still opens.
		call("exchangeCoupon", "couponJsonStr", "{\"ScoreCouponId\":\"sc1\"}");
		tab.onRefresh();
		await(() -> texts(tab).contains("500"));
		tap(tab, R.id.exchange_product_list, 1, R.id.exchange_buy_product_btn);
		confirm();
		assertEquals(500, next(tab, BonusPointExchangeOrderActivity.class).getIntExtra("needBonusPoint", 0));
	}

	@Test
	public void pickupExchangeNeedsAStoreChosenFromTheAddressArea() {
		BonusPointActivity tab = pointsTab("13900001214");
		addAddress();
		BonusPointExchangeOrderActivity order = exchangeOrder(tab, R.id.exchange_buy_product_list, 1, R.id.exchange_product_btn);
		// Commit checks the delivery choice first, and for pickup (ZQ) a chosen store second; each
		// gap gives its own toast.
		order.findViewById(R.id.buy_order_commit).performClick();
		assertEquals("请先选择【发货方式】", ShadowToast.getTextOfLatestToast());
		// The pickup stores load into the private zqAddressList; the ZQ tap is only tested once
		// that list is filled.
		await(() -> !((List<?>) ReflectionHelpers.getField(order, "zqAddressList")).isEmpty());
		order.findViewById(R.id.buy_order_express_ZQ).performClick();
		order.findViewById(R.id.buy_order_commit).performClick();
		assertEquals("请先选择【自提体验店】", ShadowToast.getTextOfLatestToast());
		// The second ZQ tap opens the store dialog. Idling the looper lets its list lay out rows
		// before row 0 is picked and confirmed.
		order.findViewById(R.id.buy_order_express_ZQ).performClick();
		Dialog stores = ShadowDialog.getLatestDialog();
		ShadowLooper.idleMainLooper();
		ListView list = stores.findViewById(R.id.select_address_list);
		list.getChildAt(0).findViewById(R.id.select_zq_address_info).performClick();
		stores.findViewById(R.id.select_address_confirm).performClick();
		assertTrue(texts(order).contains("广州天河体验店"));
		// Reopening the dialog and confirming without a new pick keeps the store chosen before.
		order.findViewById(R.id.buy_order_express_ZQ).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_address_confirm).performClick();
		assertTrue(texts(order).contains("广州天河体验店"));
		order.findViewById(R.id.buy_order_commit).performClick();
		await(() -> shadowOf(order).peekNextStartedActivity() != null);
		next(order, BonusPointExchangeResultActivity.class);
	}

	@Test
	public void anOrderTheServerRefusedCanBeCommittedAgain() {
		BonusPointActivity tab = pointsTab("13900001217");
		addAddress();
		BonusPointExchangeOrderActivity order = exchangeOrder(tab, R.id.exchange_buy_product_list, 0, R.id.exchange_product_btn);
		order.findViewById(R.id.buy_order_express_KD).performClick();
		// With stock at 0 the first commit is refused. Stock is set back to 30 after a
		// getVipBonusPoint call, and the same screen then commits and reaches the result.
		ShopHooks.setStock("sp1", 0);
		order.findViewById(R.id.buy_order_commit).performClick();
		call("getVipBonusPoint", null, null);
		ShopHooks.setStock("sp1", 30);
		order.findViewById(R.id.buy_order_commit).performClick();
		await(() -> shadowOf(order).peekNextStartedActivity() != null);
		next(order, BonusPointExchangeResultActivity.class);
	}

	@Test
	public void aFailedAddressRequestClosesTheLoadingDialog() {
		BonusPointActivity tab = pointsTab("13900001218");
		tap(tab, R.id.exchange_buy_product_list, 0, R.id.exchange_product_btn);
		confirm();
		Intent intent = next(tab, BonusPointExchangeOrderActivity.class);
		// The intent is taken before api.base changes, so only the order screen's own address
		// request fails. Its loading dialog must close anyway.
		System.setProperty("api.base", "http://127.0.0.1:1/");
		open(BonusPointExchangeOrderActivity.class, intent);
		Dialog loading = ShadowDialog.getLatestDialog();
		await(() -> !loading.isShowing());
	}

	/** A store row reused for a store out of stock takes no tap: the in-stock store's listeners go. */
	@Test
	public void aReusedStoreRowOutOfStockTakesNoTap() {
		List<ZqAddress> stores = new ArrayList<ZqAddress>();
		// Store 0 has state 1 and store 1 has state 0. The view bound to store 0 is passed back as
		// the reused view for store 1, and taps on its info area and its icon must not reach the
		// callback.
		for (String state : new String[] {"1", "0"}) {
			ZqAddress store = new ZqAddress();
			store.setState(state);
			stores.add(store);
		}
		AddressZqSelectAdapter adapter = new AddressZqSelectAdapter(Robolectric.buildActivity(Activity.class).setup().get(),
				R.layout.address_zq_item, stores, null);
		List<View> taps = new ArrayList<View>();
		adapter.setCallbackEvent(taps::add);
		View row = adapter.getView(0, null, null);
		adapter.getView(1, row, null).findViewById(R.id.select_zq_address_info).performClick();
		row.findViewById(R.id.select_zq_address_icon).performClick();
		assertTrue(taps.isEmpty());
	}

	@Test
	public void aProductWithoutPicturesOpenedFromTheStartGoesBackToTheMainScreen() {
		BonusPointActivity tab = pointsTab("13900001219");
		tap(tab, R.id.exchange_buy_product_list, 0, R.id.exchange_product_pic);
		Intent intent = next(tab, BonusPointProductDetailActivity.class);
		// The product is given an empty picture list and the extra from=startup. Back then starts
		// the main AppActivity and finishes the detail.
		BonusPointExchangeProduct product = (BonusPointExchangeProduct) intent.getSerializableExtra("productDetail");
		product.setPicPathList(new ArrayList<String>());
		BonusPointProductDetailActivity detail = open(BonusPointProductDetailActivity.class,
				intent.putExtra("productDetail", product).putExtra("from", "startup"));
		await(() -> texts(detail).contains("花间集玫瑰补水面膜 体验装3片"));
		detail.findViewById(R.id.back_btn).performClick();
		next(detail, AppActivity.class);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void withoutAnAddressNeitherPickupNorSubmitGoOn() {
		BonusPointActivity tab = pointsTab("13900001215");
		tap(tab, R.id.exchange_buy_product_list, 0, R.id.exchange_product_btn);
		confirm();
		BonusPointExchangeOrderActivity order = open(BonusPointExchangeOrderActivity.class,
				next(tab, BonusPointExchangeOrderActivity.class));
		// With no address saved, both the pickup tap and commit stop on the same toast, and
		// nothing is started.
		order.findViewById(R.id.buy_order_express_ZQ).performClick();
		assertEquals("请先填写【发货地址】", ShadowToast.getTextOfLatestToast());
		order.findViewById(R.id.buy_order_commit).performClick();
		assertEquals("请先填写【发货地址】", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(order).getNextStartedActivity());
	}

	@Test
	public void productDetailRefusesWhenThePointsHaveRunShort() {
		BonusPointActivity tab = pointsTab("13900001216");
		tap(tab, R.id.exchange_buy_product_list, 1, R.id.exchange_product_pic);
		Intent intent = next(tab, BonusPointProductDetailActivity.class);
		// The sc2 coupon spends points after the tab has loaded. The detail's fresh vipBonusPoint
		// then falls below row 1's need, and the exchange button refuses.
		call("exchangeCoupon", "couponJsonStr", "{\"ScoreCouponId\":\"sc2\"}");
		BonusPointProductDetailActivity detail = open(BonusPointProductDetailActivity.class, intent);
		await(() -> ReflectionHelpers.getField(detail, "vipBonusPoint") != null);
		detail.findViewById(R.id.product_detail_exchange_btn).performClick();
		assertEquals("您的积分不足！", ShadowToast.getTextOfLatestToast());
	}
}
