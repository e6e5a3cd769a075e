/*
 * Counts started activities from the life-cycle callbacks and keeps a static flag saying whether
 * at least one is started.
 */
package common.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells whether one of the app's activities is on screen. BaseApplication registers it for the
 * activity life-cycle callbacks.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

	public static boolean isForeground = false;

	/**
	 * Going from one activity to another starts the new one before stopping the old, so the count
	 * passes 1, 2, 1 and the flag stays true.
	 */
	private int startedActivities = 0;

	@Override
	public void onActivityStarted(Activity activity) {
		startedActivities++;
		isForeground = true;
	}

	@Override
	public void onActivityStopped(Activity activity) {
		startedActivities--;
		isForeground = startedActivities > 0;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
