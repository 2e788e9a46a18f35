package com.galroria.app.util;

/**
 * Answer of an HttpUtils request, called on its worker thread.
 */
public interface HttpCallbackListener {
	void onFinish(String response);

	void onError(Exception e);
}
