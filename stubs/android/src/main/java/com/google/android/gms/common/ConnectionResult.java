/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (no registry serves it):
 * only what the two apps use, the SUCCESS code and the type handed to onConnectionFailed.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
	public static final int SUCCESS = 0;

	private ConnectionResult() {
	}
}
