/*
 * The GCM library's receiver finds its service by the returned fully qualified name, so that
 * string must match OldGCMIntentService's package and class name.
 */
package com.almevia.voicemessaging.gcm.standalone;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * Routes incoming GCM intents to {@code OldGCMIntentService}.
 */
public class OldGCMReceiver extends GCMBroadcastReceiver {
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return "com.almevia.voicemessaging.gcm.standalone.OldGCMIntentService";
	}
}
