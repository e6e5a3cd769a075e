/*
 * Connects the phone app with a paired smartwatch through static helpers that pass JSON envelopes
 * of the form {"action": ..., "data": ...}. Watch requests go through doAction or
 * doActionAndSendMessage. These either answer at once with contact, favorite, recent, version or
 * notification data read from the database and preferences, or hand the request to the phone UI as
 * a broadcast Intent addressed to the watch's broadcast action, or start asynchronous work (photo
 * download, voice upload) that replies later through sendResultToWatch. Phone-side events reuse
 * the same dispatcher by wrapping a phone command in the envelope. The static service and
 * broadcast action shared by all of this are refreshed by doAction and checkVersion, and
 * phone-initiated sends depend on them having been set.
 */
package com.almevia.voicemessaging.smartwatch;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.database.Contact;
import com.almevia.voicemessaging.database.ContactDao;
import com.almevia.voicemessaging.database.NewMessage;
import com.almevia.voicemessaging.database.PhoneNumber;
import com.almevia.voicemessaging.database.PhoneNumberDao;
import com.almevia.voicemessaging.database.UnplayedMessage;
import com.almevia.voicemessaging.database.UnplayedMessageDao;
import com.almevia.voicemessaging.database.helper.DatabaseHelper;
import com.almevia.voicemessaging.database.helper.DatabaseQueryHelper;
import com.almevia.voicemessaging.fragment.contactlist.ContactItemAdapter;
import com.almevia.voicemessaging.gcm.GcmManager;
import com.almevia.voicemessaging.gcm.GcmMessageObj;
import com.almevia.voicemessaging.media.Recorder;
import com.almevia.voicemessaging.model.sentmessage.SentMessageObject;
import com.almevia.voicemessaging.server.WebServerConnection;
import com.samsung.android.helloaccessoryprovider.service.HelloAccessoryProviderService;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import common.utils.ByteArrayConverter;
import common.utils.CommonUtilities;
import common.utils.FileUtils;
import common.utils.ImageConvertUtil;
import common.utils.PopupUtils;
import common.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static state and helpers; the class is abstract and nothing here creates an instance
 * of it.
 */
public abstract class BaseSmartWatchProvider {

    public static final int EXPECTED_PHOTO_SIZE = 6000;

    /**
     * Action names carried in the "action" field of the envelope. The watch-side values are
     * matched in doAction's switch and are also written back into replies, so changing a string
     * changes what the watch must send and expect.
     */
    public static final String WATCH_ACTION_CHECK_VERSION = "checkVersion";
    public static final String WATCH_ACTION_UPDATE_CONTACT_LIST = "updateContactList";
    public static final String WATCH_ACTION_UPDATE_FAVORITE = "updateFavorite";
    public static final String WATCH_ACTION_UPDATE_RECENT = "updateRecent";
    public static final String WATCH_ACTION_GET_PHOTO = "getPhoto";
    public static final String WATCH_ACTION_GET_VOICE_MESSAGE = "getVoiceMessage";
    public static final String WATCH_ACTION_GET_PLAY_BACK_VOICE_MESSAGE = "getPlaybackMessage";
    public static final String WATCH_ACTION_SEND_VOICE_MESSAGE = "sendVoiceMessage";
    public static final String WATCH_ACTION_DELETE_VOICE_MESSAGE = "deleteVoiceMessage";
    public static final String WATCH_ACTION_UPDATE_CONTACT = "updateContact";
    public static final String WATCH_ACTION_UPDATE_CHANGE_RECENT = "updatechangeRecent";
    public static final String WATCH_ACTION_UPDATE_CHANGE_FAVORITE = "updatechangeFavorite";
    public static final String WATCH_ACTION_STOP_PLAYING_VOICE_MESSAGE = "stopPlayingVoiceMessage";
    public static final String WATCH_ACTION_HIDE_MESSAGE_PHOTO_DIALOG = "hideMessagePhotoDialog";
    public static final String WATCH_ACTION_STOP_PLAYING_MESSAGE_PHOTO = "stopPlayingMessagePhoto";
    public static final String WATCH_ACTION_REPLAY_MESSAGE_PHOTO = "replayMessagePhoto";

    public static final String WATCH_ACTION_NOTIFICATION = "notification";
    public static final String WATCH_ACTION_DEL_NOTIFICATION = "delNotification";
    public static final String WATCH_ACTION_GET_NOTIFICATION = "getNotification";

    public static final String WATCH_ACTION_OUT_OF_SYNC = "outOfSync";

    /**
     * Commands built on the phone and fed to doAction, which renames them to a watch-side action
     * before the reply leaves; for example sendVoiceMessageToWatch becomes getVoiceMessage. The
     * two voice commands are honoured only when phoneCommand is true.
     */
    public static final String ACTION_SEND_VOICE_MESSAGE_TO_WATCH = "sendVoiceMessageToWatch";
    public static final String ACTION_SEND_PLAY_BACK_VOICE_MESSAGE_TO_WATCH = "sendPlayBackVoiceMessageToWatch";
    public static final String ACTION_SEND_STOP_PLAYING_VOICE_MESSAGE_TO_WATCH = "sendStopPlayingVoiceMessageToWatch";
    public static final String ACTION_SEND_HIDE_MESSAGE_PHOTO_DIALOG_TO_WATCH = "sendHideMessagePhotoDialogToWatch";
    /**
     * Sent directly by sendOutsideContactToInsertToWatch without passing through doAction.
     */
    public static final String WATCH_ACTION_INSERT_OUTSIDE_CONTACT = "insertOutsideContact";

    /**
     * Extras for broadcasts sent to the phone UI: INTENT_ACTION holds one of the action.* values
     * below, telling the receiver registered for the watch's broadcast action which work to do.
     */
    public static final String INTENT_ACTION = "action";
    public static final String INTENT_ACTION_UPDATE_CONTACT_UI = "action.update.contact.ui";
    public static final String INTENT_ACTION_GET_VOICE_MESSAGE = "action.get.voice.message";
    public static final String INTENT_ACTION_GET_PLAY_BACK_VOICE_MESSAGE = "action.get.play.back.voice.message";
    public static final String INTENT_ACTION_SEND_VOICE_MESSAGE = "action.send.voice.message";
    public static final String INTENT_ACTION_DELETE_VOICE_MESSAGE = "action.delete.voice.message";
    public static final String INTENT_ACTION_STOP_PLAYING_VOICE_MESSAGE = "action.stop.playing.voice.message";
    public static final String INTENT_ACTION_STOP_PLAYING_MESSAGE_PHOTO = "action.stop.playing.message.photo";
    public static final String INTENT_ACTION_REPLAY_MESSAGE_PHOTO = "action.replay.message.photo";

    /**
     * Extra keys paired with those broadcasts: the contact id is put as a long, the should-play
     * flag as a boolean and the voice message id as a string.
     */
    public static final String INTENT_VALUE_CONTACT_ID = "value.contact.id";
    public static final String INTENT_VALUE_VOICE_MESSAGE_ID = "value.voice.message.id";
    public static final String INTENT_VALUE_SHOULD_PLAY_MESSAGE = "value.should.play.message";
    public static final String INTENT_VALUE_MESSAGE_DATA = "value.message.data";

    public static final String CONTACT_ID_VALUE = "contact.id.value";

    public static final int DEFAULT_PARAMS_DIGIT = -1;
    public static final String DEFAULT_PARAMS_STRING = "default";

    /**
     * Watch families. The ordinal of the detected type is stored as the latest smart watch ID and
     * compared on each checkVersion, so reordering or inserting constants would make stored values
     * mean a different watch type.
     */
    public static enum WatchType {

        NONE {
            @Override
            public String watchName() {
                return "none";
            }
        },
        ANDROID_WEAR {
            @Override
            public String watchName() {
                return "android wear";
            }
        },
        TIZEN {
            @Override
            public String watchName() {
                return "tizen";
            }
        },
        APPLE_WATCH {
            @Override
            public String watchName() {
                return "apple watch";
            }
        };

        public abstract String watchName();
    }

    /**
     * Service that last handled a watch request. doAction overwrites it on every dispatched call,
     * and asynchronous callbacks later use it for an application Context and for sending
     * broadcasts.
     */
    private static Service currentService;
    /**
     * Broadcast action of the watch that last sent checkVersion. It starts empty; phone-initiated
     * sends pass it as the target, and sendResultToWatch compares it with the Tizen action to pick
     * a transport.
     */
    private static String currentBroadcastAction = "";

    public static Service getCurrentService() {
        return currentService;
    }

    public static void setCurrentService(Service currentService) {
        BaseSmartWatchProvider.currentService = currentService;
    }

    public static String getCurrentBroadcastAction() {
        return currentBroadcastAction;
    }

    public static void setCurrentBroadcastAction(String currentBroadcastAction) {
        BaseSmartWatchProvider.currentBroadcastAction = currentBroadcastAction;
    }

    /**
     * Entry point for watch requests; phoneCommand is false, so the phone-only send-to-watch voice
     * commands are not carried out from here.
     */
    public static String doAction(String commandAction, Service currentService, String from) {
        return doAction(commandAction, currentService, from, false);
    }

    /**
     * Parses the envelope, performs the action and returns the reply envelope, or null when
     * nothing should be sent now. Null comes from a missing service, the fatal notice flag, or no
     * known broadcast action. It also comes from actions answered by broadcast or later (stop
     * playing, photo, get voice message, playback, send voice message, stop or replay photo).
     * Every other path returns a string, sometimes a bare blank, and doActionAndSendMessage
     * forwards any non-null result.
     */
    private static String doAction(String commandAction, Service currentService, String from, boolean phoneCommand) {

        String returnResult = null;

        // Nothing is done while the stored fatal notice flag is set; returnResult stays null, so
        // no reply goes out.
        if (null == currentService || SharedPreferencesManager.getNoticeIsFatal(currentService.getApplicationContext())) {

        } else {
            // An empty source falls back to the broadcast action stored by the last checkVersion;
            // if none was ever stored, the request is dropped with null. Phone-side helpers pass
            // currentBroadcastAction, which is empty until checkVersion runs, and rely on this
            // fallback.
            if (StringUtils.isStringEmpty(from)) {
                from = SharedPreferencesManager.getLatestSmartWatchBroadcastAction(currentService.getApplicationContext());

                if (StringUtils.isStringEmpty(from)) {
                    return returnResult;
                }
            }

            // Refreshed on each dispatched request so that later asynchronous callbacks reach the
            // latest service.
            BaseSmartWatchProvider.currentService = currentService;
            Context context = currentService.getApplicationContext();
            if (StringUtils.isStringEmpty(commandAction)) {
                return " ";
            }

            PopupUtils.showDebugLog("justtest", "command: " + commandAction + "==from:" + from);

            JSONObject commandObject = null;

            String action = " ";
            String actionData = " ";
            String data = " ";
            // getString requires both keys. If the command is not valid JSON, action and
            // actionData keep their blank defaults; if only "data" is missing, action is already
            // set and actionData stays blank.
            try {
                commandObject = new JSONObject(commandAction);

                action = commandObject.getString("action");
                actionData = commandObject.getString("data");

            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            if (StringUtils.isStringEmpty(action)) {
                return " ";
            } else {
                // Read once for every action; it is -1 when the data has no usable id, which
                // getPhoto and updateContact treat as no contact.
                long contactID = getContactIDFromActionDataJSONString(actionData);

                switch (action) {
                    // Cases that return null hand the request to the phone UI by broadcasting to
                    // the watch's action with an INTENT_ACTION extra; the receiver does the work,
                    // so no reply is built here.
                    case WATCH_ACTION_STOP_PLAYING_VOICE_MESSAGE: {
                        Intent intent = new Intent(from);
                        intent.putExtra(INTENT_ACTION, INTENT_ACTION_STOP_PLAYING_VOICE_MESSAGE);
                        currentService.sendBroadcast(intent);

                        return null;
                    }
                    case WATCH_ACTION_CHECK_VERSION: {
                        // Storing the source lets later requests with an empty source, and
                        // phone-side sends, fall back to this watch.
                        if (!SharedPreferencesManager.getLatestSmartWatchBroadcastAction(context).equals(from)) {
                            SharedPreferencesManager.storeLatestSmartWatchBroadcastAction(context, from);
                        }

                        WatchType type;
                        // Only the Tizen broadcast action maps to TIZEN and any other source
                        // counts as Android Wear, so NONE and APPLE_WATCH are never chosen here.
                        if (from.equals(TizenSmartWatchProvider.getBroadcastGetAction())) {
                            type = WatchType.TIZEN;
                        } else {
                            type = WatchType.ANDROID_WEAR;
                        }

                        if (type == WatchType.ANDROID_WEAR) {
                            //reset wear message queue
                            WearMessageListenerService.isSendingMessage = false;
                            WearMessageListenerService.shouldResend = false;
                            WearMessageListenerService.sendingMessage = new ArrayList<>();
                        }

                        // The server profile is updated only when the watch type differs from the
                        // stored ordinal. The ordinal is stored only in onCompleted, so after an
                        // error the mismatch remains and the next checkVersion tries again. A
                        // pending update that is not yet cancelled is cancelled before the new one
                        // starts.
                        if (SharedPreferencesManager.getLatestSmartWatchID(context) != type.ordinal()) {
                            if (updateProfileAsyncTask != null && !updateProfileAsyncTask.isCancelled()) {
                                updateProfileAsyncTask.cancel(true);
                            }

                            String authenticationCode = SharedPreferencesManager.getAuthenticationCode(context);
                            String email = "";

                            final WatchType currWatchType = type;

                            updateProfileAsyncTask = WebServerConnection.updateProfile(context, authenticationCode, email, "", new WebServerConnection.RequestProgressListener() {

                                public void onStart() {
                                    PopupUtils.showDebugLog("justtest", "Update profile START");
                                }

                                // Stores the ordinal only while a service is still registered,
                                // because the context comes from the static service rather than
                                // from the one captured at call time.
                                public void onCompleted(String result) {
                                    if (BaseSmartWatchProvider.getCurrentService() != null) {
                                        PopupUtils.showDebugLog("justtest", "Update profile END: " + result);
                                        SharedPreferencesManager.storeLatestSmartWatchID(BaseSmartWatchProvider.getCurrentService().getApplicationContext(), currWatchType.ordinal());
                                    }

                                }

                                public void onError(String errorMessage, int errorCode) {
                                    PopupUtils.showDebugLog("justtest", "Update profile ERROR: " + errorMessage);
                                }
                            });
                        }

                        // Set before the reply is built, so phone-side sends from now on target
                        // this watch.
                        BaseSmartWatchProvider.setCurrentBroadcastAction(from);
                        String versionString = getVersionJSONString(context);
                        data = versionString;
                        break;
                    }
                    case WATCH_ACTION_UPDATE_CONTACT_LIST: {
                        String contactListString = getContactListJSONString(context);
                        data = contactListString;
                        break;
                    }
                    case WATCH_ACTION_UPDATE_FAVORITE: {
                        String favoriteIDList = getFavoriteContactID(context);
                        data = favoriteIDList;
                        break;
                    }
                    case WATCH_ACTION_UPDATE_RECENT: {
                        String recentIDList = getRecentContactID(context);
                        data = recentIDList;
                        break;
                    }
                    // The change variants reply with the same lists as the plain update actions;
                    // only the action name echoed back differs.
                    case WATCH_ACTION_UPDATE_CHANGE_RECENT: {
                        String recentIDList = getRecentContactID(context);
                        data = recentIDList;
                        break;
                    }
                    case WATCH_ACTION_UPDATE_CHANGE_FAVORITE: {

                        String favoriteIDList = getFavoriteContactID(context);
                        data = favoriteIDList;
                        break;
                    }
                    case WATCH_ACTION_GET_PHOTO: {

                        // getPhoto replies on its own through sendResultToWatch once the photo is
                        // ready, so null prevents an immediate second reply.
                        getPhoto(context, contactID, from);

                        return null;
                    }
                    case WATCH_ACTION_GET_VOICE_MESSAGE: {
                        Intent intent = new Intent(from);
                        intent.putExtra(INTENT_ACTION, INTENT_ACTION_GET_VOICE_MESSAGE);
                        intent.putExtra(INTENT_VALUE_CONTACT_ID, contactID);
                        // Reads the data's "shouldPlay" field; anything but a value that trims to
                        // "true" means the phone should not play the message.
                        boolean shouldPlayMessage = getShouldPlayResultOfGetVoiceMessageFromActionDataJSONString(actionData);
                        intent.putExtra(INTENT_VALUE_SHOULD_PLAY_MESSAGE, shouldPlayMessage);

                        currentService.sendBroadcast(intent);

                        return null;
                    }
                    case WATCH_ACTION_GET_PLAY_BACK_VOICE_MESSAGE: {
                        Intent intent = new Intent(from);
                        intent.putExtra(INTENT_ACTION, INTENT_ACTION_GET_PLAY_BACK_VOICE_MESSAGE);
                        intent.putExtra(INTENT_VALUE_CONTACT_ID, contactID);

                        boolean shouldPlayMessage = getShouldPlayResultOfGetVoiceMessageFromActionDataJSONString(actionData);
                        intent.putExtra(INTENT_VALUE_SHOULD_PLAY_MESSAGE, shouldPlayMessage);

                        currentService.sendBroadcast(intent);

                        return null;
                    }
                    case WATCH_ACTION_SEND_VOICE_MESSAGE: {
                        // Expects data with "path" (the recording's path on the watch, echoed back
                        // in the status), "record" (the recording as Base64) and an optional
                        // integer "duration" that defaults to 1. A missing path or record sends a
                        // failure status at once; otherwise sendVoiceMessageToServer reports the
                        // outcome later.
                        String voiceMessageFilePathOnWatch = "";
                        try {
                            JSONObject dataJSONObject = new JSONObject(actionData);
                            voiceMessageFilePathOnWatch = dataJSONObject.getString("path");
                            String voiceMessageBase64String = dataJSONObject.getString("record");
                            int duration = 1;
                            try {
                                duration = dataJSONObject.getInt("duration");
                            } catch (JSONException e) {
                                // duration is optional, keep the default
                            }

                            sendVoiceMessageToServer(context, action, voiceMessageFilePathOnWatch, voiceMessageBase64String, duration, contactID, from);

                        } catch (JSONException e1) {
                            e1.printStackTrace();

                            sendResultToWatch(from, makeResultStringForSendingToWatch(WATCH_ACTION_SEND_VOICE_MESSAGE, getSendVoiceMessageStatus(false, voiceMessageFilePathOnWatch, contactID)));
                        }

                        return null;
                    }
                    case WATCH_ACTION_DELETE_VOICE_MESSAGE: {
                        // A missing or empty messageID answers with a bare blank. Otherwise the
                        // deletion goes to the phone UI and the switch falls through to the common
                        // reply, sending back deleteVoiceMessage with blank data.
                        String messageID = null;

                        try {
                            JSONObject dataJSONObject = new JSONObject(actionData);
                            messageID = dataJSONObject.getString("messageID");

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        if (StringUtils.isStringEmpty(messageID)) {
                            return " ";
                        } else {
                            Intent intent = new Intent(from);
                            intent.putExtra(INTENT_ACTION, INTENT_ACTION_DELETE_VOICE_MESSAGE);
                            intent.putExtra(INTENT_VALUE_VOICE_MESSAGE_ID, messageID);

                            currentService.sendBroadcast(intent);
                        }

                        break;
                    }
                    case WATCH_ACTION_UPDATE_CONTACT: {
                        // An invalid or unknown contact answers with a bare blank, which is still
                        // forwarded to the watch because only null stops sending.
                        if (contactID == -1) {
                            return " ";
                        }

                        ContactDao contactDao = DatabaseHelper.getContactDao();
                        Contact contact = contactDao.loadByRowId(contactID);

                        if (contact == null) {
                            return " ";
                        }

                        // Null counters become 0, so the watch always receives numbers.
                        int totalNewMessage = (Integer) CommonUtilities.getSafeObject(contact.getTotalNewMessages(), 0);
                        int totalUnplayedMessage = (Integer) CommonUtilities.getSafeObject(contact.getTotalUnplayedMessages(), 0);

                        JSONObject contactJSONObject = new JSONObject();
                        try {
                            contactJSONObject.put("id", contactID);
                            contactJSONObject.put("totalUnplayedMessages", totalUnplayedMessage);
                            String ReplayBufferPath = contact.getReplayBufferPath();
                            if (StringUtils.isStringEmpty(ReplayBufferPath)) {
                                ReplayBufferPath = " ";
                            }
                            contactJSONObject.put("ReplayBufferPath", ReplayBufferPath);
                            contactJSONObject.put("totalNewMessages", totalNewMessage);

                            // isPhoto follows the contact's first new message when there is one,
                            // else the contact's own flag, and a null flag becomes "false". The
                            // same rule is repeated in both contact list builders, so a change
                            // must be made in all three places.
                            NewMessage message = DatabaseQueryHelper.getFirstNewMessage(DatabaseHelper.getNewMessageDao(), contactID);
                            String isPhoto;
                            if (null != message) {
                                if (message.getIsPhoto() == null) {
                                    isPhoto = "false";
                                } else {
                                    isPhoto = message.getIsPhoto() + "";
                                }
                            } else {
                                if (contact.getIsPhoto() == null) {
                                    isPhoto = "false";
                                } else {
                                    isPhoto = contact.getIsPhoto() + "";
                                }
                            }
                            contactJSONObject.put("isPhoto", isPhoto);

                            data = contactJSONObject.toString();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        break;
                    }
                    // Clears all phone notifications and replies delNotification with blank data.
                    case WATCH_ACTION_DEL_NOTIFICATION: {
                        GcmManager.cancelAllNotification();

                        break;
                    }
                    case WATCH_ACTION_GET_NOTIFICATION: {
                        boolean haveNotification = false;

                        // have is true only while notifications are being sent to the watch and a
                        // last message exists; the message fields are still included whenever
                        // lastMessageObj is set.
                        if (GcmManager.isSendingNotificationToWatch && GcmManager.lastMessageObj != null) {
                            haveNotification = true;
                        }

                        String gcmObjString = createGCMPushDataForGetNotificationAction(GcmManager.lastMessageObj, haveNotification);
                        data = gcmObjString;

                        PopupUtils.showDebugLog("justtest", "==========receive: " + data);
                        break;
                    }
                    case ACTION_SEND_VOICE_MESSAGE_TO_WATCH: {
                        // Carried out only when called through sendVoiceMessageToWatch, which
                        // passes phoneCommand true. For a watch request the switch just breaks,
                        // and the reply echoes this action with blank data.
                        if (!phoneCommand) {
                            break;
                        }

                        String voiceMessageFilePath = "";
                        String voiceMessageID = "";
                        String timeString = "";
                        try {
                            JSONObject dataJSONObject = new JSONObject(actionData);
                            voiceMessageFilePath = dataJSONObject.getString("filePath");
                            voiceMessageID = dataJSONObject.getString("messageID");
                            timeString = dataJSONObject.getString("timeString");
                        } catch (JSONException e1) {
                            Log.e("BUG", "bug");
                            e1.printStackTrace();
                        }

                        // Renamed so the watch receives the message as a getVoiceMessage reply
                        // carrying the recording, photo and ids.
                        action = WATCH_ACTION_GET_VOICE_MESSAGE;

                        String sendDataString = getVoiceMessageDataToSendToWatch(voiceMessageFilePath, contactID, voiceMessageID, timeString, context);
                        data = sendDataString;

                        break;
                    }
                    // Phone-side stop command renamed to the watch action; unlike the voice
                    // commands it needs no phoneCommand flag.
                    case ACTION_SEND_STOP_PLAYING_VOICE_MESSAGE_TO_WATCH: {
                        action = WATCH_ACTION_STOP_PLAYING_VOICE_MESSAGE;

                        data = " ";
                        break;
                    }
                    case ACTION_SEND_PLAY_BACK_VOICE_MESSAGE_TO_WATCH: {
                        if (!phoneCommand) {
                            break;
                        }

                        String voiceMessageFilePath = "";
                        String voiceMessageID = "";
                        String timeString = "";
                        try {
                            JSONObject dataJSONObject = new JSONObject(actionData);
                            voiceMessageFilePath = dataJSONObject.getString("filePath");
                            voiceMessageID = dataJSONObject.getString("messageID");
                            timeString = dataJSONObject.getString("timeString");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Renamed to the watch playback action. The data comes from the same
                        // builder, which derives the message id from the file name because
                        // sendPlaybackVoiceMessageToWatch passes "playback".
                        action = WATCH_ACTION_GET_PLAY_BACK_VOICE_MESSAGE;

                        String sendDataString = getVoiceMessageDataToSendToWatch(voiceMessageFilePath, contactID, voiceMessageID, timeString, context);
                        data = sendDataString;

                        break;
                    }
                    case ACTION_SEND_HIDE_MESSAGE_PHOTO_DIALOG_TO_WATCH: {
                        action = WATCH_ACTION_HIDE_MESSAGE_PHOTO_DIALOG;

                        data = " ";
                        break;
                    }
                    case WATCH_ACTION_STOP_PLAYING_MESSAGE_PHOTO: {
                        Intent intent = new Intent(from);
                        intent.putExtra(INTENT_ACTION, INTENT_ACTION_STOP_PLAYING_MESSAGE_PHOTO);
                        currentService.sendBroadcast(intent);

                        return null;
                    }
                    case WATCH_ACTION_REPLAY_MESSAGE_PHOTO: {
                        Intent intent = new Intent(from);
                        intent.putExtra(INTENT_ACTION, INTENT_ACTION_REPLAY_MESSAGE_PHOTO);
                        currentService.sendBroadcast(intent);

                        return null;
                    }
                    // Unknown actions fall through with blank data, so the watch gets its own
                    // action echoed back.
                    default: {
                        break;
                    }
                }

                // Makes sure the data field is never empty; for example getContactListJSONString
                // returns "" when there are no contacts, and the watch receives " " instead.
                if (StringUtils.isStringEmpty(data)) {
                    data = " ";
                }

                returnResult = makeResultStringForSendingToWatch(action, data);
            }
        }


        return returnResult;
    }

    /**
     * Profile update started by checkVersion, kept so that a later watch-type change can cancel
     * it.
     */
    private static AsyncTask updateProfileAsyncTask;

    public static void doActionAndSendMessage(String commandAction, Service currentService, String from) {
        doActionAndSendMessage(commandAction, currentService, from, false);
    }

    /**
     * Runs doAction and forwards its non-null result to the watch named by from. Actions that
     * return null either reply later on their own or leave the work to the phone UI.
     */
    private static void doActionAndSendMessage(String commandAction, Service currentService, String from, boolean phoneCommand) {
        if (currentService == null) {
            return;
        }

        String result = doAction(commandAction, currentService, from, phoneCommand);

        if (result != null) {
            PopupUtils.showDebugLog("send result to watch", "" + result);
            sendResultToWatch(from, result);
        }
    }

    /**
     * Builds the envelope used in both directions. data is stored as a JSON string, so a JSON
     * payload such as a contact object arrives escaped inside "data" and must be parsed a second
     * time. Returns "" if building fails.
     */
    public static String makeResultStringForSendingToWatch(String action, String data) {
        String returnResult = "";
        JSONObject returnJSON = new JSONObject();

        try {
            returnJSON.put("action", action);
            returnJSON.put("data", data);
            returnResult = returnJSON.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnResult;
    }

    /**
     * Only the Tizen broadcast action goes to HelloAccessoryProviderService; every other non-null
     * source, including an empty string, goes to the Wear listener. Nothing is sent when from,
     * result or the current service is null.
     */
    public static void sendResultToWatch(String from, String result) {
        if (from != null && result != null && getCurrentService() != null) {
            if (from.equals(TizenSmartWatchProvider.getBroadcastGetAction())) {
                HelloAccessoryProviderService.sendMessageToWatch(getCurrentService().getApplicationContext(), result);
            } else {
                WearMessageListenerService.sendMessageToWatch(result);
            }
        }
    }

    /**
     * Skipped while the contact list adapter is loading. The command goes through doAction, which
     * renames it to stopPlayingVoiceMessage with blank data before it is sent.
     */
    public static void sendStopPlayingVoiceMessageToWatch() {
        if (ContactItemAdapter.isLoading) {
            return;
        }

        String data = " ";
        String commandString = BaseSmartWatchProvider.makeResultStringForSendingToWatch(ACTION_SEND_STOP_PLAYING_VOICE_MESSAGE_TO_WATCH, data);
        BaseSmartWatchProvider.doActionAndSendMessage(commandString, BaseSmartWatchProvider.getCurrentService(), currentBroadcastAction);
    }

    /**
     * Takes the same route as the stop command and ends as hideMessagePhotoDialog with blank data.
     */
    public static void sendHideMessagePhotoToWatch() {
        String data = " ";
        String commandString = BaseSmartWatchProvider.makeResultStringForSendingToWatch(ACTION_SEND_HIDE_MESSAGE_PHOTO_DIALOG_TO_WATCH, data);
        BaseSmartWatchProvider.doActionAndSendMessage(commandString, BaseSmartWatchProvider.getCurrentService(), currentBroadcastAction);
    }

    /**
     * Uploads a voice message recorded on the watch and reports back with a sendVoiceMessage
     * envelope whose status comes from getSendVoiceMessageStatus. Recipients are the hash of the
     * contact's default phone number when one is set and its hash is non-empty, otherwise the
     * hashes of all the contact's numbers. A failure status is sent at once when the path or
     * recording is empty, there are no recipients, or starting the upload throws; otherwise the
     * listener reports success or failure when the server answers.
     */
    public static void sendVoiceMessageToServer(final Context context, String action, final String voiceMessageFilePathOnWatch, final String voiceMessageBase64String, final int duration, final long contactID, final String broadcastAction) {

        boolean isReceiveSuccess = false;

        if (!StringUtils.isStringEmpty(voiceMessageBase64String) && !StringUtils.isStringEmpty(voiceMessageFilePathOnWatch)) {
            ContactDao contactDao = DatabaseHelper.getContactDao();
            PhoneNumberDao phoneNumberDao = DatabaseHelper.getPhoneNumberDao();

            Contact contact = DatabaseQueryHelper.getContactByContactID(contactDao, contactID);
            long defaultPhoneNumberID = -1;

            if (contact != null && contact.getDefaultPhoneNumberID() != null) {
                defaultPhoneNumberID = contact.getDefaultPhoneNumberID();
            }

            ArrayList<String> recipientArray = new ArrayList<String>();
            String phoneNumberHash = "";

            if (defaultPhoneNumberID != -1) { //if have default phone number
                PhoneNumber phoneNumber = phoneNumberDao.loadByRowId(defaultPhoneNumberID);

                phoneNumberHash = phoneNumber.getHash();
            }

            if (!StringUtils.isStringEmpty(phoneNumberHash)) { //if have default phone number, send message to this phone number
                PopupUtils.showDebugLog("justtest", "==phone hash: " + phoneNumberHash);

                recipientArray.add(phoneNumberHash);
            } else {
                List<PhoneNumber> phoneNumber = DatabaseQueryHelper.getPhoneNumbersByContactID(phoneNumberDao, contactID);

                int phoneNumberDTOsSize = phoneNumber.size();

                if (phoneNumberDTOsSize > 0) {
                    for (int i = 0; i < phoneNumberDTOsSize; i++) {
                        PhoneNumber dto = phoneNumber.get(i);
                        phoneNumberHash = dto.getHash();
                        recipientArray.add(phoneNumberHash);

                        PopupUtils.showDebugLog("justtest", "phone hash: " + phoneNumberHash);
                    }
                }
            }

            // With no recipients, isReceiveSuccess stays false and the failure status at the end
            // is sent.
            if (recipientArray.size() > 0) {
                byte[] messageData = ByteArrayConverter.convertBase64StringToByteArray(voiceMessageBase64String);

                String messagePath;
                String fileName;

                // Tizen recordings use the Tizen path and file name. The decoded bytes are saved
                // under fileName before the upload is started with messagePath.
                if (getCurrentBroadcastAction().equals(TizenSmartWatchProvider.getBroadcastGetAction())) {
                    messagePath = Recorder.getRecordFilePathForTizen(context, String.valueOf(contactID));
                    fileName = Recorder.getRecordFileNameForTizen(context, String.valueOf(contactID));
                } else {
                    messagePath = Recorder.getRecordFilePath(context, String.valueOf(contactID));
                    fileName = Recorder.getRecordFileName(context, String.valueOf(contactID));
                }


                FileUtils.saveFile(context, fileName, messageData);

                PopupUtils.showDebugLog("justtest", "path:" + messagePath);

                try {
                    String authenticationCode = SharedPreferencesManager.getAuthenticationCode(context);

                    WebServerConnection.sendVoiceMessage(context, authenticationCode, recipientArray, messagePath, null, duration, new WebServerConnection.RequestProgressListener() {

                        public void onStart() {

                        }

                        public void onCompleted(final String result) {
                            PopupUtils.showDebugLog("justtest", "watch: " + result);

                            // On success the watch is told first; then the contact is marked
                            // recent both in preferences and in the database.
                            if (WebServerConnection.isRequestSuccess(result, context)) {
                                sendResultToWatch(broadcastAction, makeResultStringForSendingToWatch(WATCH_ACTION_SEND_VOICE_MESSAGE, getSendVoiceMessageStatus(true, voiceMessageFilePathOnWatch, contactID)));

                                SharedPreferencesManager.storeRecentContactItemID(context, contactID);
                                DatabaseQueryHelper.updateContactRecent(DatabaseHelper.getContactDao(), contactID, true);

                                try {
                                    UnplayedMessageDao unplayedMessageDao = DatabaseHelper.getUnplayedMessageDao();
                                    Gson gson = new Gson();

                                    // The server reply lists one entry per recipient with its
                                    // server ID. Each local contact owning that recipient hash
                                    // gets an UnplayedMessage marked as completely sent, unless
                                    // one with the same server ID already exists, so a repeated
                                    // reply does not count twice. Each new record refreshes that
                                    // contact's unplayed count, the phone UI and the watch's copy
                                    // of the contact.
                                    JSONObject jsonObject = new JSONObject(result);
                                    JSONArray sentMessageArray = jsonObject.getJSONArray("messages");

                                    int sentMessageArraySize = sentMessageArray.length();

                                    for (int i = 0; i < sentMessageArraySize; i++) {
                                        SentMessageObject sentMessageObject = gson.fromJson(sentMessageArray.get(i).toString(), SentMessageObject.class);
                                        String phoneHash = sentMessageObject.getRecipient();

                                        List<PhoneNumber> phoneNumbersList = DatabaseQueryHelper.getPhoneNumbersByPhoneHash(phoneNumberDao, phoneHash);

                                        if (phoneNumbersList != null) {
                                            int phoneNumbersListSize = phoneNumbersList.size();

                                            for (int j = 0; j < phoneNumbersListSize; j++) {
                                                PhoneNumber dto = phoneNumbersList.get(j);

                                                UnplayedMessage unplayedMessage = DatabaseQueryHelper.getUnplayedMessageByServerID(unplayedMessageDao, sentMessageObject.getServerID(), dto.getContactID());

                                                if (unplayedMessage == null) {
                                                    unplayedMessage = new UnplayedMessage();
                                                    dto = phoneNumbersList.get(j);
                                                    unplayedMessage.setContactID(dto.getContactID());
                                                    unplayedMessage.setServerID(sentMessageObject.getServerID());
                                                    unplayedMessage.setIsCompletedSend(true);
                                                    unplayedMessageDao.insert(unplayedMessage);

                                                    DatabaseQueryHelper.updateContactUnplayedMessageCount(DatabaseHelper.getContactDao(), unplayedMessageDao, dto.getContactID());

                                                    sendCommandToUpdateContactUIToDevice(currentService, dto.getContactID(), broadcastAction);

                                                    sendUpdateContactToWatch(context, dto.getContactID(), broadcastAction);
                                                }
                                            }
                                        }
                                    }

                                    // Pushes the new recent list once, after all entries have been
                                    // handled.
                                    sendUpdateChangeRecentToWatch(context, broadcastAction);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                sendResultToWatch(broadcastAction, makeResultStringForSendingToWatch(WATCH_ACTION_SEND_VOICE_MESSAGE, getSendVoiceMessageStatus(false, voiceMessageFilePathOnWatch, contactID)));
                            }
                        }

                        public void onError(final String result, int errorCode) {
                            PopupUtils.showDebugLog("justtest", "message: " + result + " code: " + errorCode);

                            sendResultToWatch(broadcastAction, makeResultStringForSendingToWatch(WATCH_ACTION_SEND_VOICE_MESSAGE, getSendVoiceMessageStatus(false, voiceMessageFilePathOnWatch, contactID)));
                        }
                    }, false);

                    // Means only that the upload request was started; the listener reports the
                    // real outcome.
                    isReceiveSuccess = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            isReceiveSuccess = false;
        }

        if (!isReceiveSuccess) {
            sendResultToWatch(broadcastAction, makeResultStringForSendingToWatch(WATCH_ACTION_SEND_VOICE_MESSAGE, getSendVoiceMessageStatus(false, voiceMessageFilePathOnWatch, contactID)));
        }
    }

    /**
     * Builds the status carried in sendVoiceMessage replies: "receive" as the string "true" or
     * "false", the watch path echoed unchanged, and the contact id. For example, success for path
     * /rec/a.amr and contact 7 holds receive "true", path "/rec/a.amr" and id 7. Returns "" if
     * building fails.
     */
    public static String getSendVoiceMessageStatus(boolean isReceived, String filePathFromWatch, long contactId) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("receive", isReceived ? "true" : "false");
            jsonObject.put("path", filePathFromWatch);
            jsonObject.put("id", contactId);

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Builds the getVoiceMessage payload from a local file. It holds the recording as Base64, its
     * extension, the message and contact ids, the time string, a havePhoto flag and the attached
     * photo as Base64. Any exception, such as a missing file, makes it return a bare blank instead
     * of JSON.
     */
    public static String getVoiceMessageDataToSendToWatch(String filePath, long contactID, String messageID, String timeString, Context context) {

        try {


            String fileFormat = " ";
            String dataRecord = " ";

            Log.e("BaseSmartWatchProvider", "filePath:" + filePath);

            // For playback the id is the file name without its directory and its last four
            // characters; for example /data/msg/58213.amr gives 58213. This assumes a three-letter
            // extension after the dot.
            if (messageID.equals("playback")) {
                messageID = filePath.substring(filePath.lastIndexOf("/") + 1);
                messageID = messageID.substring(0, messageID.length() - 4);
            }

            DatabaseQueryHelper.getContactByContactID(DatabaseHelper.getContactDao(), contactID);

            // havePhoto comes from the stored new message that matches the server ID and contact.
            // Without one, it is true when a file exists at the message's photo path. The photo
            // itself is converted from that path whatever havePhoto says.
            NewMessage message = DatabaseQueryHelper.getNewMessageByServerID(DatabaseHelper.getNewMessageDao(), messageID, contactID);
            String havePhoto = "false";
            if (null != message) {
                if (message.getIsPhoto() == null) {
                    havePhoto = "false";
                } else {
                    havePhoto = message.getIsPhoto() + "";
                }
            } else {
                String filePhotoPath = FileUtils.getPhotoMessagePath(context, messageID);
                File fPhoto = new File(filePhotoPath);
                if (fPhoto.exists()) {
                    havePhoto = "true";
                } else {
                    havePhoto = "false";
                }
            }
            String photo = convertPhotoToBase64String(FileUtils.getPhotoMessagePath(context, messageID), context);

            // fileFormat is the text after the last dot, such as "amr" for /data/msg/58213.amr.
            // With no path, both fileFormat and record stay blank.
            if (!StringUtils.isStringEmpty(filePath)) {
                fileFormat = filePath.substring(filePath.lastIndexOf(".") + 1);
            }

            if (!StringUtils.isStringEmpty(filePath)) {
                // Reads the whole recording into one array sized from the file length, then
                // encodes it as Base64.
                File file = new File(filePath);
                byte[] data = new byte[(int) file.length()];
                FileInputStream inputStream = new FileInputStream(file);
                inputStream.read(data);
                inputStream.close();

                if (data != null) {
                    dataRecord = ByteArrayConverter.convertByteArrayToBase64String(data);
                }
            }

            JSONObject dataJSONObject = new JSONObject();
            dataJSONObject.put("id", contactID);
            dataJSONObject.put("record", dataRecord);
            dataJSONObject.put("fileformat", fileFormat);
            dataJSONObject.put("messageID", messageID);
            dataJSONObject.put("timeString", timeString);
            dataJSONObject.put("havePhoto", havePhoto);
            dataJSONObject.put("photo", photo);
            dataJSONObject.put("duration", "64");

            return dataJSONObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return " ";
    }

    /**
     * Upper bound in bytes for the JPEG that convertPhotoToBase64String sends to the watch.
     */
    private static final int MAX_IMAGE_FILE_SIZE = 8704;

    /**
     * Re-encodes a photo file as JPEG and returns it as Base64, or "" for an empty path or on any
     * exception. Quality starts at 100 and drops by 5 per attempt while the result is at least
     * MAX_IMAGE_FILE_SIZE bytes, with 50 as the last quality tried, so at most 11 encodings run.
     * For example, 12000 bytes at 100, 9000 at 95 and 8000 at 90 stops with the 90 encoding. If
     * even quality 50 is too large, that last encoding is still returned.
     */
    public static String convertPhotoToBase64String(String filePathFromServer, Context context) {
        String result = "";
        try {
            if (!StringUtils.isStringEmpty(filePathFromServer)) {
                File file = new File(filePathFromServer);

                Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());

                byte[] byteArray = null;

                int quality = 100;

                // lower the JPEG quality until the photo fits the size limit for the watch
                int streamLength = MAX_IMAGE_FILE_SIZE;
                while (streamLength >= MAX_IMAGE_FILE_SIZE && quality >= 50) {
                    byteArray = ImageConvertUtil.convertBitmapToByteArrayForWatch(bm, Bitmap.CompressFormat.JPEG, quality);
                    quality -= 5;
                    streamLength = byteArray.length;
                }

                result = ByteArrayConverter.convertByteArrayToBase64String(byteArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }

        return result;
    }

    /**
     * Reply for checkVersion: the stored address book hash as "version", the entries from
     * getContactListForWatchChecking, the favorite and recent id lists, and the maximum recording
     * seconds. The id lists are already JSON text, so they are nested as strings. Returns "" if
     * building fails.
     */
    public static String getVersionJSONString(Context context) {
        String returnString = "";
        JSONObject returnJSON = new JSONObject();

        try {
            returnJSON.put("version", SharedPreferencesManager.getAddressBookHash(context));
            returnJSON.put("contactList", getContactListForWatchChecking());
            returnJSON.put("favorite", getFavoriteContactID(context));
            returnJSON.put("recent", getRecentContactID(context));

            returnJSON.put("MAX_RECORDING_TIME", SharedPreferencesManager.getMaxRecordingSeconds(context));

            returnString = returnJSON.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return returnString;
    }

    /**
     * Builds one entry per contact returned by getContactListInFavoriteAndRecent, with the same
     * fields as getContactListJSONString. The name falls back to the local name when the server
     * name is empty, photoHash is "true" only when a photo URL exists, and null counters become 0.
     * A JSON failure skips only that contact.
     */
    public static JSONArray getContactListForWatchChecking() {
        JSONArray contactArray = new JSONArray();

        ContactDao contactDao = DatabaseHelper.getContactDao();

        List<Contact> contactList = DatabaseQueryHelper.getContactListInFavoriteAndRecent(contactDao);

        int contactListSize = contactList.size();

        for (int i = 0; i < contactListSize; i++) {
            JSONObject contactJSONObject;

            try {
                contactJSONObject = new JSONObject();
                Contact contact = contactList.get(i);

                String name = contact.getNameOnServer();

                if (StringUtils.isStringEmpty(name)) {
                    name = contact.getLocalName();
                }
                long totalNewMessage = 0;
                long totalUnplayedMessage = 0;
                if (contact.getTotalNewMessages() != null) {
                    totalNewMessage = contact.getTotalNewMessages();
                }
                if (contact.getTotalUnplayedMessages() != null) {
                    totalUnplayedMessage = contact.getTotalUnplayedMessages();
                }

                contactJSONObject.put("id", contact.getId());
                contactJSONObject.put("photoUrl", StringUtils.getSafeString(contact.getPhotoURL(), " "));
                contactJSONObject.put("photoHash", StringUtils.isStringEmpty(contact.getPhotoURL()) ? "false" : "true");
                contactJSONObject.put("name", name);
                String ReplayBufferPath = contact.getReplayBufferPath();
                if (StringUtils.isStringEmpty(ReplayBufferPath)) {
                    ReplayBufferPath = " ";
                }
                contactJSONObject.put("ReplayBufferPath", ReplayBufferPath);
                contactJSONObject.put("totalUnplayedMessages", totalUnplayedMessage);
                contactJSONObject.put("totalNewMessages", totalNewMessage);

                NewMessage message = DatabaseQueryHelper.getFirstNewMessage(DatabaseHelper.getNewMessageDao(), contact.getId());
                String isPhoto = "false";
                if (null != message) {
                    if (message.getIsPhoto() == null) {
                        isPhoto = "false";
                    } else {
                        isPhoto = message.getIsPhoto() + "";
                    }
                } else {
                    if (contact.getIsPhoto() == null) {
                        isPhoto = "false";
                    } else {
                        isPhoto = contact.getIsPhoto() + "";
                    }
                }
                contactJSONObject.put("isPhoto", isPhoto);

                contactArray.put(contactJSONObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return contactArray;
    }

    /**
     * Reads "id" from the action data and parses it as a long after trimming, so both 42 and " 42
     * " give 42. Empty data, invalid JSON, a missing id or a non-numeric value all give -1.
     */
    public static long getContactIDFromActionDataJSONString(String data) {
        long returnValue = -1;

        if (!StringUtils.isStringEmpty(data)) {

            JSONObject dataJSONObject = null;

            try {
                dataJSONObject = new JSONObject(data);

                PopupUtils.showDebugLog("justtest", "id: " + dataJSONObject.get("id"));

                returnValue = Long.parseLong(dataJSONObject.get("id").toString().trim());
            } catch (JSONException e1) {

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return returnValue;
    }

    /**
     * Returns true only when "shouldPlay" trims to exactly "true"; empty data, invalid JSON or a
     * missing key give false.
     */
    public static boolean getShouldPlayResultOfGetVoiceMessageFromActionDataJSONString(String data) {
        boolean returnValue = false;

        if (!StringUtils.isStringEmpty(data)) {

            JSONObject dataJSONObject = null;

            try {
                dataJSONObject = new JSONObject(data);

                String shouldPlayValue = dataJSONObject.getString("shouldPlay");

                if (shouldPlayValue.trim().equals("true")) {
                    returnValue = true;
                }
            } catch (JSONException e1) {

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return returnValue;
    }

    /**
     * Lists every contact in the database with the same fields as the checking list. Returns ""
     * when the list is empty, which doAction turns into blank data. A failing contact is skipped
     * without stopping the others.
     */
    public static String getContactListJSONString(Context context) {
        String returnString = "";

        ContactDao contactDao = DatabaseHelper.getContactDao();
        List<Contact> contactList = contactDao.loadAll();

        if (contactDao == null || contactList == null) {
            return " ";
        }

        JSONArray returnJSONArray = new JSONArray();

        JSONObject returnJSONObject;

        int contactListSize = contactList.size();
        for (int i = 0; i < contactListSize; i++) {
            try {
                Contact contact = contactList.get(i);
                returnJSONObject = new JSONObject();

                returnJSONObject.put("id", contact.getId());
                String photoURL = contact.getPhotoURL();
                returnJSONObject.put("photoUrl", StringUtils.getSafeString(photoURL, " "));
                returnJSONObject.put("photoHash", (StringUtils.isStringEmpty(photoURL)) ? "false" : "true");
                String name = contact.getNameOnServer();
                if (StringUtils.isStringEmpty(name)) {
                    name = contact.getLocalName();
                }
                returnJSONObject.put("name", name);
                returnJSONObject.put("totalUnplayedMessages", CommonUtilities.getSafeObject(contact.getTotalUnplayedMessages(), 0));
                returnJSONObject.put("totalNewMessages", CommonUtilities.getSafeObject(contact.getTotalNewMessages(), 0));
                String ReplayBufferPath = contact.getReplayBufferPath();
                if (StringUtils.isStringEmpty(ReplayBufferPath)) {
                    ReplayBufferPath = " ";
                }
                returnJSONObject.put("ReplayBufferPath", ReplayBufferPath);
                NewMessage message = DatabaseQueryHelper.getFirstNewMessage(DatabaseHelper.getNewMessageDao(), contact.getId());
                String isPhoto = "false";
                if (null != message) {
                    if (message.getIsPhoto() == null) {
                        isPhoto = "false";
                    } else {
                        isPhoto = message.getIsPhoto() + "";
                    }
                } else {
                    if (contact.getIsPhoto() == null) {
                        isPhoto = "false";
                    } else {
                        isPhoto = contact.getIsPhoto() + "";
                    }
                }
                returnJSONObject.put("isPhoto", isPhoto);
                returnJSONArray.put(returnJSONObject);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (returnJSONArray.length() > 0) {
            returnString = returnJSONArray.toString();
        }

        return returnString;
    }

    /**
     * Main-thread handler, created on the first photo request and reused after that.
     */
    private static Handler sendPhotoHandler;

    /**
     * Latest photo conversion thread; each finished load replaces the reference, so only the
     * newest thread is held.
     */
    private static Thread sendPhotoThread;

    /** Picasso holds a target only weakly, so each one is kept here until its load ends. */
    private static final List<Target> sendPhotoTargets = new ArrayList<Target>();

    /**
     * Sends the contact's photo to the watch as a getPhoto envelope. Nothing is sent for id -1,
     * and a missing contact or empty URL sends an empty photo at once. Otherwise the load is
     * posted to the main looper because Picasso requires into() on the main thread. Conversion and
     * sending run on a new thread once the bitmap arrives, and a failed load still sends an empty
     * photo so the watch gets an answer.
     */
    public static void getPhoto(final Context context, final long contactID, final String from) {
        if (contactID != -1) {
            ContactDao contactDao = DatabaseHelper.getContactDao();

            Contact contact = DatabaseQueryHelper.getContactByContactID(contactDao, contactID);

            final String photoURL = contact == null ? null : contact.getPhotoURL();

            try {
                if (!StringUtils.isStringEmpty(photoURL)) {
                    if (sendPhotoHandler == null) {
                        sendPhotoHandler = new Handler(Looper.getMainLooper());
                    }

                    sendPhotoHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            Target target = new Target() {
                                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                                    sendPhotoTargets.remove(this);
                                    sendPhotoThread = null;
                                    sendPhotoThread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (bitmap != null) {
                                                // The loaded bitmap is compressed by
                                                // convertBitmapToByteArray50 on this worker thread,
                                                // off the main thread, before sending.
                                                sendPhotoToWatch(context, contactID, photoURL, from, ImageConvertUtil.convertBitmapToByteArray50(bitmap));
                                            } else {
                                                sendPhotoToWatch(context, contactID, photoURL, from, null);
                                            }
                                        }
                                    });
                                    sendPhotoThread.start();
                                }

                                public void onBitmapFailed(Drawable errorDrawable) {
                                    sendPhotoTargets.remove(this);
                                    sendPhotoThread = null;
                                    sendPhotoThread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendPhotoToWatch(context, contactID, photoURL, from, null);
                                        }
                                    });
                                    sendPhotoThread.start();
                                }

                                public void onPrepareLoad(Drawable placeHolderDrawable) {

                                }
                            };

                            sendPhotoTargets.add(target);
                            Picasso.with(context).load(photoURL).into(target);
                        }
                    });

                } else {
                    sendPhotoToWatch(context, contactID, photoURL, from, null);
                }
            } catch (Exception e) {
                e.printStackTrace();

                sendPhotoToWatch(context, contactID, photoURL, from, null);
            }
        }
    }

    /**
     * Packs the photo bytes as Base64 together with the URL, the contact id and a "size" field.
     * size counts the characters of the Base64 string, not the bytes; with no data, photo is a
     * single blank.
     */
    public static void sendPhotoToWatch(Context context, long contactID, String photoURL, String from, byte[] data) {
        String photoDataString = "";

        if (data != null) {
            photoDataString = ByteArrayConverter.convertByteArrayToBase64String(data);
        }

        String length = " ";

        if (StringUtils.isStringEmpty(photoDataString)) {
            length = "1"; //if there is no photo from server, still send 'length' as a value
            photoDataString = " ";
        } else {
            length = String.valueOf(photoDataString.length());
        }

        JSONObject returnObject = new JSONObject();

        String dataJSONString = "";
        try {
            returnObject.put("photo", StringUtils.getSafeString(photoDataString, " "));
            returnObject.put("photoUrl", StringUtils.getSafeString(photoURL, " "));
            returnObject.put("size", length);
            returnObject.put("id", contactID);

            dataJSONString = returnObject.toString();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        String result = makeResultStringForSendingToWatch(WATCH_ACTION_GET_PHOTO, dataJSONString);

        PopupUtils.showDebugLog("justtest", "photo===from: " + from + "=======" + result);

        sendResultToWatch(from, result);
    }

    /**
     * Returns the stored favorite ids as JSON array text, or a bare blank when there are none.
     * Only the first 48 stored ids are considered, and blocked ids are then dropped from those.
     * With 50 favorites, two of them blocked among the first 48, the watch gets 46 ids.
     */
    public static String getFavoriteContactID(Context context) {
        String returnValue = " ";

        ArrayList<Long> favoriteContactIDArray = SharedPreferencesManager.getFavoriteContactItemPositionList(context);
        ArrayList<Long> blockUsersIdList = SharedPreferencesManager.getBlockContactIdList(context);

        if (favoriteContactIDArray != null && favoriteContactIDArray.size() > 0) {
            JSONArray jsonArray = new JSONArray();

            int favoriteContactIDArraySize = Math.min(favoriteContactIDArray.size(), 48);

            for (int i = 0; i < favoriteContactIDArraySize; i++) {
                if (!blockUsersIdList.contains(favoriteContactIDArray.get(i))) {
                    jsonArray.put(favoriteContactIDArray.get(i));
                }
            }

            returnValue = jsonArray.toString();
        }

        return returnValue;
    }

    /**
     * Applies the rule of getFavoriteContactID to the recent list: the first 48 stored ids,
     * blocked ones removed, and a blank when the list is empty or missing.
     */
    public static String getRecentContactID(Context context) {
        String returnValue = " ";

        ArrayList<Long> recentContactIDArray = SharedPreferencesManager.getRecentContactItemIDList(context);
        ArrayList<Long> blockUsersIdList = SharedPreferencesManager.getBlockContactIdList(context);

        if (recentContactIDArray != null && recentContactIDArray.size() > 0) {
            JSONArray jsonArray = new JSONArray();

            int recentContactIDArraySize = Math.min(recentContactIDArray.size(), 48);

            for (int i = 0; i < recentContactIDArraySize; i++) {
                if (!blockUsersIdList.contains(recentContactIDArray.get(i))) {
                    jsonArray.put(recentContactIDArray.get(i));
                }
            }

            returnValue = jsonArray.toString();
        }

        return returnValue;
    }

    /**
     * Wraps a received message as a phone command and runs it through doAction with phoneCommand
     * true. doAction reads the file at voiceMessagePath and sends it to from as a getVoiceMessage
     * reply.
     */
    public static void sendVoiceMessageToWatch(Context context, String voiceMessagePath, String messageID, long contactID, String timeString, String from) {
        JSONObject dataJSONObject = new JSONObject();
        try {
            dataJSONObject.put("id", contactID);
            dataJSONObject.put("messageID", messageID);
            dataJSONObject.put("filePath", voiceMessagePath);
            dataJSONObject.put("timeString", timeString);
            String commandString = BaseSmartWatchProvider.makeResultStringForSendingToWatch(ACTION_SEND_VOICE_MESSAGE_TO_WATCH, dataJSONObject.toString());
            BaseSmartWatchProvider.doActionAndSendMessage(commandString, BaseSmartWatchProvider.getCurrentService(), from, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Playback variant: messageID is fixed to "playback", so doAction's builder derives the id
     * from the file name, and the command becomes getPlaybackMessage. Here data is nested as a
     * JSON object rather than as text.
     */
    public static void sendPlaybackVoiceMessageToWatch(Context context, String pathServer, long contactID, String timeString, String from) {
        JSONObject returnJSONObject = new JSONObject();
        try {
            JSONObject dataJSONObject = new JSONObject();
            dataJSONObject.put("id", contactID);
            dataJSONObject.put("messageID", "playback");
            dataJSONObject.put("filePath", pathServer);
            dataJSONObject.put("timeString", timeString);

            returnJSONObject.put("action", ACTION_SEND_PLAY_BACK_VOICE_MESSAGE_TO_WATCH);
            returnJSONObject.put("data", dataJSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String sendingString = returnJSONObject.toString();

        if (!StringUtils.isStringEmpty(sendingString)) {
            doActionAndSendMessage(sendingString, BaseSmartWatchProvider.getCurrentService(), from, true);
        }
    }

    /**
     * Asks doAction for a fresh updateContact reply for one contact and sends it, so the watch's
     * counters and isPhoto flag follow the database.
     */
    public static void sendUpdateContactToWatch(Context context, long contactID, String from) {
        JSONObject returnJSONObject = new JSONObject();
        try {
            JSONObject dataJSONObject = new JSONObject();
            dataJSONObject.put("id", contactID);

            returnJSONObject.put("action", WATCH_ACTION_UPDATE_CONTACT);
            returnJSONObject.put("data", dataJSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String sendingString = returnJSONObject.toString();

        if (!StringUtils.isStringEmpty(sendingString)) {
            doActionAndSendMessage(sendingString, BaseSmartWatchProvider.getCurrentService(), from);
        }
    }

    /**
     * Triggers an updatechangeRecent reply carrying the current recent list; that action does not
     * read the empty data object.
     */
    public static void sendUpdateChangeRecentToWatch(Context context, String from) {
        JSONObject returnJSONObject = new JSONObject();
        try {
            JSONObject dataJSONObject = new JSONObject();

            returnJSONObject.put("action", WATCH_ACTION_UPDATE_CHANGE_RECENT);
            returnJSONObject.put("data", dataJSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String sendingString = returnJSONObject.toString();

        if (!StringUtils.isStringEmpty(sendingString)) {
            doActionAndSendMessage(sendingString, BaseSmartWatchProvider.getCurrentService(), from);
        }
    }

    /**
     * Favorite counterpart of sendUpdateChangeRecentToWatch, answered with the current favorite
     * list.
     */
    public static void sendUpdateChangeFavoriteToWatch(Context context, String from) {
        JSONObject returnJSONObject = new JSONObject();
        try {
            JSONObject dataJSONObject = new JSONObject();

            returnJSONObject.put("action", WATCH_ACTION_UPDATE_CHANGE_FAVORITE);
            returnJSONObject.put("data", dataJSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String sendingString = returnJSONObject.toString();

        if (!StringUtils.isStringEmpty(sendingString)) {
            doActionAndSendMessage(sendingString, BaseSmartWatchProvider.getCurrentService(), from);
        }
    }

    /**
     * Tells the phone UI listening on broadcastAction to refresh one contact.
     */
    public static void sendCommandToUpdateContactUIToDevice(Service currentService, long contactID, String broadcastAction) {
        Intent intent = new Intent(broadcastAction);

        intent.putExtra(INTENT_ACTION, INTENT_ACTION_UPDATE_CONTACT_UI);
        intent.putExtra(INTENT_VALUE_CONTACT_ID, contactID);

        currentService.sendBroadcast(intent);
    }

    /**
     * Sends the given contacts as an insertOutsideContact envelope without going through doAction.
     * Unlike the list builders, photoHash is always "true", the name is only the server name and
     * counters are put as stored, so a null value leaves that key out. Nothing is sent for a null
     * or empty list.
     */
    public static void sendOutsideContactToInsertToWatch(Context context, String from, ArrayList<Contact> contactDTOArrayList) {
        if (contactDTOArrayList != null && contactDTOArrayList.size() > 0) {
            JSONObject returnJSONObject = null;

            try {
                returnJSONObject = new JSONObject();
                JSONArray contactArray = new JSONArray();

                int contactDTOArrayListSize = contactDTOArrayList.size();

                for (int i = 0; i < contactDTOArrayListSize; i++) {
                    Contact contact = contactDTOArrayList.get(i);

                    JSONObject contactObject = new JSONObject();
                    contactObject.put("id", contact.getId());
                    contactObject.put("photoUrl", StringUtils.getSafeString(contact.getPhotoURL(), " "));
                    contactObject.put("photoHash", "true");
                    contactObject.put("name", contact.getNameOnServer());
                    contactObject.put("totalUnplayedMessages", contact.getTotalUnplayedMessages());
                    contactObject.put("totalNewMessages", contact.getTotalNewMessages());

                    contactArray.put(contactObject);
                }

                returnJSONObject.put("contactList", contactArray);

                String result = makeResultStringForSendingToWatch(WATCH_ACTION_INSERT_OUTSIDE_CONTACT, returnJSONObject.toString());

                sendResultToWatch(from, result);

                PopupUtils.showDebugLog("justtest", "sendOutsideContactToWatch: " + result);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
        create the command which send to watch when the phone receive the gcm message
     */
    public static String createGCMPushCommandToWatch(GcmMessageObj gcmMessageObj) {
        // Without a service this returns a bare blank, which sendPushNotificationToWatch still
        // forwards.
        JSONObject jsonObject = new JSONObject();

        if (currentService == null) {
            return " ";
        } else {
            try {
                jsonObject.put("recent", getRecentContactID(currentService.getApplicationContext()));
                jsonObject.put("messageId", gcmMessageObj.getMessageId());
                jsonObject.put("message", gcmMessageObj.getContent());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String commandString = makeResultStringForSendingToWatch(WATCH_ACTION_NOTIFICATION, jsonObject.toString());

            return commandString;
        }
    }

    /*
        create the command which send to watch when the watch want to get notification
     */
    public static String createGCMPushDataForGetNotificationAction(GcmMessageObj gcmMessageObj, boolean have) {
        // have is always present; recent, messageId and message are added only when a message
        // object is given. Without a service the data is a bare blank.
        JSONObject jsonObject = new JSONObject();

        if (currentService == null) {
            return " ";
        } else {
            try {
                jsonObject.put("have", have);
                if (gcmMessageObj != null) {
                    jsonObject.put("recent", getRecentContactID(currentService.getApplicationContext()));
                    jsonObject.put("messageId", gcmMessageObj.getMessageId());
                    jsonObject.put("message", gcmMessageObj.getContent());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject.toString();
        }
    }

    /*
        send notification to watch
     */
    public static void sendPushNotificationToWatch(GcmMessageObj gcmMessageObj) {
        // Sends straight to the current broadcast action, without doAction's fallback to the
        // stored action.
        String sendingString = createGCMPushCommandToWatch(gcmMessageObj);

        sendResultToWatch(getCurrentBroadcastAction(), sendingString);
    }


    /**
     * Sends outOfSync with blank data straight to the current broadcast action.
     */
    public static void noticeWatchOutOfSyncWithPhone() {
        String actionString = WATCH_ACTION_OUT_OF_SYNC;
        String dataString = " ";
        String commandString = makeResultStringForSendingToWatch(actionString, dataString);
        sendResultToWatch(getCurrentBroadcastAction(), commandString);
    }
}
