package com.galroria.app.service;

import android.app.Activity;

import com.galroria.app.activity.BaseActivity;
import com.galroria.app.net.HttpRequest;
import com.galroria.app.net.RequestCallback;
import com.galroria.app.net.RequestManager;
import com.galroria.app.net.RequestParameter;
import com.galroria.app.net.URLData;

import java.util.List;

/**
 * Sends the request of an API key. Called on the main thread: the request is made here, so its
 * Handler answers on the main thread, and it runs on a worker thread.
 */
public class RemoteService {
	private static RemoteService service = null;

	private RemoteService() {
	}

	public static synchronized RemoteService getInstance() {
		if (service == null) {
			service = new RemoteService();
		}
		return service;
	}

	public void invoke(Activity activity, String apiKey, List<RequestParameter> params, Boolean isAuth, RequestCallback callback) {
		URLData urlData = URLData.findURL(activity, apiKey);
		RequestManager requestManager = null;
		if (activity instanceof BaseActivity) {
			requestManager = ((BaseActivity) activity).getRequestManager();
		}
		if (requestManager == null) {
			requestManager = new RequestManager();
		}
		HttpRequest request = requestManager.createRequest(urlData, params, isAuth, callback);
		new Thread(request).start();
	}
}
