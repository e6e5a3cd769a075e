/*
 * Stand-in for Google Play services' com.google.android.gms.wearable.WearableListenerService (no registry serves
 * it). A live instance (between onCreate and onDestroy) gets every message this process's node receives, on the
 * main looper. Play services would start the app's declared listener service; here the host program starts it.
 * Creating one also starts the node (see LoopbackNode).
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public abstract class WearableListenerService extends Service implements MessageApi.MessageListener {
	private final IBinder binder = new Binder();

	@Override
	public void onCreate() {
		super.onCreate();
		LoopbackNode.services.add(this);
		LoopbackNode.start();
	}

	@Override
	public void onDestroy() {
		LoopbackNode.services.remove(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
	}
}
