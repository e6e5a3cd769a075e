/*
 * Static helpers that read and write the app's local contact, phone-number, message, version,
 * setting and profile tables through the DAO objects passed in. They also pull per-contact version
 * totals from the Android contacts provider. Contact-level counters (total new or unplayed
 * messages) are recomputed from the message tables after each single-message delete, so a contact
 * row mirrors its message rows. Singleton rows such as the system setting are read as the first
 * row loaded and created on demand. The two clearing methods at the end reach the DAOs through
 * DatabaseHelper instead of parameters and wipe whole tables.
 */
package com.almevia.voicemessaging.database.helper;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.database.Contact;
import com.almevia.voicemessaging.database.ContactDao;
import com.almevia.voicemessaging.database.CurrentContactVersion;
import com.almevia.voicemessaging.database.CurrentContactVersionDao;
import com.almevia.voicemessaging.database.LatestContactVersion;
import com.almevia.voicemessaging.database.LatestContactVersionDao;
import com.almevia.voicemessaging.database.NewMessage;
import com.almevia.voicemessaging.database.NewMessageDao;
import com.almevia.voicemessaging.database.PhoneNumber;
import com.almevia.voicemessaging.database.PhoneNumberDao;
import com.almevia.voicemessaging.database.Profile;
import com.almevia.voicemessaging.database.ProfileDao;
import com.almevia.voicemessaging.database.SystemSetting;
import com.almevia.voicemessaging.database.SystemSettingDao;
import com.almevia.voicemessaging.database.UnplayedMessage;
import com.almevia.voicemessaging.database.UnplayedMessageDao;
import com.almevia.voicemessaging.smartwatch.BaseSmartWatchProvider;

import common.utils.FileUtils;
import common.utils.PopupUtils;
import common.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseQueryHelper {

    /********************************************************
     * (1.1) CURRENT Contact ID
     ******************************************************/
    public static List<CurrentContactVersion> getCurrentContactVersion(
            CurrentContactVersionDao myCurrentContactVersionDao) {
        // Returns every stored per-contact version total, one entry per contact id written by the
        // methods below.
        return myCurrentContactVersionDao.loadAll();
    }

    // delete all and insert new value
    public static void createNewCurrentContactVersion(
            CurrentContactVersionDao myCurrentContactVersionDao,
            ArrayList<CurrentContactVersion> currentContactVersionsList) {
        // The delete must come first so the table ends up holding exactly the given list;
        // inserting first would clash with or duplicate rows whose keys already exist.
        myCurrentContactVersionDao.deleteAll();
        myCurrentContactVersionDao.insertInTx(currentContactVersionsList);
    }

    /**
     * Builds one CurrentContactVersion per device contact, whose value is the sum of the VERSION
     * column over all raw contacts that belong to it, and writes the list with updateInTx. Because
     * it is an update, contacts with no stored row yet are not added here;
     * createNewCurrentContactVersion is the replace-all path.
     */
    public static void updateCurrentContactVersionOnDatabase(final Context context,CurrentContactVersionDao myCurrentContactVersionDao) {
        ArrayList<CurrentContactVersion> currentContactVersionsList = new ArrayList<CurrentContactVersion>();

        // content values to be requested
        String[] projection = new String[] {
                ContactsContract.RawContacts.VERSION,
                ContactsContract.RawContacts.CONTACT_ID };

        // cursor pointing to each version list for each raw contact
        Cursor cur = context.getContentResolver().query(
                ContactsContract.RawContacts.CONTENT_URI, projection, null,
                null,
                // sort by contact_id
                ContactsContract.RawContacts.CONTACT_ID);

        // initialize the values
        long currentContactID = -1;
        int totalVersion = 0;
        // The grouping works only because the query sorts by CONTACT_ID, so all raw contacts of
        // one contact arrive together. Example: rows (version 3, id 7), (2, 7), (5, 9) give
        // entries (7, 5) and (9, 5). An empty cursor leaves the list empty.
        while (cur.moveToNext()) {
            int version = cur.getInt(0);
            long contactID = cur.getLong(1);

            // A new contact id means the previous group is finished, so its total is emitted
            // before the running values are reset.
            if (currentContactID != contactID) {
                // -1 marks that no row has been read yet, so nothing is emitted on the very first
                // row.
                if (currentContactID != -1) {
                    // insert to contactVersionList
                    currentContactVersionsList.add(new CurrentContactVersion(currentContactID, totalVersion));
                }
                // update to new values
                currentContactID = contactID;
                // The new group's total starts from this row's version rather than from zero, so
                // the first raw contact is counted.
                totalVersion = version;
            } else {
                // increase the total version
                totalVersion += version;
            }
        }
        // close the cursor
        cur.close();

        // dont forget the last contact
        if (currentContactID != -1) {
            // insert to contactVersionList
            currentContactVersionsList.add(new CurrentContactVersion(currentContactID, totalVersion));
        }

        // update to db
        myCurrentContactVersionDao.updateInTx(currentContactVersionsList);
    }

    /********************************************************
     * (1.1) Latest Contact Version
     ******************************************************/
    public static List<LatestContactVersion> getLatestContactVersions(LatestContactVersionDao myLatestContactVersionDao) {
        return myLatestContactVersionDao.loadAll();
    }

    // update contact versions
    public static void updateLatestContactVersion(LatestContactVersionDao myLatestContactVersionDao,
                                                  ArrayList<LatestContactVersion> latestContactVersionsList) {
        myLatestContactVersionDao.updateInTx(latestContactVersionsList);
    }

    /**
     * Same grouping and summing as updateCurrentContactVersionOnDatabase, but the totals go to the
     * latest-version table, so the two tables can be compared to spot contacts that changed since
     * the current totals were stored.
     */
    public static void updateLatestContactVersionOnDatabase(final Context context,
                                                            LatestContactVersionDao myLatestContactVersionDao) {
        ArrayList<LatestContactVersion> latestContactVersionsList = new ArrayList<LatestContactVersion>();

        // content values to be requested
        String[] projection = new String[] {
                ContactsContract.RawContacts.VERSION,
                ContactsContract.RawContacts.CONTACT_ID };

        // cursor pointing to each version list for each raw contact
        Cursor cur = context.getContentResolver().query(
                ContactsContract.RawContacts.CONTENT_URI, projection, null,
                null,
                // sort by contact_id
                ContactsContract.RawContacts.CONTACT_ID);

        // initialize the values
        long currentContactID = -1;
        int totalVersion = 0;
        while (cur.moveToNext()) {
            int version = cur.getInt(0);
            long contactID = cur.getLong(1);

            if (currentContactID != contactID) {
                if (currentContactID != -1) {
                    // insert to contactVersionList
                    latestContactVersionsList.add(new LatestContactVersion(currentContactID, totalVersion));
                }
                // update to new values
                currentContactID = contactID;
                totalVersion = version;
            } else {
                // increase the total version
                totalVersion += version;
            }
        }
        // close the cursor
        cur.close();

        // dont forget the last contact
        if (currentContactID != -1) {
            // insert to contactVersionList
            latestContactVersionsList.add(new LatestContactVersion(currentContactID, totalVersion));
        }

        // update to db
        myLatestContactVersionDao.updateInTx(latestContactVersionsList);
    }

    // delete all and insert new value
    public static void createNewLatestContactVersion(
            LatestContactVersionDao myLatestContactVersionDao,
            ArrayList<LatestContactVersion> latestContactVersionsList) {
        // Clearing first makes the table hold exactly the given list, replacing any earlier
        // snapshot.
        myLatestContactVersionDao.deleteAll();
        myLatestContactVersionDao.insertInTx(latestContactVersionsList);
    }

    /********************************************************
     * (1.2) Contact
     ******************************************************/
    public static void deleteContactByContactID(ContactDao myContactDao,
                                                long contactID,
                                                PhoneNumberDao myPhoneNumberDao,
                                                NewMessageDao myNewMessageDao,
                                                UnplayedMessageDao myUnplayedMessageDao) {
        // Dependent rows (phone numbers, unplayed messages, new messages) are removed before the
        // contact itself. Any exception is only logged, so a failure part-way leaves the earlier
        // deletes in place and the later ones undone.
        try {
            // delete phone number
            List<PhoneNumber> deletedPhoneNumberList = getPhoneNumbersByContactID(
                    myPhoneNumberDao, contactID);
            myPhoneNumberDao.deleteInTx(deletedPhoneNumberList);

            // delete unplayed messages
            List<UnplayedMessage> deletedUnplayedMessageList = getUnplayedMessagesByContactID(
                    myUnplayedMessageDao, contactID);
            myUnplayedMessageDao.deleteInTx(deletedUnplayedMessageList);

            // delete new message
            List<NewMessage> deletedNewMessageList = getNewMessagesByContactID(
                    myNewMessageDao, contactID);
            myNewMessageDao.deleteInTx(deletedNewMessageList);

            // delete contact
            myContactDao.deleteByKey(contactID);
        } catch (Exception ex) {
            // Errors are swallowed; callers get no signal that the contact or some of its rows may
            // remain.
            ex.printStackTrace();
        }
    }

    public static Contact getContactByContactID(ContactDao myContactDao,
                                                long contactID) {
        // The contact id is used as the row key, so this is a direct primary-key lookup.
        return myContactDao.loadByRowId(contactID);
    }

    public static List<Contact> getContactListInFavoriteAndRecent(ContactDao myContactDao) {
        // A contact is returned once even if it is both favorite and recent, since the two flags
        // are joined in one OR condition.
        return myContactDao.queryBuilder().whereOr(
                ContactDao.Properties.IsFavorite.eq(true),
                ContactDao.Properties.IsRecent.eq(true)).list();
    }

    public static List<Contact> getContactListInFavorite(ContactDao myContactDao) {
        return myContactDao.queryBuilder().where(
                ContactDao.Properties.IsFavorite.eq(true)).list();
    }

    public static List<Contact> getContactListInRecent(ContactDao myContactDao) {
        return myContactDao.queryBuilder()
                .where(ContactDao.Properties.IsRecent.eq(true)).list();
    }

    public static List<Contact> getVozContactList(ContactDao myContactDao) {
        // Only contacts flagged IsVozContact, sorted by the name held on the server, A to Z.
        return myContactDao.queryBuilder()
                .where(ContactDao.Properties.IsVozContact.eq(true))
                .orderAsc(ContactDao.Properties.NameOnServer).list();
    }

    public static Contact getContactByDeviceID(ContactDao myContactDao,
                                               long contactDeviceID) {
        // limit(1) keeps unique() working when several contacts share a device id; then one of
        // them is returned.
        return myContactDao
                .queryBuilder()
                .where(ContactDao.Properties.ContactDeviceID.eq(contactDeviceID))
                .limit(1).unique();
    }

    public static void updateContactDefaultPhoneId(ContactDao myContactDao,
                                                   long contactID, long defaultPhoneID) {
        // Each update method in this group loads the contact by key, changes one field and writes
        // it back; a missing contact id is ignored silently.
        Contact updateContact = getContactByContactID(myContactDao, contactID);
        if (updateContact != null) {
            updateContact.setDefaultPhoneNumberID(defaultPhoneID);
            myContactDao.update(updateContact);
        }
    }

    public static void updateContactFavorite(ContactDao myContactDao,
                                             long contactID, boolean isFavorite) {
        Contact updateContact = getContactByContactID(myContactDao, contactID);
        if (updateContact != null) {
            updateContact.setIsFavorite(isFavorite);
            myContactDao.update(updateContact);
        }
    }

    public static void updateContactRecent(ContactDao myContactDao,
                                           long contactID, boolean isRecent) {
        Contact updateContact = getContactByContactID(myContactDao, contactID);
        if (updateContact != null) {
            updateContact.setIsRecent(isRecent);
            myContactDao.update(updateContact);
        }
    }

    public static void updateContactFavoriteScore(ContactDao contactDao, long contactID, int favoriteScore){
        Contact updateContact = getContactByContactID(contactDao, contactID);
        if(updateContact != null){
            updateContact.setFavoriteScore(favoriteScore);
            contactDao.update(updateContact);
        }
    }

    public static void updateContactReplayBufferFilePath(
            ContactDao myContactDao, long contactID,
            String replayBufferFilePath, long replayBufferServerTime, boolean isPhoto) {
        // When no contact has this id, nothing is changed and no file is touched.
        Contact updateContact = getContactByContactID(myContactDao, contactID);
        if (updateContact != null) {
            // delete the old file, if any
            String oldReplayBufferPath = updateContact.getReplayBufferPath();
            Log.d("OldReplayBufferPath", "==========" + oldReplayBufferPath + "=================");
            // Old files are deleted only once the new buffer file exists on disk, so a contact
            // never loses its old replay file before the replacement is in place.
            if (oldReplayBufferPath != null && new File(replayBufferFilePath).exists()) {
                PopupUtils.showDebugLog("UPDATE REPLAY PATH", "delete old buffer path");
                // The old audio file is kept when the new path is the same file, since deleting it
                // would remove the buffer just stored.
                if (!StringUtils.isStringEmpty(oldReplayBufferPath) && !oldReplayBufferPath.equals(replayBufferFilePath)) {
                    File file = new File(oldReplayBufferPath);
                    if (file != null && file.exists())
                        file.delete();
                }
                // The photo path swaps the last four characters of the old path for ".jpg", so
                // "/a/b/clip.amr" becomes "/a/b/clip.jpg". Like the audio file, it is kept when the
                // new path names the same file. A path shorter than four characters throws, and the
                // exception is caught here.
                try {
                    // delete old photo
                    String oldPhotoPath = oldReplayBufferPath.substring(0,
                            oldReplayBufferPath.length() - 4)
                            + ".jpg";
                    // Compares the audio paths, not the photo paths, so the photo is kept exactly
                    // when the audio path did not change.
                    if (!StringUtils.isStringEmpty(oldPhotoPath) && !oldReplayBufferPath.equals(replayBufferFilePath)) {
                        File file = new File(oldPhotoPath);
                        if (file != null && file.exists())
                            file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Path and server time are stored even when the old files were left in place, for
            // example when the new file does not exist yet.
            updateContact.setReplayBufferPath(replayBufferFilePath);
            updateContact.setReplayBufferServerTime(replayBufferServerTime);
            myContactDao.update(updateContact);
            Log.d("ReplayBufferPath", "==========" + replayBufferFilePath + "=================");
            Log.d("ReplayBufferServerTime", "==========" + replayBufferServerTime + "=================");
            Log.d("ContactID", "==========" + updateContact.getId() + "=================");
        }
    }

    // set total new message in the contact info.
    public static int updateContactNewMessageCount(ContactDao contactDao,
                                                   NewMessageDao newMessageDao, long contactID) {
        // Returns 0 both when the contact has no new messages and when the contact does not exist;
        // only in the first case is a row updated.
        int total = 0;
        Contact contact = getContactByContactID(contactDao, contactID);
        // The earliest new message by server time decides the contact's photo flag, so the flag
        // follows the message that will be played next.
        NewMessage firstNewMessage = getFirstNewMessage(newMessageDao, contactID);
        if (contact != null) {
            // The count is taken from the message table each time rather than adjusted by one, so
            // it stays correct after any number of inserts or deletes.
            total = (int) newMessageDao.queryBuilder()
                    .where(NewMessageDao.Properties.ContactID.eq(contactID))
                    .count();
            contact.setTotalNewMessages(total);
            if (firstNewMessage != null) {
                // With no messages left the photo flag keeps its previous value.
                contact.setIsPhoto(firstNewMessage.getIsPhoto());
            }
            contactDao.update(contact);
            PopupUtils.showDebugLog("delete_new_message", "total count :" + total);
            Log.d("ContactID", "==========" + contact.getId() + "=================");
            Log.d("ContactID", "==========" + total + "=================");
        } else {
            Log.d("ContactID", "==========" + contactID + "=================");
            Log.d("ContactID", "==========0=================");
        }
        return total;
    }

    // set total unplayed messages in the contact info
    public static int updateContactUnplayedMessageCount(
            ContactDao contactDao, UnplayedMessageDao unplayedMessageDao,
            long contactID) {
        int total = 0;
        Contact contact = getContactByContactID(contactDao, contactID);
        if (contact != null) {
            // Recounts the unplayed rows for this contact and stores the total, as for new
            // messages; a missing contact leaves the total at 0 and nothing is written.
            total = (int) unplayedMessageDao.queryBuilder()
                    .where(UnplayedMessageDao.Properties.ContactID.eq(contactID))
                    .count();
            contact.setTotalUnplayedMessages(total);
            contactDao.update(contact);
        }
        return total;
    }

    public static List<Contact> getAllContactOrderByContactDeviceID(ContactDao myContactDao) {
        // Every contact, sorted by device contact id from low to high.
        return myContactDao.queryBuilder().orderAsc(ContactDao.Properties.ContactDeviceID).list();
    }


    /********************************************************
     * (1.2) Phone Number
     ******************************************************/
    public static PhoneNumber getPhoneNumberByContactID(
            PhoneNumberDao myPhoneNumberDao, long contactID, String number) {
        // The number is matched with LIKE, so % or _ inside it act as wildcards. limit(1) means
        // only one row comes back if the contact holds the number more than once.
        PhoneNumber selectedPhoneNumber = myPhoneNumberDao
                .queryBuilder()
                .where(PhoneNumberDao.Properties.ContactID.eq(contactID),
                        PhoneNumberDao.Properties.Number.like(number))
                .limit(1).unique();

        return selectedPhoneNumber;
    }

    public static List<PhoneNumber> getPhoneNumbersByContactID(
            PhoneNumberDao myPhoneNumberDao, long contactID) {
        List<PhoneNumber> selectedPhoneNumberList = myPhoneNumberDao.queryBuilder()
                .where(PhoneNumberDao.Properties.ContactID.eq(contactID)).list();
        return selectedPhoneNumberList;
    }

    public static List<PhoneNumber> getPhoneNumbersByPhoneHash(
            PhoneNumberDao myPhoneNumberDao, String phoneHash) {
        // A null or empty hash returns null rather than an empty list, so callers must check for
        // null. The hash is trimmed before matching.
        if (!StringUtils.isStringEmpty(phoneHash)) {
            List<PhoneNumber> selectedPhoneNumberList = myPhoneNumberDao
                    .queryBuilder()
                    .where(PhoneNumberDao.Properties.Hash.like(phoneHash.trim()))
                    .list();
            return selectedPhoneNumberList;
        } else {
            return null;
        }
    }

    /**
     * Only the phone-number row with this key is removed; the message tables are not touched by
     * this call.
     */
    public static void deletePhoneNumberByID(
            PhoneNumberDao myPhoneNumberDao, long id,
            UnplayedMessageDao unplayedMessageDao, NewMessageDao newMessageDao) {
        //delete phone number for this contact
        myPhoneNumberDao.deleteByKey(id);
    }

    // map phone number with hash
    public static void mapPhoneNumberWithHash(
            PhoneNumberDao phoneNumberDao, JSONArray mapJSONArray,
            ArrayList<PhoneNumber> updatePhoneNumberList) {
        // A null array leaves every phone number unchanged. Each array element is expected to be
        // an object mapping one phone number to its hash.
        if (mapJSONArray != null) {
            // create hash map
            HashMap<String, String> phoneNumberHashMap = new HashMap<String, String>();
            // put the array object to hash map first for searching for the
            // contacts, which have new message hash
            try {
                int mapJSONArrayLength = mapJSONArray.length();
                // Builds a number-to-hash map from the array. Example: [{"555":"h1"},{"777":"h2"}]
                // gives 555→h1 and 777→h2; a number seen twice keeps the hash from its later
                // element.
                for (int i = 0; i < mapJSONArrayLength; i++) {
                    JSONObject mapPhoneJSONObject = mapJSONArray
                            .getJSONObject(i);
                    Iterator<String> keys = mapPhoneJSONObject.keys();
                    while (keys.hasNext()) {
                        String phoneNumber = keys.next();
                        String phoneNumberHash = mapPhoneJSONObject
                                .getString(phoneNumber);
                        phoneNumberHashMap.put(phoneNumber, phoneNumberHash);
                        // Only the first key the iterator yields from each object is used; any
                        // further pairs in the same object are ignored.
                        break; // JUST TAKE THE FIRST RECORD
                    }
                }

                // update to database
                if (updatePhoneNumberList == null) {
                    // With no list given, every stored phone number is re-hashed.
                    updatePhoneNumberList = (ArrayList<PhoneNumber>) phoneNumberDao
                            .loadAll();
                }

                if (updatePhoneNumberList != null && updatePhoneNumberList.size() > 0) {
                    // change the phone hash
                    String phoneHash;
                    int updatePhoneNumberListSize = updatePhoneNumberList.size();
                    for (int i = 0; i < updatePhoneNumberListSize; i++) {
                        // GET THE PHONE NUMBER
                        String phoneNumber = updatePhoneNumberList.get(i).getNumber();
                        PopupUtils.showDebugLog("justtest", "........updatePhoneNumberList[" + i + "] phonenumber :" + phoneNumber);

                        // Numbers missing from the map get null here, so their stored hash is
                        // cleared by the update below. The lookup is an exact string match, so a
                        // number stored in a different format than the server's key also gets
                        // null.
                        phoneHash = phoneNumberHashMap.get(phoneNumber);

                        // Changes the entity in the list; nothing reaches the database until
                        // updateInTx writes the whole list in one transaction.
                        updatePhoneNumberList.get(i).setHash(phoneHash);
                    }

                    // update phone to database
                    phoneNumberDao.updateInTx(updatePhoneNumberList);
                }
            } catch (JSONException e) {
                // A JSONException while reading the array ends the method before the database
                // update, so either all numbers are updated or none.
                e.printStackTrace();
            }

        }
    }


    /********************************************************
     * (1.3) New Message
     ******************************************************/
    // get the first message
    public static NewMessage getFirstNewMessage(NewMessageDao newMessageDao, long contactID) {
        // Earliest new message for the contact by server time, or none when the contact has no new
        // messages.
        NewMessage newMessage = newMessageDao.queryBuilder().where(NewMessageDao.Properties.ContactID.eq(contactID)).orderAsc(NewMessageDao.Properties.ServerTime).limit(1)
                .unique();
        return newMessage;
    }

    public static List<NewMessage> getNewMessagesByContactID(
			NewMessageDao newMessageDao, long contactID) {
		List<NewMessage> newMessageList = newMessageDao.queryBuilder()
				.where(NewMessageDao.Properties.ContactID.eq(contactID))
				.orderAsc(NewMessageDao.Properties.ServerTime).list();
		return newMessageList;
	}

	public static List<NewMessage> getNewMessagesByContactID(
			NewMessageDao newMessageDao, long contactID, String phoneHash) {
		// Adds a LIKE match on the sender's phone hash, so only messages from that number of the
		// contact come back, oldest first.
		List<NewMessage> newMessageList = newMessageDao
				.queryBuilder()
				.where(NewMessageDao.Properties.ContactID.eq(contactID),
						NewMessageDao.Properties.PhoneHash.like(phoneHash))
				.orderAsc(NewMessageDao.Properties.ServerTime).list();
		return newMessageList;
	}

	public static List<NewMessage> getNewMessagesByServerID(
			NewMessageDao newMessageDao, String serverID) {
		// serverID must be non-null because it is trimmed; the match uses LIKE, so wildcard
		// characters in it widen the result.
		List<NewMessage> newMessageList = newMessageDao.queryBuilder()
				.where(NewMessageDao.Properties.ServerID.like(serverID.trim()))
				.list();
		return newMessageList;
	}

	public static NewMessage getNewMessageByServerID(
			NewMessageDao newMessageDao, String serverID, long contactID) {
		// Same trimmed LIKE match, narrowed to one contact; limit(1) returns one row even if the
		// server id is stored twice for that contact.
		NewMessage newMessage = newMessageDao
				.queryBuilder()
				.where(NewMessageDao.Properties.ServerID.like(serverID.trim()),
						NewMessageDao.Properties.ContactID.eq(contactID))
				.limit(1).unique();
		return newMessage;
	}

    // delete the first new message by contactID
    public static void deleteFirstNewMessage(NewMessageDao newMessageDao,
                                             ContactDao contactDao, long contactID) {
        // Removes the oldest new message, then recounts so the contact's total and photo flag
        // match the remaining rows. If the contact has no new messages nothing happens.
        NewMessage deletedMessage = getFirstNewMessage(newMessageDao, contactID);
        if (deletedMessage != null) {
            newMessageDao.delete(deletedMessage);
            updateContactNewMessageCount(contactDao, newMessageDao, contactID);
        }
    }


    /********************************************************
     * (1.4) Unplayed Message
     ******************************************************/
    // get the first Unplayed message from the list
    public static UnplayedMessage getFirstUnplayedMessage(
            UnplayedMessageDao unplayedMessageDao, long contactID) {
        // Oldest unplayed message of the contact by server time, the one played next.
        UnplayedMessage unplayedMessage = unplayedMessageDao.queryBuilder()
                .where(UnplayedMessageDao.Properties.ContactID.eq(contactID))
                .orderAsc(UnplayedMessageDao.Properties.ServerTime).limit(1)
                .unique();
        return unplayedMessage;
    }

    public static List<UnplayedMessage> getUnplayedMessagesByContactID(
            UnplayedMessageDao unplayedMessageDao, long contactID) {
        List<UnplayedMessage> unplayedMessageList = unplayedMessageDao
                .queryBuilder()
                .where(UnplayedMessageDao.Properties.ContactID.eq(contactID))
                .orderAsc(UnplayedMessageDao.Properties.ServerTime).list();
        return unplayedMessageList;
    }

    public static List<UnplayedMessage> getUnplayedMessagesByServerID(
            UnplayedMessageDao unplayedMessageDao, String serverID) {
        List<UnplayedMessage> unplayedMessageList = unplayedMessageDao
                .queryBuilder()
                .where(UnplayedMessageDao.Properties.ServerID.like(serverID
                        .trim())).list();
        return unplayedMessageList;
    }

    public static UnplayedMessage getUnplayedMessageByServerID(
            UnplayedMessageDao unplayedMessageDao, String serverID,
            long contactID) {
        UnplayedMessage unplayedMessage = unplayedMessageDao
                .queryBuilder()
                .where(UnplayedMessageDao.Properties.ServerID.like(serverID
                        .trim()),
                        UnplayedMessageDao.Properties.ContactID.eq(contactID))
                .limit(1).unique();
        return unplayedMessage;
    }

    // delete the first unplayed message
    public static void deleteFirstUnplayedMessage(
            UnplayedMessageDao unplayedMessageDao, ContactDao contactDao,
            long contactID) {
        // Removes the oldest unplayed message and recounts the contact's unplayed total; with none
        // stored nothing is changed.
        UnplayedMessage deletedMessage = getFirstUnplayedMessage(
                unplayedMessageDao, contactID);
        if (deletedMessage != null) {
            unplayedMessageDao.delete(deletedMessage);
            updateContactUnplayedMessageCount(contactDao, unplayedMessageDao, contactID);
        }
    }


    /********************************************************
     * (1.9) System Setting
     ******************************************************/

    // get the first system setting
    public static SystemSetting getSystemSetting(SystemSettingDao systemSettingDao) {
        SystemSetting systemSetting = null;
        try {
            // On an empty table get(0) throws; the exception is logged and the default row below
            // is created, so the first row acts as the single settings record.
            systemSetting = systemSettingDao.loadAll().get(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // we dont have system setting in database, create the new one and insert
        // to db
        if (systemSetting == null) {
            // A fresh setting starts with update-since 0 and is inserted, so later calls find and
            // reuse this row instead of making another.
            systemSetting = new SystemSetting();
            systemSetting.setSystemUpdateSince((long) 0);
            systemSettingDao.insert(systemSetting);
        }

        return systemSetting;
    }

    public static long getSystemUpdateSince(SystemSettingDao systemSettingDao) {
        SystemSetting systemSetting = getSystemSetting(systemSettingDao);
        return systemSetting != null ? systemSetting.getSystemUpdateSince() : 0;
    }

    public static void setSystemUpdateSince(Context context, SystemSettingDao systemSettingDao, long updateSince) {
        // The current wall-clock time goes to shared preferences before the database write,
        // whatever updateSince value the caller passes.
        SharedPreferencesManager.storeCurrentTimeSince(context, System.currentTimeMillis());
        SystemSetting systemSetting = getSystemSetting(systemSettingDao);
        if (systemSetting != null) {
            systemSetting.setSystemUpdateSince(updateSince);
            systemSettingDao.update(systemSetting);
        }
    }

    public static String getSystemAuthCode(SystemSettingDao systemSettingDao) {
        SystemSetting systemSetting = getSystemSetting(systemSettingDao);
        // Each getter or setter here loads the settings row, creating it when missing, so these
        // can be called on an empty database.
        return systemSetting != null ? systemSetting.getAuthCode() : "";
    }

    public static void setSystemAuthCode(SystemSettingDao systemSettingDao, String authCode) {
        SystemSetting systemSetting = getSystemSetting(systemSettingDao);
        if (systemSetting != null) {
            systemSetting.setAuthCode(authCode);
            systemSettingDao.update(systemSetting);
        }
    }

    public static String getSystemAddressBookHash(SystemSettingDao systemSettingDao) {
        SystemSetting systemSetting = getSystemSetting(systemSettingDao);
        return systemSetting != null ? systemSetting.getAddressBookHash() : "";
    }

    public static void setSystemAddressBookHash(SystemSettingDao systemSettingDao, String addressBookHash) {
        SystemSetting systemSetting = getSystemSetting(systemSettingDao);
        if (systemSetting != null) {
            systemSetting.setAddressBookHash(addressBookHash);
            systemSettingDao.update(systemSetting);
        }
    }

    /**
     * ***************************************************
     * (1.9) Profile
     * *****************************************************
     */
    public static Profile getMyProfile(ProfileDao profileDao) {
        Profile profile = null;
        try {
            // As with the system setting, an empty table makes get(0) throw and the exception is
            // logged.
            profile = profileDao.loadAll().get(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (profile == null) {
            profile = new Profile();
            // The default profile is not inserted, so changes made to it are lost unless the
            // caller saves it; its watch type starts as NONE.
            profile.setHashWatch(BaseSmartWatchProvider.WatchType.NONE.ordinal());
        }

        return profile;
    }


    /********************************************************
     * (1.10) Clear history
     ******************************************************/
    public static void clearHistory(Context context,
                                    ContactDao contactDao, PhoneNumberDao phoneNumberDao, NewMessageDao newMessageDao, UnplayedMessageDao unplayedMessageDao) {

        // get all contact_devices in database which is in recent list
        List<Contact> contactDeviceList = contactDao.queryBuilder().where(ContactDao.Properties.IsRecent.eq(true))
                .list();

        // get current recent contact id list
        ArrayList<Long> recentContactIDList = SharedPreferencesManager.getRecentContactItemIDList(context);

        PopupUtils.showDebugLog("justtest", "contactList---->" + contactDeviceList.size());
        PopupUtils.showDebugLog("justtest", "recentContactIDList---->" + recentContactIDList);

        // Works only on contacts flagged recent; contacts that still have new messages are left
        // exactly as they are.
        if (contactDeviceList != null && contactDeviceList.size() > 0) {
            int contactListSize = contactDeviceList.size();

            for (int i = 0; i < contactListSize; i++) {
                // get current contact
                Contact currentContact = contactDeviceList.get(i);
                // An exception for one contact is logged and the loop goes on with the next one.
                try {
                    // don't delete the device_contact if another device still
                    // have newmessage
                    if (currentContact.getTotalNewMessages() == null || currentContact.getTotalNewMessages() <= 0) {
                        // delete the replay buffer file for this newmessage
                        String bufferPath = currentContact.getReplayBufferPath();
                        // j is an int, so remove(j) removes by position, not by value; the break
                        // right after keeps the shifted indices from mattering.
                        if (recentContactIDList != null) {
                            int recentContactIDListTempSize = recentContactIDList.size();
                            for (int j = 0; j < recentContactIDListTempSize; j++) {
                                // A contact's replay buffer file is deleted only when its id is
                                // found in the stored recent list.
                                if (recentContactIDList.get(j).equals(currentContact.getId())) {
                                    recentContactIDList.remove(j);
                                    PopupUtils.showDebugLog("justtest", "clear id---->"
                                            + currentContact.getId());

                                    // delete the replay buffer file
                                    FileUtils.deleteFile(bufferPath);

                                    break;
                                }
                            }
                        }
                        // if the contact is not in favorite, delete it
                        if (!currentContact.getIsFavorite() && currentContact.getIsOutsideContact() && !SharedPreferencesManager.isContactIdInBlockContactIdList(context, currentContact.getId())) {
                            // delete contact_voz also
                            deleteContactByContactID(contactDao, currentContact.getId(), phoneNumberDao, newMessageDao,
                                    unplayedMessageDao);
                            // remove from the list
                            contactDeviceList.remove(i);

                            // decrease the index
                            contactListSize--;
                            // After removing the deleted contact from the list, stepping i back
                            // makes the loop read the element that slid into slot i. Example: with
                            // [A, B, C] and A deleted at i = 0, the list becomes [B, C], i becomes
                            // -1, then 0, so B is checked next.
                            i--;

                        } else {
                            // set is recent to false
                            currentContact.setIsRecent(false);

                            // also clear the file path for the ringtone
                            currentContact.setReplayBufferPath("");
                            // Contacts that are kept (favorite, not an outside contact, or
                            // blocked) stay in the table but lose their recent flag and replay
                            // buffer.
                            currentContact.setReplayBufferServerTime(0L);
                        }
                        // push update to watch
                        BaseSmartWatchProvider.sendUpdateContactToWatch(context, currentContact.getId(), BaseSmartWatchProvider.getCurrentBroadcastAction());

                    }
                } catch (Exception ex) {
                    // The watch is told to update each processed contact, including ones just
                    // deleted from the database.
                    ex.printStackTrace();
                }

            }

            // update contact list to db
            contactDao.updateInTx(contactDeviceList);

            // update list to sharedPreference
            if (recentContactIDList != null) {
                // ADD UPDATED LIST TO THE SHARED PREFERENCES
                SharedPreferencesManager.storeRecentContactItemIDList(context, recentContactIDList);
                // The recent-id list with the cleared ids removed is saved back, so shared
                // preferences and the recent flags in the database stay in step. updateInTx above
                // writes every contact still in the list, including ones that were not changed.
                PopupUtils.showDebugLog("justtest", "clear result---->" + recentContactIDList);
            }
        }
    }

    public static void clearDataForSyncNotSuccess(Context context) {
        // Wipes the contact, phone-number, message and version tables but keeps the system
        // setting, profile, delete queue and shared preferences, so settings such as the auth code
        // survive a failed sync.
        DatabaseHelper.getContactDao().deleteAll();
        DatabaseHelper.getPhoneNumberDao().deleteAll();
        DatabaseHelper.getNewMessageDao().deleteAll();
        DatabaseHelper.getUnplayedMessageDao().deleteAll();
        DatabaseHelper.getCurrentContactVersionDao().deleteAll();
        DatabaseHelper.getLatestContactVersionDao().deleteAll();
    }

    public static void clearAllDatabase(Context context) {
        // Wipes every table, including settings, profile and delete queue, then all default shared
        // preferences. The first exception stops the remaining steps and is only logged. The next
        // getSystemSetting call recreates the settings row with update-since 0.
        try {
            DatabaseHelper.getContactDao().deleteAll();
            DatabaseHelper.getPhoneNumberDao().deleteAll();
            DatabaseHelper.getNewMessageDao().deleteAll();
            DatabaseHelper.getUnplayedMessageDao().deleteAll();
            DatabaseHelper.getCurrentContactVersionDao().deleteAll();
            DatabaseHelper.getLatestContactVersionDao().deleteAll();
            DatabaseHelper.getSystemSettingDao().deleteAll();
            DatabaseHelper.getProfileDao().deleteAll();
            DatabaseHelper.getDeleteQueueDao().deleteAll();

            // clear setting
            SharedPreferencesManager.getDefaultSharePreferences(context).edit().clear().commit();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
