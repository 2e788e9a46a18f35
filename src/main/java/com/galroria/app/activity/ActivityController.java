package com.galroria.app.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the created activities. removeAllActivity only empties the list: it finishes nothing.
 */
public class ActivityController {
	public static List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeAllActivity() {
		activities.clear();
	}
}
