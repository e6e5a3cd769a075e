package com.almevia.voicemessaging.gcm.baidu;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.almevia.voicemessaging.base.SharedPreferencesManager;

import common.utils.PopupUtils;

/**
 * Receives the result of PushManager.startWork. A successful bind is stored, and
 * GcmManager.baiduRegister and the PIN page then find the user and channel ids they register with.
 */
public class BaiduPushReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		PopupUtils.showDebugLog("justtest", "baidu onBind: " + errorCode + " | userId: " + userId + " | channelId: " + channelId);
		// 0 means the bind succeeded.
		if (errorCode == 0) {
			SharedPreferencesManager.storeBAIDURegistration(context, appid, userId, channelId);
		}
	}
}
