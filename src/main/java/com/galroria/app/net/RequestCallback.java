/*
 * Receives a request's outcome: response body on success, message on failure.
 */
package com.galroria.app.net;

public interface RequestCallback {
	void onSuccess(String content);
	void onFail(String errorMessage);
}
