/*
 * A lazy singleton whose one task is to make sure the image loader's cache directory exists.
 * getInstance is synchronized so concurrent first calls create only one instance.
 */
package com.galroria.app.cache;

import com.galroria.app.application.TalvalioApplication;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class CacheManager {
	private static CacheManager cacheManager;

	public static synchronized CacheManager getInstance() {
		if (cacheManager == null) {
			cacheManager = new CacheManager();
		}
		return cacheManager;
	}

	/**
	 * Makes the app's cache folder (external when mounted, else internal).
	 */
	public void initCacheDir() {
		StorageUtils.getCacheDirectory(TalvalioApplication.getContext()).mkdirs();
	}
}
