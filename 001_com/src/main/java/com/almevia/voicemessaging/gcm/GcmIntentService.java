/*
 * Handles each incoming GCM push on an IntentService worker thread. The "default" extra of a
 * regular message is parsed from JSON into a GcmMessageObj, shown through
 * GcmManager.sendNotification, and the voice message it names is prefetched to its local path.
 * Exceptions are printed and swallowed.
 */
package com.almevia.voicemessaging.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.server.WebServerConnection;

import common.utils.FileUtils;
import common.utils.PopupUtils;
import common.utils.StringUtils;

public class GcmIntentService extends IntentService {
	private String authCode;
	private String filePath;
	public WebServerConnection.OKHttpDownloadAsyncTask downloadVoiceMessageAsyncTask;
	
	public GcmIntentService() {
			super("GcmIntentService");
	}

	/**
	 * Returns null for a null or empty message; malformed JSON makes Gson throw rather than return
	 * null, and onHandleIntent's catch absorbs that.
	 */
	public static GcmMessageObj getContentFromPushMessage(String pushMessage){
		GcmMessageObj gcmObj = null;
		if(!StringUtils.isStringEmpty(pushMessage )){
			Gson gson = new Gson();
			gcmObj = gson.fromJson(pushMessage, GcmMessageObj.class);
			if(gcmObj != null){
				return gcmObj;
			}
		}
		return gcmObj;		
	}	

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
	
		try{
			if (extras != null && !extras.isEmpty()) { 
				// Other message types, such as deleted-message or send-error notices, are ignored.
				if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
					
					PopupUtils.showDebugLog("justtest", "Received: " + extras.toString());
					String defaultMessage = extras.getString("default");
	
					//parse to vo
					GcmMessageObj gcmMessageObj = getContentFromPushMessage(defaultMessage);
					
					if(gcmMessageObj != null){
						// A null callback is enough here because only sendNotification is used,
						// and it never touches the callback.
						GcmManager gcmRegister = new GcmManager(getApplicationContext(), null);
						gcmRegister.sendNotification(gcmMessageObj);
						
						//pre download
						authCode = SharedPreferencesManager.getAuthenticationCode(this);			
						filePath = FileUtils.getMessagePath(this, gcmMessageObj.getMessageId());
						
						// The prefetch result is not observed here; the task is only kept in the
						// public field.
						downloadVoiceMessageAsyncTask = WebServerConnection.prefetchPlayVoiceMessage(this, authCode, gcmMessageObj.getMessageId(), filePath, new WebServerConnection.VoiceMessageDownloadProgressListener() {			
							@Override
							public void onStart() {		
							}
							
							@Override
							public void onProgress(long progressValue) {
							}
							
							@Override
							public void onCompleted(String messageServerID, String filePath, Exception e) {
							}
						});
		
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Placed after the try so the wakeful intent is completed even when parsing or the
		// download setup throws.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
}
