/*
 * Passes verbose log messages straight to Android's Log.v under the given tag.
 */
package com.galroria.app.util;

import android.util.Log;

public class LogUtils {

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}
