/*
 * Runs RemoteService.invoke against an in-process HTTP server on the loopback address and checks
 * what that server receives: method, path and query, body and headers. setUp starts the server on
 * a free port, points the api.base system property at it and builds an activity; each test then
 * calls invoke through the helper, which passes in an Answer callback, and await idles the main
 * looper until that callback is filled. The server thread records each exchange and body in
 * arrival order, so tests index them by the order of their invoke calls.
 */
package com.galroria.app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galroria.app.entity.VipInfoCache;
import com.galroria.app.service.RemoteService;
import com.galroria.app.util.ResourceUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Requests made through RemoteService reach a loopback server the way the URL table and HttpRequest say.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteServiceTest {
	private HttpServer server;
	/**
	 * Synchronized because the server's handler thread adds to these lists while the test thread
	 * reads them.
	 */
	private final List<HttpExchange> exchanges = Collections.synchronizedList(new ArrayList<HttpExchange>());
	private final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, and a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = exchange.getRequestBody();
			// The body is read in full before answering, so a POST body is recorded as it was
			// sent.
			in.transferTo(body);
			bodies.add(body.toString("UTF-8"));
			exchanges.add(exchange);
			byte[] answer = "{\"status\":0,\"data\":\"好\"}".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			// The length is in bytes, not characters: 好 takes three bytes in UTF-8, so the
			// 23-character answer is 25 bytes.
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		// Set before any invoke, so that the requests made below go to this server.
		System.setProperty("api.base", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop(0);
		// Cleared so that a later test class does not keep the address of a stopped server.
		System.clearProperty("api.base");
	}

	@Test
	public void getSendsItsQueryAndAnswersOnTheMainThread() {
		Answer answer = invoke("getProductDetail", Arrays.asList(new RequestParameter("productId", "p1")), false);
		await(answer);
		assertEquals("{\"status\":0,\"data\":\"好\"}", answer.success);
		assertTrue(answer.onMainThread);
		HttpExchange exchange = exchanges.get(0);
		assertEquals("GET", exchange.getRequestMethod());
		assertEquals("/v1/api/product/detail?productId=p1", exchange.getRequestURI().toString());
		assertEquals("1", exchange.getRequestHeaders().getFirst("DeviceType"));
		// BuildVersion is expected to be the app's versionCode plus 220, so a versionCode of 1
		// gives 221.
		assertEquals(String.valueOf(ResourceUtils.versionCode + 220), exchange.getRequestHeaders().getFirst("BuildVersion"));
		// Nobody is logged in and isAuth is false, so no Authorization header is expected.
		assertNull(exchange.getRequestHeaders().getFirst("Authorization"));
	}

	@Test
	public void getEncodesValuesSoTheyArriveWhole() {
		await(invoke("getProductDetail", Arrays.asList(new RequestParameter("productId", "玫瑰 a&b=c")), false));
		// In the raw query the space becomes %20 rather than +, and the & and = are escaped, so
		// the server sees a single productId parameter.
		assertEquals("productId=%E7%8E%AB%E7%91%B0%20a%26b%3Dc", exchanges.get(0).getRequestURI().getRawQuery());
	}

	@Test
	public void postSendsTheFirstParameterAsBody() {
		String json = "{\"Mobile\":\"13812345678\",\"VerifyCode\":\"1234\"}";
		// The second parameter is expected to be dropped: only the first one's value becomes the
		// POST body.
		Answer answer = invoke("login", Arrays.asList(new RequestParameter("login", json), new RequestParameter("x", "y")), false);
		await(answer);
		HttpExchange exchange = exchanges.get(0);
		assertEquals("POST", exchange.getRequestMethod());
		assertEquals("/v1/api/vip/login", exchange.getRequestURI().toString());
		assertEquals(json, bodies.get(0));
		assertEquals("application/json", exchange.getRequestHeaders().getFirst("Content-Type"));
	}

	@Test
	public void authPutsVipIdInThePathAndTheTokenInAHeaderOnlyWhenLoggedIn() {
		VipInfoCache.setVipInfo("{\"status\":0,\"data\":{\"VipId\":\"v7\",\"AccessToken\":\"t7\"}}");
		await(invoke("getAddressList", null, true));
		await(invoke("removeAddress", Arrays.asList(new RequestParameter("json", "{\"AddressId\":\"a1\"}")), true));
		// A GET without parameters still ends in '?', and the VipId v7 is appended as a path
		// segment.
		assertEquals("/v1/api/addresses/v7?", exchanges.get(0).getRequestURI().toString());
		assertEquals("Token token=t7", exchanges.get(0).getRequestHeaders().getFirst("Authorization"));
		assertEquals("/v1/api/address/remove/v7", exchanges.get(1).getRequestURI().toString());
		assertEquals("Token token=t7", exchanges.get(1).getRequestHeaders().getFirst("Authorization"));

		VipInfoCache.deleteVipInfo();
		// The user is logged out now, so this authorised request is expected never to reach the
		// server and never to call back.
		Answer dropped = invoke("getAddressList", null, true);
		// the dropped request returns before any network use, so it is done when the next one is answered
		await(invoke("getCategory", null, false));
		// There are three exchanges: the two logged-in ones and getCategory, with none from the
		// dropped call.
		assertEquals(3, exchanges.size());
		assertEquals("/v1/api/categories?", exchanges.get(2).getRequestURI().toString());
		assertNull(dropped.success);
		assertNull(dropped.fail);
	}

	private Answer invoke(String key, List<RequestParameter> params, boolean isAuth) {
		Answer answer = new Answer();
		RemoteService.getInstance().invoke(activity, key, params, isAuth, answer);
		return answer;
	}

	/** Idles the main looper, where the answers arrive, until one comes (10 s at most). */
	private void await(Answer answer) {
		long end = System.currentTimeMillis() + 10000;
		while (answer.success == null && answer.fail == null && System.currentTimeMillis() < end) {
			// Answers posted to the main looper run only when it is idled, which is why
			// onMainThread can be true.
			ShadowLooper.idleMainLooper();
			try {
				// The short sleep gives the request and server threads time to work between idles.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// A failure is reported with its own message before the generic "no answer" check runs.
		assertNull(answer.fail);
		assertTrue("no answer", answer.success != null);
	}

	/**
	 * Records which callback ran and with what; both strings stay null when neither callback runs,
	 * and the dropped-request test relies on this.
	 */
	static class Answer implements RequestCallback {
		String success;
		String fail;
		boolean onMainThread;

		@Override
		public void onSuccess(String content) {
			success = content;
			// Compares loopers, so a callback run on a background thread records false.
			onMainThread = android.os.Looper.myLooper() == android.os.Looper.getMainLooper();
		}

		@Override
		public void onFail(String errorMessage) {
			fail = errorMessage;
		}
	}
}
