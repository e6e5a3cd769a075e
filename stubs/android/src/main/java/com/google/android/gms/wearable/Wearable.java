/*
 * Stand-in for Google Play services' com.google.android.gms.wearable.Wearable (no registry serves it): the entry
 * points the two apps use. The messages travel over loopback TCP between the phone app's and the watch app's
 * processes; LoopbackNode describes the settings and the wire format.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {
	public static final Api<?> API = new Api<Object>("Wearable.API", new Api.Connector() {
		@Override
		public void whenReady(Runnable task) {
			LoopbackNode.whenReady(task);
		}
	});
	public static final MessageApi MessageApi = new MessageApi();
	public static final NodeApi NodeApi = new NodeApi();

	private Wearable() {
	}
}
