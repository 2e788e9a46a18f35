package com.galroria.app.entity;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.qiyukf.unicorn.api.UnicornImageLoader;

/**
 * Loads the customer-service SDK's images through Universal Image Loader.
 */
public class UILImageLoader implements UnicornImageLoader {

	@Override
	public Bitmap loadImageSync(String uri, int width, int height) {
		return ImageLoader.getInstance().loadImageSync(uri, new ImageSize(width, height));
	}
}
