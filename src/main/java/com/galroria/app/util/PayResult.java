/*
 * Splits a semicolon-separated payment answer into its parts and keeps the resultStatus and result
 * values, each taken from between its braces; any other part is ignored.
 */
package com.galroria.app.util;

import android.text.TextUtils;

/**
 * Alipay's answer "resultStatus={…};memo={…};result={…}".
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus={")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result={")) {
				result = getValue(resultParam, "result");
			}
		}
	}

	/**
	 * Skips the key plus "={" and stops before the last "}": for "resultStatus={ok}" the start is
	 * 12 + 2 = 14 and the end 16, which gives "ok".
	 */
	private String getValue(String content, String key) {
		return content.substring(key.length() + 2, content.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
