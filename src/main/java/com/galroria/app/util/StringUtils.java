package com.galroria.app.util;

public class StringUtils {

	/**
	 * An 11-digit mainland mobile number, also in the spaced form "138 1234 5678" the phone fields show.
	 */
	public static boolean isMobile(String mobile) {
		return mobile != null && trimString(mobile).matches("1[3-9]\\d{9}");
	}

	/**
	 * An SMS verification code: 4 to 6 digits.
	 */
	public static boolean isVerCoder(String verCode) {
		return verCode != null && verCode.matches("\\d{4,6}");
	}

	/**
	 * Removes every space.
	 */
	public static String trimString(String str) {
		return str.replace(" ", "");
	}
}
