/*
 * Stand-in for the old GCM client library's com.google.android.gcm.GCMBroadcastReceiver (no registry serves it):
 * hands every intent it receives (actions com.google.android.c2dm.intent.RECEIVE and
 * com.google.android.c2dm.intent.REGISTRATION, as the manifest declares them) to the app's GCM intent service.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClassName(context, getGCMIntentServiceClassName(context));
		context.startService(service);
	}

	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
