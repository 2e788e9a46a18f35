/*
 * Builds one GET or POST from a URLData and its parameters, runs it with an Apache HTTP client,
 * and reports through a RequestCallback. Results go through a Handler created with the object, so
 * callbacks run on that thread's looper. Authenticated calls add the cached vip id to the path and
 * a token header; if either is empty, run returns without calling back at all. Only a 200 status
 * leads to onSuccess; other statuses and I/O errors lead to onFail.
 */
package com.galroria.app.net;

import android.net.Uri;
import android.os.Handler;

import com.galroria.app.entity.VipInfoCache;
import com.galroria.app.util.ResourceUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpRequest implements Runnable {

	private HttpUriRequest request = null;
	private URLData urlData = null;
	private RequestCallback requestCallback = null;
	private List<RequestParameter> parameter = null;
	private Boolean isAuth = null;
	private String url = null;

	private HttpResponse response = null;
	private DefaultHttpClient httpClient;

	/**
	 * Created in the field initializer, so it binds to the constructing thread's Looper;
	 * constructing on a thread without a Looper throws.
	 */
	protected Handler handler = new Handler();
	public HttpRequest(URLData urlData, List<RequestParameter> parameter,Boolean isAuth,RequestCallback requestCallback) {
		this.urlData = urlData;
		this.url = this.urlData.getUrl();
		this.parameter = parameter;
		this.requestCallback = requestCallback;
		this.isAuth = isAuth;
		// The field is always null at this point, so every request gets its own client.
		if (httpClient==null) {
			httpClient = new DefaultHttpClient();	
		}
		
	}

	public HttpUriRequest getRequest() {
		return request;
	}

	@Override
	public void run() {
		try {
			// Sent as the BuildVersion header; a versionCode of 15 gives 235.
			int buildVersion =  ResourceUtils.versionCode+220;
			if (urlData.getNetType().equals("get")) {
				StringBuffer paramBuffer = new StringBuffer();
				// get参数拼接
				if (parameter!=null&&parameter.size() > 0) {
					for (RequestParameter p : parameter) {
						if (paramBuffer.length() == 0) {
							// Names are joined as given and values URL-encoded as UTF-8.
							// For example, status=2&limit=6.
							paramBuffer.append(p.getName() + "="+ Uri.encode(p.getValue()));
						} else {
							paramBuffer.append("&" + p.getName() + "="+ Uri.encode(p.getValue()));
						}
					}
				}
				// Authenticated GET shape: base + path + "/" + vipId + "?" + query; with no
				// parameters the URL ends in a bare "?".
				if (Boolean.TRUE.equals(isAuth)) {
					String vipId = VipInfoCache.getVipId();
					if (null == vipId || "".equals(vipId)) {
						return;
					}
					String token = VipInfoCache.getToken();
					if (null == token || "".equals(token)) {
						return;
					}
					url = URLData.getApiBase()+url+"/"+vipId+"?"+paramBuffer.toString();
					request = new HttpGet(url);
					request.addHeader("Authorization", "Token token="+token);
					request.addHeader("BuildVersion", String.valueOf(buildVersion));
					request.addHeader("DeviceType", "1");
				}else{
					url = URLData.getApiBase()+url+"?"+paramBuffer.toString();
					request = new HttpGet(url);
					request.addHeader("BuildVersion", String.valueOf(buildVersion));
					request.addHeader("DeviceType", "1");
				}
			} else if (urlData.getNetType().equals("post")) {
				StringEntity stringEntity = null;
				// Every pass builds the entity from the first parameter's value, so only that
				// value is sent as the UTF-8 body; with no parameters the body is null.
				if (parameter!=null&&parameter.size() > 0) {
					for(RequestParameter parameter : parameter){
						stringEntity = new StringEntity(this.parameter.get(0).getValue(),"UTF-8");
					}
				}
				if (Boolean.TRUE.equals(isAuth)) {
					String vipId = VipInfoCache.getVipId();
					if (null == vipId || "".equals(vipId)) {
						return;
					}
					String token = VipInfoCache.getToken();
					if (null == token || "".equals(token)) {
						return;
					}
					url = URLData.getApiBase()+url+"/"+vipId;
					request = new HttpPost(url);
					((HttpPost) request).setEntity(stringEntity);
					request.addHeader("Content-Type","application/json");
					request.addHeader("Authorization", "Token token="+token);
					request.addHeader("BuildVersion", String.valueOf(buildVersion));
					request.addHeader("DeviceType", "1");
				}else{
					request = new HttpPost(URLData.getApiBase()+url);
					((HttpPost) request).setEntity(stringEntity);
					request.addHeader("Content-Type","application/json");
					request.addHeader("BuildVersion", String.valueOf(buildVersion));
					request.addHeader("DeviceType", "1");
				}
			}else{
				// Any net type other than "get" or "post" ends the run without calling back.
				return;
			}
			response = httpClient.execute(request);
			// The body is read on the running thread; only the finished string is posted to the
			// callback.
			if (response.getStatusLine().getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
				if (requestCallback != null) {
					final HttpEntity entity = response.getEntity();
					final String respStr = EntityUtils.toString(entity);
					handler.post(new Runnable() {
						@Override
						public void run() {
							requestCallback.onSuccess(respStr);
						}
					});
				} else {
					// handleNetworkError also checks for a null callback, so with no callback
					// nothing is reported.
					handleNetworkError("网络异常");
				}
			} else {
				handleNetworkError("网络异常");
			}
		} catch (IllegalArgumentException e) {
			// Every caught failure gives the same message; other runtime exceptions escape run.
			handleNetworkError("网络异常");
		} catch (UnsupportedEncodingException e) {
			handleNetworkError("网络异常");
		} catch (IOException e) {
			handleNetworkError("网络异常");
		} 

	}
	
	/**
	 * Delivers the error on the handler's thread, as with onSuccess.
	 */
	public void handleNetworkError(final String errorMsg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (requestCallback != null) {
					requestCallback.onFail(errorMsg);
				}
			}
		});
	}

	/**
	 * Copies one byte per read until end of stream, then decodes with the platform default
	 * charset.
	 */
	public static String inputStreamToString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (;;) {
			int rsz = in.read();
			if (rsz == -1) {
				break;
			}
			out.write(rsz);
		}

		return out.toString();
	}
}
