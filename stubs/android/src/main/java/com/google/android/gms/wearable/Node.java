/*
 * Stand-in for Google Play services' com.google.android.gms.wearable.Node (no registry serves it): the other side
 * of a Wearable link, as NodeApi.getConnectedNodes lists it and MessageApi.sendMessage addresses it.
 */
package com.google.android.gms.wearable;

public interface Node {
	String getId();
}
