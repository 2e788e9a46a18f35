/*
 * Tests of the address screens log a member in and seed addresses through the addAddress key. They
 * then drive the list, select, add and edit screens, checking rows with AppLaunch.texts and
 * reading the server's state back by opening a fresh list with listed. A screen started for a
 * result is built from the intent its caller started. Its result code and intent are then passed
 * back with receiveResult, so the caller's reaction can be checked. The select tests instead pause
 * and restart the select screen's controller to check that it reloads on return, including when
 * that reload fails.
 */
package com.galroria.app.activity.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galroria.app.AppLaunch;
import com.galroria.app.AppTest;
import com.galroria.app.activity.bonuspoint.BonusPointExchangeOrderActivity;
import com.galroria.app.entity.BonusPointExchangeProduct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import cc.talvalio.mrmzapp.R;

/** AddressActivity, AddressSelectActivity and the add/edit form against stubs/server. */
public class AddressTest extends AppTest {

	/** Saves an address through the app's addAddress key; answers its id. */
	private static String saved(String name, String province, String city, String county) {
		// The JSON is built by concatenation, so the values passed in must not contain quotes or
		// backslashes. Street, detail and phone are fixed, so the list shows province, city,
		// county and 1号 joined, e.g. 广东省广州市天河区1号.
		return call("addAddress", "addressJson", "{\"ReceiverName\":\"" + name + "\",\"ReceiverPhone\":\"13900000011\",\"ReceiverProvince\":\""
				+ province + "\",\"ReceiverCity\":\"" + city + "\",\"ReceiverCounty\":\"" + county
				+ "\",\"ReceiverStreet\":\"街道\",\"ReceiverAddress\":\"1号\",\"IsDefault\":0}").getJSONObject("data").getString("id");
	}

	/** The server's addresses as AddressActivity lists them. */
	private static List<String> listed() {
		AddressActivity list = Robolectric.buildActivity(AddressActivity.class, new Intent()).setup().get();
		ListView rows = list.findViewById(R.id.address_List);
		// Waits for either the empty-state view or at least one row, so an empty server list
		// returns with no rows rather than waiting for rows that never come.
		await(() -> list.findViewById(R.id.address_no_data).getVisibility() == View.VISIBLE || rows.getChildCount() > 0);
		return AppLaunch.texts(rows);
	}

	private static AddressActivity listWithRows(int count) {
		AddressActivity list = Robolectric.buildActivity(AddressActivity.class, new Intent()).setup().get();
		ListView rows = list.findViewById(R.id.address_List);
		// Waits until exactly count rows are laid out, so callers can index rows 0 to count-1.
		await(() -> rows.getChildCount() == count);
		return list;
	}

	/**
	 * Fills only the four text fields; province, city and county keep whatever the spinners have
	 * selected. The phone is always the logged-in test number.
	 */
	private static void fill(Activity form, String name, String street, String detail) {
		((TextView) form.findViewById(R.id.address_receiver_name)).setText(name);
		((TextView) form.findViewById(R.id.address_receiver_phone)).setText("13900000011");
		((TextView) form.findViewById(R.id.address_street)).setText(street);
		((TextView) form.findViewById(R.id.address_detail)).setText(detail);
	}

	@Test
	public void listMarksTheDefaultAndSetsAnotherOne() {
		logIn("13900000011");
		saved("张三", "广东省", "广州市", "天河区");
		saved("李四", "上海市", "上海市", "浦东新区");
		AddressActivity list = listWithRows(2);
		ListView rows = list.findViewById(R.id.address_List);
		// A row reads name, phone, default mark, joined address and its three buttons. The first
		// address saved is the one marked default.
		assertEquals(Arrays.asList("张三", "13900000011", "默认", "广东省广州市天河区1号", "设为默认", "编辑", "删除"),
				AppLaunch.texts(rows.getChildAt(0)));
		rows.getChildAt(1).findViewById(R.id.address_set_default).performClick();
		await(() -> AppLaunch.texts(rows.getChildAt(1)).contains("默认"));
		assertFalse(AppLaunch.texts(rows.getChildAt(0)).contains("默认"));
		// A fresh list from the server shows the mark after 李四, so the change was saved and not
		// only drawn.
		List<String> saved = listed();
		assertTrue(saved.indexOf("默认") > saved.indexOf("李四"));
	}

	@Test
	public void deleteAfterTheConfirmDialog() {
		logIn("13900000011");
		saved("张三", "广东省", "广州市", "天河区");
		saved("李四", "上海市", "上海市", "浦东新区");
		AddressActivity list = listWithRows(2);
		ListView rows = list.findViewById(R.id.address_List);
		rows.getChildAt(0).findViewById(R.id.address_delete).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(AppLaunch.texts(dialog.getWindow().getDecorView()).contains("您确定删除此地址吗"));
		// Only the positive button of the confirm dialog sends the delete. The adapter drops the
		// row in place, and a reload confirms 张三 is gone on the server too.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, rows.getAdapter().getCount());
		assertFalse(listed().contains("张三"));
	}

	@Test
	public void addFromTheEmptyListThroughTheRegionPickers() {
		logIn("13900000011");
		AddressActivity list = Robolectric.buildActivity(AddressActivity.class, new Intent()).setup().get();
		View noData = list.findViewById(R.id.address_no_data);
		await(() -> noData.getVisibility() == View.VISIBLE);
		list.findViewById(R.id.address_add).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		// With no addresses the empty view shows, and its add button starts the form with from set
		// to addressList.
		assertEquals("addressList", intent.getStringExtra("from"));
		AddressAddActivity add = Robolectric.buildActivity(AddressAddActivity.class, intent).setup().get();
		Spinner city = add.findViewById(R.id.address_city);
		Spinner county = add.findViewById(R.id.address_county);
		// The pickers start on 广东省 with county 天河区. Choosing city index 1 swaps the counties for a
		// two-item list starting at 南山区, so the saved address joins to 广东省深圳市南山区科技园1号.
		await(() -> "天河区".equals(county.getSelectedItem()));
		assertEquals("广东省", ((Spinner) add.findViewById(R.id.address_province)).getSelectedItem());
		city.setSelection(1);
		await(() -> "南山区".equals(county.getSelectedItem()));
		assertEquals(2, county.getAdapter().getCount());
		fill(add, "王五", "粤海街道", "科技园1号");
		add.findViewById(R.id.address_save).performClick();
		await(add::isFinishing);
		// The form's result code and intent are handed to the list as its result. The list must
		// then hide the empty view and show the single new row.
		shadowOf(list).receiveResult(intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		ListView rows = list.findViewById(R.id.address_List);
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, noData.getVisibility());
		assertEquals(View.VISIBLE, rows.getVisibility());
		await(() -> rows.getChildCount() == 1);
		assertEquals(Arrays.asList("王五", "13900000011", "默认", "广东省深圳市南山区科技园1号"), AppLaunch.texts(rows.getChildAt(0)).subList(0, 4));
		assertTrue(listed().contains("广东省深圳市南山区科技园1号"));
	}

	@Test
	public void editFillsTheFormAndReplacesItsRow() {
		logIn("13900000011");
		saved("张三", "广东省", "广州市", "天河区");
		saved("李四", "上海市", "上海市", "徐汇区");
		AddressActivity list = listWithRows(2);
		ListView rows = list.findViewById(R.id.address_List);
		// Editing row 1 opens the form filled from that address, including its stored province and
		// county, under the edit title.
		rows.getChildAt(1).findViewById(R.id.address_edit).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		AddressEditActivity edit = Robolectric.buildActivity(AddressEditActivity.class, intent).setup().get();
		Spinner county = edit.findViewById(R.id.address_county);
		await(() -> "徐汇区".equals(county.getSelectedItem()));
		assertEquals("上海市", ((Spinner) edit.findViewById(R.id.address_province)).getSelectedItem());
		assertEquals("李四", ((TextView) edit.findViewById(R.id.address_receiver_name)).getText().toString());
		assertEquals("编辑地址", ((TextView) edit.findViewById(R.id.address_add_title)).getText().toString());
		((TextView) edit.findViewById(R.id.address_receiver_name)).setText("李四四");
		edit.findViewById(R.id.address_save).performClick();
		await(edit::isFinishing);
		shadowOf(list).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		ShadowLooper.idleMainLooper();
		// The edited row is replaced in place: the count stays at 2 and its first text is the new
		// name.
		assertEquals("李四四", AppLaunch.texts(rows.getChildAt(1)).get(0));
		assertEquals(2, rows.getAdapter().getCount());
		assertTrue(listed().contains("李四四"));
	}

	@Test
	public void anEmptyFieldIsRefusedAndNothingSaved() {
		logIn("13900000011");
		AddressAddActivity add = Robolectric.buildActivity(AddressAddActivity.class,
				new Intent().putExtra("from", "addressList").putExtra("addressCount", 0)).setup().get();
		await(() -> ((Spinner) add.findViewById(R.id.address_county)).getSelectedItem() != null);
		// An empty street is enough for the form to refuse. It shows a toast, stays open, and
		// nothing reaches the server.
		fill(add, "王五", "", "科技园1号");
		add.findViewById(R.id.address_save).performClick();
		assertEquals("请填写完整的收货地址", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertTrue(listed().isEmpty());
	}

	@Test
	public void selectChoosesTheAddressOfAnExchangeOrder() {
		logIn("13900000011");
		saved("张三", "广东省", "广州市", "天河区");
		saved("李四", "上海市", "上海市", "浦东新区");
		// The exchange order needs only a product id, an amount and the points. It shows the
		// default address, 张三, before any choice is made.
		BonusPointExchangeProduct product = new BonusPointExchangeProduct();
		product.setProductId("sp1");
		BonusPointExchangeOrderActivity order = Robolectric.buildActivity(BonusPointExchangeOrderActivity.class,
				new Intent().putExtra("exchangeProduct", product).putExtra("totalAmount", 1).putExtra("needBonusPoint", 600))
				.setup().get();
		TextView name = order.findViewById(R.id.buy_order_address_name);
		await(() -> "张三".equals(name.getText().toString()));
		order.findViewById(R.id.buy_order_address_info).performClick();
		Intent intent = shadowOf(order).getNextStartedActivity();
		AddressSelectActivity select = Robolectric.buildActivity(AddressSelectActivity.class, intent).setup().get();
		ListView rows = select.findViewById(R.id.address_List);
		await(() -> rows.getChildCount() == 2);
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.is_default_address).getVisibility());
		// Tapping row 1's info finishes the select screen with that address as its result, which
		// the order then shows as receiver and joined address.
		rows.getChildAt(1).findViewById(R.id.address_info).performClick();
		assertTrue(select.isFinishing());
		shadowOf(order).receiveResult(intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("李四", name.getText().toString());
		assertEquals("上海市上海市浦东新区1号", ((TextView) order.findViewById(R.id.buy_order_address)).getText().toString());
	}

	@Test
	public void selectAddsANewOneAndListsItOnReturn() {
		logIn("13900000011");
		String id = saved("张三", "广东省", "广州市", "天河区");
		// defaultAddressId names the saved address the select screen starts from.
		ActivityController<AddressSelectActivity> controller = Robolectric.buildActivity(AddressSelectActivity.class,
				new Intent().putExtra("defaultAddressId", id)).setup();
		AddressSelectActivity select = controller.get();
		ListView rows = select.findViewById(R.id.address_List);
		await(() -> rows.getChildCount() == 1);
		select.findViewById(R.id.address_add).performClick();
		Intent intent = shadowOf(select).getNextStartedActivity();
		assertEquals("addressSelect", intent.getStringExtra("from"));
		// The select screen is stopped while the form runs and restarted after it. The restart
		// alone must reload the list, since no result is passed back, and the new address appears
		// as a second row.
		controller.pause().stop();
		AddressAddActivity add = Robolectric.buildActivity(AddressAddActivity.class, intent).setup().get();
		await(() -> ((Spinner) add.findViewById(R.id.address_county)).getSelectedItem() != null);
		fill(add, "王五", "粤海街道", "科技园1号");
		add.findViewById(R.id.address_save).performClick();
		await(add::isFinishing);
		controller.restart().resume();
		await(() -> rows.getChildCount() == 2);
		assertTrue(AppLaunch.texts(rows).contains("王五"));
	}

	@Test
	public void selectShowsItsClearedRowsWhenTheReloadOnReturnFails() {
		logIn("13900000011");
		saved("张三", "广东省", "广州市", "天河区");
		ActivityController<AddressSelectActivity> controller = Robolectric.buildActivity(AddressSelectActivity.class, new Intent()).setup();
		AddressSelectActivity select = controller.get();
		ListView rows = select.findViewById(R.id.address_List);
		await(() -> rows.getChildCount() == 1);
		// The manage button leaves the screen. On return the reload is made to fail at the
		// loopback port, after the list has already been cleared.
		select.findViewById(R.id.address_manage).performClick();
		controller.pause().stop();
		System.setProperty("api.base", "http://127.0.0.1:1/");
		controller.restart().resume();
		ShadowLooper.idleMainLooper();
		// Forcing a layout makes the ListView rebuild its children from the adapter. A child count
		// of 0 therefore shows the adapter itself is empty, not just that old views are stale.
		rows.requestLayout();
		rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
		assertEquals(0, rows.getChildCount());
	}
}
