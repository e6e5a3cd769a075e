package com.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class ScreenManagerUtils {

	/**
	 * Keeps the screen on while the activity's window shows, e.g. during a recording.
	 */
	public static void setKeepScreenOnFlag(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public static void clearKeepScreenOnFlag(Activity activity) {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * @return the size in pixels of dp density-independent pixels on this screen
	 */
	public static float convertDpToPixel(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
