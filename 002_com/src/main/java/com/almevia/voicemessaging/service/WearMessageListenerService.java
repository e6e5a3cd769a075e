/*
 * Receives messages from a paired wearable through WearableListenerService, but onMessageReceived
 * has an empty body, so every message is dropped.
 */
package com.almevia.voicemessaging.service;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class WearMessageListenerService extends WearableListenerService {

	private static final String START_ACTIVITY = "/start_activity";

	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
	}
}
