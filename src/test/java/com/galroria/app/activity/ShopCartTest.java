/*
 * Exercises the cart screen in both of its modes. As a guest, its lines come from the local
 * ShopcartDao seeded by addLocal; as a logged-in member, addServer puts lines on the server
 * through the app's own call keys. Each test seeds lines, opens the screen with openCart (which
 * waits for the expected row count), clicks row views fetched with row, and then reads totals, the
 * settle button colour, local DAO rows and recorded broadcasts. Later tests cover login syncing,
 * paging, stock caps, lines removed from outside the screen and receiver cleanup on destroy.
 */
package com.galroria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galroria.app.AppTest;
import com.galroria.app.ShopServerRule;
import com.galroria.app.activity.order.BuyOrderActivity;
import com.galroria.app.activity.product.ProductDetailActivity;
import com.galroria.app.db.ShopcartDao;
import com.galroria.app.entity.ShoppCart;
import com.galroria.app.entity.VipInfoCache;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cc.talvalio.mrmzapp.R;
import cc.talvalio.mrmzapp.wxapi.WXEntryActivity;

import shop.ShopHooks;

public class ShopCartTest extends AppTest {

	/**
	 * The local cart DAO, set before each test; guest tests seed it and read it back to check that
	 * clicks were stored.
	 */
	private ShopcartDao local;

	@Before
	public void emptyLocalCart() {
		local = localCart();
	}

	/** A line as the product screen stores it in the local cart. */
	private void addLocal(String productId, String name, double price, int amount, int stock) {
		ShoppCart line = new ShoppCart();
		line.setProductId(productId);
		line.setProductName(name);
		line.setDiscountPrice(price);
		line.setAmount(amount);
		line.setPreviewPicUrl("product/" + productId + "/1.jpg");
		line.setSpecsType("");
		line.setSpecsValue("");
		// stockAmount is the cap that the plus button and the edit dialog enforce, and 0 makes the
		// line show as sold out, as the first test shows.
		line.setStockAmount(stock);
		local.add(line);
	}

	/** Adds to the logged-in member's server cart through the app's addShopcart key. */
	private static void addServer(String productId, int amount) {
		// Only status 0 is accepted, so a failed add stops the test at once instead of leaving the
		// cart short.
		assertEquals(0, call("addShopcart", "addShopCartJson", "{\"ProductId\":\"" + productId + "\",\"Amount\":" + amount + "}")
				.getIntValue("status"));
	}

	/** The cart opened alone, as the product screen opens it, once its rows are shown. */
	private static ActivityController<ShopCartActivity> openCart(int rows) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopCartActivity.class).putExtra("from", "no_tag");
		ActivityController<ShopCartActivity> cart = Robolectric.buildActivity(ShopCartActivity.class, intent).setup();
		ListView list = cart.get().findViewById(R.id.list);
		// Rows arrive asynchronously from the DAO or the server, so the count is awaited. The
		// controller is returned so that tests can pause, stop, restart or destroy the same
		// screen.
		await(() -> list.getAdapter().getCount() == rows);
		return cart;
	}

	private static View row(ShopCartActivity cart, int position, int id) {
		ListView list = cart.findViewById(R.id.list);
		// Idling the main looper for 50 ms lets posted list updates and layout run before a child
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// getChildAt counts only the rows on screen, so the adapter position is shifted by the
		// first visible position.
		return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static String total(ShopCartActivity cart) {
		return text(cart.findViewById(R.id.shopcart_total_money));
	}

	private static int settleColour(ShopCartActivity cart) {
		// The settle background is a ColorDrawable whose colour shows the checkout state: gray1
		// while no payable line is selected and black once one is.
		return ((ColorDrawable) cart.findViewById(R.id.shopcart_settlement).getBackground()).getColor();
	}

	private static ShoppCart line(ShopCartActivity cart, int position) {
		return (ShoppCart) ((ListView) cart.findViewById(R.id.list)).getAdapter().getItem(position);
	}

	private static List<Intent> broadcasts(String action) {
		List<Intent> l = new ArrayList<Intent>();
		// Recorded broadcasts keep their send order, so index 0 is the first one sent with the
		// action.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				l.add(i);
			}
		}
		return l;
	}

	@Test
	public void localCartSelectsRowsOrAllWithTheTotalAndCheckoutState() {
		addLocal("p1", "补水面膜", 89, 2, 120);
		// p7 has stock 0, so it shows the sold-out mark and adds nothing to the total.
		addLocal("p7", "护发素", 69, 1, 0);
		addLocal("p3", "保湿面霜", 268, 1, 35);
		ShopCartActivity cart = openCart(3).get();
		assertEquals("补水面膜", text(row(cart, 0, R.id.shopcart_product_name)));
		assertEquals(View.VISIBLE, row(cart, 1, R.id.shop_cart_sale_out).getVisibility());
		assertEquals(getColor(R.color.gray1), settleColour(cart));

		row(cart, 0, R.id.shopcart_select).performClick();
		// p1 gives 89 × 2 = 178.0. Selecting the sold-out p7 leaves the total at 178.0, and
		// unselecting p1 drops it to 0.0.
		assertEquals("\uffe5 178.0", total(cart));
		assertEquals(Color.BLACK, settleColour(cart));
		row(cart, 1, R.id.shopcart_select).performClick();
		assertEquals("\uffe5 178.0", total(cart));
		row(cart, 0, R.id.shopcart_select).performClick();
		assertEquals("\uffe5 0.0", total(cart));
		assertEquals(getColor(R.color.gray1), settleColour(cart));

		cart.findViewById(R.id.shopcart_check_all).performClick();
		// Select-all gives 446.0 = 178 for p1 + 268 for p3; p7's 69 is left out of the sum.
		assertEquals("\uffe5 446.0", total(cart));
		cart.findViewById(R.id.shopcart_check_all).performClick();
		assertEquals("\uffe5 0.0", total(cart));
	}

	@Test
	public void localMinusAndPlusStayWithinOneAndTheStock() {
		addLocal("p9", "淡香水", 299, 1, 2);
		ShopCartActivity cart = openCart(1).get();
		// Minus at amount 1 keeps it at 1. Plus reaches the stock of 2, a second plus is refused
		// with a toast and the amount stays 2, and minus brings it back to 1.
		row(cart, 0, R.id.shopcart_num_reduce).performClick();
		assertEquals(1, local.selectAll().get(0).getAmount());
		row(cart, 0, R.id.shopcart_num_add).performClick();
		assertEquals("2", text(row(cart, 0, R.id.shopcart_product_num)));
		assertEquals(2, local.selectAll().get(0).getAmount());
		// The looper is idled before reading broadcasts so that any posted send has run; the badge
		// intent carries the change of 1, not the new amount of 2.
		shadowOf(Looper.getMainLooper()).idle();
		Intent badge = broadcasts("CHANGE_SHOPCART_AMOUNT").get(0);
		assertEquals("add", badge.getStringExtra("type"));
		assertEquals(1, badge.getIntExtra("amount", 0));
		row(cart, 0, R.id.shopcart_num_add).performClick();
		assertEquals("此商品最大购买数为2,已超过最大购买数！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, local.selectAll().get(0).getAmount());
		row(cart, 0, R.id.shopcart_num_reduce).performClick();
		assertEquals(1, local.selectAll().get(0).getAmount());
	}

	@Test
	public void editAmountDialogCapsAtTheStock() {
		addLocal("p9", "淡香水", 299, 1, 5);
		ShopCartActivity cart = openCart(1).get();
		row(cart, 0, R.id.shopcart_product_num).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText amount = dialog.findViewById(R.id.dialog_shopcart_product_num);
		assertEquals("1", amount.getText().toString());
		dialog.findViewById(R.id.dialog_shopcart_num_add).performClick();
		assertEquals("2", amount.getText().toString());
		// Typing 9 over a stock of 5 is rewritten to 5 at once with a toast, and commit stores
		// that 5 in the DAO and in the row.
		amount.setText("9");
		assertEquals("5", amount.getText().toString());
		assertEquals("最大购买数量5个", ShadowToast.getTextOfLatestToast());
		dialog.findViewById(R.id.shopcart_dialog_commit).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(5, local.selectAll().get(0).getAmount());
		assertEquals("5", text(row(cart, 0, R.id.shopcart_product_num)));
	}

	@Test
	public void editModeDeletesALocalLineAfterTheConfirm() {
		addLocal("p1", "补水面膜", 89, 2, 120);
		addLocal("p3", "保湿面霜", 268, 1, 35);
		ShopCartActivity cart = openCart(2).get();
		// Edit mode swaps the button label and shows a delete control on the rows; leaving edit
		// mode hides the controls again.
		cart.findViewById(R.id.shopcart_edit).performClick();
		assertEquals("完成", text(cart.findViewById(R.id.shopcart_edit)));
		assertEquals(View.VISIBLE, row(cart, 0, R.id.shopcart_delete).getVisibility());
		row(cart, 0, R.id.shopcart_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Cancel leaves both lines. The confirm removes the row-0 line, p1, from the DAO and the
		// list, and sends a reduce broadcast to the badge.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(2, local.selectAll().size());
		row(cart, 0, R.id.shopcart_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, local.selectAll().size());
		assertEquals("p3", local.selectAll().get(0).getProductId());
		assertEquals("保湿面霜", line(cart, 0).getProductName());
		assertEquals("reduce", broadcasts("CHANGE_SHOPCART_AMOUNT").get(0).getStringExtra("type"));
		cart.findViewById(R.id.shopcart_edit).performClick();
		assertEquals("编辑", text(cart.findViewById(R.id.shopcart_edit)));
		assertEquals(View.GONE, row(cart, 0, R.id.shopcart_delete).getVisibility());
	}

	@Test
	public void loggedInCartPagesThroughTheServerList() {
		logIn("13800000811");
		// With addProductsLike in place, the loop adds p6-1 to p6-17, giving 18 server lines with
		// p1 added first.
		ShopHooks.addProductsLike("p6", 17);
		addServer("p1", 1);
		for (int i = 1; i <= 17; i++) {
			addServer("p6-" + i, 1);
		}
		// The first page holds 16 rows and an idle scroll fetches the other 2. p1, added first,
		// lands last at position 17, so lines are listed newest first.
		ShopCartActivity cart = openCart(16).get();
		ListView list = cart.findViewById(R.id.list);
		cart.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		await(() -> list.getAdapter().getCount() == 18);
		assertEquals("p1", line(cart, 17).getProductId());
		// A further idle scroll, with nothing left to fetch, must leave the count at 18.
		cart.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(18, list.getAdapter().getCount());
	}

	@Test
	public void loggedInChangesAndDeletesGoToTheServer() {
		logIn("13800000812");
		addServer("p1", 1);
		addServer("p3", 2);
		ShopCartActivity cart = openCart(2).get();
		row(cart, 0, R.id.shopcart_num_add).performClick();
		// p3 was added last, so it is row 0 and goes from 2 to 3; each plus is awaited because the
		// new amount arrives asynchronously.
		await(() -> line(cart, 0).getAmount() == 3);
		row(cart, 1, R.id.shopcart_num_add).performClick();
		await(() -> line(cart, 1).getAmount() == 2);
		row(cart, 0, R.id.shopcart_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> "删除购物车成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, ((ListView) cart.findViewById(R.id.list)).getAdapter().getCount());

		// A fresh screen reloads from the server and shows only p1, now at 2, so both the plus and
		// the delete reached the server.
		ShopCartActivity again = openCart(1).get();
		assertEquals("p1", line(again, 0).getProductId());
		assertEquals(2, line(again, 0).getAmount());
	}

	@Test
	public void amountsAboveTheStockAreCappedOnLoad() {
		logIn("13800000813");
		addServer("p9", 20);
		ShopCartActivity cart = openCart(1).get();
		// p9 was added with 20 but shows 15 once loaded, and a second screen shows the same 15.
		await(() -> line(cart, 0).getAmount() == 15);
		assertEquals(15, line(openCart(1).get(), 0).getAmount());
	}

	@Test
	public void checkoutLoggedInStartsTheOrderWithTheSelectedLines() {
		logIn("13800000814");
		addServer("p1", 2);
		addServer("p3", 1);
		ShopCartActivity cart = openCart(2).get();
		cart.findViewById(R.id.shopcart_settlement).performClick();
		// Settle with nothing selected starts no screen.
		assertNull(shadowOf(cart).getNextStartedActivity());
		cart.findViewById(R.id.shopcart_check_all).performClick();
		cart.findViewById(R.id.shopcart_settlement).performClick();
		Intent order = shadowOf(cart).getNextStartedActivity();
		assertEquals(BuyOrderActivity.class.getName(), order.getComponent().getClassName());
		// buyProductList carries the selected lines; the total is 446.0 = 89 × 2 + 268 and the
		// amount is 3 = 2 + 1.
		ArrayList<ShoppCart> lines = order.getParcelableArrayListExtra("buyProductList");
		assertEquals(2, lines.size());
		assertEquals(446.0, order.getDoubleExtra("totalMoney", 0), 0);
		assertEquals(3, order.getIntExtra("totalAmount", 0));
	}

	@Test
	public void rowOpensItsProductAndLoggedOutCheckoutOpensTheLoginScreen() {
		addLocal("p1", "补水面膜", 89, 2, 120);
		ShopCartActivity cart = openCart(1).get();
		row(cart, 0, R.id.shopcart_product_pic).performClick();
		Intent product = shadowOf(cart).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("p1", product.getStringExtra("productId"));
		row(cart, 0, R.id.shopcart_select).performClick();
		cart.findViewById(R.id.shopcart_settlement).performClick();
		Intent login = shadowOf(cart).getNextStartedActivity();
		// A guest with a selected line is sent to WXEntryActivity, with from set to login, instead
		// of the order screen.
		assertEquals(WXEntryActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("login", login.getStringExtra("from"));
	}

	@Test
	public void emptyCartTabLooksMoreInTheCategoryTab() {
		AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
		TabHost tabHost = app.findViewById(R.id.app_tabhost);
		// Tab index 3 hosts the cart inside AppActivity. With an empty cart, the no-data view
		// shows and the back button is hidden; look-more moves the host to tab 2.
		tabHost.setCurrentTab(3);
		ShopCartActivity cart = (ShopCartActivity) app.getLocalActivityManager().getCurrentActivity();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, cart.findViewById(R.id.shopcart_no_data).getVisibility());
		assertEquals(View.GONE, cart.findViewById(R.id.back_btn).getVisibility());
		cart.findViewById(R.id.shopcart_look_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, tabHost.getCurrentTab());
	}

	@Test
	public void openedAloneFromAProductItGoesBack() {
		addLocal("p3", "保湿面霜", 268, 1, 35);
		ProductDetailActivity detail = ProductDetailTest.open("p3");
		detail.findViewById(R.id.product_detail_shop_cart).performClick();
		// The intent from the product screen's cart button is replayed, so the cart opens exactly
		// as that screen opens it, with back shown and finishing on click.
		Intent intent = shadowOf(detail).getNextStartedActivity();
		ShopCartActivity cart = Robolectric.buildActivity(ShopCartActivity.class, intent).setup().get();
		assertEquals(1, ((ListView) cart.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals(View.VISIBLE, cart.findViewById(R.id.back_btn).getVisibility());
		cart.findViewById(R.id.back_btn).performClick();
		assertTrue(cart.isFinishing());
	}

	@Test
	public void localCartIsSyncedOnLoginThenEmptiedAndTheCartShowsTheMergedLines() {
		String mobile = "13800000815";
		logIn(mobile);
		addServer("p1", 1);
		// Dropping the cached login leaves a guest whose local lines sit beside the server's p1 at
		// 1.
		VipInfoCache.deleteVipInfo();
		addLocal("p1", "补水面膜", 89, 2, 120);
		addLocal("p3", "保湿面霜", 268, 1, 35);
		ActivityController<ShopCartActivity> cart = openCart(2);
		cart.get().findViewById(R.id.shopcart_settlement).performClick();
		Intent intent = shadowOf(cart.get()).getNextStartedActivity();
		// The guest checkout produced the login intent; the cart is paused and stopped as if the
		// login screen covered it.
		cart.pause().stop();

		WXEntryActivity login = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.login_phone)).setText(mobile);
		login.findViewById(R.id.login_send_ver_coder).performClick();
		await(() -> ShopServerRule.server().codeFor(mobile) != null);
		((EditText) login.findViewById(R.id.login_ver_coder)).setText(ShopServerRule.server().codeFor(mobile));
		login.findViewById(R.id.login_commit).performClick();
		// Login counts as done once the member is logged in and the local DAO is empty, meaning
		// its lines were synced.
		await(() -> VipInfoCache.isLogin() && local.selectAll().isEmpty());
		assertTrue(login.isFinishing());

		cart.restart().start().resume();
		ListView list = cart.get().findViewById(R.id.list);
		// Resuming reloads from the server. p3, new there, comes first with 1, and p1 merges to 1
		// + 2 = 3.
		await(() -> list.getAdapter().getCount() == 2 && line(cart.get(), 0).getProductId().equals("p3"));
		assertEquals(1, line(cart.get(), 0).getAmount());
		assertEquals("p1", line(cart.get(), 1).getProductId());
		assertEquals(3, line(cart.get(), 1).getAmount());
	}

	@Test
	public void aDestroyedCartNoLongerHearsTotals() {
		ActivityController<ShopCartActivity> cart = openCart(0);
		Intent totals = new Intent("CALCALUTE_TOTALMONEY");
		// While alive, the screen has exactly one receiver for the totals action, and destroy must
		// leave none.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(totals).size());
		cart.pause().stop().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(totals).isEmpty());
	}

	@Test
	public void aLaterStockCapChangesOnlyItsOwnLine() {
		logIn("13800000816");
		addServer("p9", 20);
		ShopCartActivity cart = openCart(1).get();
		await(() -> line(cart, 0).getAmount() == 15);
		addServer("p1", 1);
		ShopHooks.setStock("p9", 10);
		cart.onRefresh();
		// p1 is added and p9's stock is lowered to 10. The refresh puts the newer p1 first and
		// caps p9 at 10, while p1 keeps its 1.
		await(() -> line(cart, 0).getProductId().equals("p1") && line(cart, 1).getAmount() == 10);
		assertEquals(1, line(cart, 0).getAmount());
		List<Intent> badge = broadcasts("CHANGE_SHOPCART_AMOUNT");
		// There are two badge broadcasts of 5 each: 20 to 15 on load, then 15 to 10 on refresh.
		assertEquals(2, badge.size());
		assertEquals(5, badge.get(0).getIntExtra("amount", 0));
		assertEquals(5, badge.get(1).getIntExtra("amount", 0));
	}

	@Test
	public void aSelectedLineRemovedElsewhereLeavesTheTotalAndCheckout() {
		logIn("13800000817");
		addServer("p1", 2);
		addServer("p3", 1);
		ActivityController<ShopCartActivity> cart = openCart(2);
		cart.get().findViewById(R.id.shopcart_check_all).performClick();
		// While both lines are selected, the removal goes straight to the server with row 0's cart
		// id, the newer p3.
		assertEquals(0, call("removeShopcart", "postJson", "{\"CartIdList\":[\"" + line(cart.get(), 0).getId() + "\"]}").getIntValue("status"));
		cart.pause().stop().restart().start().resume();
		await(() -> ((ListView) cart.get().findViewById(R.id.list)).getAdapter().getCount() == 1);
		// Only p1 is left, so the total and the order both drop to 89 × 2 = 178.0.
		assertEquals("\uffe5 178.0", total(cart.get()));
		cart.get().findViewById(R.id.shopcart_settlement).performClick();
		Intent order = shadowOf(cart.get()).getNextStartedActivity();
		assertEquals(1, order.getParcelableArrayListExtra("buyProductList").size());
		assertEquals(178.0, order.getDoubleExtra("totalMoney", 0), 0);
	}

	@Test
	public void aLocalSelectedLineRemovedElsewhereLeavesTheTotal() {
		addLocal("p1", "补水面膜", 89, 2, 120);
		addLocal("p3", "保湿面霜", 268, 1, 35);
		ActivityController<ShopCartActivity> cart = openCart(2);
		cart.get().findViewById(R.id.shopcart_check_all).performClick();
		// Row 1 is p3 in the local list, so deleting it from the DAO behind the screen leaves p1's
		// 178.0 as the total.
		local.delete(line(cart.get(), 1).getId());
		cart.pause().stop().restart().start().resume();
		await(() -> ((ListView) cart.get().findViewById(R.id.list)).getAdapter().getCount() == 1);
		assertEquals("\uffe5 178.0", total(cart.get()));
	}

	@Test
	public void checkoutOfManyLinesOfMixedPriceTypesOpensTheOrder() {
		logIn("13800000818");
		ShopHooks.addProductsLike("p3", 16);
		ShopHooks.addProductsLike("p6", 16);
		for (int i = 1; i <= 16; i++) {
			addServer("p3-" + i, 1);
			addServer("p6-" + i, 1);
		}
		// 32 lines were added in pairs, a p3 copy then a p6 copy, and the second page of 16 is
		// loaded before select-all.
		ShopCartActivity cart = openCart(16).get();
		ListView list = cart.findViewById(R.id.list);
		cart.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		await(() -> list.getAdapter().getCount() == 32);
		cart.findViewById(R.id.shopcart_check_all).performClick();
		cart.findViewById(R.id.shopcart_settlement).performClick();
		BuyOrderActivity order = follow(cart, BuyOrderActivity.class);
		ListView lines = order.findViewById(R.id.buy_order_product_list);
		// Newest first, item 0 is the last-added p6 copy, with price type 2, and item 31 is the
		// first-added p3 copy, with price type 1.
		assertEquals(2, ((ShoppCart) lines.getAdapter().getItem(0)).getPriceType());
		assertEquals(1, ((ShoppCart) lines.getAdapter().getItem(31)).getPriceType());
	}

	private static int getColor(int id) {
		return RuntimeEnvironment.getApplication().getResources().getColor(id);
	}
}
