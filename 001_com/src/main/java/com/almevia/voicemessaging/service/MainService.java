/*
 * Runs as a started and bound Android service that keeps the app in sync with the server and
 * answers smart-watch requests. On start it fetches the database DAOs, builds the sync helpers,
 * begins a hello request and registers three receivers: one for in-app commands and one for each
 * of the two watch providers. When a hello result or a watch request arrives, the work is done
 * here only if BaseApplication reports the activity destroyed. Otherwise the data is re-broadcast
 * to the activity on the shared resultIntent, tagged with a ResultType ordinal. Watch requests
 * read new messages and replay buffers from the database, download missing audio, forward it to
 * the watch, and may play it through the shared AudioPlayer.
 */
package com.almevia.voicemessaging.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.almevia.voicemessaging.base.BaseApplication;
import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.database.Contact;
import com.almevia.voicemessaging.database.ContactDao;
import com.almevia.voicemessaging.database.NewMessage;
import com.almevia.voicemessaging.database.NewMessageDao;
import com.almevia.voicemessaging.database.PhoneNumberDao;
import com.almevia.voicemessaging.database.SystemSettingDao;
import com.almevia.voicemessaging.database.UnplayedMessageDao;
import com.almevia.voicemessaging.database.helper.ContactSyncHelper;
import com.almevia.voicemessaging.database.helper.DatabaseHelper;
import com.almevia.voicemessaging.database.helper.DatabaseQueryHelper;
import com.almevia.voicemessaging.database.helper.MessageSyncHelper;
import com.almevia.voicemessaging.gcm.GcmManager;
import com.almevia.voicemessaging.media.AudioPlayer;
import com.almevia.voicemessaging.model.hello.HelloObj;
import com.almevia.voicemessaging.model.profile.ProfileObj;
import com.almevia.voicemessaging.server.WebServerConnection;
import com.almevia.voicemessaging.smartwatch.AndroidWearSmartWatchProvider;
import com.almevia.voicemessaging.smartwatch.BaseSmartWatchProvider;
import com.almevia.voicemessaging.smartwatch.TizenSmartWatchProvider;

import common.utils.CommonUtilities;
import common.utils.FileUtils;
import common.utils.PopupUtils;
import common.utils.StringUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Implements AudioPlayer.AudioPlayerListener so the player created in onStartCommand reports start
 * and stop back to this service; only the stop callback does any work.
 */
public class MainService extends Service implements AudioPlayer.AudioPlayerListener {
    /**
     * Sent to receivers as ordinal() under INTENT_KEY_RESULT_TYPE_ID, so the int depends on
     * declaration order: MAIN is 0, HELLO 1, SMART_WATCH 2, CHECK_PLAY_PREFETCH 3. Reordering or
     * inserting a constant changes the numbers receivers compare against.
     */
    public enum ResultType {
        MAIN,
        HELLO,
        SMART_WATCH,
        CHECK_PLAY_PREFETCH,
    }

    /**
     * Static flag that other code can read without a service reference. It is set true by onBind
     * and onStartCommand and false by onUnbind and onDestroy, so after the last client unbinds it
     * reads false even while the started service keeps running.
     */
    public static boolean isRunning = false;

    /**
     * Intent action the default receiver listens for. The command itself travels in the "action"
     * extra, not in the Intent's action.
     */
    public static final String BROADCAST_RECEIVER = "com.almevia.voicemessaging.service.MainService.Receiver";
    /**
     * Action of every broadcast this service sends back through resultIntent.
     */
    public static final String BROADCAST_GET_RESULT_ACTION = "com.almevia.voicemessaging.service.MainService.Result";
    public static final String INTENT_KEY_RESULT_STRING = "intent.key.result.string";
    public static final String INTENT_KEY_HELLO_DATA = "intent.key.hello.data";
    public static final String INTENT_KEY_RESULT_TYPE_ID = "intent.key.result.type";

    // Binder given to clients
    private IBinder mBinder = new SocketServerBinder();

    // to fetch/store data
    private NewMessageDao newMessageDao;
    /**
     * Fetched from DatabaseHelper in onStartCommand and null until then; the same instances are
     * handed to the sync helpers built there.
     */
    private ContactDao contactDao;
    private UnplayedMessageDao unplayedMessageDao;
    /**
     * Unlike the other DAOs, this one is fetched in startHelloLongPolling, and the hello
     * completion callback reads it to store the next since value.
     */
    private SystemSettingDao systemSettingDao;
    private PhoneNumberDao phoneNumberDao;

    // result intent
    private Intent resultIntent;

    // audioplayer
    private AudioPlayer audioPlayer;

    // helper
    private GcmManager gcmManager;
    /**
     * Both helpers are rebuilt on every onStartCommand from the DAOs fetched just before them.
     */
    private ContactSyncHelper contactSyncHelper;
    private MessageSyncHelper messageSyncHelper;

    @Override
    public IBinder onBind(Intent arg0) {
        isRunning = true;
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        isRunning = false;
        PopupUtils.showDebugLog("justtest", "unbind Service====");
        return super.onUnbind(intent);
    }

    /** method for clients */
    public class SocketServerBinder extends Binder {
        /**
         * Lets a bound client in the same process call this service's public methods, such as
         * startHelloLongPolling, directly.
         */
        public MainService getService() {
            return MainService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PopupUtils.showDebugLog("justtest", "main service create");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PopupUtils.showDebugLog("justtest", "main service destroy");
        // The receivers registered in onStartCommand are released here; markInactive then tells
        // WebServerConnection the service is gone.
        isRunning = false;
        unregisterBroadcastReceiver();
        WebServerConnection.markInactive(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isRunning = true;
        // get DAOs
        newMessageDao = DatabaseHelper.getNewMessageDao();
        contactDao = DatabaseHelper.getContactDao();
        unplayedMessageDao = DatabaseHelper.getUnplayedMessageDao();
        phoneNumberDao = DatabaseHelper.getPhoneNumberDao();

        // helper
        contactSyncHelper = new ContactSyncHelper(getApplicationContext(), contactDao, phoneNumberDao, newMessageDao, unplayedMessageDao);
        messageSyncHelper = new MessageSyncHelper(getApplicationContext(), contactDao, unplayedMessageDao, newMessageDao, phoneNumberDao);

        // init
        resultIntent = new Intent(BROADCAST_GET_RESULT_ACTION);
        // setPackage limits delivery of the result broadcasts to this app's own package.
        resultIntent.setPackage(getPackageName());

        gcmManager = new GcmManager(getApplicationContext(), null);

        // The sync helpers and resultIntent are ready before this call and before the receivers
        // are registered, because the callbacks of both use them.
        startHelloLongPolling();
        registerBroadcastReceiver();

        // The player is created last, so a watch request that arrives earlier finds it null;
        // startPlayVoiceMessage and stopPlayingVoiceMessage both check for that.
        audioPlayer = AudioPlayer.newInstance(getApplicationContext(), false, this);
        // START_STICKY asks the system to recreate the service after it is killed and to call
        // onStartCommand again, which repeats all of the setup above.
        return START_STICKY;
    }

    // ////
    // Broadcast
    // ////
    private BroadcastReceiver defaultBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The command comes from the "action" extra; an empty or missing value is ignored.
            String action = intent.getStringExtra("action");
            if (!StringUtils.isStringEmpty(action)) {
                PopupUtils.showDebugLog("justtest", "!!!!!onReceive:" + action);
                // Starts another hello request. startHelloLongPolling schedules no follow-up
                // itself, so a new round starts either through this action or through
                // onStartCommand.
                if (action.equals("start.long.pooling")) {
                    startHelloLongPolling();
                } else if (action.equals("check.play.message")) {
                    // The value and result strings are passed through unchanged to the activity,
                    // tagged CHECK_PLAY_PREFETCH (ordinal 3).
                    String value = intent.getStringExtra("value");
                    String result = intent.getStringExtra("result");

                    resultIntent.putExtra(INTENT_KEY_RESULT_TYPE_ID, ResultType.CHECK_PLAY_PREFETCH.ordinal());
                    resultIntent.putExtra("value", value);
                    resultIntent.putExtra("result", result);
                    sendBroadcast(resultIntent);
                }
            }
        }
    };

    private void registerBroadcastReceiver() {
        // Registers the in-app command receiver and both watch receivers;
        // unregisterBroadcastReceiver undoes all three.
        registerReceiver(defaultBroadcastReceiver, new IntentFilter(BROADCAST_RECEIVER));

        registerTizenSmartWatchBroadcastReceiver();
        registerAndroidWearSmartWatchBroadcastReceiver();
    }

    private void unregisterBroadcastReceiver() {
        // All three calls share one try, so if unregistering the default receiver throws, for
        // example because it was never registered, the two watch receivers are not unregistered by
        // this block.
        try {
            unregisterReceiver(defaultBroadcastReceiver);
            unregisterTizenSmartWatchBroadcastReceiver();
            unregisterAndroidWearSmartWatchBroadcastReceiver();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // ////
    // Pooling command
    // ////
    // this command will query newest messages from server
    public void startHelloLongPolling() {
        PopupUtils.showDebugLog("justtest", "!!!!!!!!!startHelloLongPolling");

        // The flag is set before the authentication check and is reset through
        // stopUseLongPollingForHello when no code is stored.
        WebServerConnection.useLongPollingForHello = true;

        // since stays 0 when the settings DAO is unavailable; otherwise it is the value stored by
        // the previous successful call.
        long since = 0;
        systemSettingDao = DatabaseHelper.getSystemSettingDao();
        if (systemSettingDao != null) {
            since = DatabaseQueryHelper.getSystemUpdateSince(systemSettingDao);
        }
        String authentication_code = SharedPreferencesManager.getAuthenticationCode(getApplicationContext());
        // Without an authentication code the service turns long polling off and stops itself, and
        // no request is sent.
        if (StringUtils.isStringEmpty(authentication_code)) {
            WebServerConnection.stopUseLongPollingForHello();
            stopSelf();
            return;
        }
        final Context context = getApplicationContext();
        // DELAY_HELLO_API_CALL_TIME is passed through to WebServerConnection. Errors are only
        // logged and do not trigger another request.
        WebServerConnection.getHello(context, since, WebServerConnection.DELAY_HELLO_API_CALL_TIME,
                                     new WebServerConnection.HelloProgressListener() {

                                         @Override
                                         public void onStart() {

                                         }

                                         @Override
                                         public void onError(String result, int requestType) {
                                             // currently not display message for hello internal call
                                             PopupUtils.showDebugLog("justtest",
                                                                     "startHelloLongPolling error: " + result);
                                         }

                                         @Override
                                         public void onCompleted(String result, long updatedSince, HelloObj helloObj) {
                                             PopupUtils.showDebugLog("justtest", "startHelloLongPolling onCompleted: ");
                                             // updatedSince is stored before the result is handed
                                             // on, so the next startHelloLongPolling sends this
                                             // value as since.
                                             if (systemSettingDao != null) {
                                                 DatabaseQueryHelper.setSystemUpdateSince(context, systemSettingDao,
                                                                                          updatedSince);
                                             }
                                             sendHelloAPIResult(result, helloObj);
                                         }
                                     });
    }

    private void sendHelloAPIResult(String result, HelloObj helloObj) {
        // With no activity alive, the service stores the hello data itself. Otherwise it forwards
        // the raw result and the HelloObj to the activity and stores nothing here.
        boolean isActivityDestroyed = BaseApplication.isActivityDestroyed();
        if (isActivityDestroyed) {
            PopupUtils.showDebugLog("justtest", "hello from service: " + result);
            if (helloObj != null) {
                // Order of steps: new messages first, then played-message state, then outside
                // messages, whose profile lookup finishes later in
                // getOutsideContactProfileProgressListener.
                messageSyncHelper.storeNewMessage(true, helloObj.getNewMessages(), null, null, null, gcmManager);
                messageSyncHelper.storePlayedMessageSince(helloObj.getPlayedMessagesSince(), null, null);
                messageSyncHelper.storeOutsideMessage(getOutsideContactProfileProgressListener);
            }

        } else {
            resultIntent.putExtra(INTENT_KEY_RESULT_STRING, result);
            // putExtra accepts a HelloObj only because HelloObj is Serializable or Parcelable. A
            // null helloObj is still put and broadcast.
            resultIntent.putExtra(INTENT_KEY_HELLO_DATA, helloObj);
            resultIntent.putExtra(INTENT_KEY_RESULT_TYPE_ID, ResultType.HELLO.ordinal());
            sendBroadcast(resultIntent);

        }
    }

    /**
     * Receives the profile list requested by storeOutsideMessage and stores those contacts,
     * together with the new and unplayed message lists that messageSyncHelper keeps for outside
     * contacts.
     */
    private WebServerConnection.RequestProgressListener getOutsideContactProfileProgressListener = new WebServerConnection.RequestProgressListener() {

        @Override
        public void onStart() {

        }

        @Override
        public void onError(String result, int requestType) {
            PopupUtils.showDebugLog("justtest", "getUserProfiles :" + result + ":" + requestType);
        }

        @Override
        public void onCompleted(String result) {

            // Responses that isRequestSuccess rejects are dropped after that check, with nothing
            // logged here.
            if (WebServerConnection.isRequestSuccess(result, getApplicationContext())) {
                PopupUtils.showDebugLog("justtest", "getUserProfiles :" + result);
                try {
                    Gson gson = new Gson();
                    // TypeToken keeps the generic List<ProfileObj> type so Gson builds ProfileObj
                    // elements rather than maps; the body must be a JSON array. Any parsing or
                    // storing exception is printed and dropped.
                    Type listType = new TypeToken<List<ProfileObj>>() {
                    }.getType();
                    List<ProfileObj> profileList = gson.fromJson(result, listType);
                    contactSyncHelper.storeOutsideContact(profileList,
                                                          messageSyncHelper.newMessageObjFromOutsideContactList,
                                                          messageSyncHelper.unplayedMessageObjFromOutsideContactList,
                                                          null, null, newMessageDao, unplayedMessageDao, null, null,
                                                          gcmManager);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    // ////
    // SMART WATCH
    // ////
    private BroadcastReceiver androidWearSmartWatchServiceBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            onReceiveIntentFromWatchService(context, intent);
        }
    };

    /**
     * Both watch receivers delegate to the same handler, so Tizen and Android Wear requests are
     * treated alike; they differ only in the action each is registered for.
     */
    private BroadcastReceiver tizenSmartWatchServiceBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            onReceiveIntentFromWatchService(context, intent);
        }
    };

    private void onReceiveIntentFromWatchService(Context context, Intent intent) {
        // The action comes from the provider's INTENT_ACTION extra; empty actions are ignored.
        String action = intent.getStringExtra(BaseSmartWatchProvider.INTENT_ACTION);
        if (!StringUtils.isStringEmpty(action)) {
            // With no activity alive, the service answers the watch itself. The current broadcast
            // action is read once here and passed to each handler.
            if (BaseApplication.isActivityDestroyed()) {
                PopupUtils.showDebugLog("justtest", "activity destroyed");
                String broadcastAction = BaseSmartWatchProvider.getCurrentBroadcastAction();

                // -1 is the default when the contact ID extra is absent; every handler that takes
                // a contact ID treats -1 as the watch being out of sync with the phone.
                long contactId = intent.getLongExtra(BaseSmartWatchProvider.INTENT_VALUE_CONTACT_ID, -1);
                String voiceMessageId = intent.getStringExtra(BaseSmartWatchProvider.INTENT_VALUE_VOICE_MESSAGE_ID);

                // A switch on a String compares with equals; an action that matches no case does
                // nothing.
                switch (action) {
                    case BaseSmartWatchProvider.INTENT_ACTION_GET_VOICE_MESSAGE: {
                        // All notifications are cleared before the new message is fetched for the
                        // watch.
                        GcmManager.cancelAllNotification();

                        boolean shouldPlayMessage = intent.getBooleanExtra(BaseSmartWatchProvider.INTENT_VALUE_SHOULD_PLAY_MESSAGE, false);
                        getVoiceMessage(context, contactId, shouldPlayMessage, broadcastAction);
                        break;
                    }
                    case BaseSmartWatchProvider.INTENT_ACTION_GET_PLAY_BACK_VOICE_MESSAGE: {
                        boolean shouldPlayMessage = intent.getBooleanExtra(BaseSmartWatchProvider.INTENT_VALUE_SHOULD_PLAY_MESSAGE, false);
                        getPlaybackVoiceMessage(context, contactId, shouldPlayMessage, broadcastAction);
                        break;
                    }
                    case BaseSmartWatchProvider.INTENT_ACTION_STOP_PLAYING_VOICE_MESSAGE: {
                        stopPlayingVoiceMessage();
                        break;
                    }
                    case BaseSmartWatchProvider.INTENT_ACTION_DELETE_VOICE_MESSAGE: {
                        deleteVoiceMessage(context, voiceMessageId, broadcastAction);
                        break;
                    }
                }
            } else {
                PopupUtils.showDebugLog("justtest", "activity not destroyed");
                // Otherwise the request is relayed to the activity as SMART_WATCH (ordinal 2) with
                // the same action, contact ID and message ID; the should-play flag is copied only
                // for the two get actions.
                resultIntent.putExtra(BaseSmartWatchProvider.INTENT_ACTION, action);
                if (action.equals(BaseSmartWatchProvider.INTENT_ACTION_GET_PLAY_BACK_VOICE_MESSAGE)
                        || action.equals(BaseSmartWatchProvider.INTENT_ACTION_GET_VOICE_MESSAGE)) {
                    resultIntent.putExtra(BaseSmartWatchProvider.INTENT_VALUE_SHOULD_PLAY_MESSAGE,
                                          intent.getBooleanExtra(BaseSmartWatchProvider.INTENT_VALUE_SHOULD_PLAY_MESSAGE, false));
                }
                resultIntent.putExtra(BaseSmartWatchProvider.INTENT_VALUE_CONTACT_ID,
                                      intent.getLongExtra(BaseSmartWatchProvider.INTENT_VALUE_CONTACT_ID, -1));
                resultIntent.putExtra(BaseSmartWatchProvider.INTENT_VALUE_VOICE_MESSAGE_ID,
                                      intent.getStringExtra(BaseSmartWatchProvider.INTENT_VALUE_VOICE_MESSAGE_ID));
                resultIntent.putExtra(INTENT_KEY_RESULT_TYPE_ID, ResultType.SMART_WATCH.ordinal());
                sendBroadcast(resultIntent);
            }

        }
    }

    private void registerTizenSmartWatchBroadcastReceiver() {
        registerReceiver(tizenSmartWatchServiceBroadcastReceiver,
                         new IntentFilter(TizenSmartWatchProvider.getBroadcastGetAction()));
    }

    /**
     * Failure to unregister, such as when the receiver was never registered, is printed and
     * ignored.
     */
    private void unregisterTizenSmartWatchBroadcastReceiver() {
        try {
            unregisterReceiver(tizenSmartWatchServiceBroadcastReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void registerAndroidWearSmartWatchBroadcastReceiver() {
        registerReceiver(androidWearSmartWatchServiceBroadcastReceiver,
                         new IntentFilter(AndroidWearSmartWatchProvider.getBroadcastGetAction()));
    }

    /**
     * Same as the Tizen case: a failed unregister is printed and ignored.
     */
    private void unregisterAndroidWearSmartWatchBroadcastReceiver() {

        try {
            unregisterReceiver(androidWearSmartWatchServiceBroadcastReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // ////
    // SMART WATCH EVENT
    // ////
    private void getPlaybackVoiceMessage(Context parentContext, long contactId, boolean shouldPlayMessage,
            String broadcastAction) {
        // Plays back the contact's replay buffer, the file that deleteVoiceMessage points the
        // contact at once a new message is consumed. A missing contact ID, an unknown contact, an
        // empty path or a missing file all end in noticeWatchOutOfSyncWithPhone.
        if (contactId == -1) {
            BaseSmartWatchProvider.noticeWatchOutOfSyncWithPhone();
        } else {
            // check if buffer file exists
            Contact contact = DatabaseQueryHelper.getContactByContactID(contactDao, contactId);
            if (contact == null) {
                BaseSmartWatchProvider.noticeWatchOutOfSyncWithPhone();
            } else {
                String filePath = contact.getReplayBufferPath();
                if (!StringUtils.isStringEmpty(filePath)) {
                    // retrieve message from store
                    File voiceMessageFile = new File(filePath);
                    if (voiceMessageFile.exists()) {
                        // When playing, the path and time-ago text go to the watch and the phone
                        // also plays the file; otherwise only the watch is sent the file. The
                        // player ignores the play request if it is already playing.
                        if (shouldPlayMessage) {
                            BaseSmartWatchProvider.sendPlaybackVoiceMessageToWatch(getApplicationContext(), filePath,
                                                                                   contactId, CommonUtilities
                                                                                           .calculateTimeAgo(parentContext,
                                                                                                             contact
                                                                                                                     .getReplayBufferServerTime()),
                                                                                   broadcastAction);
                            startPlayVoiceMessage(" ", filePath);
                        } else {
                            BaseSmartWatchProvider.sendPlaybackVoiceMessageToWatch(parentContext, filePath, contactId,
                                                                                   CommonUtilities
                                                                                           .calculateTimeAgo(parentContext,
                                                                                                             contact
                                                                                                                     .getReplayBufferServerTime()),
                                                                                   broadcastAction);
                        }
                    } else {
                        BaseSmartWatchProvider.noticeWatchOutOfSyncWithPhone();
                    }
                } else {
                    BaseSmartWatchProvider.noticeWatchOutOfSyncWithPhone();
                }
            }

        }
    }

    private void getVoiceMessage(Context parentContext, final long contactId, final boolean shouldPlayMessage,
            final String broadcastAction) {
        if (contactId == -1) {
            BaseSmartWatchProvider.noticeWatchOutOfSyncWithPhone();
        } else {
            // Works on the first new message for the contact. If its local file exists, the file
            // is sent to the watch and the message stays in the database; otherwise the file is
            // downloaded first.
            final NewMessage newMessage = DatabaseQueryHelper.getFirstNewMessage(newMessageDao, contactId);
            if (newMessage == null) {
                BaseSmartWatchProvider.noticeWatchOutOfSyncWithPhone();
            } else {
                final String voiceMessageID = newMessage.getServerID();
                String filePath = newMessage.getLocalFilePath();
                if (!StringUtils.isStringEmpty(filePath)) {
                    // retrieve message from store
                    File voiceMessageFile = new File(filePath);
                    if (voiceMessageFile.exists()) {
                        BaseSmartWatchProvider.sendVoiceMessageToWatch(parentContext, filePath, voiceMessageID,
                                                                       contactId, CommonUtilities
                                                                               .calculateTimeAgo(parentContext,
                                                                                                 newMessage.getServerTime()),
                                                                       broadcastAction);
                        return;
                    }

                }
                // no file exists in database => GET FROM SERVER and then FORWARD IT TO WATCH
                String authentication_code = SharedPreferencesManager.getAuthenticationCode(parentContext);
                String fullFilePath = FileUtils.getMessagePath(parentContext, voiceMessageID);
                WebServerConnection.playVoiceMessage(parentContext, authentication_code, voiceMessageID, fullFilePath,
                                                     new WebServerConnection.VoiceMessageDownloadProgressListener() {

                                                         @Override
                                                         public void onStart() {
                                                         }

                                                         @Override
                                                         public void onProgress(long totalDownLoad) {
                                                         }

                                                         @Override
                                                         public void onCompleted(String result, String fullFilePath,
                                                                 Exception exception) {
                                                             // An empty path means the download produced no file,
                                                             // so the watch gets single-space placeholders for
                                                             // the path, ID and time.
                                                             if (StringUtils.isStringEmpty(fullFilePath)) {

                                                                 BaseSmartWatchProvider
                                                                         .sendVoiceMessageToWatch(
                                                                                 getApplicationContext(), " ",
                                                                                 " ",
                                                                                 contactId,
                                                                                 " ",
                                                                                 broadcastAction);
                                                             } else {

                                                                 File voiceMessageFile = new File(fullFilePath);
                                                                 if (voiceMessageFile.exists()) {
                                                                     // When playing, the watch gets a space instead of
                                                                     // the path because the phone plays the file;
                                                                     // otherwise the path is sent. In both cases result
                                                                     // fills the argument that the local-file branch
                                                                     // gives voiceMessageID.
                                                                     if (shouldPlayMessage) {
                                                                         BaseSmartWatchProvider
                                                                                 .sendVoiceMessageToWatch(
                                                                                         getApplicationContext(), " ",
                                                                                         result, contactId,
                                                                                         CommonUtilities
                                                                                                 .calculateTimeAgo(getApplicationContext(),
                                                                                                                   newMessage
                                                                                                                           .getServerTime()),
                                                                                         broadcastAction);
                                                                         startPlayVoiceMessage(result, fullFilePath);
                                                                     } else {
                                                                         BaseSmartWatchProvider
                                                                                 .sendVoiceMessageToWatch(
                                                                                         getApplicationContext(),
                                                                                         fullFilePath, result,
                                                                                         contactId,
                                                                                         CommonUtilities
                                                                                                 .calculateTimeAgo(getApplicationContext(),
                                                                                                                   newMessage
                                                                                                                           .getServerTime()),
                                                                                         broadcastAction);
                                                                     }
                                                                     // After a successful download the message is
                                                                     // consumed: deleteVoiceMessage moves it into the
                                                                     // contact's replay buffer and removes it from the
                                                                     // new messages. This call uses the provider's
                                                                     // current broadcast action rather than the captured
                                                                     // one.
                                                                     deleteVoiceMessage(
                                                                             getApplicationContext(),
                                                                             newMessage.getServerID(),
                                                                             BaseSmartWatchProvider
                                                                                     .getCurrentBroadcastAction());
                                                                 } else {
                                                                     BaseSmartWatchProvider
                                                                             .sendVoiceMessageToWatch(
                                                                                     getApplicationContext(), " ", " ",
                                                                                     contactId, " ", broadcastAction);
                                                                 }
                                                             }
                                                             // This check runs after the file handling above,
                                                             // whatever that did; an exception whose message is
                                                             // exactly "404" also calls deleteVoiceMessage.
                                                             if (exception != null) {
                                                                 if (String.valueOf(404)
                                                                         .equals(exception.getMessage())) {
                                                                     // seem like this message file no longer
                                                                     // exists.
                                                                     // Delete it from database
                                                                     deleteVoiceMessage(
                                                                             getApplicationContext(),
                                                                             newMessage.getServerID(),
                                                                             BaseSmartWatchProvider
                                                                                     .getCurrentBroadcastAction());
                                                                 }
                                                             }

                                                         }
                                                     });
            }

        }
    }

    private void deleteVoiceMessage(Context parentContext, String messageID, String broadcastAction) {
        // An empty ID does nothing. For each new message with that server ID, the contact's replay
        // buffer is set to the message's file path, server time and photo flag, then the contact's
        // first new message is deleted and the watch is told to refresh that contact.
        if (!StringUtils.isStringEmpty(messageID)) {
            List<NewMessage> newMessageList = DatabaseQueryHelper.getNewMessagesByServerID(newMessageDao, messageID);
            if (newMessageList != null) {
                int newMessageListSize = newMessageList.size();
                for (int i = 0; i < newMessageListSize; i++) {
                    long contactId = newMessageList.get(i).getContactID();
                    // The path is rebuilt from the server ID with FileUtils.getMessagePath rather
                    // than read from the message, which matches where getVoiceMessage downloads
                    // to.
                    DatabaseQueryHelper.updateContactReplayBufferFilePath(DatabaseHelper.getContactDao(), contactId,
                                                                          FileUtils
                                                                                  .getMessagePath(getApplicationContext(),
                                                                                                  newMessageList.get(i)
                                                                                                          .getServerID()),
                                                                          newMessageList.get(i).getServerTime(),
                                                                          newMessageList.get(i).getIsPhoto());
                    DatabaseQueryHelper.deleteFirstNewMessage(newMessageDao, contactDao, contactId);
                    // then send an update broadcast to watch
                    BaseSmartWatchProvider.sendUpdateContactToWatch(parentContext, contactId, broadcastAction);

                }
            }

        }
    }

    private void startPlayVoiceMessage(String voiceMessageID, String fullFilePath) {
        // Playback starts only when nothing is playing; a second request during playback is
        // dropped, not queued, and does not restart the player.
        if (audioPlayer != null && !audioPlayer.isPlaying()) {
            audioPlayer.play(fullFilePath);
        }
    }

    private void stopPlayingVoiceMessage() {

        // Stopping when nothing is playing does nothing.
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }
    }

    @Override
    public void onStartPlaying(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onStopPlaying() {
        // new Handler() binds to the calling thread's Looper, so this callback must arrive on a
        // thread that has one. The watch is told that playback stopped 2000 ms (2 s) after the
        // player reports it.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseSmartWatchProvider.sendStopPlayingVoiceMessageToWatch();
            }
        }, 2000);

    }
}
