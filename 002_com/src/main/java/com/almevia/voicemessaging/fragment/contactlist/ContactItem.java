/*
 * Holds one contact's display state for the contact list and builds it from ContactObj records.
 * convertContactObjListToContactItemList maps each ContactObj through
 * convertContactObjToContactItem and can record each id's list position on the way. The conversion
 * leaves the Bitmap null, and setPhotoForContactItem fills it from internal storage afterwards.
 * groupDuplicateContactItem merges an older item list into a newer one and drops repeats by photo
 * URL. The adapter in this package reads the counts, replay path, isPhoto flag and photo to draw
 * each cell.
 */
package com.almevia.voicemessaging.fragment.contactlist;

import android.content.Context;
import android.graphics.Bitmap;

import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.model.ContactObj;
import com.utils.FileUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactItem {

    public enum ContactItemStatus {IDLE, IN_FOCUS, RECORDING, PLAYING, LOADING, REPLAYING}

    private long id;
    private String name;
    private String photoURL;
    /**
     * Initialised here because the seven-argument constructor takes no hash, so the hash is an
     * empty string rather than null there too.
     */
    private String photoHash = "";
    private String replayBufferPath;

    /**
     * Null until setPhotoForContactItem stores a bitmap; the adapter draws a default avatar while
     * it is null.
     */
    private Bitmap photo;

    /**
     * Copied from getTotalNewMessages; the adapter shows the incoming badge with this number only
     * when it is above zero.
     */
    private int incomingVoiceMessageCount;
    /**
     * Copied from getTotalUnplayedMessages; above zero, the adapter shows the unread-sent icon.
     */
    private int unreadSentMessageCount;
    private boolean isPhoto;

    /**
     * Id -1 and empty strings, so the text getters return non-null values before any conversion
     * fills them.
     */
    public ContactItem() {
        id = -1;
        name = "";
        photoURL = "";
        photoHash = "";
        incomingVoiceMessageCount = 0;
        unreadSentMessageCount = 0;
        replayBufferPath  = "";
        isPhoto = false;
    }

    public ContactItem(long id, String name, String photoURL, String replayBufferPath, int incomingVoiceMessageCount, int unreadSentMessageCount, boolean isPhoto) {
        this.id = id;
        this.name = name;
        this.photoURL = photoURL;
        this.replayBufferPath = replayBufferPath;
        this.incomingVoiceMessageCount = incomingVoiceMessageCount;
        this.unreadSentMessageCount = unreadSentMessageCount;
        this.isPhoto = isPhoto;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    public int getIncomingVoiceMessageCount() {
        return incomingVoiceMessageCount;
    }

    public void setIncomingVoiceMessageCount(int incomingVoiceMessageCount) {
        this.incomingVoiceMessageCount = incomingVoiceMessageCount;
    }

    public int getUnreadSentMessageCount() {
        return unreadSentMessageCount;
    }

    public void setUnreadSentMessageCount(int unreadSentMessageCount) {
        this.unreadSentMessageCount = unreadSentMessageCount;
    }

    public String getReplayBufferPath() {
        return replayBufferPath;
    }

    public void setReplayBufferPath(String replayBufferPath) {
        this.replayBufferPath = replayBufferPath;
    }

    public String getPhotoHash() {
        return photoHash;
    }

    public void setPhotoHash(String photoHash) {
        this.photoHash = photoHash;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

    public boolean getIsPhoto() {
        return isPhoto;
    }

    public void setIsPhoto(boolean isPhoto) {
        this.isPhoto = isPhoto;
    }

    /**
     * Copies each field one to one from contactObj; the photo Bitmap is left null for
     * setPhotoForContactItem.
     */
    public static ContactItem convertContactObjToContactItem(Context context, ContactObj contactObj) {

        ContactItem contactItem = new ContactItem();

        final String contactPhotoUrl = contactObj.getPhotoUrl();
        final String contactPhotoHash = contactObj.getPhotoHash();

        contactItem.setId(contactObj.getId());
        contactItem.setUnreadSentMessageCount(contactObj.getTotalUnplayedMessages());
        contactItem.setIncomingVoiceMessageCount(contactObj.getTotalNewMessages());
        contactItem.setName(contactObj.getName());
        contactItem.setPhotoURL(contactPhotoUrl);
        contactItem.setPhotoHash(contactPhotoHash);
        contactItem.setReplayBufferPath(contactObj.getReplayBufferPath());

        // Only a null value or one equal to the string "false" clears the flag; any other value,
        // such as "true", sets it.
        if(contactObj.getIsPhoto() == null || contactObj.getIsPhoto().equals("false")) {
            contactItem.setIsPhoto(false);
        }
        else {
            contactItem.setIsPhoto(true);
        }

        return contactItem;
    }

    /**
     * Returns true when the storage lookup ran without throwing, and stores whatever bitmap it
     * returned. Any exception is printed and yields false, and the item's current photo is kept.
     */
    public static boolean setPhotoForContactItem(Context context, ContactItem contactItem) {

        final String contactPhotoUrl = contactItem.getPhotoURL();
        final String contactPhotoHash = contactItem.getPhotoHash();

        try {
            // A missing URL or hash, or a hash that is just "true" or "false" after trimming,
            // counts as no photo: return before touching storage.
            if(StringUtils.isStringEmpty(contactPhotoUrl) || StringUtils.isStringEmpty(contactPhotoHash) || contactPhotoHash.trim().equals("false") || contactPhotoHash.trim().equals("true")) {
                return false;
            }

            // Load photo from Internal Storage
            Bitmap bitmapPhoto = FileUtils.getImageBitmapFromInternalStorage(context, SharedPreferencesManager.getSharedPrefKey_PhotoHash(contactItem.getId()));
            // The stored image is found by a key built from the contact id, not from the URL or
            // hash checked above.
            contactItem.setPhoto(bitmapPhoto);

            return true;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Returns an empty list and leaves the map as it was when contactObjList is null or empty.
     * Existing map entries are not cleared. Example: ids [7, 9] add 7→0 and 9→1; a repeated id
     * keeps its later index because put overwrites.
     */
    public static ArrayList<ContactItem> convertContactObjListToContactItemList(Context context, List<ContactObj> contactObjList, HashMap<Long, Integer> contactItemsHashMap) {
        ArrayList<ContactItem> listResult = new ArrayList<>();
        if(contactObjList != null && contactObjList.size() > 0) {
            int contactObjListSize = contactObjList.size();
            for(int i = 0; i < contactObjListSize; i ++) {
                ContactObj contactObj = contactObjList.get(i);
                if(contactItemsHashMap != null) {
                    contactItemsHashMap.put(contactObj.getId(), i); //map contact id to its position in the list
                }

                ContactItem contactItem = convertContactObjToContactItem(context, contactObj);

                listResult.add(contactItem);

            }
        }

        return listResult;
    }

    /**
     * Appends oldList to newList, then removes later entries whose photo URL equals an earlier
     * one; entries with no photo URL (empty or " ") are all kept. The first occurrence is kept,
     * so an item already in newList wins over a duplicate from oldList. newList must not be null
     * when oldList has items. The scan is O(n²).
     */
    public static void groupDuplicateContactItem(ArrayList<ContactItem> oldList, ArrayList<ContactItem> newList) {
        if(oldList != null && oldList.size() > 0) {
            //First insert oldList into resultList first
            for(ContactItem iObj : oldList) {
                newList.add(iObj);
            }

            // An exception stops the scan partway and leaves newList only partly deduplicated.
            try {
                int resultListSize = newList.size();
                //And then, must try to remove duplicated element
                for (int i = 0; i < resultListSize - 1; i++) {
                    ContactItem iWatchObj = newList.get(i);
                    for (int j = i + 1; j < resultListSize; j++) {
                        // Example: URLs [a, b, a, a]. At i=0, j=2 is removed; j then stays 2, now
                        // points at the last a, removes it too, and the list ends as [a, b].
                        if (!StringUtils.isStringEmpty(iWatchObj.getPhotoURL()) && iWatchObj.getPhotoURL().equals(newList.get(j).getPhotoURL())) {
                            newList.remove(j);
                            //After removing an element, the following elements shift down by one index.
                            //EX: if "j=2" element is removed, then "j=3" element will be change to "j=2" element.

                            //After remove duplicated element, then must decrement both "resultListSize" and "j" variable
                            j--;
                            resultListSize--;

                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
