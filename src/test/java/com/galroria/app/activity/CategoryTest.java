/*
 * Exercises the category tab and the screens it opens against the seeded shop server. Most tests
 * go through categoryTab, which starts the whole app and selects the third tab, and products,
 * which taps a category row and then a sub-category tile and builds the product screen from the
 * intent that tap started. Robolectric records started intents instead of starting them, so each
 * test reads them from the shadow and builds the next screen itself with follow. Two tests build
 * the older fragment-paged CategoryActivity directly once the tab has saved its category list.
 * Server data is changed only through ShopHooks before a screen loads it.
 */
package com.galroria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.galroria.app.AppLaunch;
import com.galroria.app.AppTest;
import com.galroria.app.activity.product.CategoryBetaProductActivity;
import com.galroria.app.activity.product.ProductDetailActivity;
import com.galroria.app.activity.product.RecommendProductActivity;
import com.galroria.app.db.ShopcartDao;
import com.galroria.app.entity.Category;
import com.galroria.app.entity.Product;
import com.galroria.app.entity.ShoppCart;
import com.galroria.app.fragment.CategoryFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cc.talvalio.mrmzapp.R;

import shop.ShopHooks;

public class CategoryTest extends AppTest {

	/** The started app with the category tab selected and its categories shown. */
	static Activity categoryTab() {
		// A fresh launch each call, so every test gets its own tab host and list.
		ActivityGroup app = AppLaunch.countDown(AppLaunch.startLauncher(), new ArrayList<String>());
		TabHost tabHost = app.findViewById(R.id.app_tabhost);
		// Index 2 is the third tab, the one the category list lives in.
		tabHost.setCurrentTab(2);
		Activity tab = app.getLocalActivityManager().getCurrentActivity();
		// Four rows is the full seeded set of top-level categories; before that the list is still
		// empty.
		await(() -> ((ListView) tab.findViewById(R.id.category_list)).getChildCount() == 4);
		return tab;
	}

	/**
	 * List children exist only for visible rows and are indexed from the first visible one:
	 * position 5 with first visible 3 is child 2, and a row off screen gives null.
	 */
	static View row(AbsListView list, int position, int id) {
		return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id);
	}

	static List<String> panel(Activity tab) {
		// Only visible texts are collected, so the panel shows what the selected category's
		// sub-category area displays now.
		return AppLaunch.texts(tab.findViewById(R.id.sub_category_layout));
	}

	/** The product screen of a sub-category tile of the category in the given row, once its first page is shown. */
	static CategoryBetaProductActivity products(int categoryRow, int tile) {
		Activity tab = categoryTab();
		// The row's info area carries the click that selects a category.
		row((ListView) tab.findViewById(R.id.category_list), categoryRow, R.id.category_info).performClick();
		// The click's follow-up work is posted to the main looper, so it is run before the tiles
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		AbsListView tiles = tab.findViewById(R.id.sub_category_list);
		// Waits until the tile at the wanted index exists; tile 2 needs at least three children.
		await(() -> tiles.getChildCount() > tile);
		row(tiles, tile, R.id.sub_category_item).performClick();
		// Asserts the tap started CategoryBetaProductActivity and builds it from that very intent,
		// extras included.
		CategoryBetaProductActivity products = follow(tab, CategoryBetaProductActivity.class);
		ListView list = products.findViewById(R.id.all_product);
		// The first page arrives from the server after setup, so rows are awaited.
		await(() -> list.getChildCount() > 0);
		return products;
	}

	/**
	 * Despite its name this collects product ids, from the adapter, so rows off screen are
	 * included too.
	 */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((Product) list.getAdapter().getItem(i)).getProductId());
		}
		return names;
	}

	@Test
	public void categoryTabSelectsTheFirstThenATappedCategoryAndOpensItsSubCategoriesAndSearch() {
		Activity tab = categoryTab();
		ListView list = tab.findViewById(R.id.category_list);
		// With no tap the first category is selected and its sub-category "面膜" fills the panel.
		await(() -> panel(tab).contains("面膜"));
		// A row shows its number, its name and its description, in that order.
		assertEquals(Arrays.asList("1.", "护肤", "补水保湿 焕亮肌肤"), AppLaunch.texts(list.getChildAt(0)));
		assertTrue(((Category) list.getItemAtPosition(0)).isSelect());

		// Tapping the second row moves the selection: the first row loses its flag and the second
		// gains it.
		row(list, 1, R.id.category_info).performClick();
		await(() -> panel(tab).contains("口红"));
		assertFalse(((Category) list.getItemAtPosition(0)).isSelect());
		assertTrue(((Category) list.getItemAtPosition(1)).isSelect());
		// The panel has two texts while a third tile exists: tile 2 shows no text and is read
		// below as a brand.
		assertEquals(Arrays.asList("口红", "粉底"), panel(tab));
		AbsListView tiles = tab.findViewById(R.id.sub_category_list);
		row(tiles, 0, R.id.sub_category_item).performClick();
		// getNextStartedActivity removes the intent it returns, so the next tap's intent is read
		// fresh.
		Intent sub = shadowOf(tab).getNextStartedActivity();
		assertEquals(CategoryBetaProductActivity.class.getName(), sub.getComponent().getClassName());
		assertEquals("c21", sub.getStringExtra("categoryId"));
		assertEquals("口红", sub.getStringExtra("categoryName"));
		// A brand tile starts the same product screen with a brandId and no categoryId.
		row(tiles, 2, R.id.sub_category_item).performClick();
		Intent brand = shadowOf(tab).getNextStartedActivity();
		assertEquals("b2", brand.getStringExtra("brandId"));
		assertEquals(null, brand.getStringExtra("categoryId"));

		tab.findViewById(R.id.category_search_layout).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bannerOpensTheRecommendedProductsOrTheH5PageByTopicType() {
		Activity tab = categoryTab();
		ListView list = tab.findViewById(R.id.category_list);
		await(() -> panel(tab).contains("面膜"));
		// The first category's banner carries recommended product ids and opens the recommend
		// screen.
		tab.findViewById(R.id.act_banner).performClick();
		Intent recommend = shadowOf(tab).getNextStartedActivity();
		assertEquals(RecommendProductActivity.class.getName(), recommend.getComponent().getClassName());
		assertEquals("p1,p2,p12", recommend.getStringExtra("recommendProductIds"));

		// The fourth category's banner is of the other topic type and opens an H5 page with its
		// URL.
		row(list, 3, R.id.category_info).performClick();
		await(() -> panel(tab).contains("香水"));
		tab.findViewById(R.id.act_banner).performClick();
		Intent h5 = shadowOf(tab).getNextStartedActivity();
		assertEquals(ThemeH5Activity.class.getName(), h5.getComponent().getClassName());
		assertEquals("https://shop.example/topic/fragrance", h5.getStringExtra("contentUrl"));
	}

	@Test
	public void productScreenListsTheSubCategoryOrBrandAndOpensAProductAndTheCart() {
		// Category row 1, tile 2 is the brand tile b2, so the screen is titled with the brand's
		// name.
		CategoryBetaProductActivity products = products(1, 2);
		ListView list = products.findViewById(R.id.all_product);
		assertEquals("雪域之光", ((TextView) products.findViewById(R.id.category_name)).getText().toString());
		assertEquals(Arrays.asList("p3", "p4", "p5"), names(list));

		// The picture area of row 1 opens that row's product, p4.
		row(list, 1, R.id.product_pic_layout).performClick();
		Intent detail = shadowOf(products).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("p4", detail.getStringExtra("productId"));

		products.findViewById(R.id.category_shopcart).performClick();
		// Peeked, not removed, so follow can still take this intent and check its class.
		Intent cartIntent = shadowOf(products).peekNextStartedActivity();
		assertEquals("no_tag", cartIntent.getStringExtra("from"));
		Activity cart = follow(products, ShopCartActivity.class);
		// Back only finishes the cart screen.
		cart.findViewById(R.id.back_btn).performClick();
		assertTrue(cart.isFinishing());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() {
		// Adds 13 products like p1 to the server, so the list holds 12 after the first page and 15
		// once the next page is loaded.
		ShopHooks.addProductsLike("p1", 13);
		CategoryBetaProductActivity products = products(0, 0);
		ListView list = products.findViewById(R.id.all_product);
		assertEquals(12, list.getAdapter().getCount());
		// A real fling moves the list, so its own scroll listener sees the scroll reach the end.
		list.fling(20000);
		// Advances the main looper in 16 ms frames, at most 200 of them, which is 3.2 s of clock,
		// until the fling ends and a second page is asked for.
		for (int i = 0; i < 200 && list.getAdapter().getCount() == 12; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		// The second page comes from the server, so its arrival is awaited.
		await(() -> list.getAdapter().getCount() == 15);
	}

	@Test
	public void quickAddPutsTheChosenSpecInTheLocalCartAndRaisesTheBadge() {
		CategoryBetaProductActivity products = products(0, 1);
		ListView list = products.findViewById(R.id.all_product);
		// The row's cart button opens the spec dialog instead of adding at once.
		row(list, 0, R.id.add_shopcart).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup specs = dialog.findViewById(R.id.all_gui_ge_layout);
		// The spec chips come from a server answer, so they are awaited before any chip is tapped.
		await(() -> AppLaunch.texts(specs).contains("50ml"));
		// With no spec chosen, confirming does nothing and the dialog stays open.
		dialog.findViewById(R.id.add_shop_cart_confirm).performClick();
		assertTrue(dialog.isShowing());
		ViewGroup chips = specs.findViewById(R.id.product_specs_List);
		// Chip 1 is the "50ml" spec, echoed in the dialog's selected line.
		chips.getChildAt(1).performClick();
		assertEquals("已选择：50ml", ((TextView) dialog.findViewById(R.id.shop_cart_specs)).getText().toString());
		// One tap on plus raises the amount from 1 to 2.
		dialog.findViewById(R.id.shop_cart_num_add).performClick();
		dialog.findViewById(R.id.add_shop_cart_confirm).performClick();
		assertFalse(dialog.isShowing());
		// Logged out, the item goes to the local database under the chosen spec's product id, p2b,
		// not the listed product's id.
		List<ShoppCart> cart = ShopcartDao.getShopcartDao(products).selectAll();
		assertEquals("p2b", cart.get(0).getProductId());
		assertEquals(2, cart.get(0).getAmount());
		// The badge shows the summed amount, 2, not the number of cart rows.
		assertEquals("2", ((TextView) products.findViewById(R.id.category_shopcart_num)).getText().toString());
	}

	@Test
	public void quickAddWhenLoggedInGoesToTheServerCart() {
		// Logged in, the add goes to the server, the badge counts 1 and the local cart stays
		// empty.
		logIn("13700000701");
		CategoryBetaProductActivity products = products(0, 0);
		ListView list = products.findViewById(R.id.all_product);
		row(list, 0, R.id.add_shopcart).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.add_shop_cart_confirm).performClick();
		TextView badge = products.findViewById(R.id.category_shopcart_num);
		await(() -> !dialog.isShowing());
		assertEquals("1", badge.getText().toString());
		assertTrue(ShopcartDao.getShopcartDao(products).selectAll().isEmpty());
		// A second screen built from the same intent reads the badge from the server, which shows
		// the item was stored there.
		Activity again = Robolectric.buildActivity(CategoryBetaProductActivity.class, products.getIntent()).setup().get();
		TextView badgeAgain = again.findViewById(R.id.category_shopcart_num);
		await(() -> "1".equals(badgeAgain.getText().toString()));
	}

	@Test
	public void quickAddOfASoldOutProductIsRefused() {
		// Category row 2, tile 0 lists a sold-out product in row 1.
		CategoryBetaProductActivity products = products(2, 0);
		row((ListView) products.findViewById(R.id.all_product), 1, R.id.add_shopcart).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.add_shop_cart_confirm).performClick();
		// The refusal toast keeps the dialog open and adds nothing to the cart.
		assertEquals("请选择商品已售尽", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertTrue(ShopcartDao.getShopcartDao(products).selectAll().isEmpty());
	}

	static android.support.v4.app.Fragment page(FragmentActivity old) {
		for (android.support.v4.app.Fragment f : old.getSupportFragmentManager().getFragments()) {
			// The page shown by the ViewPager is the fragment with a user-visible hint and a
			// created view; pages not yet created have no view.
			if (f.getUserVisibleHint() && f.getView() != null) {
				return f;
			}
		}
		throw new AssertionError("no page shown");
	}

	static List<String> grid(FragmentActivity old, int count) {
		AbsListView grid = page(old).getView().findViewById(R.id.all_product);
		// Waits until the shown page's adapter holds exactly count products, then returns their
		// ids in adapter order.
		await(() -> grid.getAdapter().getCount() == count);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			ids.add(((Product) grid.getAdapter().getItem(i)).getProductId());
		}
		return ids;
	}

	static void tap(FragmentActivity old, int id) {
		// Clicks a view inside the shown page, such as a sort header.
		page(old).getView().findViewById(id).performClick();
	}

	@Test
	public void oldCategoryScreenStartedDirectlyPagesSortsAndAddsToCart() {
		Activity tab = categoryTab();
		// Waits until the category tab has saved category_info in the default preferences before
		// the old screen is built.
		await(() -> !PreferenceManager.getDefaultSharedPreferences(tab).getString("category_info", "").isEmpty());
		FragmentActivity old = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		// The indicator's first child holds one view per tab.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) old.findViewById(R.id.categroy_indicator)).getChildAt(0);
		assertEquals(Arrays.asList("全部", "护肤", "彩妆", "洗护", "香氛"), AppLaunch.texts(tabs));
		((Spinner) old.findViewById(R.id.category_spinner)).setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("全部", "洗发护发", "沐浴身体", "青禾"), AppLaunch.texts(tabs));
		assertEquals(Arrays.asList("p6", "p8", "p7", "p10"), grid(old, 4));
		tap(old, R.id.categroy_product_price);
		// Each sort header reorders the same four products; the expected orders come from the
		// seeded prices, sales and dates.
		assertEquals(Arrays.asList("p8", "p6", "p7", "p10"), grid(old, 4));
		tap(old, R.id.categroy_product_price);
		// A second tap on price gives the exact reverse of the first order, so the same header
		// flips its direction.
		assertEquals(Arrays.asList("p10", "p7", "p6", "p8"), grid(old, 4));
		tap(old, R.id.categroy_sales_volume);
		assertEquals(Arrays.asList("p10", "p7", "p8", "p6"), grid(old, 4));
		tap(old, R.id.categroy_new_product);
		assertEquals(Arrays.asList("p10", "p8", "p7", "p6"), grid(old, 4));

		// Tapping the second tab moves the pager to page 1, whose sub-category holds only p6 and
		// p7.
		tabs.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewPager) old.findViewById(R.id.categroy_pager)).getCurrentItem());
		assertEquals(Arrays.asList("p6", "p7"), grid(old, 2));
		AbsListView grid = page(old).getView().findViewById(R.id.all_product);
		row(grid, 1, R.id.add_shopcart).performClick();
		// p7's stock is too low, so the add is refused with a toast and nothing is stored.
		assertEquals("商品库存不足", ShadowToast.getTextOfLatestToast());
		row(grid, 0, R.id.add_shopcart).performClick();
		// The success toast is posted, so the looper is idled before the toast and the cart are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("添加购物车成功", ShadowToast.getTextOfLatestToast());
		assertEquals("p6", ShopcartDao.getShopcartDao(old).selectAll().get(0).getProductId());
		// A grid item click opens the product detail, tagged as coming from "categroyList".
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent detail = shadowOf(old).getNextStartedActivity();
		assertEquals("p6", detail.getStringExtra("productId"));
		assertEquals("categroyList", detail.getStringExtra("from"));
	}

	@Test
	public void aProductWithoutPictureIsListedAndAFailedRefreshStopsTheSpinner() {
		// p3 loses its picture URL but is still listed in place.
		ShopHooks.setProductField("p3", "previewPicUrl", null);
		CategoryBetaProductActivity products = products(1, 2);
		assertEquals(Arrays.asList("p3", "p4", "p5"), names((ListView) products.findViewById(R.id.all_product)));
		SwipeRefreshLayout swipe = products.findViewById(R.id.category_swipe_refresh);
		// Nothing listens on port 1, so the refresh request fails; ShopServerRule sets api.base
		// again before the next test.
		System.setProperty("api.base", "http://127.0.0.1:1/");
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
		// The failure path must still turn the spinner off.
		await(() -> !swipe.isRefreshing());
	}

	@Test
	public void oldCategoryScreenRefreshedAfterNewProductsPagesOnAtTheEnd() {
		Activity tab = categoryTab();
		await(() -> !PreferenceManager.getDefaultSharedPreferences(tab).getString("category_info", "").isEmpty());
		FragmentActivity old = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		((Spinner) old.findViewById(R.id.category_spinner)).setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		// The four seeded products of the first page are awaited before the server changes.
		grid(old, 4);
		// Nine more like p6 make 13 products, one more than the 12 a first page shows.
		ShopHooks.addProductsLike("p6", 9);
		CategoryFragment fragment = (CategoryFragment) page(old);
		// The fragment's refresh loads the first page again, now 12.
		fragment.onRefresh();
		grid(old, 12);
		AbsListView grid = fragment.getView().findViewById(R.id.all_product);
		grid.setSelection(11);
		await(() -> grid.getLastVisiblePosition() == 11);
		// The fragment is the grid's scroll listener; idle at the last row loads the 13th product.
		fragment.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		grid(old, 13);
	}
}
