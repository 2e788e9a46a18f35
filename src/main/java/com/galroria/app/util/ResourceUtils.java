package com.galroria.app.util;

/**
 * Values shared across screens for the life of the process.
 */
public class ResourceUtils {
	/**
	 * The app's versionCode, set by AppStartActivity; HttpRequest sends it plus 220 as BuildVersion.
	 */
	public static int versionCode;
	/**
	 * Set on login, so the points screen reloads once.
	 */
	public static boolean loginStatusChange;
	/**
	 * Set when a WeChat payment starts for a points-exchange order.
	 */
	public static boolean fromExchangeOrder;
}
