package com.almevia.voicemessaging.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.widget.GridView;

import com.almevia.voicemessaging.model.ContactObj;
import com.almevia.voicemessaging.model.TabInfo;
import com.almevia.voicemessaging.model.VersionObj;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utils.CommonUtilities;
import com.utils.FileUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static access to the watch's default shared preferences: the contact list, favourite and recent
 * id lists and version the phone sends, and the watch's own page state. The phone sends " " for an
 * empty value, which every getter here reads as empty.
 */
public class SharedPreferencesManager {
    public static final String CONTACT_LIST_DATA = "contact.list.data";
    public static final String FAVORITE_CONTACT_ITEM_ID_LIST = "favorite.contact.item.id.list";
    public static final String LAST_TAB_ID = "last.tab.id";
    public static final String MAX_RECORDING_SECONDS = "max.recording.seconds";
    public static final String RECENT_CONTACT_ITEM_ID_LIST = "recent.contact.item.id.list";
    public static final String UNPLAY_MESSAGE_LIST = "unplay.message.list";
    public static final String VERSION_DATA = "version.data";

    /**
     * Only static methods; no instances.
     */
    private SharedPreferencesManager() {}

    public static SharedPreferences getDefaultSharePreferences(Context context) {
        // Using the application context makes every caller, whatever its own context, reach the
        // same preference file.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static int getMaxRecordingSeconds(Context context) {
        int result = 0;
        SharedPreferences pref = getDefaultSharePreferences(context);
        result = pref.getInt(MAX_RECORDING_SECONDS, 60);
        return result;
    }
    public static void storeMaxRecordingSeconds(Context context, int recordingSecond) {
        int realSecond = recordingSecond;
        // Zero is taken to mean unset and replaced with the 60-second default that the getter also
        // uses. Negative values are stored as given.
        if (recordingSecond == 0) {
            realSecond = 60;
        }
        SharedPreferences pref = getDefaultSharePreferences(context);
        pref.edit().putInt(MAX_RECORDING_SECONDS, realSecond).commit();
    }

    public static void storeLastTabID(Context context, int tabID) {
        SharedPreferences pref = getDefaultSharePreferences(context);
        pref.edit().putInt(LAST_TAB_ID, tabID).commit();
    }

    public static int getLastTabID(Context context) {
        SharedPreferences pref = getDefaultSharePreferences(context);
        // -1 means no tab has been stored.
        return pref.getInt(LAST_TAB_ID, -1);
    }

    public static void storeTabInfo(Context context, TabInfo tabInfo) {
        if(null != tabInfo) {
            String tabInfoJSONString = "";
            JSONObject tabJSONObject = new JSONObject();
            try {
                int tabID = tabInfo.getTabID();
                int scrollingPosition = tabInfo.getScrollingPosition();
                int scrollingOffset = tabInfo.getScrollingOffset();
                tabJSONObject.put(TabInfo.TAB_ID, tabID);
                tabJSONObject.put(TabInfo.SCROLLING_POSITION, scrollingPosition);
                tabJSONObject.put(TabInfo.SCROLLING_OFFSET, scrollingOffset);
                tabInfoJSONString = tabJSONObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            SharedPreferences pref = getDefaultSharePreferences(context);
            // If building the JSON failed, an empty string is stored here, which getTabInfo treats
            // as no entry.
            pref.edit().putString(getTabSharedPrefName(tabInfo.getTabID()), tabInfoJSONString).commit();
        }
    }
    /**
     * Never returns null. A missing or unparsable entry gives position 0 and offset 0. The stored
     * tab.id field is not read back; the tabID argument is used instead.
     */
    public static TabInfo getTabInfo(Context context, int tabID) {
        TabInfo tabInfoResult = new TabInfo(tabID, 0, 0);
        SharedPreferences pref = getDefaultSharePreferences(context);
        String tabInfoJSONString = pref.getString(getTabSharedPrefName(tabID), "");

        if(!StringUtils.isStringEmpty(tabInfoJSONString)) {
            try {
                JSONObject object = new JSONObject(tabInfoJSONString);
                int scrollingPosition = object.getInt(TabInfo.SCROLLING_POSITION);
                int scrollingOffset = object.getInt(TabInfo.SCROLLING_OFFSET);
                tabInfoResult = new TabInfo(tabID, scrollingPosition, scrollingOffset);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tabInfoResult;
    }
    /**
     * Expects the helper to return at least two values, position then offset; otherwise nothing is
     * stored. Because getTabInfo never returns null, the existing entry is always updated in
     * place.
     */
    public static void storeTabScrollingPositionAndYOffset(Context context, int tabID, GridView gv) {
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

    /**
     * For example tab 3 maps to the key "tab.info.3".
     */
    private static String getTabSharedPrefName(int tabID) {
        String tabName = TabInfo.TAB_INFO + "." + String.valueOf(tabID);
        return tabName;
    }

    public static ArrayList<Long> getRecentContactItemIDList(Context context) {
        return getContactItemIDList(context, RECENT_CONTACT_ITEM_ID_LIST);
    }

    public static ArrayList<Long> getFavoriteContactItemIDList(Context context) {
        return getContactItemIDList(context, FAVORITE_CONTACT_ITEM_ID_LIST);
    }

    /**
     * @param data the id array as the phone sends it, e.g. "[1,2]", or " " for none
     */
    public static void storeRecentContactIDListData(Context context, String data) {
        getDefaultSharePreferences(context).edit().putString(RECENT_CONTACT_ITEM_ID_LIST, data).commit();
    }

    public static void storeFavoriteContactIDListData(Context context, String data) {
        getDefaultSharePreferences(context).edit().putString(FAVORITE_CONTACT_ITEM_ID_LIST, data).commit();
    }

    /**
     * Never returns null; an empty, blank or unparsable value gives the ids read so far.
     */
    private static ArrayList<Long> getContactItemIDList(Context context, String key) {
        ArrayList<Long> itemIDList = new ArrayList<Long>();

        SharedPreferences pref = getDefaultSharePreferences(context);
        String jsonString = pref.getString(key, "");
        if (!StringUtils.isStringEmpty(jsonString)) {
            try {
                JSONArray jsonArrayItemPosition = new JSONArray(jsonString);
                int itemIDListLength = jsonArrayItemPosition.length();
                for (int i=0; i<itemIDListLength; i++) {
                    itemIDList.add(jsonArrayItemPosition.getLong(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return itemIDList;
    }

    /**
     * @param json the JSON array of contacts as the phone sends it, or " " for none
     */
    public static void storeContactListData(Context context, String json) {
        getDefaultSharePreferences(context).edit().putString(CONTACT_LIST_DATA, json).commit();
    }

    /**
     * Never returns null; nothing stored, " " or an unparsable value gives an empty list.
     */
    public static ArrayList<ContactObj> getContactList(Context context) {
        ArrayList<ContactObj> contactList = null;
        String json = getDefaultSharePreferences(context).getString(CONTACT_LIST_DATA, "");
        if (!StringUtils.isStringEmpty(json)) {
            try {
                contactList = new Gson().fromJson(json, new TypeToken<ArrayList<ContactObj>>() {
                }.getType());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return contactList != null ? contactList : new ArrayList<ContactObj>();
    }

    /**
     * @return the stored contact with this id, or null
     */
    public static ContactObj getContact_by_Id(Context context, long id) {
        for (ContactObj contact : getContactList(context)) {
            if (contact.getId() == id) {
                return contact;
            }
        }
        return null;
    }

    /**
     * The stored contacts whose ids are in the recent list, in the recent list's order.
     */
    public static List<ContactObj> getRecentContactList(Context context) {
        List<ContactObj> recentList = new ArrayList<ContactObj>();
        ArrayList<ContactObj> contactList = getContactList(context);
        for (long id : getRecentContactItemIDList(context)) {
            for (ContactObj contact : contactList) {
                if (contact.getId() == id) {
                    recentList.add(contact);
                    break;
                }
            }
        }
        return recentList;
    }

    /**
     * The contacts whose photo the watch still has to fetch: the phone marks them with the photo
     * hash "true". The list is the caller's to change.
     */
    public static List<ContactObj> getListGetPhoto(Context context) {
        List<ContactObj> listGetPhoto = new ArrayList<ContactObj>();
        for (ContactObj contact : getContactList(context)) {
            if (contact.getPhotoHash() != null && contact.getPhotoHash().trim().equals("true")) {
                listGetPhoto.add(contact);
            }
        }
        return listGetPhoto;
    }

    /**
     * The name of the internal file that holds the contact's photo.
     */
    public static String getSharedPrefKey_PhotoHash(long id) {
        return "photo.hash." + id;
    }

    /**
     * Saves the photo the phone sent to the contact's photo file, and marks the contact as having
     * it: the photo hash becomes the file's name, which is neither "true" nor "false".
     */
    public static void updateContactPhotoHash(Context context, long id, String photoBase64, String photoUrl) {
        String fileName = getSharedPrefKey_PhotoHash(id);
        if (!FileUtils.saveFile(context, fileName, Base64.decode(photoBase64, Base64.DEFAULT))) {
            return;
        }
        ArrayList<ContactObj> contactList = getContactList(context);
        for (ContactObj contact : contactList) {
            if (contact.getId() == id) {
                contact.setPhotoHash(fileName);
                contact.setPhotoUrl(photoUrl);
            }
        }
        storeContactListData(context, new Gson().toJson(contactList));
    }

    /**
     * The phone's update carries only the id, the message counters, the replay path and the photo
     * flag, so only these change on the stored contact; the name and photo stay.
     */
    public static void updateContactObj(Context context, ContactObj contactObj) {
        ArrayList<ContactObj> contactList = getContactList(context);
        for (ContactObj contact : contactList) {
            if (contact.getId() == contactObj.getId()) {
                contact.setTotalUnplayedMessages(contactObj.getTotalUnplayedMessages());
                contact.setTotalNewMessages(contactObj.getTotalNewMessages());
                contact.setReplayBufferPath(contactObj.getReplayBufferPath());
                contact.setIsPhoto(contactObj.getIsPhoto());
            }
        }
        storeContactListData(context, new Gson().toJson(contactList));
    }

    /**
     * @return the version stored after the last full sync, or null
     */
    public static VersionObj getVersion(Context context) {
        String json = getDefaultSharePreferences(context).getString(VERSION_DATA, "");
        if (StringUtils.isStringEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, VersionObj.class);
    }

    public static void storeVersion(Context context, VersionObj versionObj) {
        getDefaultSharePreferences(context).edit().putString(VERSION_DATA, new Gson().toJson(versionObj)).commit();
    }

    /**
     * Records that the contact has new messages the user has not looked at, with the count given;
     * the Recent light flashes while any such contact is left.
     */
    public static void updateUnplayMessageList(Context context, long id, int count) {
        JSONObject unplayed = getUnplayMessageList(context);
        try {
            unplayed.put(String.valueOf(id), count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        storeUnplayMessageList(context, unplayed);
    }

    /**
     * Takes the contact off the unplayed list.
     * @return true when no contact with unplayed messages is left
     */
    public static boolean checkTurnOffFlash(Context context, long id) {
        JSONObject unplayed = getUnplayMessageList(context);
        unplayed.remove(String.valueOf(id));
        storeUnplayMessageList(context, unplayed);
        return !unplayed.keys().hasNext();
    }

    public static void resetUnreadNewMessageList(Context context) {
        getDefaultSharePreferences(context).edit().remove(UNPLAY_MESSAGE_LIST).commit();
    }

    private static JSONObject getUnplayMessageList(Context context) {
        String json = getDefaultSharePreferences(context).getString(UNPLAY_MESSAGE_LIST, "");
        if (!StringUtils.isStringEmpty(json)) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }

    private static void storeUnplayMessageList(Context context, JSONObject unplayed) {
        getDefaultSharePreferences(context).edit().putString(UNPLAY_MESSAGE_LIST, unplayed.toString()).commit();
    }
}
