/*
 * Reads the display metrics from the context's resources. dp2px multiplies by density, so 10dp on
 * a screen with density 2.0 gives 20px.
 */
package com.galroria.app.entity;

import android.content.Context;
import android.util.DisplayMetrics;

public class MyUtils {

	public static DisplayMetrics getScreenMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static float dp2px(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
