// Stand-in for the Qiyu SDK's UnicornImageLoader: how the SDK would have the app load an image.
package com.qiyukf.unicorn.api;

public interface UnicornImageLoader {
}
