/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient (no registry serves it),
 * with the members the phone's and the watch's Wearable code call.
 *
 * connect() connects the client to every API added (for Wearable.API: this process's node, see
 * com.google.android.gms.wearable.LoopbackNode) and then calls onConnected back on the main looper.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final GoogleApiClient client = new GoogleApiClient();

		public Builder(Context context) {
		}

		public Builder addApi(Api<?> api) {
			client.apis.add(api);
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			client.callbacks.add(callbacks);
			return this;
		}

		/** The stand-in's connection does not fail; it waits for the peer instead. */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return client;
		}
	}

	private final List<Api<?>> apis = new ArrayList<Api<?>>();
	private final List<ConnectionCallbacks> callbacks = new CopyOnWriteArrayList<ConnectionCallbacks>();
	/** The connect() call under way, null when none is. */
	private volatile Object connecting;
	private volatile boolean connected;

	private GoogleApiClient() {
	}

	public void connect() {
		if (connected || connecting != null) {
			return;
		}
		final Object attempt = new Object();
		connecting = attempt;
		final AtomicInteger waiting = new AtomicInteger(apis.size() + 1);
		Runnable onConnected = new Runnable() {
			@Override
			public void run() {
				if (waiting.decrementAndGet() > 0 || connecting != attempt) {
					return;
				}
				connected = true;
				connecting = null;
				for (ConnectionCallbacks c : callbacks) {
					c.onConnected(null);
				}
			}
		};
		for (Api<?> api : apis) {
			api.connector.whenReady(onConnected);
		}
		new Handler(Looper.getMainLooper()).post(onConnected);
	}

	public void disconnect() {
		connecting = null;
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting != null;
	}

	public void unregisterConnectionCallbacks(ConnectionCallbacks connectionCallbacks) {
		callbacks.remove(connectionCallbacks);
	}
}
