/*
 * Sends one HTTP request per call on a new thread and adds build-version and device-type headers.
 * The auth variants also add a token header taken from VipInfoCache. All three public methods go
 * through send, which uses POST when a JSON body is given and GET otherwise. The callbacks run on
 * the worker thread.
 */
package com.galroria.app.util;

import com.galroria.app.entity.VipInfoCache;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests to a full URL, sent with HttpRequest's headers on a new thread. The listener is called
 * on that thread.
 */
public class HttpUtils {

	public static void sendHttpRequest(String address, HttpCallbackListener listener) {
		send(address, null, false, listener);
	}

	public static void sendGetAuthHttpRequest(String address, HttpCallbackListener listener) {
		send(address, null, true, listener);
	}

	public static void sendPostAuthHttpRequest(String address, String json, HttpCallbackListener listener) {
		send(address, json, true, listener);
	}

	/**
	 * A POST when json is not null; its body is json as UTF-8.
	 */
	private static void send(final String address, final String json, final boolean isAuth,
			final HttpCallbackListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(address).openConnection();
					// The build version is versionCode plus 220, so an installed code of 5 sends
					// "225".
					connection.setRequestProperty("BuildVersion", String.valueOf(ResourceUtils.versionCode + 220));
					connection.setRequestProperty("DeviceType", "1");
					if (isAuth) {
						connection.setRequestProperty("Authorization", "Token token=" + VipInfoCache.getToken());
					}
					if (json != null) {
						connection.setRequestMethod("POST");
						connection.setRequestProperty("Content-Type", "application/json");
						connection.setDoOutput(true);
						OutputStream out = connection.getOutputStream();
						out.write(json.getBytes("UTF-8"));
						out.close();
					}
					// For error statuses getInputStream throws, so a 404, for example, reaches
					// onError and its body is not read.
					InputStream in = connection.getInputStream();
					ByteArrayOutputStream response = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					// Reads in 4096-byte chunks until read returns -1, which marks the end of the
					// stream.
					for (int n; (n = in.read(buffer)) != -1;) {
						response.write(buffer, 0, n);
					}
					in.close();
					listener.onFinish(response.toString("UTF-8"));
				} catch (Exception e) {
					listener.onError(e);
				} finally {
					// This runs whether the request succeeded or failed, so the connection is
					// always released.
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}
}
