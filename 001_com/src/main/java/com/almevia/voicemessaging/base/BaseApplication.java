package com.almevia.voicemessaging.base;

import android.app.Application;

import com.almevia.voicemessaging.database.helper.DatabaseHelper;

import common.utils.Foreground;

public class BaseApplication extends Application {

	/**
	 * Set by WebBrowserActivity to the page it showed; SettingsMenuActivity reads and clears it.
	 */
	public static String typeWeb = "";

	/**
	 * MainTabHostActivity turns this off while it restarts itself, so the old instance's pause,
	 * stop and destroy don't mark the main page as gone while the new one is starting.
	 */
	public static boolean useActivityStateTracking = true;

	private static boolean activityVisible = false;
	// The main page doesn't exist until it is created.
	private static boolean activityDestroyed = true;

	@Override
	public void onCreate() {
		super.onCreate();
		DatabaseHelper.init(this);

		registerActivityLifecycleCallbacks(new Foreground());
	}

	// ---- State of the main page (MainTabHostActivity) ---- //

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static boolean isActivityDestroyed() {
		return activityDestroyed;
	}

	public static void activityCreated() {
		activityDestroyed = false;
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		if (useActivityStateTracking) {
			activityVisible = false;
		}
	}

	public static void activityStop() {
		if (useActivityStateTracking) {
			activityVisible = false;
		}
	}

	public static void activityDestroyed() {
		if (useActivityStateTracking) {
			activityVisible = false;
			activityDestroyed = true;
		}
	}
}
