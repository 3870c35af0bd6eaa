package com.renvador.common.util;

public class StringUtil {
	private StringUtil() {

	}

	public static boolean isNullOrBlank(String value) {
		return value == null || value.trim().isEmpty();
	}

	/**
	 * Throws an unchecked RuntimeException with the message when the value is null or blank.
	 */
	public static void checkIsNullOrBlank(String value, String msg) {
		ThrowUtil.isTrueThenThrow(isNullOrBlank(value), msg);
	}
}
