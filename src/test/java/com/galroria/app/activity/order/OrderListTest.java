package com.galroria.app.activity.order;

import static com.galroria.app.activity.order.CheckoutTest.addAddress;
import static com.galroria.app.activity.order.CheckoutTest.call;
import static com.galroria.app.activity.order.CheckoutTest.placeOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.galroria.app.AppLaunch;
import com.galroria.app.AppTest;
import com.galroria.app.ShopServerRule;
import com.galroria.app.fragment.OrderListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cc.talvalio.mrmzapp.R;

public class OrderListTest extends AppTest {

	private static OrderListActivity list(String status) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class).putExtra("from", "orderList").putExtra("status", status);
		return Robolectric.buildActivity(OrderListActivity.class, intent).setup().get();
	}

	private static ListView tab(OrderListActivity activity, int page) {
		List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
		for (Fragment f : fragments) {
			System.out.println(f + " " + f.getArguments());
		}
		return fragments.get(page).getView().findViewById(R.id.order_list);
	}

	@Test
	public void tabsShowTheOrdersOfTheirStatus() {
		logIn("13900000911");
		String address = addAddress("张三", "广东省", "广州市", "天河区");
		String unpaid = placeOrder(address, "p1", 1);
		String shipped = placeOrder(address, "p6", 2);
		ShopServerRule.server().setOrderStatus(shipped, 2);
		OrderListActivity orders = list("noReceive");
		ListView all = tab(orders, 0);
		await(() -> all.getAdapter().getCount() == 2);
		System.out.println(AppLaunch.texts(orders.getWindow().getDecorView()));
	}
}
