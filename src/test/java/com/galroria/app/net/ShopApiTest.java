package com.galroria.app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galroria.app.AppTest;
import com.galroria.app.entity.Category;
import com.galroria.app.service.RemoteService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

/** RemoteService against stubs/server: the seeded catalogue, and a refused login. */
public class ShopApiTest extends AppTest {

	@Test
	public void categoriesComeFromTheSeedAndAWrongCodeIsRefusedWithItsDesc() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RemoteServiceTest.Answer categories = new RemoteServiceTest.Answer();
		RemoteService.getInstance().invoke(activity, "getCategory", null, false, categories);
		await(() -> categories.success != null);
		List<Category> list = JSON.parseArray(JSON.parseObject(categories.success).getString("data"), Category.class);
		assertEquals("护肤", list.get(0).getCategoryName());
		assertEquals(4, list.size());

		RemoteServiceTest.Answer login = new RemoteServiceTest.Answer();
		RemoteService.getInstance().invoke(activity, "login", Arrays.asList(new RequestParameter("loginJsonStr",
				"{\"Mobile\":\"13900000001\",\"VerifyCode\":\"0000\"}")), false, login);
		await(() -> login.success != null);
		JSONObject refused = JSON.parseObject(login.success);
		assertNotEquals(0, refused.getIntValue("status"));
		assertEquals("验证码错误", refused.getString("desc"));
	}
}
