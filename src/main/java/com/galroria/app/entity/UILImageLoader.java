package com.galroria.app.entity;

import com.qiyukf.unicorn.api.UnicornImageLoader;

/**
 * The image loader handed to the customer-service SDK at init.
 */
public class UILImageLoader implements UnicornImageLoader {
}
