package com.almevia.voicemessaging.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.almevia.voicemessaging.page.maintabhost.tab.MainActivity;
import com.almevia.voicemessaging.page.synccontact.SyncContactActivity;

/**
 * Opens the watch's pages. The bundle, when not null, goes on the intent as extras.
 */
public class IntentManager {

	private IntentManager() {
	}

	public static void goToSyncContactActivity(Context context, Bundle bundle) {
		goToActivity(context, SyncContactActivity.class, bundle);
	}

	public static void goToMainActivity(Context context, Bundle bundle) {
		goToActivity(context, MainActivity.class, bundle);
	}

	/**
	 * Finishes every open activity, the given one included.
	 */
	public static void exitAllActivities(Activity activity) {
		BaseActivity.finishAllActivities();
		activity.finish();
	}

	private static void goToActivity(Context context, Class<? extends Activity> activityClass, Bundle bundle) {
		Intent intent = new Intent(context, activityClass);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// A receiver's context is not an activity, and starting one from there needs a task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
