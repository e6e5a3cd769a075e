package common.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StringUtils {

	private StringUtils() {
	}

	/**
	 * True for null and for text made only of blanks: the app sends " " for "none".
	 */
	public static boolean isStringEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * Returns defaultValue when value is empty (see isStringEmpty).
	 */
	public static String getSafeString(String value, String defaultValue) {
		return isStringEmpty(value) ? defaultValue : value;
	}

	/**
	 * Reads the whole stream as UTF-8 text, lines joined by "\n". The stream is left open.
	 */
	public static String convertStreamToString(InputStream inputStream) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
		StringBuilder builder = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			if (builder.length() > 0) {
				builder.append('\n');
			}
			builder.append(line);
		}
		return builder.toString();
	}
}
