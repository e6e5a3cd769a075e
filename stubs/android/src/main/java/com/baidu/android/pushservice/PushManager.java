/*
 * Stand-in for Baidu push's com.baidu.android.pushservice.PushManager (no registry serves it), with the member the
 * phone calls. startWork binds this device to push with new ids and hands the bind result to the app's own
 * PushMessageReceiver as a broadcast: action com.baidu.android.pushservice.action.RECEIVE, package set to the app's,
 * extras "method"="method_bind", "error_code" (int, 0 = bound), "appid", "user_id", "channel_id", "request_id".
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.security.SecureRandom;

public class PushManager {
	private static final SecureRandom random = new SecureRandom();

	private PushManager() {
	}

	/** loginType 0 logs in with the API key; the stand-in binds either way. */
	public static void startWork(Context context, int loginType, String apiKey) {
		Log.i("PushManager", "startWork loginType=" + loginType + " apiKey=" + apiKey);
		Intent bind = new Intent(PushMessageReceiver.ACTION_RECEIVE);
		bind.setPackage(context.getPackageName());
		bind.putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND);
		bind.putExtra("error_code", 0);
		bind.putExtra("appid", newId(7));
		bind.putExtra("user_id", newId(18));
		bind.putExtra("channel_id", newId(19));
		bind.putExtra("request_id", newId(9));
		context.sendBroadcast(bind);
	}

	private static String newId(int digits) {
		StringBuilder id = new StringBuilder().append(1 + random.nextInt(9));
		while (id.length() < digits) {
			id.append(random.nextInt(10));
		}
		return id.toString();
	}
}
