/*
 * Creates HttpRequest objects and records each one in requestList before returning it. It never
 * starts them, so the caller must run the returned Runnable itself.
 */
package com.galroria.app.net;

import com.galroria.app.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class RequestManager {

	/**
	 * Grows with every created request; nothing here removes entries.
	 */
	ArrayList<HttpRequest> requestList = null;

	public RequestManager() {
		requestList = new ArrayList<HttpRequest>();
	}

	public RequestManager(BaseActivity activity) {
		requestList = new ArrayList<HttpRequest>();
	}

	public void addRequest(HttpRequest request) {
		this.requestList.add(request);
	}

	public void cancelRequest() {

	}

	public HttpRequest createRequest(URLData urlData,RequestCallback requestCallback) {
		// Null parameters and a null isAuth make HttpRequest send an unauthenticated request with
		// an empty query.
		return this.createRequest(urlData, null,null, requestCallback);
	}

	public HttpRequest createRequest(URLData urlData,List<RequestParameter> parameter,Boolean isAuth,RequestCallback requestCallback) {
		HttpRequest request = new HttpRequest(urlData, parameter,isAuth, requestCallback);
			this.addRequest(request);
			return request;
		}
}
