/*
 * Exposes the broadcast receiver and action names of the Android Wear listener service through the
 * shared smart-watch provider base.
 */
package com.almevia.voicemessaging.smartwatch;

public class AndroidWearSmartWatchProvider extends BaseSmartWatchProvider{
	public static final String BROADCAST_RECEIVER = WearMessageListenerService.BROADCAST_RECEIVER;
	public static final String INTENT_KEY_CONNECTION_LOST = "connection.lost";
	public static String getBroadcastGetAction() {
		return WearMessageListenerService.BROADCAST_GET_ACTION;
	}

}
