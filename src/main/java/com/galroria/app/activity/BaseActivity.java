/*
 * Common base that gives each activity a RequestManager, created before super.onCreate and tied to
 * the lifecycle, and that clears the shared image loader's memory cache when any subclass is
 * destroyed.
 */
package com.galroria.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.galroria.app.net.RequestManager;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base for activities that register themselves with ActivityController until destroyed and drop
 * pending requests when paused or destroyed.
 */
public class BaseActivity extends Activity {
	protected RequestManager requestManager = null;
	public ImageLoader baseImageLoader = ImageLoader.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestManager = new RequestManager(this);
		super.onCreate(savedInstanceState);
		ActivityController.addActivity(this);
		Log.v("activityName", BaseActivity.this.getClass().getSimpleName());
	}

	@Override
	protected void onDestroy() {
		if (requestManager != null) {
			requestManager.cancelRequest();
		}
		ActivityController.activities.remove(this);
		// The image loader is a singleton, so this empties the memory cache used by every screen.
		baseImageLoader.clearMemoryCache();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Requests still pending are cancelled on every pause, not only on destroy.
		if (requestManager != null) {
			requestManager.cancelRequest();
		}
		super.onPause();
	}

	public RequestManager getRequestManager() {
		return requestManager;
	}

}
