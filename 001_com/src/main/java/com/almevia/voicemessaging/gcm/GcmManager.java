/*
 * Registers the device for push delivery, through either GCM or Baidu push, and posts the
 * notification for an incoming GcmMessageObj. register and baiduRegister report through the
 * GcmRegisterCallback: they use the id cached in shared preferences when one exists, and otherwise
 * start registration. sendNotification posts only when a user is signed in and no activity is
 * visible, then mirrors the message to a smart watch. Static fields hold one shared
 * NotificationManager, the last notified message and the watch state; all instances share them,
 * and cancelAllNotification clears them together.
 */
package com.almevia.voicemessaging.gcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.baidu.android.pushservice.PushManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.BaseApplication;
import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.page.maintabhost.MainTabHostActivity;
import com.almevia.voicemessaging.smartwatch.BaseSmartWatchProvider;

import common.utils.DeviceUtils;
import common.utils.PopupUtils;
import common.utils.StringUtils;

import example.Utils;

import java.io.IOException;

public class GcmManager {	
	public interface GcmRegisterCallback{
		public void onCompleted(String regId);
		public void onError();
	}
	
    public static final String INTENT_KEY_IS_SEND_FAIL_NOTIFICATION = "is.send.fail.notification";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    NotificationCompat.Builder builder;
    public static final int NOTIFICATION_ID = 1;
	/**
	 * Set to each message that is actually notified, so it matches the current notification; null
	 * after cancelAllNotification.
	 */
	public static GcmMessageObj lastMessageObj = null;
	public static boolean isSendingNotificationToWatch = false;
    
    private final static String GOOGLE_PROJECT_ID = "YOUR_GCM_SENDER_ID";
    
	private Context context;
	private GoogleCloudMessaging gcm;
	private String regid;	
	private GcmRegisterCallback gcmRegisterCallback;	
    private NotificationManager mNotificationManager;
    /**
     * Set by initNoficationManager, which the constructor calls; until then, cancelAllNotification
     * only resets the other statics.
     */
    private static NotificationManager notificationManager;
    private static Bitmap notificationLargeIconBitmap = null;
	
	public GcmManager(Context context, GcmRegisterCallback gcmRegisterCallback) {
		this.context = context;	
		this.gcmRegisterCallback = gcmRegisterCallback; 	
		initNoficationManager(context);
	}
	
	public static void cancelAllNotification(){
		if(notificationManager != null){
			notificationManager.cancelAll();
		}
		// Clearing these together with the notifications keeps the statics in step with what is on
		// screen.
		isSendingNotificationToWatch = false;
		lastMessageObj = null;
	}
	
	public static void initNoficationManager(Context context){
		if(notificationManager == null){
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
	}
	
    /**
     * Needs a non-null callback, and an Activity context when Play Services reports an error the
     * user can fix, because the error dialog casts the context.
     */
    public void register(){
    	if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(context);
            regid = SharedPreferencesManager.getGCMRegistrationId(context);

            // A stored id answers the callback at once; an empty one starts registration, which
            // answers later from a worker thread.
            if (regid.isEmpty()) {
            	PopupUtils.showDebugLog("justtest","regid: empty");
            	registerInBackground();
            } else {
            	PopupUtils.showDebugLog("justtest","regid: " + regid);
            	gcmRegisterCallback.onCompleted(regid);
            }
    	} else {
    		gcmRegisterCallback.onError();
        }
    }
    

	
	public void baiduRegister(){
    	String baiduUserId = SharedPreferencesManager.getBAIDUuserId(context);
    	String baiduChannelId = SharedPreferencesManager.getBAIDUchannelId(context);
    	
        // Both Baidu ids must be stored. If either is missing, this call starts Baidu push work
        // and reports onError, so only a later call that finds both ids can complete.
        if (baiduUserId.isEmpty() || baiduChannelId.isEmpty()) {
        	PopupUtils.showDebugLog("justtest","regid: empty");
        	// login type 0: log in with the API key
        	PushManager.startWork(context, 0, Utils.getMetaValue(context, "api_key"));
        	gcmRegisterCallback.onError();
        } else {
        	PopupUtils.showDebugLog("justtest","baiduUserId: "+baiduUserId + " | baiduChannelId :"+baiduChannelId);
        	gcmRegisterCallback.onCompleted(baiduUserId);
        } 
	}
    
    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        // Any result other than SUCCESS returns false, whether or not a dialog was shown, so
        // register then reports onError.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) context,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
            	PopupUtils.showDebugLog("justtest","This device is not supported.");
            }
            return false;
        }
        return true;
    }
    
    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID in the application's
     * shared preferences.
     */
    private void registerInBackground() {
        new AsyncTask() {
            @Override
            protected String doInBackground(Object... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // This is a blocking network call, which is why it runs in doInBackground.
                    regid = gcm.register(GOOGLE_PROJECT_ID);
                    msg = "Device registered, registration ID=" + regid;

                    // Persist the regID - no need to register again.
                    SharedPreferencesManager.storeGCMRegistrationId(context, regid);
                    // The callback runs on the AsyncTask worker thread, not the main thread.
                    if(gcmRegisterCallback != null){
                    	gcmRegisterCallback.onCompleted(regid);
                    }

                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                    if(gcmRegisterCallback != null){
                    	gcmRegisterCallback.onError();
                    }
                }
                PopupUtils.showDebugLog("justtest",msg);
                return msg;
            }
        }.execute(null, null, null);	        
    }
	
	public void sendNotification(GcmMessageObj msg) {
		String authCode = SharedPreferencesManager.getAuthenticationCode(context);
		//not yet signin
		if(!StringUtils.isStringEmpty(authCode)){
			//not show when activity is visible
			if(!BaseApplication.isActivityVisible()){
				lastMessageObj = msg;
				
		        mNotificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		
		        Intent intent = new Intent(context.getApplicationContext(), MainTabHostActivity.class);
		        
		        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
		        // notification and updates its extras each time.
		        PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0,
		                intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		        NotificationCompat.Builder mBuilder =
		                new NotificationCompat.Builder(context.getApplicationContext())
		                .setContentTitle(context.getString(R.string.app_name))
		                .setStyle(new NotificationCompat.BigTextStyle()
		                .bigText(msg.getContent()))       
						.setContentText(msg.getContent())
						.setContentIntent(contentIntent);
				
		        // API 21 and later get a large launcher-icon bitmap, decoded once into the static
		        // field, plus a separate small icon; older versions use the launcher icon as the
		        // small icon.
		        if(DeviceUtils.getSDKVersion() >= 21){
		        	if(notificationLargeIconBitmap == null){
		        		notificationLargeIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		        	}
		        	
		        	mBuilder.setLargeIcon(notificationLargeIconBitmap)
	    				.setSmallIcon(R.drawable.ic_notification_small);    			
		        }else{
		        	mBuilder.setSmallIcon(R.drawable.ic_launcher);    			
		        }
		
				Notification n = mBuilder.build();

				// The flags make a tap dismiss the notification and allow the LED; the defaults
				// add the system light, vibration and sound.
				n.flags |= Notification.FLAG_AUTO_CANCEL;
				n.flags |= Notification.FLAG_SHOW_LIGHTS;
				n.defaults |= Notification.DEFAULT_LIGHTS;
				n.defaults |= Notification.DEFAULT_VIBRATE;				
				n.defaults |= Notification.DEFAULT_SOUND;
		
		        // With the fixed id 1, each new message replaces the previous notification instead
		        // of stacking.
		        mNotificationManager.notify(NOTIFICATION_ID, n);
		        
		        // The watch is notified only when the phone notification is posted, and
		        // isSendingNotificationToWatch stays true until cancelAllNotification.
		        BaseSmartWatchProvider.sendPushNotificationToWatch(msg);
		        isSendingNotificationToWatch = true;
			}
		}
	}
}
