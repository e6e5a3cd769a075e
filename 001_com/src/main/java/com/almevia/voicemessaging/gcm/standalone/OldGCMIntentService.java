/*
 * Handles callbacks from the legacy GCM client library, which runs them in this intent service. A
 * successful registration is announced to the app by a broadcast under BROADCASE_ACTION, with the
 * id in reg.id. Both error callbacks send the same broadcast with an empty id, so a receiver tells
 * failure from success by the empty string. Incoming messages become a notification through
 * GcmManager.
 */
package com.almevia.voicemessaging.gcm.standalone;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.almevia.voicemessaging.gcm.GcmManager;
import com.almevia.voicemessaging.gcm.GcmMessageObj;

public class OldGCMIntentService extends GCMBaseIntentService {
	
	private static final String TAG = "justtest"; 
	
	/**
	 * Action of the registration-outcome broadcast; its reg.id extra holds the new id, or an empty
	 * string after any error.
	 */
	public static final String BROADCASE_ACTION = "com.almevia.voicemessaging.gcm.standalone.OldGCMIntentService";
	
	public static final String INTENT_KEY_REG_ID = "reg.id";
	
	public OldGCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	private static void generateNotification(Context context, String message) {
		GcmMessageObj data = new GcmMessageObj();
		data.setContent(message);
		
		GcmManager gcmRegister = new GcmManager(context, null);
		gcmRegister.sendNotification(data);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
		Intent i = new Intent(BROADCASE_ACTION);
		i.putExtra(INTENT_KEY_REG_ID, registrationId);
		context.sendBroadcast(i);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message. Extras: " + intent.getExtras());
		// The message text comes from the content extra and is handed to
		// GcmManager.sendNotification inside a GcmMessageObj.
		generateNotification(context, intent.getExtras().getString("content"));
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
		Intent i = new Intent(BROADCASE_ACTION);
		i.putExtra(INTENT_KEY_REG_ID, "");
		context.sendBroadcast(i);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		Log.i(TAG, "Received recoverable error: " + errorId);
		Intent i = new Intent(BROADCASE_ACTION);
		i.putExtra(INTENT_KEY_REG_ID, "");
		context.sendBroadcast(i);
		// Broadcasts the empty id first, then returns the base class's answer, which decides
		// whether the library retries.
		return super.onRecoverableError(context, errorId);
	}
}
