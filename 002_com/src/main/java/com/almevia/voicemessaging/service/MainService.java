/*
 * Runs a bound Android service that exchanges JSON command messages with connected Wearable nodes
 * over the "/message" path and relays the replies to the app's UI as package-scoped broadcasts.
 * Outgoing requests are built by static helpers through makeResultStringForSending and sent on a
 * background SendMessageThread using the shared static GoogleApiClient. Incoming messages reach
 * onMessageReceived, are dispatched by action in doActionForPhoneMessage, are persisted through
 * SharedPreferencesManager, and are reported with one reused result Intent. A full sync is a chain
 * of replies: checkVersion, then updateContactList, then updateFavorite, then updateRecent, after
 * which the new version is saved. Contact photos are fetched one at a time from a queue that is
 * popped only when the matching reply arrives.
 */
package com.almevia.voicemessaging.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.fragment.contactlist.ContactItemAdapter;
import com.almevia.voicemessaging.model.ContactObj;
import com.almevia.voicemessaging.model.GetVoiceMessageObj;
import com.almevia.voicemessaging.model.SendVoiceMessageObj;
import com.almevia.voicemessaging.model.VersionObj;
import com.utils.DebugLog;
import com.utils.PopupUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainService extends Service implements MessageApi.MessageListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	
	public static final String INTENT_KEY_ACTION = "intent.key.action";

	public static final String INTENT_KEY_WATCH_ACTION = "intent.key.watch.action";

	public static final String INTENT_ACTION_OUT_OF_SYNC = "intent.action.out.of.sync";

	/**
	 * Action of every broadcast this service sends; the Intent is also limited to this app's
	 * package in onStartCommand.
	 */
	public static final String BROADCAST_GET_RESULT_ACTION = "broadcast.get.result.action";

	// ACTION
	public static final String INTENT_ACTION_SERVICE_CALLBACK = "intent.action.service.callback";

	public static final String INTENT_KEY_CONTACT_ID = "intent.key.contact.id";

	public static final String INTENT_KEY_GET_VOICE_MESSAGE_OBJ = "intent.key.get.voice.message.obj";

	public static final String INTENT_KEY_SEND_VOICE_MESSSAGE_OBJ = "intent.key.send.voice.message.obj";

	public static final String INTENT_ACTION_UPDATE_CONTACT = "intent.action.update.contact";
	public static final String INTENT_KEY_CONTACT_OBJ = "intent.key.contact.obj";
	public static final String INTENT_ACTION_INSERT_OUTSIDE_CONTACT = "intent.action.insert.outside.contact";
	public static final String INTENT_ACTION_UPDATE_CHANGE_FAVORITE = "intent.action.update.change.favorite";
	public static final String INTENT_ACTION_UPDATE_CHANGE_RECENT = "intent.action.update.change.recent";

	// DEFINE TERMINAL-MESSAGES
	public static final String WATCH_ACTION_GET_PHOTO = "getPhoto";

	/**
	 * The WATCH_ACTION_* strings serve as the "action" field of JSON messages in both directions
	 * and as the INTENT_KEY_WATCH_ACTION extra in broadcasts. Several of them, such as getPhoto
	 * and checkVersion, name both the outgoing request and the reply that answers it.
	 */
	public static final String WATCH_ACTION_GET_VOICE_MESSAGE = "getVoiceMessage";

	public static final String WATCH_ACTION_GET_PLAY_BACK_VOICE_MESSAGE = "getPlaybackMessage";

	public static final String WATCH_ACTION_SEND_VOICE_MESSAGE = "sendVoiceMessage";

	public static final String WATCH_ACTION_OUT_OF_SYNC = "outOfSync";

	public static final String WATCH_ACTION_UPDATE_CONTACT_LIST = "updateContactList";

	public static final String WATCH_ACTION_UPDATE_FAVORITE = "updateFavorite";

	public static final String WATCH_ACTION_UPDATE_RECENT = "updateRecent";

	public static final String WATCH_ACTION_CHECK_VERSION = "checkVersion";

	public static final String WATCH_ACTION_UPDATE_CONTACT = "updateContact";

	public static final String WATCH_ACTION_INSERT_OUTSIDE_CONTACT = "insertOutsideContact";

	public static final String WATCH_ACTION_UPDATE_CHANGE_FAVORITE = "updatechangeFavorite";

	public static final String WATCH_ACTION_UPDATE_CHANGE_RECENT = "updatechangeRecent";

	public static final String WATCH_ACTION_NOTIFICATION = "notification";

	public static final String WATCH_ACTION_REPLAY_MESSAGE_PHOTO = "replayMessagePhoto";

	public static final String WATCH_ACTION_STOP_PLAYING_MESSAGE_PHOTO = "stopPlayingMessagePhoto";

	public static final String WATCH_ACTION_STOP_PLAYING_VOICE_MESSAGE = "stopPlayingVoiceMessage";

	public static final String WATCH_ACTION_HIDE_MESSAGE_PHOTO_DIALOG = "hideMessagePhotoDialog";

	public static final String WATCH_ACTION_DELETE_VOICE_MESSAGE = "deleteVoiceMessage";

	public static final String WATCH_ACTION_GET_NOTIFICATION = "getNotification";

	public static final String WATCH_ACTION_DEL_NOTIFICATION = "delNotification";

	public static final String WATCH_ACTION_REGISTER_PHONE_FIRST = "register.phone.first";
	// DEFINE TERMINAL-MESSAGES

	private IBinder mBinder = new SocketServerBinder();

	/**
	 * Local binder; a client that binds gets the running MainService instance directly and can
	 * call its instance methods.
	 */
	public class SocketServerBinder extends Binder {
		public MainService getService() {
			return MainService.this;
		}
	}

	/**
	 * Static, so any class can read it; true from onBind until onUnbind.
	 */
	public static boolean isRunning = false;

	/**
	 * Single broadcast Intent reused by every sendResultToUI method. It is assigned only in
	 * onStartCommand, so those methods depend on the service having been started. Because the same
	 * object is reused, extras put by an earlier broadcast stay on it unless a later call
	 * overwrites them.
	 */
	private Intent result;

	private boolean isVersionChecked = false;

	@Override
	public IBinder onBind(Intent intent) {
		isRunning = true;
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		isRunning = false;

		return super.onUnbind(intent);
	}

	// WEAR
	private static final String WEAR_MESSAGE_PATH = "/message";

	/**
	 * Static so that the static SendMessageThread and the static request helpers can reach it; it
	 * is replaced on each onStartCommand.
	 */
	private static GoogleApiClient googleApiClient;

	private static SendMessageThread sendMessageThread;

	/**
	 * Queue of contacts whose photos are still to be requested. It is loaded lazily from
	 * preferences in getContactPhoto and set to null whenever the stored contact list changes, so
	 * that the next call rebuilds it.
	 */
	private static List<ContactObj> listGetPhoto;
	/**
	 * Remote version held from receiveCheckVersion until receiveRecentList, the last step of a
	 * full sync, where it is finally stored.
	 */
	private static String newVersion = "";
	private static boolean isAlreadySync = false;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// WEAR
		initGoogleApiClient();

		// setPackage keeps the broadcast inside this app's package.
		result = new Intent(BROADCAST_GET_RESULT_ACTION).setPackage(getPackageName());

		// START_NOT_STICKY: if the process is killed, the system does not restart the service
		// until it is started again explicitly.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Teardown reverses initGoogleApiClient and onConnected: it removes the message listener,
		// disconnects if connected, then unregisters the connection callbacks.
		if (googleApiClient != null) {
			Wearable.MessageApi.removeListener(googleApiClient, this);

			if (googleApiClient.isConnected()) {
				googleApiClient.disconnect();
			}
			googleApiClient.unregisterConnectionCallbacks(this);
		}
	}

	/**
	 * Thread to send the message
	 */

	private static class SendMessageThread extends Thread {
		private String path;
		private String text;

		/**
		 * Carries one message: the Wearable path and the text, which is sent as the bytes of the
		 * string.
		 */
		public SendMessageThread(String path, String text) {
			this.path = path;
			this.text = text;
		}

		@Override
		public void run() {
			super.run();
			// The await calls block, which is why sending runs on its own thread. If the client is
			// not connected yet, the message is dropped without any retry.
			if (googleApiClient != null && googleApiClient.isConnected()) {
				/**
				 * connect the api and get the connected node
				 */
				NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleApiClient).await();
				// The same message goes to every connected node, one after another, each waiting
				// for its send result before the next.
				for (Node node : nodes.getNodes()) {
					MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(googleApiClient, node.getId(),
							path, text.getBytes()).await();
				}

			}

			/**
			 * Empty the instance after using it
			 */
			try {
				// Clears the static reference once sending ends.
				if (sendMessageThread != null) {
					sendMessageThread = null;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * static function for sending the message
	 * 
	 * @param path
	 * @param text
	 */
	private static void sendMessage(String path, String text) {
		// Each call starts a new thread and overwrites the static reference, so several sends can
		// be in flight at the same time.
		Runtime.getRuntime().gc();
		sendMessageThread = new SendMessageThread(path, text);
		sendMessageThread.start();
	}

	/**
	 * static function for make result string
	 * 
	 * @param action
	 * @param data
	 * @return the JSON string with action and data, or "" on failure
	 */
	public static String makeResultStringForSending(String action, String data) {
		// Returns "" if the JSON cannot be built. The data argument is stored as a string, so
		// nested JSON travels escaped; for example getContactPhotoByContactID(42) sends
		// {"action":"getPhoto","data":"{\"id\":42}"}.
		String result = "";

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("action", action);
			jsonObject.put("data", data);
			result = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	public static void pairContact() {
		// Opens the full-sync chain: the updateContactList reply goes to genContactList, which
		// then asks for the favorites.
		String message = makeResultStringForSending(WATCH_ACTION_UPDATE_CONTACT_LIST, "");
		sendMessage(WEAR_MESSAGE_PATH, message);
	}

	public static void getFavoriteList() {
		// The updateFavorite reply is handled by receiveFavoriteList, which continues the chain
		// with getRecentList.
		String message = makeResultStringForSending(WATCH_ACTION_UPDATE_FAVORITE, "");
		sendMessage(WEAR_MESSAGE_PATH, message);
	}

	public static void getRecentList() {
		// The updateRecent reply is handled by receiveRecentList, which ends the chain by storing
		// the version.
		String message = makeResultStringForSending(WATCH_ACTION_UPDATE_RECENT, "");
		sendMessage(WEAR_MESSAGE_PATH, message);
	}

	/**
	 * Requests the photo for the head of the queue only; receivePhoto pops the head when its reply
	 * arrives, so the next call moves on to the next contact.
	 */
	public static void getContactPhoto(Context context) {
		if (listGetPhoto == null) {
			listGetPhoto = SharedPreferencesManager.getListGetPhoto(context);
		}

		// Nothing is sent when the queue is empty or cannot be loaded.
		if (listGetPhoto != null && listGetPhoto.size() > 0) {
			ContactObj contactObj = listGetPhoto.get(0);
			getContactPhotoByContactID(contactObj.getId());
		}
	}

	public static void getContactPhotoByContactID(long contactID) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", contactID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String message = makeResultStringForSending(WATCH_ACTION_GET_PHOTO, jsonObject.toString());
		sendMessage(WEAR_MESSAGE_PATH, message);
	}

	/**
	 * Sends the same payload as getPlaybackVoiceMessage; only the action differs, and that decides
	 * which broadcast the reply produces in receiveVoiceMessage.
	 */
	public static void getVoiceMessage(long id) {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", id);
			jsonObject.put("shouldPlay", "true");
			String message = makeResultStringForSending(WATCH_ACTION_GET_VOICE_MESSAGE, jsonObject.toString());
			sendMessage(WEAR_MESSAGE_PATH, message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void getPlaybackVoiceMessage(long id) {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", id);
			jsonObject.put("shouldPlay", "true");
			String message = makeResultStringForSending(WATCH_ACTION_GET_PLAY_BACK_VOICE_MESSAGE, jsonObject.toString());
			sendMessage(WEAR_MESSAGE_PATH, message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a recording as a Base64 string together with its id, path and duration in seconds; the
	 * sendVoiceMessage reply is passed to the UI by receiveSendVoiceMessageResult.
	 */
	public static void sendVoiceMessageToPhone(long id, String recordBase64String, String path, int durationInSeconds) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", id);
			jsonObject.put("record", recordBase64String);
			jsonObject.put("path", path);
			jsonObject.put("duration", durationInSeconds);
			String message = makeResultStringForSending(WATCH_ACTION_SEND_VOICE_MESSAGE, jsonObject.toString());
			sendMessage(WEAR_MESSAGE_PATH, message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void stopPlayingVoiceMessage() {
		// Nothing is sent while ContactItemAdapter.isLoading is true.
		if (!ContactItemAdapter.isLoading) {
			// Commands without a payload carry a single space as their data.
			String message = makeResultStringForSending(WATCH_ACTION_STOP_PLAYING_VOICE_MESSAGE, " ");
			sendMessage(WEAR_MESSAGE_PATH, message);
		}
	}

	public static void stopPlayingMessagePhoto() {
		String message = makeResultStringForSending(WATCH_ACTION_STOP_PLAYING_MESSAGE_PHOTO, " ");
		sendMessage(WEAR_MESSAGE_PATH, message);
	}

	public static void replayMessagePhoto() {
		String message = makeResultStringForSending(WATCH_ACTION_REPLAY_MESSAGE_PHOTO, " ");
		sendMessage(WEAR_MESSAGE_PATH, message);
	}

	public static void deleteVoiceMessage(long id) {
		JSONObject jsonObject = new JSONObject();
		try {
			// This command names its key "messageID", not "id" as the other requests do.
			jsonObject.put("messageID", id);
			String message = makeResultStringForSending(WATCH_ACTION_DELETE_VOICE_MESSAGE, jsonObject.toString());
			sendMessage(WEAR_MESSAGE_PATH, message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// WEAR
	// WEAR-RECEIVE-MESSAGE
	public void doActionForPhoneMessage(Service service, MessageEvent messageEvent) {
		// The service argument supplies the application context that is passed to the handlers.
		if (service != null) {

			Context context = service.getApplicationContext();

			String action = " ";
			String data = null;

			try {
				// On malformed JSON the action keeps its default " ". If only "data" is missing,
				// the action is already set and data stays null.
				JSONObject commandObject = new JSONObject(new String(messageEvent.getData()));
				action = commandObject.getString("action");
					data = commandObject.getString("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Actions that match no branch, and actions only ever sent from this side, are
			// ignored.
			if (!StringUtils.isStringEmpty(action)) {
				DebugLog.ShowLog("receiveAction:" + action + "   data:" + data);
				if (action.equals(WATCH_ACTION_UPDATE_CONTACT_LIST)) {
					genContactList(context, data);
				} else if (action.equals(WATCH_ACTION_GET_PHOTO)) {
					receivePhoto(context, data);
				} else if (action.equals(WATCH_ACTION_UPDATE_FAVORITE)) {
					receiveFavoriteList(context, data);
				} else if (action.equals(WATCH_ACTION_UPDATE_RECENT)) {
					receiveRecentList(context, data);
				} else if (action.equals(WATCH_ACTION_GET_VOICE_MESSAGE)) {
					receiveVoiceMessage(data, false);
				} else if (action.equals(WATCH_ACTION_GET_PLAY_BACK_VOICE_MESSAGE)) {
					receiveVoiceMessage(data, true);
				} else if (action.equals(WATCH_ACTION_SEND_VOICE_MESSAGE)) {
					receiveSendVoiceMessageResult(context, data);
				} else if (action.equals(WATCH_ACTION_CHECK_VERSION)) {
					receiveCheckVersion(context, data);
				} else if (action.equals(WATCH_ACTION_UPDATE_CONTACT)) {
					updateContact(data);
				} else if (action.equals(WATCH_ACTION_UPDATE_CHANGE_FAVORITE)) {
					updateChangeFavorite(context, data);
				} else if (action.equals(WATCH_ACTION_UPDATE_CHANGE_RECENT)) {
					updateChangeRecent(context, data);
				} else if (action.equals(WATCH_ACTION_INSERT_OUTSIDE_CONTACT)) {
					insertOutsideContact(context, data);
				} else if (action.equals(WATCH_ACTION_STOP_PLAYING_VOICE_MESSAGE)) {
					stopPlayingVoiceMessage(context, data);
				} else if (action.equals(WATCH_ACTION_OUT_OF_SYNC)) {
					sendOutOfSyncMessageToUI(context);
				} else if (action.equals(WATCH_ACTION_HIDE_MESSAGE_PHOTO_DIALOG)) {
					sendHideMessageDialog(context, data);
				}
			}
		}
	}

	/**
	 * Sets only the action extra and does not clear extras left from earlier broadcasts.
	 */
	public void sendOutOfSyncMessageToUI(Context context) {
		// Send out of sync message
		result.putExtra(INTENT_KEY_ACTION, INTENT_ACTION_OUT_OF_SYNC);
		sendBroadcast(result);
	}

	/**
	 * Tells the UI that the photo for contactId has been handled, whether or not one was stored,
	 * so it can request the next one.
	 */
	public void sendResultToUI_GetPhotoCallback(long contactId) {
		result.putExtra(INTENT_KEY_ACTION, INTENT_ACTION_SERVICE_CALLBACK);
		result.putExtra(INTENT_KEY_WATCH_ACTION, WATCH_ACTION_GET_PHOTO);
		result.putExtra(INTENT_KEY_CONTACT_ID, contactId);
		sendBroadcast(result);
	}

	public void sendResultToUI_CheckVersionCallback() {
		result.putExtra(INTENT_KEY_ACTION, INTENT_ACTION_SERVICE_CALLBACK);
		result.putExtra(INTENT_KEY_WATCH_ACTION, WATCH_ACTION_CHECK_VERSION);
		sendBroadcast(result);
	}



	public void sendResultToUI_GetVoiceMessageCallback(GetVoiceMessageObj getVoiceMessageObj) {
		result.putExtra(INTENT_KEY_ACTION, INTENT_ACTION_SERVICE_CALLBACK);
		result.putExtra(INTENT_KEY_WATCH_ACTION, WATCH_ACTION_GET_VOICE_MESSAGE);
		// With a null object the extra is not put, so any value from an earlier broadcast stays on
		// the Intent.
		if (getVoiceMessageObj != null)
			result.putExtra(INTENT_KEY_GET_VOICE_MESSAGE_OBJ, getVoiceMessageObj);
		sendBroadcast(result);
	}

	public void sendResultToUI_GetPlaybackVoiceMessageCallback(GetVoiceMessageObj getVoiceMessageObj) {
		result.putExtra(INTENT_KEY_ACTION, INTENT_ACTION_SERVICE_CALLBACK);
		result.putExtra(INTENT_KEY_WATCH_ACTION, WATCH_ACTION_GET_PLAY_BACK_VOICE_MESSAGE);
		if (getVoiceMessageObj != null)
			result.putExtra(INTENT_KEY_GET_VOICE_MESSAGE_OBJ, getVoiceMessageObj);
		sendBroadcast(result);
	}

	public void sendResultToUI_StopPlayingVoiceMessage() {
		result.putExtra(INTENT_KEY_ACTION, INTENT_ACTION_SERVICE_CALLBACK);
		result.putExtra(INTENT_KEY_WATCH_ACTION, WATCH_ACTION_STOP_PLAYING_VOICE_MESSAGE);
		sendBroadcast(result);
	}

	public void sendResultToUI_HideMessagePhotoDialog() {
		result.putExtra(INTENT_KEY_ACTION, INTENT_ACTION_SERVICE_CALLBACK);
		result.putExtra(INTENT_KEY_WATCH_ACTION, WATCH_ACTION_HIDE_MESSAGE_PHOTO_DIALOG);
		sendBroadcast(result);
	}

	/**
	 * Uses its own INTENT_KEY_ACTION value and sets no watch-action extra; the same holds for the
	 * recent variant below.
	 */
	public void sendResultToUI_UpdateChangeFavorite() {
		result.putExtra(INTENT_KEY_ACTION, INTENT_ACTION_UPDATE_CHANGE_FAVORITE);
		sendBroadcast(result);
	}

	public void sendResultToUI_UpdateChangeRecent() {
		result.putExtra(INTENT_KEY_ACTION, INTENT_ACTION_UPDATE_CHANGE_RECENT);
		sendBroadcast(result);
	}

	/**
	 * The message object is added only when non-null, before the action extras are set.
	 */
	public void sendResultToUI_SendVoiceMessage(SendVoiceMessageObj sendVoiceMessageObj) {
		if (sendVoiceMessageObj != null)
			result.putExtra(INTENT_KEY_SEND_VOICE_MESSSAGE_OBJ, sendVoiceMessageObj);
		result.putExtra(INTENT_KEY_ACTION, INTENT_ACTION_SERVICE_CALLBACK);
		result.putExtra(INTENT_KEY_WATCH_ACTION, WATCH_ACTION_SEND_VOICE_MESSAGE);
		sendBroadcast(result);
	}

	public void sendResultToUI_UpdateContact(ContactObj contactObj) {
		result.putExtra(INTENT_KEY_ACTION, INTENT_ACTION_UPDATE_CONTACT);
		result.putExtra(INTENT_KEY_CONTACT_OBJ, contactObj);
		sendBroadcast(result);
	}

	public void sendResultToUI_InsertOutsideContact(ArrayList<ContactObj> outsideContactObjList) {
		result.putExtra(INTENT_KEY_ACTION, INTENT_ACTION_INSERT_OUTSIDE_CONTACT);
		result.putParcelableArrayListExtra(INTENT_KEY_CONTACT_OBJ, outsideContactObjList);
		sendBroadcast(result);
	}

	/**
	 * Second step of the full sync: it stores the raw contact list, resets the photo queue and
	 * requests the favorites.
	 */
	public void genContactList(Context context, String data) {
		SharedPreferencesManager.storeContactListData(context, data);
		// The photo queue is rebuilt from the new list.
		listGetPhoto = null;
		getFavoriteList();
	}

	/**
	 * Parses id, size, photo and photoUrl in that order; a failure partway leaves the later fields
	 * at their defaults. With the default size "1" the reply counts as having no photo.
	 */
	public void receivePhoto(Context context, String data) {
		long contactId = -1;
		String size = "1";
		String photoBase64 = null;
		String photoUrl = null;
		try {
			JSONObject JsonData = new JSONObject(data);
			contactId = JsonData.getLong("id");
			size = JsonData.getString("size");
			photoBase64 = JsonData.getString("photo");
			photoUrl = JsonData.getString("photoUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A size other than "1" means photo data should be present.
		if (!size.equals("1")) {
			try {
				int sizeValue = Integer.parseInt(size);
				// The declared size must equal the received string length before the photo is
				// stored, e.g. size "5120" with a 5120-character photo. A mismatch or a
				// non-numeric size stores nothing and sends no callback.
				if (sizeValue == photoBase64.length()) {
					SharedPreferencesManager.updateContactPhotoHash(context, contactId, photoBase64, photoUrl);

					sendResultToUI_GetPhotoCallback(contactId);
				}
			} catch (Exception ex) {
				// do nothing
			}
		} else if (contactId != -1) {
			// No photo for this contact: the UI is still called back, so that it asks for the next one.
			sendResultToUI_GetPhotoCallback(contactId);
		}
		try {
			// The head is popped only when its id equals the id in the reply, so a reply for any
			// other contact leaves the queue unchanged.
			if (listGetPhoto != null && listGetPhoto.size() > 0 && listGetPhoto.get(0).getId() == contactId) {
				//POP contactId ONLY WHEN REMOTE SERVER CALLBACK
				listGetPhoto.remove(0);
			}
		} catch (Exception ex) {
			// do nothing
		}
	}

	/**
	 * A null data string is stored as the empty array "[]" before the chain moves on to the recent
	 * list.
	 */
	public void receiveFavoriteList(Context context, String data) {
		SharedPreferencesManager.storeFavoriteContactIDListData(context, StringUtils.getSafeString(data, "[]"));
		getRecentList();
	}

	/**
	 * Last step of the full sync: the recent list is stored and then newVersion is saved, so a
	 * stored version marks a finished sync, and the UI gets the check-version callback.
	 */
	public void receiveRecentList(Context context, String data) {
		SharedPreferencesManager.storeRecentContactIDListData(context, StringUtils.getSafeString(data, "[]"));
		// Save version after finishing
		VersionObj versionObj = new VersionObj();
		versionObj.setVersion(newVersion);

		SharedPreferencesManager.storeVersion(context, versionObj);

		sendResultToUI_CheckVersionCallback();
	}

	/**
	 * Empty data produces no broadcast.
	 */
	public void receiveVoiceMessage(String data, boolean isPlaybackMessage) {
		if (!StringUtils.isStringEmpty(data)) {
			Gson gson = new Gson();
			GetVoiceMessageObj getVoiceMessageObj = gson.fromJson(data, GetVoiceMessageObj.class);
			// The Base64 recording is replaced with "" before the object is put into the
			// broadcast, so receivers get everything except the audio data.
			if (getVoiceMessageObj != null && !StringUtils.isStringEmpty(getVoiceMessageObj.getRecordBase64String()))
				getVoiceMessageObj.setRecordBase64String("");

			if (isPlaybackMessage)
				sendResultToUI_GetPlaybackVoiceMessageCallback(getVoiceMessageObj);
			else
				sendResultToUI_GetVoiceMessageCallback(getVoiceMessageObj);
		}
	}

	/**
	 * The Gson result goes to the UI as is; a null result means no object extra is put.
	 */
	public void receiveSendVoiceMessageResult(Context context, String data) {
		Gson gson = new Gson();
		SendVoiceMessageObj sendVoiceMessageObj = gson.fromJson(data, SendVoiceMessageObj.class);
		sendResultToUI_SendVoiceMessage(sendVoiceMessageObj);
	}

	/**
	 * Decides between a full sync and an incremental refresh by comparing the stored version with
	 * the version in the reply.
	 */
	public void receiveCheckVersion(Context context, String data) {
		VersionObj versionObj = SharedPreferencesManager.getVersion(context);
		String curVersion;
		if (versionObj != null) {
			curVersion = versionObj.getVersion();
		} else {
			curVersion = "";
		}
		String version = "", favoriteArrayString = "", recentArrayString = "", contactListString = "";
		try {
			JSONObject JsonData = new JSONObject(data);
			version = JsonData.getString("version");
			favoriteArrayString = JsonData.getString("favorite");
			recentArrayString = JsonData.getString("recent");
			contactListString = JsonData.getString("contactList");
			// MAX_RECORDING_TIME is stored only when every earlier field parsed, because a
			// JSONException skips the rest of the block.
			int maxRecordingSeconds = JsonData.getInt("MAX_RECORDING_TIME");
			SharedPreferencesManager.storeMaxRecordingSeconds(context, maxRecordingSeconds);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		PopupUtils.showDebugLog("justtest", "----------->receive version :"+version);

		// Request contacts after detecting a new version
		isAlreadySync = false;
		// Three cases: no stored version, or a stored version that differs, starts the full chain
		// through pairContact; an equal version stores the favorite and recent lists and merges
		// the contact list. For example, stored "3" and received "4" starts a full sync.
		if (!StringUtils.isStringEmpty(curVersion)) {
			if (!curVersion.equals(version)) {
				//REQUEST ALL CONTACTS AND RELOAD UI
				isAlreadySync = true;
				newVersion = version;
				pairContact();
			} else {

				//REFRESH FAVORITE AND RECENT LISTS
				SharedPreferencesManager.storeFavoriteContactIDListData(context, favoriteArrayString);
				// On an equal version these lists are stored as received, without the "[]"
				// fallback used elsewhere.
				SharedPreferencesManager.storeRecentContactIDListData(context, recentArrayString);
				PopupUtils.showDebugLog("justtest","check for update contact UI");
				if (!StringUtils.isStringEmpty(contactListString)) {
					//CHECK FOR UPDATE CONTACTS
					checkForUpdateContactList(context, contactListString);
				}

				PopupUtils.showDebugLog("justtest","send result to UI");
			}
		} else {
			// No stored version, as on first run or before any sync has finished, always starts a
			// full sync.
			isAlreadySync = true;
			newVersion = version;
			pairContact();
		}
	}

	/**
	 * Parses one contact, writes it through updateContactObj and broadcasts it; any exception
	 * skips both steps.
	 */
	public void updateContact(String data) {
		try {
			Gson gson = new Gson();
			ContactObj contactObj = gson.fromJson(data, ContactObj.class);
			SharedPreferencesManager.updateContactObj(getApplicationContext(), contactObj);
			sendResultToUI_UpdateContact(contactObj);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Merges the incoming contacts into the stored list by id and broadcasts the incoming list.
	 * Any failure, including malformed JSON, stores nothing and sends no broadcast.
	 */
	public void insertOutsideContact(Context context, String data) {
		Gson gson = new Gson();
		try {
			JSONObject jsonData = new JSONObject(data);
			String contactListString = jsonData.getString("contactList");
			ArrayList<ContactObj> listInsertContact = gson.fromJson(contactListString, new TypeToken<List<ContactObj>>() {
			}.getType());
			List<ContactObj> listContact = SharedPreferencesManager.getContactList(context);
			int listInsertContactSize = listInsertContact.size();
			for (int i = 0; i < listInsertContactSize; i++) {
				ContactObj outsideContact = listInsertContact.get(i);
				// The lookup uses the stored preferences, not listContact, so several incoming
				// contacts with the same new id are all appended.
				ContactObj contact = SharedPreferencesManager.getContact_by_Id(context, listInsertContact.get(i).getId());
				if (contact == null) {
					listContact.add(outsideContact);
				} else {
					// For a known contact the id, photo URL, photo hash and name are kept from the
					// stored entry, and the replay buffer path, message counts and photo flag come
					// from the incoming one.
					ContactObj updateContact = new ContactObj(contact.getId(), contact.getPhotoUrl(), contact.getPhotoHash(), contact.getName(), outsideContact.getReplayBufferPath(), outsideContact.getTotalUnplayedMessages(), outsideContact.getTotalNewMessages(), outsideContact.getIsPhoto());
					// Replace the stored contact with the same id
					for (int j = 0; j < listContact.size(); j++) {
						if (listContact.get(j).getId() == contact.getId()) {
							listContact.set(j, updateContact);
							break;
						}
					}
				}
			}
			// The photo queue is reset because the stored list has changed.
			SharedPreferencesManager.storeContactListData(context, gson.toJson(listContact));
			listGetPhoto = null;
			sendResultToUI_InsertOutsideContact(listInsertContact);
		} catch (Exception ex) {
			// do nothing
		}
	}

	public void updateChangeFavorite(Context context, String data) {
		SharedPreferencesManager.storeFavoriteContactIDListData(context, StringUtils.getSafeString(data, "[]"));
		sendResultToUI_UpdateChangeFavorite();
	}

	public void updateChangeRecent(Context context, String data) {
		SharedPreferencesManager.storeRecentContactIDListData(context, StringUtils.getSafeString(data, "[]"));
		sendResultToUI_UpdateChangeRecent();
	}

	/**
	 * Merges a received contact list into the stored one. Matching stored contacts are updated in
	 * place, and received contacts with no match are appended. For example, stored ids [1, 2] and
	 * received ids [2, 3] update contact 2 and append contact 3.
	 */
	public void checkForUpdateContactList(Context context, String contactListString) {
		Gson gson = new Gson();
		List<ContactObj> listUpdatePhoto = new ArrayList<ContactObj>();
		List<ContactObj> listContactUpdate = gson.fromJson(contactListString, new TypeToken<List<ContactObj>>() {
		}.getType());
		ArrayList<ContactObj> listContact = SharedPreferencesManager.getContactList(context);
		ContactObj contact, receivedContact, newContact;

		PopupUtils.showDebugLog("justtest","list contact size: "+listContact.size());

		int listContactUpdateSize = listContactUpdate.size();
		int listContactSize = listContact.size();
		// Outer loop over stored contacts and inner loop over the remaining received ones; each
		// match is removed from the received list, so what is left after the loops is the set of
		// unmatched contacts.
		for (int k = 0; k < listContactSize; k++) {
			contact = listContact.get(k);
			for (int i = 0; i < listContactUpdateSize; i++) {
				receivedContact = listContactUpdate.get(i);
				if (contact.getId() == receivedContact.getId()) {
					// The photo URL and hash are refreshed when both URLs are non-null and differ,
					// or when the stored hash is the marker "true" given to newly appended
					// contacts below.
					if ((contact.getPhotoUrl() != null && receivedContact.getPhotoUrl() != null && !contact.getPhotoUrl().equals(receivedContact.getPhotoUrl())) || contact.getPhotoHash().trim().equals("true")) {
						listUpdatePhoto.add(receivedContact);
						contact.setPhotoUrl(receivedContact.getPhotoUrl());
						contact.setPhotoHash(receivedContact.getPhotoHash());
					}
					contact.setName(receivedContact.getName());
					contact.setTotalNewMessages(receivedContact.getTotalNewMessages());
					contact.setTotalUnplayedMessages(receivedContact.getTotalUnplayedMessages());
					contact.setReplayBufferPath(receivedContact.getReplayBufferPath());
					contact.setIsPhoto(receivedContact.getIsPhoto());
					// Removing the match and shrinking the cached size keeps the inner loop bound
					// correct; break then moves on to the next stored contact.
					listContactUpdate.remove(i);
					--listContactUpdateSize;
					break;
				}
			}
		}

		if (listContactUpdate != null && listContactUpdate.size() > 0) {
			for (ContactObj outsideContact : listContactUpdate) {
				// New contacts get the photo hash "true", which makes a later merge refresh their
				// photo URL and hash.
				newContact = new ContactObj(outsideContact.getId(), outsideContact.getPhotoUrl(), "true", outsideContact.getName(), outsideContact.getReplayBufferPath(), outsideContact.getTotalUnplayedMessages(), outsideContact.getTotalNewMessages(), outsideContact.getIsPhoto());
				listContact.add(newContact);
			}
		}

		// Storing the merged list resets the photo queue and sends the same check-version callback
		// as a finished full sync.
		SharedPreferencesManager.storeContactListData(context, gson.toJson(listContact));
		listGetPhoto = null;
		sendResultToUI_CheckVersionCallback();
	}

	/**
	 * Instance overload driven by incoming messages: it only notifies the UI, unlike the static
	 * version, which sends the command to the remote node.
	 */
	public void stopPlayingVoiceMessage(Context context, String data) {
		sendResultToUI_StopPlayingVoiceMessage();
	}

	public void sendHideMessageDialog(Context context, String data) {
		sendResultToUI_HideMessagePhotoDialog();
	}

	/**
	 * Broadcast fired by the timer task from showDialog.
	 */
	public void sendResultToUI_RegisterPhoneFirst_dialog_Callback(){
		result.putExtra(INTENT_KEY_ACTION, INTENT_ACTION_SERVICE_CALLBACK);
		result.putExtra(INTENT_KEY_WATCH_ACTION, WATCH_ACTION_REGISTER_PHONE_FIRST);
		sendBroadcast(result);
	}
	// WEAR-RECEIVE-MESSAGE

	// Google Api Client

	public void checkVersion(Context context) {
		// First request after connecting; its reply is handled by receiveCheckVersion.
		String message = makeResultStringForSending(WATCH_ACTION_CHECK_VERSION, "");
		PopupUtils.showDebugLog("justtest", "----------->send version :");
		sendMessage(WEAR_MESSAGE_PATH, message);
	}

	/**
	 * Initialize the google api client for communicating the phone
	 */
	private void initGoogleApiClient() {
		// Each call builds and connects a new client; onConnected runs when the connection is
		// ready.
		googleApiClient = null;
		googleApiClient = new GoogleApiClient.Builder(getApplicationContext()).addApi(Wearable.API)
				.addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();

		if (googleApiClient != null) {
			googleApiClient.connect();
		}
		PopupUtils.showDebugLog("justtest","Google API Client init");
	}

	/**
	 * The message listener is added only after the client has connected, and then the version
	 * check starts the sync.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		PopupUtils.showDebugLog("justtest","Google API Client connected");
		Wearable.MessageApi.addListener(googleApiClient, this);
		checkVersion(getApplicationContext());
	}

	@Override
	public void onConnectionSuspended(int i) {
	}

	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		// Messages on any other path are ignored; the path match ignores case.
		if (messageEvent.getPath().equalsIgnoreCase(WEAR_MESSAGE_PATH)) {
			PopupUtils.showDebugLog("justtest","   ");
			doActionForPhoneMessage(this, messageEvent);
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}
	// Google Api Client

	public Timer shouldRegisterPhoneAlert;
	/**
	 * Returns a new one-shot task each time, because a TimerTask cannot be scheduled a second
	 * time.
	 */
	public TimerTask showDialog() {
		TimerTask shouldRegisterPhoneTimerTask = new TimerTask() {
			@Override
			public void run() {
				PopupUtils.showDebugLog("justtest", "----------->connect to phone time :");
				sendResultToUI_RegisterPhoneFirst_dialog_Callback();
			}
		};
		return shouldRegisterPhoneTimerTask;
	}

	public void startConnectTimeOutTimer() {
		shouldRegisterPhoneAlert = new Timer();
		// Fires once after 2 * 1000 ms, that is 2 seconds, unless stopConnectTimeOut cancels it
		// first.
		shouldRegisterPhoneAlert.schedule(showDialog(), 2 * 1000);
	}

	/**
	 * Cancelling the Timer discards its pending task; the null check makes a repeated call do
	 * nothing.
	 */
	public void stopConnectTimeOut() {
		if (shouldRegisterPhoneAlert != null) {
			shouldRegisterPhoneAlert.cancel();
			shouldRegisterPhoneAlert = null;
		}
	}
}
