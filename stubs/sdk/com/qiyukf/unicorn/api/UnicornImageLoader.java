// Stand-in for the Qiyu SDK's UnicornImageLoader: how the SDK would have the app load an image.
package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

public interface UnicornImageLoader {
    /** The image at uri scaled to about width x height, or null if it can't be had now. */
    Bitmap loadImageSync(String uri, int width, int height);
}
