/*
 * Robolectric tests open ProductDetailActivity for products on the test server and check prices,
 * the sale countdown, the spec and amount dialog, adding to the local or server cart, buying now,
 * sharing, customer service, pictures and failed requests. open waits until the product name is
 * shown, meaning the detail reply has been applied. dialog waits until the spec rows are built,
 * and tap, tapText and text work on whatever view root they are given. Two shadows replace calls
 * into the customer-service and share SDKs and store their arguments in static fields that tests
 * read after clicking. ShopHooks changes the server's product data before a screen opens, and the
 * api.base system property redirects requests so failures can be produced.
 */
package com.galroria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.galroria.app.AppTest;
import com.galroria.app.activity.order.BuyOrderActivity;
import com.galroria.app.activity.product.ProductDetailActivity;
import com.galroria.app.activity.product.ProductPicActivity;
import com.galroria.app.entity.ProductPicDescMeta;
import com.galroria.app.entity.ShoppCart;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cc.talvalio.mrmzapp.R;
import cc.talvalio.mrmzapp.wxapi.WXEntryActivity;
import cn.sharesdk.onekeyshare.OnekeyShare;

import shop.ShopHooks;

/**
 * Robolectric applies shadows only to instrumented classes, so the two SDK packages are listed
 * here for UnicornSeen and ShareSeen to take effect.
 */
@Config(instrumentedPackages = { "com.qiyukf.unicorn.api", "cn.sharesdk.onekeyshare" }, shadows = {
		ProductDetailTest.UnicornSeen.class, ProductDetailTest.ShareSeen.class })
public class ProductDetailTest extends AppTest {

	static ProductDetailActivity open(String productId) {
		// The product id travels as the "productId" extra, the only input the screen needs to load
		// its detail.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("productId", productId);
		ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
		TextView name = detail.findViewById(R.id.product_detail_name);
		// A non-empty name is the sign that the asynchronous detail reply has been applied to the
		// views.
		await(() -> name.getText().length() > 0);
		return detail;
	}

	/** Taps a main button and returns the bottom dialog, its spec rows there once getSpecsList answered. */
	static View dialog(ProductDetailActivity detail, int button, int specRows) {
		detail.findViewById(button).performClick();
		// The latest dialog is the one the click just showed; its spec layout gains one row per
		// spec group once the specs reply is handled, and stays at 0 for products without specs
		// such as p1.
		View view = ShadowDialog.getLatestDialog().findViewById(R.id.all_gui_ge_layout);
		await(() -> ((ViewGroup) view).getChildCount() == specRows);
		// The root is returned so later lookups cover the whole dialog, not only the spec layout.
		return view.getRootView();
	}

	static void tap(View root, int id, int times) {
		for (int i = 0; i < times; i++) {
			root.findViewById(id).performClick();
		}
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void tapText(View root, String text) {
		for (View v : root.getTouchables()) {
			// Only touchable TextViews whose whole text matches are considered, and the first
			// match is clicked.
			if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
				v.performClick();
				return;
			}
		}
		// A missing choice fails the test here instead of continuing with nothing selected.
		throw new AssertionError("no " + text);
	}

	@Test
	public void showsPicturesPricesSaleCountdownAndPictureDescriptions() {
		ProductDetailActivity detail = open("p5");
		assertEquals("雪域之光持妆粉底液 30ml", text(detail.getWindow().getDecorView(), R.id.product_detail_name));
		// Prices are shown as "￥ " followed by the double with one decimal.
		assertEquals("￥ 169.0", text(detail.getWindow().getDecorView(), R.id.product_detail_price));
		TextView common = detail.findViewById(R.id.product_detail_common_price);
		assertEquals("￥ 239.0", common.getText().toString());
		// The regular price is struck through with the paint flag, not by changing the text.
		assertTrue((common.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.product_detail_specs_sell_desc).getVisibility());
		TextView countdown = detail.findViewById(R.id.product_detail_specs_time);
		String first = countdown.getText().toString();
		// The countdown must read as hh:mm:ss with 17 or 18 hours left, and the following wait
		// shows that it changes over time.
		assertTrue(first, first.matches("1[78]:\\d\\d:\\d\\d"));
		await(() -> !countdown.getText().toString().equals(first));
		// Each banner picture adds one indicator dot, so the dot count follows the picture list;
		// with that list emptied it is 0.
		assertEquals(3, ((ViewGroup) detail.findViewById(R.id.points)).getChildCount());
		assertNotNull(((android.support.v4.view.ViewPager) detail.findViewById(R.id.pic_viewpager)).getAdapter());
		assertEquals(2, ((ListView) detail.findViewById(R.id.product_meta_list)).getAdapter().getCount());
		assertEquals("加入购物车", text(detail.getWindow().getDecorView(), R.id.product_detail_add_shop_cart));
	}

	@Test
	public void plainDiscountStrikesThePriceAndNoStockIsSoldOut() {
		ProductDetailActivity p1 = open("p1");
		assertEquals("￥ 129.0", text(p1.getWindow().getDecorView(), R.id.product_detail_common_price));
		assertEquals(View.GONE, p1.findViewById(R.id.product_detail_specs_sell_desc).getVisibility());

		ProductDetailActivity p7 = open("p7");
		assertEquals("已售罄", text(p7.getWindow().getDecorView(), R.id.product_detail_add_shop_cart));
		assertEquals(View.GONE, p7.findViewById(R.id.product_detail_common_price).getVisibility());
		// Comparing references afterwards shows that neither button of a sold-out product opened a
		// new dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		p7.findViewById(R.id.product_detail_add_shop_cart).performClick();
		p7.findViewById(R.id.select_spec_num_rl).performClick();
		assertTrue(before == ShadowDialog.getLatestDialog());
	}

	@Test
	public void choosesASpecAndAnAmountWithinItsStock() {
		ProductDetailActivity detail = open("p4");
		View root = dialog(detail, R.id.select_spec_num_rl, 1);
		assertEquals("请选择 色号", text(root, R.id.shop_cart_specs));
		// Tapping "#03枫叶" leaves the prompt unchanged, so that choice selects nothing, while
		// "#02豆沙" is selected.
		tapText(root, "#03枫叶");
		assertEquals("请选择 色号", text(root, R.id.shop_cart_specs));
		tapText(root, "#02豆沙");
		assertEquals("已选择：#02豆沙", text(root, R.id.shop_cart_specs));
		assertEquals("￥ 129.0", text(root, R.id.shop_cart_product_price));
		// Fifty taps stop at 45 and fifty taps down stop at 1, so the amount stays between 1 and
		// the limit of the chosen spec; two more taps make 3.
		tap(root, R.id.shop_cart_num_add, 50);
		assertEquals("45", text(root, R.id.shop_cart_product_num));
		tap(root, R.id.shop_cart_num_redure, 50);
		assertEquals("1", text(root, R.id.shop_cart_product_num));
		tap(root, R.id.shop_cart_num_add, 2);
		// Confirming closes the dialog and writes the spec and amount into the summary line on the
		// detail screen.
		root.findViewById(R.id.select_product_num).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("+已选#02豆沙,数量3", text(detail.getWindow().getDecorView(), R.id.select_spec_num_desc));
	}

	@Test
	public void addToCartLoggedOutGoesToTheLocalCart() {
		ProductDetailActivity detail = open("p1");
		View root = dialog(detail, R.id.product_detail_add_shop_cart, 0);
		// The add-to-cart dialog hides the buy-now button; the buy-now dialog hides add-to-cart.
		assertEquals(View.GONE, root.findViewById(R.id.buy_now_confirm).getVisibility());
		tap(root, R.id.shop_cart_num_add, 1);
		root.findViewById(R.id.add_shop_cart_confirm).performClick();
		assertEquals("购物车添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2", text(detail.getWindow().getDecorView(), R.id.shop_cart_num));
		// The second add uses the default amount of 1 and merges into the existing line, so the
		// badge goes from 2 to 3 and the local cart keeps one line with amount 3 at the discount
		// price 89.0.
		root = dialog(detail, R.id.product_detail_add_shop_cart, 0);
		root.findViewById(R.id.add_shop_cart_confirm).performClick();
		assertEquals("3", text(detail.getWindow().getDecorView(), R.id.shop_cart_num));
		List<ShoppCart> lines = localCart().selectAll();
		assertEquals(1, lines.size());
		assertEquals("p1", lines.get(0).getProductId());
		assertEquals(3, lines.get(0).getAmount());
		assertEquals(89.0, lines.get(0).getDiscountPrice(), 0);
	}

	@Test
	public void addToCartLoggedInSendsTheChosenSpecToTheServerCart() {
		logIn("13800000801");
		ProductDetailActivity detail = open("p4");
		View root = dialog(detail, R.id.product_detail_add_shop_cart, 1);
		// Confirming before a spec is chosen leaves the dialog open and sends nothing.
		root.findViewById(R.id.add_shop_cart_confirm).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		tapText(root, "#02豆沙");
		tap(root, R.id.shop_cart_num_add, 1);
		root.findViewById(R.id.add_shop_cart_confirm).performClick();
		await(() -> "添加购物车成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", text(detail.getWindow().getDecorView(), R.id.shop_cart_num));
		// Logged in, the add goes to the server cart and the local cart stays empty.
		assertTrue(localCart().selectAll().isEmpty());

		// A newly opened product reads its badge from the server cart, which still counts the 2
		// just added.
		TextView badge = open("p1").findViewById(R.id.shop_cart_num);
		await(() -> "2".equals(badge.getText().toString()));
	}

	@Test
	public void buyNowLoggedInStartsTheOrderWithTheLine() {
		logIn("13800000802");
		ProductDetailActivity detail = open("p1");
		View root = dialog(detail, R.id.product_detail_buy_now, 0);
		assertEquals(View.GONE, root.findViewById(R.id.add_shop_cart_confirm).getVisibility());
		tap(root, R.id.shop_cart_num_add, 2);
		root.findViewById(R.id.buy_now_confirm).performClick();
		// Buy-now starts the order without a server round trip, so the intent is already there.
		Intent order = shadowOf(detail).getNextStartedActivity();
		assertEquals(BuyOrderActivity.class.getName(), order.getComponent().getClassName());
		ArrayList<ShoppCart> lines = order.getParcelableArrayListExtra("buyProductList");
		assertEquals(1, lines.size());
		assertEquals("p1", lines.get(0).getProductId());
		assertEquals(3, lines.get(0).getAmount());
		// The total is the amount times the discount price: 3 × 89.0 = 267.0.
		assertEquals(267.0, order.getDoubleExtra("totalMoney", 0), 0);
		assertEquals(3, order.getIntExtra("totalAmount", 0));
	}

	@Test
	public void buyNowLoggedOutOpensTheLoginScreenThatStays() {
		ProductDetailActivity detail = open("p1");
		View root = dialog(detail, R.id.product_detail_buy_now, 0);
		root.findViewById(R.id.buy_now_confirm).performClick();
		Intent login = shadowOf(detail).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("login", login.getStringExtra("from"));
		// Built from that intent, the login screen does not finish during setup.
		assertFalse(Robolectric.buildActivity(WXEntryActivity.class, login).setup().get().isFinishing());
	}

	@Test
	public void sharesAsksServiceAboutTheProductAndOpensTheCart() {
		ProductDetailActivity detail = open("p3");
		detail.findViewById(R.id.product_detail_share_btn).performClick();
		// Both values come from the recording shadow, not from a real share sheet.
		assertEquals("http://weixin.shop.example/wxpage?state=9&pid=p3", ShareSeen.url);
		assertEquals("雪域之光冰川保湿面霜 50g", ShareSeen.title);
		detail.findViewById(R.id.product_detail_call_center).performClick();
		assertEquals("商品详情", UnicornSeen.source.title);
		assertNotNull(UnicornSeen.source.productDetail);
		// productDetail's title is read by reflection through field.
		assertEquals("雪域之光冰川保湿面霜 50g", field(UnicornSeen.source.productDetail, "title"));
		// Sharing and asking customer service start no activity in this app.
		assertNull(shadowOf(detail).getNextStartedActivity());

		detail.findViewById(R.id.product_detail_shop_cart).performClick();
		Intent cart = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShopCartActivity.class.getName(), cart.getComponent().getClassName());
		// The cart icon opens ShopCartActivity marked with the "no_tag" origin.
		assertEquals("no_tag", cart.getStringExtra("from"));
	}

	private static Object field(Object o, String name) {
		try {
			// getDeclaredField only sees fields declared on the object's own class, not inherited
			// ones.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			// Reflection failures become AssertionError so the test fails where the field was
			// read.
			throw new AssertionError(e);
		}
	}

	/** Sees what the app hands the customer-service SDK. */
	@Implements(Unicorn.class)
	public static class UnicornSeen {
		/**
		 * Holds the last source handed over; it is static because the shadowed method is static,
		 * and it keeps its value until the next call.
		 */
		static ConsultSource source;

		@Implementation
		protected static void openServiceActivity(android.content.Context context, String title, ConsultSource source) {
			UnicornSeen.source = source;
		}
	}

	/** Sees what the app hands the share SDK. */
	@Implements(OnekeyShare.class)
	public static class ShareSeen {
		/**
		 * Title and URL from the most recent setTitle and setUrl calls on any OnekeyShare
		 * instance.
		 */
		static String title;
		static String url;

		@Implementation
		protected void setTitle(String title) {
			ShareSeen.title = title;
		}

		@Implementation
		protected void setUrl(String url) {
			ShareSeen.url = url;
		}
	}

	@Test
	public void picturesKeepTheServersOrderAndNoBannerPictureStillShowsTheProduct() {
		// With no banner pictures the screen must still open, showing zero dots.
		ShopHooks.setProductField("p1", "picPathList", new JSONArray());
		// Both description entries have indexNum 1, so their order on screen can only come from
		// the order of the server's list: a.jpg stays first.
		ShopHooks.setProductField("p1", "picDescMetaList", JSON.parseArray("[{'indexNum':1,'width':750,'height':1000,"
				+ "'imageDestPath':'a.jpg'},{'indexNum':1,'width':750,'height':1000,'imageDestPath':'b.jpg'}]"));
		ProductDetailActivity detail = open("p1");
		assertEquals(0, ((ViewGroup) detail.findViewById(R.id.points)).getChildCount());
		ListView metas = detail.findViewById(R.id.product_meta_list);
		assertEquals("a.jpg", ((ProductPicDescMeta) metas.getAdapter().getItem(0)).getImageDestPath());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductPicActivity.class)
				.putExtra("picList", new ArrayList<String>(Arrays.asList("product/p1/1.jpg", "product/p1/2.jpg")));
		ViewGroup pics = Robolectric.buildActivity(ProductPicActivity.class, intent).setup().get().findViewById(R.id.product_pic_list);
		assertEquals(2, pics.getChildCount());
		String uri = ImageLoader.getInstance().getLoadingUriForView((ImageView) pics.getChildAt(1));
		// The loader's URI starts with the image host joined to the relative path; startsWith
		// allows anything the loader appends after it.
		assertTrue(uri, uri.startsWith("http://img.shop.example/product/p1/2.jpg"));
	}

	@Test
	public void leavingASaleStopsItsCountdown() throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("productId", "p5");
		ActivityController<ProductDetailActivity> sale = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup();
		TextView countdown = sale.get().findViewById(R.id.product_detail_specs_time);
		await(() -> countdown.getText().length() > 0);
		// Once the screen is destroyed and its pending work is run, the countdown text must stay
		// put.
		sale.pause().stop().destroy();
		ShadowLooper.idleMainLooper();
		String left = countdown.getText().toString();
		// 1.5 s is long enough for an hh:mm:ss display to change if the timer were still running.
		Thread.sleep(1500);
		ShadowLooper.idleMainLooper();
		assertEquals(left, countdown.getText().toString());
	}

	@Test
	public void aFailedOrRefusedDetailClosesItsLoadingAndAFailedAddCanBeSentAgain() {
		// The real base is kept so it can be put back after each request that is meant to fail.
		String base = System.getProperty("api.base");
		for (String productId : new String[] { "p1", "p404" }) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("productId", productId);
			// For p1 every request goes to an address where the connection fails; p404 uses the
			// real server, which refuses the unknown product. In both cases the loading dialog
			// must close.
			System.setProperty("api.base", productId.equals("p1") ? "http://127.0.0.1:1/" : base);
			Robolectric.buildActivity(ProductDetailActivity.class, intent).setup();
			Dialog loading = ShadowDialog.getLatestDialog();
			await(() -> !loading.isShowing());
		}

		logIn("13800000803");
		View root = dialog(open("p1"), R.id.product_detail_add_shop_cart, 0);
		// Redirecting only after the dialog is open makes the add request itself fail.
		System.setProperty("api.base", "http://127.0.0.1:1/");
		root.findViewById(R.id.add_shop_cart_confirm).performClick();
		// A failed add is logged under the "fail" tag with a message starting "addShopcart".
		await(() -> ShadowLog.getLogsForTag("fail").stream().anyMatch(log -> log.msg.startsWith("addShopcart")));
		System.setProperty("api.base", base);
		// With the base restored, the same confirm button sends again and succeeds, so a failed
		// add does not leave it unusable.
		root.findViewById(R.id.add_shop_cart_confirm).performClick();
		await(() -> "添加购物车成功".equals(ShadowToast.getTextOfLatestToast()));
	}
}
