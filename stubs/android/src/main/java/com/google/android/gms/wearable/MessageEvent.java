/*
 * Stand-in for Google Play services' com.google.android.gms.wearable.MessageEvent (no registry serves it):
 * one message received from the other side, as MessageApi.MessageListener.onMessageReceived gets it.
 */
package com.google.android.gms.wearable;

public interface MessageEvent {
	String getPath();

	byte[] getData();
}
