/*
 * Persists app settings and small lists as key-value pairs in the application's default shared
 * preferences, with one static store/get pair per key. Flags, numbers and strings are saved
 * directly. Tab scroll state and the favorite and recent contact IDs are serialized as JSON. Block
 * lists and the two message prefetch lists are saved as comma-joined strings. The list helpers
 * load the whole list, edit it in memory and write all of it back, and every write goes through
 * commit, which saves synchronously before returning.
 */
package com.almevia.voicemessaging.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.GridView;

import com.almevia.voicemessaging.fragment.contactlist.ContactItem;
import com.almevia.voicemessaging.model.TabInfo;
import com.almevia.voicemessaging.smartwatch.BaseSmartWatchProvider;

import common.utils.CommonUtilities;
import common.utils.DeviceUtils;
import common.utils.PackageManagerUtils;
import common.utils.PopupUtils;
import common.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The string constants are the preference key names. Renaming one leaves values saved under the
 * old name unreadable through the new name.
 */
public class SharedPreferencesManager {
    public static final String ADDRESS_BOOK_DATA = "address.book.data";
    public static final String AUTHENTICATION_DATA = "authentication.code";
    public static final String BAIDU_APP_ID = "baidu.appid";
    public static final String BAIDU_CHANNEL_ID = "baidu.channelid";
    public static final String BAIDU_USER_ID = "baidu.userid";
    public static final String BLOCK_LIST = "block.list";
    public static final String BLOCK_LIST_HASH = "block.list.hash";
    public static final String CURRENT_API_VERSION = "current.api.version";
    public static final String CURRENT_APP_VERSION = "current.app.version";
    public static final String CURRENT_DATABASE_VERSION = "current.database.version";
    public static final String CURRENT_OS_VERSION = "current.os.version";
    public static final String DELAY_CLICK_RECORD = "duration.message.photo";
    public static final String DELAY_TIME_SINCE = "delay.time.since";
    public static final String FAVORITE_CONTACT_ITEM_POSITION_LIST = "favorite.contact.item.position.list";
    public static final String GCM_APP_VERSION = "appVersion";
    public static final String GCM_IS_STATUS_OFF = "gcm.is.status.off";
    /**
     * GCM_REG_ID and GCM_APP_VERSION are read and written by both the GCM and the Baidu
     * registration methods below.
     */
    public static final String GCM_REG_ID = "registration_id";
    public static final String IS_BAIDU = "baidu.status";
    public static final String IS_MAIN_PAGE_FIRST_LOAD = "is.main.page.first.load";
    public static final String IS_SYNC_CONTACT_SUCCESS = "is.sync.contact.success";
    public static final String LAST_MESSAGE_PHOTO = "last.message.photo";
    public static final String LAST_RECEIVE_NEW_MESSAGE_TIME = "last.receive.new.message.time";
    public static final String LAST_RECEIVE_NEW_MESSAGE_TIME_WHEN_APP_OPEN = "last.receive.new.message.time.when.app.open";
    public static final String LAST_TAB_ID = "last.tab.id";
    public static final String LATEST_SMART_WATCH_BROADCAST = "latest.smart.watch.broadcast";
    public static final String LATEST_SMART_WATCH_ID = "latest,smart.watch.id";
    private static final int MAX_RECENT_CONTACT_ITEM_LIST_SIZE = 0;
    public static final String MAX_RECORDING_SECONDS = "max.recording.seconds";
    public static final String NOTICE_IS_FATAL = "notice.is.fatal";
    public static final String OLD_RECENT_CONTACT_ITEM_ID_LIST = "old.recent.contact.item.id.list";
    public static final String PREFETCH_MESSAGE_DOWNLOADING = "prefetch.message.downloading";
    public static final String PREFETCH_MESSAGE_QUEUE = "prefetch.message";
    public static final String PROFILE_DATA = "profile.data";
    public static final String PUSH_NOTIFICATION_STATUS_ON = "push.notification.status.on";
    public static final String RECENT_CONTACT_ITEM_ID_LIST = "recent.contact.item.id.list";
    public static final String SELF_CONTACT_ID = "self.contact.id";
    private static final String SELF_PHONE_HASH = "self_phone_hash";
    public static final String TOTAL_NUMBER_OF_DEVICE_CONTACT = "total.number.of.device.contact";

    /**
     * The class only has static members, and the private constructor stops it from being
     * instantiated.
     */
    private SharedPreferencesManager() {}

    /**
     * Every method in the class reaches storage through this call. Using the application context
     * means the same default file is used whichever activity or service passes its context. A null
     * context throws NullPointerException here.
     */
    public static SharedPreferences getDefaultSharePreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }
    /**
     * Clears the named preference file instead of the default one and returns the result of
     * commit. When the context is null or the name is empty, nothing is touched and false is
     * returned.
     */
    public static boolean clearSharePreference(Context context, String prefName) {
        boolean isClear = false;
        if (context != null && !StringUtils.isEmpty(prefName)) {
            SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.clear();
            isClear = editor.commit();
        }
        return isClear;
    }

    /**
     * Removes every key in the default file, which includes the authentication data and the push
     * registration IDs. The result of commit is ignored.
     */
    public static void clearSharePreference(Context context) {
        SharedPreferences pref = getDefaultSharePreferences(context);
        pref.edit().clear().commit();
    }

    public static int getLatestSmartWatchID(Context context) {
        SharedPreferences pref = getDefaultSharePreferences(context);
        // The watch type is stored as an enum ordinal, and NONE's ordinal is returned when nothing
        // has been saved. Reordering the WatchType constants changes how saved integers map back
        // to types.
        return pref.getInt(LATEST_SMART_WATCH_ID, BaseSmartWatchProvider.WatchType.NONE.ordinal());
    }
    public static void storeLatestSmartWatchID(Context context, int watchType) {
        SharedPreferences pref = getDefaultSharePreferences(context);
        pref.edit().putInt(LATEST_SMART_WATCH_ID, watchType).commit();
    }

    public static void storeLatestSmartWatchBroadcastAction(Context context, String broadcastAction) {
        SharedPreferences pref = getDefaultSharePreferences(context);
        pref.edit().putString(LATEST_SMART_WATCH_BROADCAST, broadcastAction).commit();
    }

    public static String getLatestSmartWatchBroadcastAction(Context context) {
        SharedPreferences pref = getDefaultSharePreferences(context);
        // Returns the empty string when no broadcast action has been saved.
        String latestBroadCastAction = pref.getString(LATEST_SMART_WATCH_BROADCAST, "");
        return latestBroadCastAction;
    }


    public static boolean getIsSyncContactSuccess(Context context) {
        boolean result = false;
        SharedPreferences pref = getDefaultSharePreferences(context);
        result = pref.getBoolean(IS_SYNC_CONTACT_SUCCESS, false);
        return result;
    }
    public static void setIsSyncContactSuccess(Context context, boolean isSuccess) {
        SharedPreferences pref = getDefaultSharePreferences(context);
        pref.edit().putBoolean(IS_SYNC_CONTACT_SUCCESS, isSuccess).commit();
    }

    public static boolean getNoticeIsFatal(Context context) {
        boolean result = false;
        SharedPreferences pref = getDefaultSharePreferences(context);
        result = pref.getBoolean(NOTICE_IS_FATAL, false);
        return result;
    }
    public static void setNoticeIsFatal(Context context, boolean isFatal) {
        SharedPreferences pref = getDefaultSharePreferences(context);
        pref.edit().putBoolean(NOTICE_IS_FATAL, isFatal).commit();
    }

    public static int getMaxRecordingSeconds(Context context) {
        int result = 0;
        SharedPreferences pref = getDefaultSharePreferences(context);
        // Returns 60 when no limit has been stored yet.
        result = pref.getInt(MAX_RECORDING_SECONDS, 60);
        return result;
    }
    public static void storeMaxRecordingSeconds(Context context, int recordingSecond) {
        int realSecond = recordingSecond;
        // A requested limit of 0 is saved as 60, the same value the getter falls back to. Negative
        // values are saved unchanged.
        if (recordingSecond == 0) {
            realSecond = 60;
        }
        SharedPreferences pref = getDefaultSharePreferences(context);
        pref.edit().putInt(MAX_RECORDING_SECONDS, realSecond).commit();
    }

    public static boolean isMainPageFirstLoad(Context context) {
        boolean result = true;
        SharedPreferences pref = getDefaultSharePreferences(context);
        // Defaults to true, so the page counts as loading for the first time until
        // setMainPageFirstLoad(false) is stored.
        result = pref.getBoolean(IS_MAIN_PAGE_FIRST_LOAD, true);
        return result;
    }
    public static void setMainPageFirstLoad(Context context, boolean isFirst) {
        SharedPreferences pref = getDefaultSharePreferences(context);
        pref.edit().putBoolean(IS_MAIN_PAGE_FIRST_LOAD, isFirst).commit();
    }


    /**
     * Writes all four version values, each with its own commit. The app version comes from the
     * package manager and the OS version from DeviceUtils, while the API and database versions are
     * fixed at 1.
     */
    public static void storeCurrentVersion(Context context) {
        storeCurrentAPIVersion(context);
        storeCurrentAppVersion(context);
        storeCurrentOSVersion(context);
        storeCurrentDatabaseVersion(context);
    }

    public static void storeCurrentOSVersion(Context context) {
        String osVersion = DeviceUtils.getOSVersion();
        SharedPreferences pref = getDefaultSharePreferences(context);
        pref.edit().putString(CURRENT_OS_VERSION, osVersion).commit();
    }
    public static void storeCurrentAppVersion(Context context) {
        int appVersion = PackageManagerUtils.getAppVersionCode(context);
        SharedPreferences pref = getDefaultSharePreferences(context);
        pref.edit().putInt(CURRENT_APP_VERSION, appVersion).commit();
    }
    public static void storeCurrentDatabaseVersion(Context context) {
        SharedPreferences pref = getDefaultSharePreferences(context);
        int version = 1;
        pref.edit().putInt(CURRENT_DATABASE_VERSION, version).commit();
    }
    public static void storeCurrentAPIVersion(Context context) {
        SharedPreferences pref = getDefaultSharePreferences(context);
        int version = 1;
        pref.edit().putInt(CURRENT_API_VERSION, version).commit();
    }

    public static int getCurrentAppVersion(Context context) {
        // This getter and the database and API getters below return 0 when storeCurrentVersion has
        // not stored a value yet.
        int result =  0;
        SharedPreferences pref = getDefaultSharePreferences(context);
        result = pref.getInt(CURRENT_APP_VERSION, 0);
        return result;
    }
    public static int getCurrentDatabaseVersion(Context context) {
        int result = 0;
        SharedPreferences pref = getDefaultSharePreferences(context);
        result = pref.getInt(CURRENT_DATABASE_VERSION, 0);
        return result;
    }
    public static String getCurrentOSVersion(Context context) {
        // The fallback is a single space, not an empty string.
        String result = " ";
        SharedPreferences pref = getDefaultSharePreferences(context);
        result = pref.getString(CURRENT_OS_VERSION, " ");
        return result;
    }
    public static int getCurrentAPIVersion(Context context) {
        int result = 0;
        SharedPreferences pref = getDefaultSharePreferences(context);
        result = pref.getInt(CURRENT_API_VERSION, 0);
        return result;
    }

    public static void storeSelfContactID(Context context, long selfID) {
        SharedPreferences pref = getDefaultSharePreferences(context);
        pref.edit().putLong(SELF_CONTACT_ID, selfID).commit();
    }

    public static long getSelfContactID(Context context) {
        SharedPreferences pref = getDefaultSharePreferences(context);
        // Returns -1 when no self contact ID has been stored.
        return pref.getLong(SELF_CONTACT_ID, -1);
    }


    public static void storeLastTabID(Context context, int tabID) {
        SharedPreferences pref = getDefaultSharePreferences(context);
        pref.edit().putInt(LAST_TAB_ID, tabID).commit();
    }

    public static int getLastTabID(Context context) {
        SharedPreferences pref = getDefaultSharePreferences(context);
        // Returns -1 when no tab has been recorded.
        return pref.getInt(LAST_TAB_ID, -1);
    }

    /**
     * Saves the tab ID, scroll position and offset as a JSON object under the per-tab key from
     * getTabSharedPrefName. A null tabInfo writes nothing. If building the JSON fails, the empty
     * string is written, and getTabInfo treats that as no saved state.
     */
    public static void storeTabInfo(Context context, TabInfo tabInfo) {
        if(null != tabInfo) {
            String tabInfoJSONString = "";
            JSONObject tabJSONObject = new JSONObject();
            try {
                int tabID = tabInfo.getTabID();
                int scrollingPosition = tabInfo.getScrollingPosition();
                int scrollingOffset = tabInfo.getScrollingOffset();
                tabJSONObject.put("tab.id", tabID);
                tabJSONObject.put("scrolling.position", scrollingPosition);
                tabJSONObject.put("scrolling.offset", scrollingOffset);
                tabInfoJSONString = tabJSONObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            SharedPreferences pref = getDefaultSharePreferences(context);
            pref.edit().putString(getTabSharedPrefName(tabInfo.getTabID()), tabInfoJSONString).commit();
        }
    }
    public static TabInfo getTabInfo(Context context, int tabID) {
        // Starts from position 0 and offset 0, so a tab with no entry or an unparsable one comes
        // back scrolled to the top.
        TabInfo tabInfoResult = new TabInfo(tabID, 0, 0);
        SharedPreferences pref = getDefaultSharePreferences(context);
        String tabInfoJSONString = pref.getString(getTabSharedPrefName(tabID), "");

        if(!StringUtils.isStringEmpty(tabInfoJSONString)) {
            try {
                JSONObject object = new JSONObject(tabInfoJSONString);
                // The "tab.id" field in the stored JSON is not read. The tabID argument is used
                // for the result.
                int scrollingPosition = object.getInt("scrolling.position");
                int scrollingOffset = object.getInt("scrolling.offset");
                tabInfoResult = new TabInfo(tabID, scrollingPosition, scrollingOffset);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tabInfoResult;
    }
    public static void storeTabScrollingPositionAndYOffset(Context context, int tabID, GridView gv) {
        // The helper is expected to return {position, offset}. A null or shorter array leaves the
        // stored state unchanged.
        int[] scrollingValue = CommonUtilities.getGridViewScrollingPositionAndYOffset(gv);
        if (scrollingValue != null && scrollingValue.length >= 2) {

            int position = scrollingValue[0];
            int offset = scrollingValue[1];

            // Loads the saved entry, overwrites its two scroll fields and saves the whole object
            // again under the same per-tab key.
            TabInfo tabInfo = getTabInfo(context, tabID);
            if (null == tabInfo) {
                tabInfo = new TabInfo(tabID, position, offset);
            } else {
                tabInfo.setScrollingPosition(position);
                tabInfo.setScrollingOffset(offset);
            }
            storeTabInfo(context, tabInfo);
        }
    }

    /**
     * Has the same body as the method above and writes the same per-tab key, so both share one
     * saved scroll state per tab ID.
     */
    public static void storeTabScrollingPositionAndYOffsetForArrangePage(Context context, int tabID, GridView gv) {
        int[] scrollingValue = CommonUtilities.getGridViewScrollingPositionAndYOffset(gv);
        if (scrollingValue != null && scrollingValue.length >= 2) {
            int position = scrollingValue[0];
            int offset = scrollingValue[1];

            TabInfo tabInfo = getTabInfo(context, tabID);
            if (null == tabInfo) {
                tabInfo = new TabInfo(tabID, position, offset);
            } else {
                tabInfo.setScrollingPosition(position);
                tabInfo.setScrollingOffset(offset);
            }
            storeTabInfo(context, tabInfo);
        }
    }

    private static String getTabSharedPrefName(int tabID) {
        // Builds one key per tab. For example, tabID 3 gives "tab.info.3".
        String tabName = "tab.info" + "." + String.valueOf(tabID);
        return tabName;
    }


    /**
     * Parses the JSON array saved under FAVORITE_CONTACT_ITEM_POSITION_LIST into longs. The store
     * methods put contact IDs there. Returns an empty list when nothing is stored or the text is
     * not a JSON array.
     */
    public static ArrayList<Long> getFavoriteContactItemPositionList(Context context) {
        ArrayList<Long> itemPositionList = new ArrayList<Long>();

        SharedPreferences pref = getDefaultSharePreferences(context);
        String jsonString = pref.getString(FAVORITE_CONTACT_ITEM_POSITION_LIST, "");
        if (!StringUtils.isStringEmpty(jsonString)) {
            try {
                JSONArray jsonArrayItemPosition = new JSONArray(jsonString);
                if (null != jsonArrayItemPosition) {
                    int itemPositionListLength = jsonArrayItemPosition.length();
                    for (int i=0; i<itemPositionListLength; i++) {
                        // getLong throws on a non-numeric element, and the catch keeps what was
                        // already added. For example, the text [4,"x",6] yields [4].
                        itemPositionList.add(jsonArrayItemPosition.getLong(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return itemPositionList;
    }
    /**
     * Replaces the favorites with the getId values of the given items, in list order, and then
     * tells the watch through BaseSmartWatchProvider using the current broadcast action. A null
     * list throws NullPointerException on size().
     */
    public static void storeFavoriteContactItemPositionList(Context context,
                                                ArrayList<ContactItem> contactItemList) {

        int contactItemListSize = contactItemList.size();

        JSONArray jsonArrayItemPosition = new JSONArray();
        for(int i=0; i<contactItemListSize; i++) {
            jsonArrayItemPosition.put(contactItemList.get(i).getId());
        }

        SharedPreferences pref = getDefaultSharePreferences(context);
        pref.edit().putString(FAVORITE_CONTACT_ITEM_POSITION_LIST, jsonArrayItemPosition.toString()).commit();
        BaseSmartWatchProvider.sendUpdateChangeFavoriteToWatch(context,
                BaseSmartWatchProvider.getCurrentBroadcastAction());
    }
    /**
     * Stores the same JSON form from raw IDs and sends the same watch notification as the method
     * above.
     */
    public static void storeFavoriteContactIDList(Context context, ArrayList<Long> contactIdList) {
        JSONArray jsonArrayItemPosition = new JSONArray();
        for(long id : contactIdList) {
            jsonArrayItemPosition.put(id);
        }

        SharedPreferences pref = getDefaultSharePreferences(context);
        pref.edit().putString(FAVORITE_CONTACT_ITEM_POSITION_LIST, jsonArrayItemPosition.toString()).commit();
        BaseSmartWatchProvider.sendUpdateChangeFavoriteToWatch(context,
                BaseSmartWatchProvider.getCurrentBroadcastAction());
    }

    /**
     * Moves the ID to the end of the favorites. Every existing copy is removed and then the ID is
     * appended. For example, [5,7,9] with 7 becomes [5,9,7], and with 8 it becomes [5,7,9,8]. The
     * save goes through storeFavoriteContactIDList, so the watch is notified.
     */
    public static void storeFavoriteContactItemID(Context context, long contactItemID) {
        ArrayList<Long> itemIDList = getFavoriteContactItemPositionList(context);

        if (null == itemIDList) {
            itemIDList = new ArrayList<>();
        }

        int itemIDListSize = itemIDList.size();
        for(int i=0; i<itemIDListSize; i++) {
            // The Long element is unboxed here, so values are compared rather than object
            // references.
            if (itemIDList.get(i) == contactItemID) {
                itemIDList.remove(i);
                // After a removal the next element shifts into slot i. Stepping the index and the
                // size back makes the loop check that element too.
                i--;
                itemIDListSize--;
            }
        }

        itemIDList.add(contactItemID);

        storeFavoriteContactIDList(context, itemIDList);
    }


    /**
     * Uses the same JSON parsing and partial-result behaviour as the favorites getter. Entries
     * keep their stored order, and storeRecentContactItemID puts the newest first.
     */
    public static ArrayList<Long> getRecentContactItemIDList(Context context) {
        ArrayList<Long> itemIDList = new ArrayList<Long>();

        SharedPreferences pref = getDefaultSharePreferences(context);
        String jsonString = pref.getString(RECENT_CONTACT_ITEM_ID_LIST, "");
        if (!StringUtils.isStringEmpty(jsonString)) {
            try {
                JSONArray jsonArrayItemPosition = new JSONArray(jsonString);
                if (null != jsonArrayItemPosition) {
                    int itemIDListLength = jsonArrayItemPosition.length();
                    for (int i=0; i<itemIDListLength; i++) {
                        itemIDList.add(jsonArrayItemPosition.getLong(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return itemIDList;
    }

    /**
     * Copies the current recent list's raw JSON text as a snapshot under a second key. If no
     * recent list exists, an empty string is copied, which getOldRecentContactItemIDList reads as
     * an empty list.
     */
    public static void storeOldRecentContactItemIDList(Context context) {
        SharedPreferences pref = getDefaultSharePreferences(context);
        String jsonString = pref.getString(RECENT_CONTACT_ITEM_ID_LIST, "");
        pref.edit().putString(OLD_RECENT_CONTACT_ITEM_ID_LIST, jsonString).commit();
    }
    public static ArrayList<Long> getOldRecentContactItemIDList(Context context) {
        ArrayList<Long> itemIDList = new ArrayList<Long>();

        SharedPreferences pref = getDefaultSharePreferences(context);
        String jsonString = pref.getString(OLD_RECENT_CONTACT_ITEM_ID_LIST, "");
        if (!StringUtils.isStringEmpty(jsonString)) {
            try {
                JSONArray jsonArrayItemPosition = new JSONArray(jsonString);
                if (null != jsonArrayItemPosition) {
                    int itemIDListLength = jsonArrayItemPosition.length();
                    for (int i=0; i<itemIDListLength; i++) {
                        itemIDList.add(jsonArrayItemPosition.getLong(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return itemIDList;
    }
    /**
     * Replaces the recent list with the IDs of the given items, in order. Unlike the favorite
     * store methods, it sends no watch notification.
     */
    public static void storeRecentContactItemIDListByContactItemArray(Context context,
                                                ArrayList<ContactItem> contactItemList) {

        int contactItemListSize = contactItemList.size();

        JSONArray jsonArrayItemPosition = new JSONArray();
        for(int i=0; i<contactItemListSize; i++) {
            jsonArrayItemPosition.put(contactItemList.get(i).getId());
        }

        SharedPreferences pref = getDefaultSharePreferences(context);
        pref.edit().putString(RECENT_CONTACT_ITEM_ID_LIST, jsonArrayItemPosition.toString()).commit();
    }
    public static void storeRecentContactItemIDList(Context context, ArrayList<Long> contactItemIDList) {
        JSONArray jsonArrayItemPosition = new JSONArray();
        for(long contactID : contactItemIDList) {
            jsonArrayItemPosition.put(contactID);
        }

        SharedPreferences pref = getDefaultSharePreferences(context);
        pref.edit().putString(RECENT_CONTACT_ITEM_ID_LIST, jsonArrayItemPosition.toString()).commit();
    }
    /**
     * Moves the ID to the front of the recent list. Copies are removed from the old list, the ID
     * is placed at index 0 and the rest follow in their previous order. For example, [5,7,9]
     * storing 9 becomes [9,5,7]. No length limit is applied here.
     */
    public static void storeRecentContactItemID(Context context, long contactItemID) {
        ArrayList<Long> itemIDList = new ArrayList<>();

        ArrayList<Long> tempItemIDList =  getRecentContactItemIDList(context);
        if (null == tempItemIDList) {
            tempItemIDList = new ArrayList<>();
        }

        int tempItemIDListSize = tempItemIDList.size();
        for(int i=0; i<tempItemIDListSize; i++) {
            // Unboxing makes this a value comparison. The index and size are stepped back after a
            // removal so that the shifted element is still checked.
            if (tempItemIDList.get(i) == contactItemID) {
                tempItemIDList.remove(i);
                i--;
                tempItemIDListSize--;
            }
        }

        itemIDList.add(contactItemID);

        itemIDList.addAll(tempItemIDList);

        storeRecentContactItemIDList(context, itemIDList);
    }

    /**
     * Push registration values live in the same default file as all other settings, so
     * clearSharePreference(context) erases them too.
     */
    public static SharedPreferences getGcmPreferences(Context context) {
        return getDefaultSharePreferences(context);
    }

    /**
     * Saves the registration ID together with the current app version code in one commit, so the
     * getter can later compare versions.
     */
    public static void storeGCMRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = PackageManagerUtils.getAppVersionCode(context);
        PopupUtils.showDebugLog("storeGCMRegistrationId", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(GCM_REG_ID, regId);
        editor.putInt(GCM_APP_VERSION, appVersion);
        editor.commit();
    }

    public static String getGCMRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString(GCM_REG_ID, "");
        if (registrationId.isEmpty()) {
            PopupUtils.showDebugLog("getGCMRegistrationId", "Registration not found.");
            return "";
        }

        // The stored ID is discarded if the app version went down since it was saved.
        int registeredVersion = prefs.getInt(GCM_APP_VERSION, -1);
        int currentVersion = PackageManagerUtils.getAppVersionCode(context);
        if (registeredVersion > currentVersion) {
            PopupUtils.showDebugLog("getGCMRegistrationId", "App version down.");
            return "";
        }
        return registrationId;
    }

    /**
     * Stores the inverse flag, so an absent key means notifications are on.
     */
    public static void setPushNotificationEnable(Context context, boolean isEnable) {
        SharedPreferences pref = getDefaultSharePreferences(context);
        pref.edit().putBoolean(GCM_IS_STATUS_OFF, !isEnable).commit();
    }

    public static boolean getPushNotificationEnable(Context context) {
        SharedPreferences pref = getDefaultSharePreferences(context);
        // The "off" flag defaults to false, so this returns true when nothing has been set.
        return !pref.getBoolean(GCM_IS_STATUS_OFF, false);
    }

    public static void storeAuthenticationData(Context context, String value) {
        SharedPreferences pref = getDefaultSharePreferences(context);
        pref.edit().putString(AUTHENTICATION_DATA, value).commit();
    }

    public static String getAuthenticationData(Context context) {
        SharedPreferences pref = getDefaultSharePreferences(context);
        // Returns null when nothing is stored, unlike most string getters here, which fall back to
        // "".
        return pref.getString(AUTHENTICATION_DATA, null);
    }

    /**
     * Expects the stored authentication data to be a JSON object with an "auth_code" string.
     * Returns "" when the data is missing, is not JSON or lacks that key, because getString's
     * exception is caught.
     */
    public static String getAuthenticationCode(Context context) {
        SharedPreferences pref = getDefaultSharePreferences(context);
        String authData = pref.getString(AUTHENTICATION_DATA, null);

        String authCode = "";
        if (!StringUtils.isStringEmpty(authData)) {
            try {
                JSONObject authDataObject = new JSONObject(authData);
                authCode = authDataObject.getString("auth_code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return authCode;
    }

    public static void storeAddressBookData(Context context, String value) {
        SharedPreferences pref = getDefaultSharePreferences(context);
        pref.edit().putString(ADDRESS_BOOK_DATA, value).commit();
    }

    public static String getAddressBookData(Context context) {
        SharedPreferences pref = getDefaultSharePreferences(context);
        return pref.getString(ADDRESS_BOOK_DATA, null);
    }

    /**
     * Reads "address_book_hash" from the stored address book JSON in the same way as
     * getAuthenticationCode, returning "" on any absence or parse failure. The found value is
     * logged.
     */
    public static String getAddressBookHash(Context context) {
        SharedPreferences pref = getDefaultSharePreferences(context);
        String addressBookDataString = pref.getString(ADDRESS_BOOK_DATA, null);

        String addressBookHash = "";
        if (!StringUtils.isStringEmpty(addressBookDataString)) {
            try {
                JSONObject addressBookDataObject = new JSONObject(addressBookDataString);
                addressBookHash = addressBookDataObject.getString("address_book_hash");
                PopupUtils.showDebugLog("justtest", "address_book_hash: " + addressBookHash);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return addressBookHash;
    }

    /**
     * Joins the hashes with plain commas. For example, ["a","b"] becomes "a,b", and a null or
     * empty list stores "". A hash that contains a comma comes back as separate entries on read.
     */
    public static void storeBlockContactHashList(Context context, ArrayList<String> blockListHash) {
        String value = "";
        if (null != blockListHash) {
            int blockContactIdListSize = blockListHash.size();
            for(int i=0; i<blockContactIdListSize; i++) {
                value += blockListHash.get(i);
                if (i < blockContactIdListSize-1) { // not last one
                    value += ",";
                }
            }
        }

        SharedPreferences pref = getDefaultSharePreferences(context);
        pref.edit().putString(BLOCK_LIST_HASH, value).commit();
    }

    public static ArrayList<String> getBlockListContactHashList(Context context) {
        ArrayList<String> blockList = new ArrayList<String>();
        SharedPreferences pref = getDefaultSharePreferences(context);
        String blockListString = pref.getString(BLOCK_LIST_HASH, null);
        if (!StringUtils.isStringEmpty(blockListString)) {
            // split discards trailing empty pieces, and each piece is trimmed. For example, "a,,b"
            // yields "a", "" and "b".
            String[] blockStringArray = blockListString.split(",");
            for(String idString : blockStringArray) {
                blockList.add(idString.trim());
            }
        }
        return blockList;
    }
    /**
     * Joins the IDs in the same format. For example, [3,8] becomes "3,8".
     */
    public static void storeBlockContactIdList(Context context, ArrayList<Long> blockContactIdList) {
        String value = "";
        if (null != blockContactIdList) {
            int blockContactIdListSize = blockContactIdList.size();
            for(int i=0; i<blockContactIdListSize; i++) {
                value += String.valueOf(blockContactIdList.get(i));
                if (i < blockContactIdListSize-1) { // not last one
                    value += ",";
                }
            }
        }

        SharedPreferences pref = getDefaultSharePreferences(context);
        pref.edit().putString(BLOCK_LIST, value).commit();
    }

    public static ArrayList<Long> getBlockContactIdList(Context context) {
        ArrayList<Long> blockList = new ArrayList<Long>();
        SharedPreferences pref = getDefaultSharePreferences(context);
        String blockListString = pref.getString(BLOCK_LIST, null);
        if (!StringUtils.isStringEmpty(blockListString)) {
            String[] blockStringArray = blockListString.split(",");
            for(String idString : blockStringArray) {
                try {
                    // Pieces that do not parse as longs are skipped. For example, "3,,8" gives
                    // [3,8].
                    blockList.add(Long.parseLong(idString.trim()));
                } catch (Exception e) {//for more safe
                }
            }
        }
        return blockList;
    }

    /**
     * Reloads and reparses the whole block list on every call, then scans it in order until it
     * finds a match.
     */
    public static boolean isContactIdInBlockContactIdList(Context context, long contactId) {
        boolean isInBlockContactIdList = false;
        ArrayList<Long> blockContactIdList = getBlockContactIdList(context);
        if (null != blockContactIdList && blockContactIdList.size() > 0) {
            for(long id : blockContactIdList) {
                if (id == contactId) {
                    isInBlockContactIdList = true;
                    break;
                }
            }
        }
        return isInBlockContactIdList;
    }

    /**
     * Writes the three Baidu values plus the current version code into the same GCM_APP_VERSION
     * key that storeGCMRegistrationId uses. Whichever store runs last sets the version that both
     * the GCM and the Baidu getters compare against.
     */
    public static void storeBAIDURegistration(Context context, String AppId, String userId, String channelId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = PackageManagerUtils.getAppVersionCode(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(BAIDU_APP_ID, AppId);
        editor.putString(BAIDU_USER_ID, userId);
        editor.putString(BAIDU_CHANNEL_ID, channelId);
        editor.putInt(GCM_APP_VERSION, appVersion);
        editor.commit();
    }
    public static void storeBAIDUstatus(Context context, boolean isBaidu) {
        SharedPreferences prefs = getGcmPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(IS_BAIDU, isBaidu);
        editor.commit();
    }
    public static boolean getBAIDUstatus(Context context) {
        SharedPreferences prefs = getGcmPreferences(context);
        boolean isBaidu = prefs.getBoolean(IS_BAIDU, false);
        return isBaidu;
    }
    public static String getBAIDUuserId(Context context) {
        SharedPreferences prefs = getGcmPreferences(context);
        String userId = prefs.getString(BAIDU_USER_ID, "");
        if (userId.isEmpty()) {
            PopupUtils.showDebugLog("justtest", "BAIDU userId not found.");
            return "";
        }

        // The stored ID is discarded if the app version changed since it was saved.
        int registeredVersion = prefs.getInt(GCM_APP_VERSION, -1);
        int currentVersion = PackageManagerUtils.getAppVersionCode(context);
        // Unlike the GCM check, a newer app version also discards the ID. For example, saved 12
        // with current 13 returns "".
        if (registeredVersion != currentVersion) {
            PopupUtils.showDebugLog("justtest", "App version changed.");
            return "";
        }
        return userId;
    }
    public static String getBAIDUchannelId(Context context) {
        SharedPreferences prefs = getGcmPreferences(context);
        String channelId = prefs.getString(BAIDU_CHANNEL_ID, "");
        if (channelId.isEmpty()) {
            PopupUtils.showDebugLog("justtest", "BAIDU channelId not found.");
            return "";
        }

        // Uses the same rule as getBAIDUuserId: any difference between the saved and current
        // version codes, up or down, returns "".
        int registeredVersion = prefs.getInt(GCM_APP_VERSION, -1);
        int currentVersion = PackageManagerUtils.getAppVersionCode(context);
        if (registeredVersion != currentVersion) {
            PopupUtils.showDebugLog("justtest", "App version changed.");
            return "";
        }
        return channelId;
    }

    public static long getLastReceiveNewMessageTime(Context context) {
        SharedPreferences pref = getDefaultSharePreferences(context);
        // Returns 0 when no time has been stored.
        return pref.getLong(LAST_RECEIVE_NEW_MESSAGE_TIME, 0);
    }
    public static void storeLastReceiveNewMessageTime(Context context, long lastReceiveNewMessageTime) {
        SharedPreferences pref = getDefaultSharePreferences(context);
        pref.edit().putLong(LAST_RECEIVE_NEW_MESSAGE_TIME, lastReceiveNewMessageTime).commit();
    }

    public static long getLastReceiveNewMessageTimeWhenAppOpen(Context context) {
        SharedPreferences pref = getDefaultSharePreferences(context);
        return pref.getLong(LAST_RECEIVE_NEW_MESSAGE_TIME_WHEN_APP_OPEN, 0);
    }
    public static void storeLastReceiveNewMessageTimeWhenAppOpen(Context context, long
            lastReceiveNewMessageTime) {
        SharedPreferences pref = getDefaultSharePreferences(context);
        pref.edit().putLong(LAST_RECEIVE_NEW_MESSAGE_TIME_WHEN_APP_OPEN,
                lastReceiveNewMessageTime).commit();
    }

    /**
     * Joins the message IDs with commas, writes them and logs the stored string. An ID that
     * contains a comma would split into two entries on read.
     */
    public static void storePrefetchMessageQueue(Context context, ArrayList<String> prefetchMessageQueue) {
        String value = "";
        if (null != prefetchMessageQueue) {
            int prefetchMessageQueueSize = prefetchMessageQueue.size();
            for(int i=0; i<prefetchMessageQueueSize; i++) {
                value += String.valueOf(prefetchMessageQueue.get(i));
                if (i < prefetchMessageQueueSize-1) { // not last one
                    value += ",";
                }
            }
        }
        SharedPreferences pref = getDefaultSharePreferences(context);
        pref.edit().putString(PREFETCH_MESSAGE_QUEUE, value).commit();
        PopupUtils.showDebugLog("storePrefetchMessageQueue", "------>storePrefetchMessageQueue:" + value);
    }

    public static ArrayList<String> getPrefetchQueue(Context context) {
        ArrayList<String> prefetchQueue = new ArrayList<String>();
        SharedPreferences pref = getDefaultSharePreferences(context);
        String prefetchQueueString = pref.getString(PREFETCH_MESSAGE_QUEUE, null);
        if (!StringUtils.isStringEmpty(prefetchQueueString)) {
            // Pieces are not trimmed, unlike the block lists, and split discards trailing empty
            // pieces.
            String[] prefetchQueueStringArray = prefetchQueueString.split(",");
            for(String idString : prefetchQueueStringArray) {
                try {
                    prefetchQueue.add(idString);
                } catch (Exception e) {//for more safe
                }
            }
        }
        return prefetchQueue;
    }

    /**
     * Appends the ID only when it is absent, and only then writes, so the queue holds no
     * duplicates added here and keeps insertion order.
     */
    public static void addMessageToPrefetchQueue(Context context, String messageId) {
        ArrayList<String> prefetchQueue = getPrefetchQueue(context);

        if (! prefetchQueue.contains(messageId)) {
            prefetchQueue.add(messageId);
            storePrefetchMessageQueue(context, prefetchQueue);
            PopupUtils.showDebugLog("addMessageToPrefetchQueue", "------>add messageID from Prefetchqueue:"+ messageId);
        }
    }

    /**
     * Removes only the first match. The break after the removal keeps the fixed bound j from
     * indexing past the shortened list. The list is rewritten even when the ID was not found.
     */
    public static void removeMessageToPrefetchQueue(Context context, String messageId) {
        ArrayList<String> prefetchQueue = getPrefetchQueue(context);
        for (int i = 0, j = prefetchQueue.size(); i < j; i++) {
            if (prefetchQueue.get(i).equals(messageId)) {
                prefetchQueue.remove(i);
                PopupUtils.showDebugLog("removeMessageToPrefetchQueue", "------>remove messageID from Prefetchqueue:" + messageId);
                break;
            }
        }
        storePrefetchMessageQueue(context, prefetchQueue);
    }

    /**
     * Uses the same comma format as the prefetch queue but under its own key, so the downloading
     * list is tracked separately.
     */
    public static void storePrefetchMessageDownloading(Context context, ArrayList<String> prefetchMessageQueue) {
        String value = "";
        if (null != prefetchMessageQueue) {
            int prefetchMessageQueueSize = prefetchMessageQueue.size();
            for (int i = 0; i < prefetchMessageQueueSize; i++) {
                value += String.valueOf(prefetchMessageQueue.get(i));
                if (i < prefetchMessageQueueSize - 1) { // not last one
                    value += ",";
                }
            }
        }
        SharedPreferences pref = getDefaultSharePreferences(context);
        pref.edit().putString(PREFETCH_MESSAGE_DOWNLOADING, value).commit();
        PopupUtils.showDebugLog("storePrefetchMessageDownloading", "------>storePrefetchMessageDownloading:" + value);
    }

    public static ArrayList<String> getPrefetchDownloading(Context context) {
        ArrayList<String> prefetchQueue = new ArrayList<String>();
        SharedPreferences pref = getDefaultSharePreferences(context);
        String prefetchQueueString = pref.getString(PREFETCH_MESSAGE_DOWNLOADING, null);
        if (!StringUtils.isStringEmpty(prefetchQueueString)) {
            String[] prefetchQueueStringArray = prefetchQueueString.split(",");
            for (String idString : prefetchQueueStringArray) {
                try {
                    prefetchQueue.add(idString);
                } catch (Exception e) {//for more safe
                }
            }
        }
        return prefetchQueue;
    }

    /**
     * Appends and writes only when the ID is not already in the downloading list.
     */
    public static void addMessageToPrefetchDownloading(Context context, String messageId) {
        ArrayList<String> prefetchQueue = getPrefetchDownloading(context);

        if (! prefetchQueue.contains(messageId)) {
            prefetchQueue.add(messageId);
            storePrefetchMessageDownloading(context, prefetchQueue);
            PopupUtils.showDebugLog("addMessageToPrefetchDownloading", "......."+"add messageID  from PrefetchDownloading:" + messageId);
        }
    }

    /**
     * Removes the first matching ID, breaks before the fixed bound can overrun and always rewrites
     * the list.
     */
    public static void removeMessageToPrefetchDownloading(Context context, String messageId) {
        ArrayList<String> prefetchQueue = getPrefetchDownloading(context);
        for (int i = 0, j = prefetchQueue.size(); i < j; i++) {
            if (prefetchQueue.get(i).equals(messageId)) {
                prefetchQueue.remove(i);
                PopupUtils.showDebugLog("removeMessageToPrefetchDownloading", "........remove messageID from PrefetchDownloading:" + messageId);
                break;
            }
        }
        storePrefetchMessageDownloading(context, prefetchQueue);
    }

    /**
     * Parses the stored downloading list on every call and reports whether it contains the ID.
     */
    public static boolean messageIsDownloading(Context context, String messageId) {
        boolean isDownloading = false;
        ArrayList<String> prefetchQueue = getPrefetchDownloading(context);
        if (prefetchQueue.contains(messageId)) {
            isDownloading = true;
        }
        return isDownloading;
    }

    public static void storeCurrentTimeSince(Context context, long time) {
        SharedPreferences pref = getDefaultSharePreferences(context);
        pref.edit().putLong(DELAY_TIME_SINCE, time).commit();
    }

    public static long getDelayTimeSince(Context context) {
        SharedPreferences pref = getDefaultSharePreferences(context);
        // Falls back to the current time when nothing is stored, so time elapsed since this value
        // is about zero on first use.
        long delayTime = pref.getLong(DELAY_TIME_SINCE, System.currentTimeMillis());
        return delayTime;
    }

    public static void storeStartClickRecord(Context context, long time) {
        SharedPreferences pref = getDefaultSharePreferences(context);
        pref.edit().putLong(DELAY_CLICK_RECORD, time).commit();
    }

    public static long getStartClickRecord(Context context) {
        SharedPreferences pref = getDefaultSharePreferences(context);
        // Returns 1000 when no value has been stored.
        long delayTime = pref.getLong(DELAY_CLICK_RECORD, 1000);
        return delayTime;
    }

    //last message photo
    public static void storeLastMessagePhoto(Context context, String lastMessagePhoto) {
        SharedPreferences pref = getDefaultSharePreferences(context);
        pref.edit().putString(LAST_MESSAGE_PHOTO, lastMessagePhoto).commit();
    }

    public static String getLastMessagePhoto(Context context) {
        SharedPreferences pref = getDefaultSharePreferences(context);
        // Returns "" when no photo path has been stored.
        String path = pref.getString(LAST_MESSAGE_PHOTO, "");
        return path;
    }
    public static void storeSelfPhoneHash(Context context, String selfPhoneHash) {

        SharedPreferences pref = getDefaultSharePreferences(context);
        pref.edit().putString(SELF_PHONE_HASH, selfPhoneHash).commit();
    }
    public static String getSelfPhoneHash(Context context) {

        SharedPreferences pref = getDefaultSharePreferences(context);
        // Returns "" when no phone hash has been stored.
        return pref.getString(SELF_PHONE_HASH, "");
    }
}
