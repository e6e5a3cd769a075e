/*
 * Stand-in for Baidu push's com.baidu.android.pushservice.PushMessageReceiver (no registry serves it): the base of
 * the app's own receiver, declared in its manifest for com.baidu.android.pushservice.action.RECEIVE. It turns the
 * bind broadcast of PushManager.startWork into onBind.
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	static final String EXTRA_METHOD = "method";
	static final String METHOD_BIND = "method_bind";

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId);

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_RECEIVE.equals(intent.getAction()) && METHOD_BIND.equals(intent.getStringExtra(EXTRA_METHOD))) {
			onBind(context, intent.getIntExtra("error_code", 0), intent.getStringExtra("appid"),
					intent.getStringExtra("user_id"), intent.getStringExtra("channel_id"),
					intent.getStringExtra("request_id"));
		}
	}
}
