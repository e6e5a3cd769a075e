/*
 * Exposes the Samsung accessory service's broadcast receiver and action names through the shared
 * smart-watch provider base, along with the connection-lost extra key that service puts in its
 * broadcast.
 */
package com.almevia.voicemessaging.smartwatch;

import com.samsung.android.helloaccessoryprovider.service.HelloAccessoryProviderService;

public class TizenSmartWatchProvider extends BaseSmartWatchProvider {
	public static final String BROADCAST_RECEIVER = HelloAccessoryProviderService.BROADCAST_RECEIVER;
	public static final String INTENT_KEY_CONNECTION_LOST = "connection.lost";
	public static String getBroadcastGetAction() {
		return HelloAccessoryProviderService.BROADCAST_GET_ACTION;
	}

}
