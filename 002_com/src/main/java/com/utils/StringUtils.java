package com.utils;

/**
 * String checks for the values the phone sends, which use " " for "none".
 */
public class StringUtils {

	/**
	 * @return true for null, "" and a string of blanks such as " "
	 */
	public static boolean isStringEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	/**
	 * @return value, or defaultValue when value is empty in the sense of isStringEmpty
	 */
	public static String getSafeString(String value, String defaultValue) {
		return isStringEmpty(value) ? defaultValue : value;
	}
}
