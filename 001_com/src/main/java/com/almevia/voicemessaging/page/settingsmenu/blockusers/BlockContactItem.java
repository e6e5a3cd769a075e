/*
 * Builds the rows for the block-users list from stored contacts and holds each row's display name,
 * photo URL, contact id, phone hash and blocked flag. convertToBlockContactItem turns each contact
 * into an item and records which list position each contact id landed at. It then marks as blocked
 * the items whose ids appear in the block list kept by SharedPreferencesManager. After that, the
 * flag is flipped per row through changeBlocked.
 */
package com.almevia.voicemessaging.page.settingsmenu.blockusers;

import android.content.Context;

import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.database.Contact;
import com.almevia.voicemessaging.database.PhoneNumber;
import com.almevia.voicemessaging.database.PhoneNumberDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BlockContactItem {

    private String name;
    /**
     * Hash of the contact's default phone number; the activity compares these to drop duplicate
     * contacts and sends them to the server as the block list.
     */
    private String phoneHash;
    private String photoUrl;
    private long contactId;
    private boolean isBlocked = false;

    public static ArrayList<BlockContactItem> convertToBlockContactItem(Context ctx, PhoneNumberDao phoneNumberDao, List<Contact> contactList) {
        ArrayList<BlockContactItem> list = new ArrayList<>();
        // Lets the second pass reach the item for a blocked id directly instead of scanning the
        // whole list.
        HashMap<Long, Integer> blockContactItemMap = new HashMap<>();

        if (contactList != null && contactList.size() > 0) {
            PhoneNumber blockPhoneNumber;
            Contact contact;
            BlockContactItem blockContactItem;

            int size = contactList.size();
            for (int i = 0; i < size; i++) {
                // Any exception while building one item skips just that contact before it is
                // added, so the map only holds ids that made it into the list.
                try {
                    contact = contactList.get(i);
                    blockContactItem = new BlockContactItem();
                    blockContactItem.setContactId(contact.getId());
                    blockContactItem.setPhotoUrl(contact.getPhotoURL());
                    // Shows the server name alone when it equals the local name, otherwise both:
                    // server "Ann" and local "Annie" give "Ann (Annie)".
                    blockContactItem.setName(contact.getNameOnServer().equals(contact.getLocalName()) ? contact.getNameOnServer() : contact.getNameOnServer() + " (" + contact.getLocalName() + ")");
                    blockPhoneNumber = phoneNumberDao.loadByRowId(contact.getDefaultPhoneNumberID());
                    blockContactItem.setPhoneHash(blockPhoneNumber.getHash());
                    list.add(blockContactItem);
                    // index of the item in the result list, not in contactList
                    blockContactItemMap.put(contact.getId(), list.size() - 1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        int blockIndex;
        ArrayList<Long> blockContactIdList = SharedPreferencesManager.getBlockContactIdList(ctx);
        for (long blockId : blockContactIdList) {
            try {
                // An id with no map entry makes get return null, and unboxing that into the int
                // throws; the catch swallows it, so stored ids for contacts not in the list are
                // skipped.
                blockIndex = blockContactItemMap.get(blockId);
                list.get(blockIndex).setBlocked(true);
            } catch (Exception ex) {
                // ignore
            }
        }

        return list;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPhoneHash() {
        return phoneHash;
    }

    public void setPhoneHash(String phoneHash) {
        this.phoneHash = phoneHash;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public void setBlocked(boolean isBlocked) {
        this.isBlocked = isBlocked;
    }

    /**
     * Called on a row click; the stored block list only changes after the activity's send
     * completes.
     */
    public void changeBlocked() {
        this.isBlocked = !this.isBlocked;
    }
}
