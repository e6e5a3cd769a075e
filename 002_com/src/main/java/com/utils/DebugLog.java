/*
 * Logs messages at error level under the tag "justtest" while isDebug is true.
 */
package com.utils;

import android.util.Log;

public class DebugLog {

	private static boolean isDebug = true;

	public static void ShowLog(String message) {
		if (isDebug) {
			Log.e("justtest",message);
		}
	}
}
