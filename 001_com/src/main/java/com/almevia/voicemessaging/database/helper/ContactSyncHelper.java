/*
 * Keeps the local contact, phone number and message tables in step with profile data from the
 * server, and turns the stored contacts into list items for the screens. storeSelfContact
 * refreshes the user's own row, storeUserInVoz marks existing address-book contacts as app users
 * and trims them to a single number, and storeOutsideContact inserts senders that are not in the
 * address book along with their pending messages. createContactItemListFromDatabase builds the
 * sorted item list plus an ID-to-index map, and storeOutsideContact later appends to that same
 * list and map. filterBlockUsers returns a copy of an item list without blocked IDs.
 */
package com.almevia.voicemessaging.database.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.customview.cropimage.Util;
import com.almevia.voicemessaging.database.Contact;
import com.almevia.voicemessaging.database.ContactDao;
import com.almevia.voicemessaging.database.NewMessage;
import com.almevia.voicemessaging.database.NewMessageDao;
import com.almevia.voicemessaging.database.PhoneNumber;
import com.almevia.voicemessaging.database.PhoneNumberDao;
import com.almevia.voicemessaging.database.UnplayedMessage;
import com.almevia.voicemessaging.database.UnplayedMessageDao;
import com.almevia.voicemessaging.fragment.contactlist.ContactItem;
import com.almevia.voicemessaging.gcm.GcmManager;
import com.almevia.voicemessaging.gcm.GcmMessageObj;
import com.almevia.voicemessaging.model.ContactPhoneNumber;
import com.almevia.voicemessaging.model.profile.ProfileObj;
import com.almevia.voicemessaging.model.status.MyProfileObj;
import com.almevia.voicemessaging.model.status.NewMessageObj;
import com.almevia.voicemessaging.model.status.UnplayedMessageObj;
import com.almevia.voicemessaging.model.status.UserInVozProfileObj;
import com.almevia.voicemessaging.page.maintabhost.MainTabHostActivity;
import com.almevia.voicemessaging.page.maintabhost.tab.recent.RecentFragment;
import com.almevia.voicemessaging.smartwatch.BaseSmartWatchProvider;

import common.utils.PopupUtils;
import common.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ContactSyncHelper {
	/**
	 * DAOs shared by every method; storeOutsideContact takes its own message DAOs as parameters
	 * that shadow the two message fields, so its inserts and counts go to the passed-in objects.
	 */
	private ContactDao contactDao;
	private PhoneNumberDao phoneNumberDao;
	private NewMessageDao newMessageDao;
	private UnplayedMessageDao unplayedMessageDao;
	private Context context;

	public ContactSyncHelper(Context context, ContactDao contactDao, PhoneNumberDao phoneNumberDao,
			NewMessageDao newMessageDao, UnplayedMessageDao unplayedMessageDao) {
		super();
		this.context = context;
		this.contactDao = contactDao;
		this.phoneNumberDao = phoneNumberDao;
		this.newMessageDao = newMessageDao;
		this.unplayedMessageDao = unplayedMessageDao;
	}
	
	/**
	 * Does nothing unless a self contact ID is stored and a profile is given; it writes only when
	 * the stored server name or photo URL is missing or differs from the profile.
	 */
	public void storeSelfContact(MyProfileObj myProfileObj) {
		
		// A value of -1 means no self contact has been recorded yet.
		long selfContactID = SharedPreferencesManager.getSelfContactID(context);
		if (selfContactID != -1 && myProfileObj != null) {
			Contact selfContact = DatabaseQueryHelper.getContactByContactID(contactDao, selfContactID);
			if (selfContact != null) {
				// Takes the first phone row of the self contact, so this expects the self contact
				// to own at least one phone number.
				PhoneNumber selfPhoneNumber = DatabaseQueryHelper.getPhoneNumbersByContactID(phoneNumberDao, selfContactID).get(0);
				if (selfPhoneNumber != null) {
					if (selfContact.getNameOnServer() == null 
							||
							selfContact.getPhotoURL() == null 
							|| 
							!selfContact.getNameOnServer().equals(myProfileObj.getNameOnServer())
							||
							!selfContact.getPhotoURL().equals(myProfileObj.getPhotoURL())
							)					
					{
						// The phone hash is written only inside this branch, so a profile whose
						// name and photo are unchanged but whose hash differs leaves the stored
						// hash as it was.
						selfPhoneNumber.setHash(myProfileObj.getPhoneHash());
						phoneNumberDao.update(selfPhoneNumber);
						
						// The local name is overwritten with the server name as well, so the self
						// contact shows the server name everywhere.
						selfContact.setLocalName(myProfileObj.getNameOnServer());
						selfContact.setNameOnServer(myProfileObj.getNameOnServer());
						selfContact.setPhotoURL(myProfileObj.getPhotoURL());
						contactDao.update(selfContact);
						
						SharedPreferencesManager.storeSelfPhoneHash(context, myProfileObj.getPhoneHash());
					}
				}
				
			}
		}
		
	}
	
	/**
	 * For each server profile it finds every phone row with the same hash and updates the owning
	 * contact. A contact that is not yet an app user gets the server name and photo, a fixed
	 * default number and the app-user flag, and all its other numbers are queued for deletion. A
	 * contact that is already an app user is rewritten only when its name or photo changed.
	 * Contacts are saved in one batch at the end, before the extra numbers and their messages are
	 * removed.
	 */
	public void storeUserInVoz(List<UserInVozProfileObj> userInVozProfileObjsList) {
		
		if (userInVozProfileObjsList != null && userInVozProfileObjsList.size() > 0) {
			ArrayList<Contact> userInVozContactList = new ArrayList<Contact>();
			ArrayList<PhoneNumber> unusedPhoneNumberList = new ArrayList<PhoneNumber>();
			int userInVozProfileObjsListSize = userInVozProfileObjsList.size();
			ArrayList<String> phoneHash = new ArrayList<String>();
			// Seeded with the user's own hash, so the self contact is never made a favorite; each
			// later hash is added the first time it is seen.
			phoneHash.add(SharedPreferencesManager.getSelfPhoneHash(context));
			for (int i = 0; i < userInVozProfileObjsListSize; i++) {
				UserInVozProfileObj userInVozProfileObj = userInVozProfileObjsList.get(i);
				//get phone number
				List<PhoneNumber> phoneNumbersList = DatabaseQueryHelper.getPhoneNumbersByPhoneHash(phoneNumberDao, userInVozProfileObj.getPhoneHash());
				if (phoneNumbersList != null && phoneNumbersList.size() > 0) {
					int phoneNumberListSize = phoneNumbersList.size();
					for (int j = 0; j < phoneNumberListSize; j++) {
						PhoneNumber phoneNumber = phoneNumbersList.get(j);
						long contactID = phoneNumber.getContactID();
						Contact contact = DatabaseQueryHelper.getContactByContactID(contactDao, contactID);
						String nameOnServer = userInVozProfileObj.getNameOnServer();
						String photoURL = userInVozProfileObj.getPhotoURL();
						// Only contacts not yet flagged as app users are converted; a contact is
						// converted at most once across calls.
						if (contact != null && !contact.getIsVozContact()) {
							// add this contact to update list
				
							long defaultPhoneNumberID = phoneNumber.getId();
							contact.setNameOnServer(nameOnServer);
							// An existing default ID other than -1 is kept, so the number being
							// matched here may itself end up among the numbers to delete.
							if (contact.getDefaultPhoneNumberID() != null && contact.getDefaultPhoneNumberID() != -1 ) {
								//don't update default phone
								defaultPhoneNumberID = contact.getDefaultPhoneNumberID();
							}
							else {
								contact.setDefaultPhoneNumberID(defaultPhoneNumberID);
							}
							contact.setPhotoURL(photoURL);
							contact.setNameOnServer(nameOnServer);
							contact.setIsVozContact(true);
							
							// Only the first contact found for a hash becomes a favorite. Example:
							// contacts A and B both hold hash H; A is processed first and set as
							// favorite, H is recorded, and B is saved as not favorite.
							if (phoneHash.contains(userInVozProfileObj.getPhoneHash())) {
								contact.setIsFavorite(false);
							}
							else {
								contact.setIsFavorite(true);
								phoneHash.add(userInVozProfileObj.getPhoneHash());
							}
							userInVozContactList.add(contact);
							//get all phone number then keep default number only
							
							List<PhoneNumber> contactPhoneList = DatabaseQueryHelper.getPhoneNumbersByContactID(phoneNumberDao, contactID);
							int contactPhoneListSize = contactPhoneList.size();
							// Every number of the contact except the default is collected.
							// Removing the default from the local list steps k and the size back
							// so the next element is not skipped.
							for (int k = 0; k < contactPhoneListSize; k++) {
								if (contactPhoneList.get(k).getId() == defaultPhoneNumberID) {
									contactPhoneList.remove(k);
									k--;
									contactPhoneListSize--;
								}
								else {
									//unused phone number, its messages are deleted below
									unusedPhoneNumberList.add(contactPhoneList.get(k));
								}
							}
						}
						else if (contact != null &&  contact.getIsVozContact()) {
							//maybe update name and photoURL
							if (!TextUtils.equals(contact.getNameOnServer(), nameOnServer) 
									||
								!TextUtils.equals(contact.getPhotoURL(), photoURL)) {
								// An updated name or photo also clears the favorite flag, even if
								// the contact was a favorite before.
								contact.setPhotoURL(photoURL);
								contact.setNameOnServer(nameOnServer);
								contact.setIsFavorite(false);
								contact.setIsVozContact(true);
								userInVozContactList.add(contact);
							}
							
						}
					}
				}
				
			}
			
			if (userInVozContactList != null && userInVozContactList.size() > 0) {
				// Contacts are saved in one transaction before any phone rows are deleted.
				contactDao.updateInTx(userInVozContactList);
			}
			if (unusedPhoneNumberList != null && unusedPhoneNumberList.size() > 0) {
				int unusedPhoneNumberListSize = unusedPhoneNumberList.size();
				for (int i = 0; i < unusedPhoneNumberListSize; i++) {
					PhoneNumber unusedPhoneNumber = unusedPhoneNumberList.get(i);
					long contactID = unusedPhoneNumber.getContactID();
					// Messages are looked up by contact ID, so every new and unplayed message of
					// the owning contact is deleted, and a contact with two extra numbers is
					// processed twice. The counts are then recomputed from the now-empty tables.
					List<NewMessage> newMessageList = DatabaseQueryHelper.getNewMessagesByContactID(newMessageDao, contactID);
					List<UnplayedMessage> unplayedMessageList = DatabaseQueryHelper.getUnplayedMessagesByContactID(unplayedMessageDao, contactID);
					newMessageDao.deleteInTx(newMessageList);
					unplayedMessageDao.deleteInTx(unplayedMessageList);
					DatabaseQueryHelper.updateContactNewMessageCount(contactDao, newMessageDao, contactID);
					DatabaseQueryHelper.updateContactUnplayedMessageCount(contactDao, unplayedMessageDao, contactID);
				}
				
				// The extra phone rows are deleted after their contacts' messages, in one batch.
				phoneNumberDao.deleteInTx(unusedPhoneNumberList);
			}
			PopupUtils.showDebugLog("justtest", "store user in voz done!");
		}
		
			
	}
	
	/**
	 * Creates one new contact and one phone row per profile, then stores the pending messages
	 * whose hash matches one of those new numbers and recomputes each new contact's counts. When
	 * the item list and map are given, it appends list items and indexes them by contact ID. It
	 * then refreshes the recent tab or the main activity, notifies the watch, and sends at most
	 * one push notification, which names only the first new contact.
	 */
	public void storeOutsideContact(List<ProfileObj> profiles, ArrayList<NewMessageObj> newMessageObjFromOutsideContactList, ArrayList<UnplayedMessageObj> unplayedMessageObjFromOutsideContactList, 
			ArrayList<ContactItem> contactItemsArray, 
			HashMap<Long, Integer> contactItemsArrayMap, NewMessageDao newMessageDao, UnplayedMessageDao unplayedMessageDao, RecentFragment recentTabToUpdate, MainTabHostActivity mainTabHostActivity, GcmManager gcmManagerToUsePushNotification) {
		
		if (profiles != null && profiles.size() > 0) {
			int numberOfContactInPushMessage = 0;
			String pushMessageString = "";
			ArrayList<Contact> contactListNeedToUpdate = new ArrayList<Contact>();
			int profilesSize = profiles.size();
			PopupUtils.showDebugLog("justtest","getUserProfiles size:" + profilesSize );
			// Maps each new contact's hash to its phone row, so the message loops below can find
			// the owning contact without a query.
			HashMap<String, PhoneNumber> phoneHashMap = new HashMap<String, PhoneNumber>();
			for (int i = 0; i < profilesSize; i++) {
				ProfileObj profileObj = profiles.get(i);
				Contact contact = new Contact();
				// The new-message list is read by the same index as the profiles, so it must be at
				// least as long as the profile list and in the same order; its isPhoto flag is
				// copied to the contact.
				NewMessageObj newMessageObj = newMessageObjFromOutsideContactList.get(i);
				contact.setPhotoURL(profileObj.getPhotoURL());
				contact.setLocalName(profileObj.getNameOnServer());
				contact.setNameOnServer(profileObj.getNameOnServer());
				contact.setIsFavorite(false);
				contact.setIsRecent(true);
				contact.setIsVozContact(true);
				contact.setIsOutsideContact(true);
				// Outside contacts have no device address-book entry, shown by a device ID of -1.
				contact.setContactDeviceID((long) -1);
				contact.setIsPhoto(newMessageObj.getIsPhoto().equals("true"));
				contactDao.insert(contact);
				// The ID is read after insert, which fills it in on the contact object.
				long contactID = contact.getId();
				SharedPreferencesManager.storeRecentContactItemID(context, contactID);
				PhoneNumber phoneNumber = new PhoneNumber();
				phoneNumber.setHash(profileObj.getPhoneHash());
				// No real number is known for an outside contact, so its hash is stored as the
				// number as well.
				phoneNumber.setNumber(profileObj.getPhoneHash());
				phoneNumber.setContactID(contactID);
				phoneNumberDao.insert(phoneNumber);
				phoneHashMap.put(phoneNumber.getHash(), phoneNumber);
				
				//update Phone Number ID
				DatabaseQueryHelper.updateContactDefaultPhoneId(contactDao, contactID, phoneNumber.getId());
				contact.setDefaultPhoneNumberID(phoneNumber.getId());
				contactListNeedToUpdate.add(contact);
				//create contact item object
				if (contactItemsArray != null && contactItemsArrayMap != null) {
					// The map stores the new item's index, so it must describe this same list for
					// the count update below to find the item.
					contactItemsArray.add(createContactItemFromContact(contact));
					contactItemsArray.get(contactItemsArray.size() - 1).setDefaultPhoneNumber(new ContactPhoneNumber(phoneNumber.getNumber(), "", phoneNumber.getHash()));
					contactItemsArrayMap.put(contactID, contactItemsArray.size() - 1);
				}
				
				if (recentTabToUpdate != null) {
						// Uses the last appended item, so a recent tab should only be passed
						// together with the item list and map.
						recentTabToUpdate.addMoreContactToContactList(contactItemsArray.get(contactItemsArray.size() - 1));
				}
				// The counter becomes 1 after the first contact, so the notification text comes
				// from the first profile only.
				if (gcmManagerToUsePushNotification != null && numberOfContactInPushMessage == 0) {
					//add notification string the first time
					String contactName = contact.getNameOnServer();
					if (contact.getIsPhoto() != null && contact.getIsPhoto()) {
						pushMessageString = String.format(context.getString(R.string.push_notification_new_message_photo), contactName);
					}
					else {
						pushMessageString = String.format(context.getString(R.string.push_notification_new_message), contactName);
					}
					
					numberOfContactInPushMessage ++;
				}
			}
			
			//insert new message and unplayed message item
			if (newMessageObjFromOutsideContactList != null && newMessageObjFromOutsideContactList.size() > 0) {
				int newMessageObjFromOutsideContactListSize = newMessageObjFromOutsideContactList.size();
				for (int i = 0; i < newMessageObjFromOutsideContactListSize; i++) {
					NewMessageObj newMessageObj = newMessageObjFromOutsideContactList.get(i);
					
					String hash = newMessageObj.getPhoneHash();
					// Messages whose hash is not one of the contacts inserted in this call are
					// skipped.
					PhoneNumber phoneNumber = phoneHashMap.get(hash);
					if (phoneNumber != null) {
						String serverID = newMessageObj.getId();
						long serverTime = newMessageObj.getTime();
						NewMessage newMessage = new NewMessage();
						newMessage.setContactID(phoneNumber.getContactID());
						newMessage.setIsCompletedPlayBack(false);
						newMessage.setPhoneHash(hash);
						newMessage.setServerTime(serverTime);
						newMessage.setServerID(serverID);
						newMessage.setIsPhoto(newMessageObj.getIsPhoto().equals("true"));
						newMessageDao.insert(newMessage);
						PopupUtils.showDebugLog("justtest","insert new message" );
					}
				}
			}
			
			if (unplayedMessageObjFromOutsideContactList != null && unplayedMessageObjFromOutsideContactList.size() > 0) {
				int unplayedMessageFromOutsideContactListSize = unplayedMessageObjFromOutsideContactList.size();
				for (int i = 0; i < unplayedMessageFromOutsideContactListSize; i++) {
					UnplayedMessageObj unplayedMessageObj = unplayedMessageObjFromOutsideContactList.get(i);
					String hash = unplayedMessageObj.getPhoneHash();
					// Same hash lookup as for new messages, so unplayed messages from other
					// senders are ignored here.
					PhoneNumber phoneNumber = phoneHashMap.get(hash);
					if (phoneNumber != null) {
						String serverID = unplayedMessageObj.getId();
						long serverTime = unplayedMessageObj.getTime();
						UnplayedMessage unplayedMessage = new UnplayedMessage();
						unplayedMessage.setContactID(phoneNumber.getContactID());
						unplayedMessage.setPhoneHash(hash);
						unplayedMessage.setServerTime(serverTime);
						unplayedMessage.setServerID(serverID);
						unplayedMessageDao.insert(unplayedMessage);
						PopupUtils.showDebugLog("justtest", "insert unplayed message");
					}
				}
			}
			
			if (contactListNeedToUpdate != null && contactListNeedToUpdate.size() > 0) {
				int contactListNeedToUpdateSize = contactListNeedToUpdate.size();
				for (int j = 0; j < contactListNeedToUpdateSize; j++) {
					Contact contact = contactListNeedToUpdate.get(j);
					// Counts are recomputed from the tables after all messages are inserted, and
					// each helper call returns the new value.
					int newMessageCount = DatabaseQueryHelper.updateContactNewMessageCount(contactDao, newMessageDao, contact.getId());
					int unplayedMessageCount = DatabaseQueryHelper.updateContactUnplayedMessageCount(contactDao, unplayedMessageDao, contact.getId());
					
					try  {
						if (contactItemsArray != null && contactItemsArrayMap != null) {
							// If the map has no entry for this ID, unboxing the null fails and the
							// catch below only logs it, so the remaining contacts still get their
							// counts.
							int itemIndex = contactItemsArrayMap.get(contact.getId());
							contactItemsArray.get(itemIndex).setUnreadSentMessageCount(unplayedMessageCount);
							contactItemsArray.get(itemIndex).setIncomingVoiceMessageCount(newMessageCount);
						}
						PopupUtils.showDebugLog("justtest","outside contactID updated: " + contact.getId());
						
					}
					
					
					catch (Exception ex) {
						ex.printStackTrace();
					}
					
					
				}
				
				
				// The watch receives the whole batch of new contacts at once, after their counts
				// are stored.
				BaseSmartWatchProvider.sendOutsideContactToInsertToWatch(context, BaseSmartWatchProvider.getCurrentBroadcastAction(), contactListNeedToUpdate);
			}
			
			//update contact
			if (recentTabToUpdate != null) {
				// The recent tab list is refreshed only when no recording is in progress;
				// otherwise it keeps the items added above.
				if (recentTabToUpdate.isAlreadyStopRecord()) {
					recentTabToUpdate.refreshContactList();
				}
			}
			else {
				//update contact using main tab host 
				if (mainTabHostActivity != null) {
					mainTabHostActivity.notifyDataSetChangeForContactItemArray();
				}
			}
			//send smart watch update 
			BaseSmartWatchProvider.sendUpdateChangeRecentToWatch(context,  BaseSmartWatchProvider.getCurrentBroadcastAction());
			
			//send push notification
			if (gcmManagerToUsePushNotification != null && numberOfContactInPushMessage > 0 && !StringUtils.isStringEmpty(pushMessageString)) {
				//create GCM object to push notification
				GcmMessageObj gcmMessageObj = new GcmMessageObj();
				// Sent only when a GCM manager was given and a message text was built for the
				// first contact.
				gcmMessageObj.setContent(pushMessageString);
				gcmManagerToUsePushNotification.sendNotification(gcmMessageObj);
			}
			
		}
		
				
	}


	/**
	 * Copies a contact into a list item, turning each nullable flag into false, each count into 0
	 * and a missing default phone ID into -1. The phone list starts empty and the caller fills it;
	 * the ID is cast to int.
	 */
	public ContactItem createContactItemFromContact(Contact contact) {

		long id = contact.getId();
		String name = contact.getLocalName();
		String nameOnServer = contact.getNameOnServer();
		String photoURI = contact.getPhotoURL();
		boolean isPhoto = contact.getIsPhoto() == null ? false : contact.getIsPhoto();
		boolean isFavorite = false;
		if (contact.getIsFavorite() != null) {
			isFavorite = contact.getIsFavorite();
		}
		boolean isVozContact = false;
		if (contact.getIsVozContact() != null) {
			isVozContact = contact.getIsVozContact();
		}
		boolean isOutSideContact = false;
		if (contact.getIsOutsideContact() != null) {
			isOutSideContact = contact.getIsOutsideContact();
		}
		int totalNewMessages = 0;
		if (contact.getTotalNewMessages() != null) {
			totalNewMessages = contact.getTotalNewMessages();
		}
		int totalUnplayedMessages = 0;
		if (contact.getTotalUnplayedMessages() != null) {
			totalUnplayedMessages = contact.getTotalUnplayedMessages();
		}

		long defaultPhoneNumberID = contact.getDefaultPhoneNumberID() != null ? contact
				.getDefaultPhoneNumberID() : -1;

		// The fourth argument is passed as null and the phone list as a new empty list;
		// createContactItemListFromDatabase later adds numbers to this list.
		ContactItem contactItem = new ContactItem((int) id, name,
				nameOnServer, null, new ArrayList<ContactPhoneNumber>(),
				photoURI, isFavorite, totalNewMessages,
				totalUnplayedMessages, isPhoto);
		contactItem.setDefaultPhoneNumberID(defaultPhoneNumberID);
		contactItem.setVozContact(isVozContact);
		contactItem.setOutSideContact(isOutSideContact);

		String replayBufferPath = contact.getReplayBufferPath();
		contactItem.setReplayBufferPath(replayBufferPath);
		contactItem.setNameOnServer(nameOnServer);
		
		return contactItem;
	}


	/**
	 * Appends one item per stored contact to the given list in name order, attaches every phone
	 * number to its contact's item, and returns a map from contact ID to item index.
	 */
	@SuppressLint("UseSparseArrays")
	public HashMap<Long, Integer> createContactItemListFromDatabase(
			ArrayList<ContactItem> contactItemsArrayResult) {
		List<Contact> databaseContactList = contactDao.loadAll();
		// Sorts by the server name when it is not empty, otherwise by the local name, lower-cased
		// and with accents removed. Example: server name "Élise" and local name "adam" compare as
		// "elise" against "adam", so Adam comes first.
		Collections.sort(databaseContactList, new Comparator<Contact>() {

			@Override
			public int compare(Contact lhs, Contact rhs) {
				String _name1 = lhs.getLocalName();
				if (!StringUtils.isStringEmpty(lhs.getNameOnServer())) {
					_name1 = lhs.getNameOnServer();
				}

				String _name2 = rhs.getLocalName();
				if (!StringUtils.isStringEmpty(rhs.getNameOnServer())) {
					_name2 = rhs.getNameOnServer();
				}
				String name1 = _name1.toLowerCase();
				String name2 = _name2.toLowerCase();

				name1 = Util.removeAccent(name1);
				name2 = Util.removeAccent(name2);
				int compareResult = name1.compareToIgnoreCase(name2);

				return compareResult;
			}
		});

		// create hash map
		HashMap<Long, Integer> contactItemsArrayMap = new HashMap<Long, Integer>();

		if (databaseContactList != null && databaseContactList.size() > 0) {
			int databaseContactListSize = databaseContactList.size();
			for (int i = 0; i < databaseContactListSize; i++) {
				contactItemsArrayResult.add(createContactItemFromContact(databaseContactList
						.get(i)));
				long key = databaseContactList.get(i).getId();
				// The map stores the position in the sorted contact list, which matches the item's
				// index only when the result list was empty on entry.
				int value = i;
				contactItemsArrayMap.put(key, value);
			}
		}
		// create phone list and add it to contact item array
		List<PhoneNumber> phoneNumbersList = phoneNumberDao.loadAll();
		if (phoneNumbersList != null && phoneNumbersList.size() > 0) {
			int phoneNumbersListSize = phoneNumbersList.size();
			for (int i = 0; i < phoneNumbersListSize; i++) {
				PhoneNumber phoneNumber = phoneNumbersList.get(i);
				// Every phone row is expected to reference a stored contact; the index comes from
				// the map built above.
				int contactItemIndex = contactItemsArrayMap.get(phoneNumber
						.getContactID());
				ContactPhoneNumber contactPhoneNumber = new ContactPhoneNumber();
				contactPhoneNumber.setId(phoneNumber.getId());
				contactPhoneNumber.setPhoneHash(phoneNumber.getHash());
				contactPhoneNumber.setPhoneNumber(phoneNumber.getNumber());
				contactPhoneNumber.setPhoneType(phoneNumber.getType());
				// The phone whose ID equals the item's default phone ID becomes its default
				// number; it is still added to the full list below as well.
				if (phoneNumber.getId() == contactItemsArrayResult.get(
						contactItemIndex).getDefaultPhoneNumberID()) {
					contactItemsArrayResult.get(contactItemIndex)
							.setDefaultPhoneNumber(contactPhoneNumber);
				}
				contactItemsArrayResult.get(contactItemIndex).getPhoneNumbersList().add(contactPhoneNumber);
			}
		}

		PopupUtils.showDebugLog("justtest", "create contact item list done!");
		return contactItemsArrayMap;
	}
	/**
	 * Returns a new list with the blocked contacts removed; the list passed in is left unchanged.
	 */
	public ArrayList<ContactItem> filterBlockUsers(ArrayList<ContactItem> contactItemsArray) {
		ArrayList<Long> blockUsersIdList = SharedPreferencesManager.getBlockContactIdList(context);
		PopupUtils.showDebugLog("justtest", "list of blocked id:" + blockUsersIdList.toString());
		ArrayList<ContactItem> contactItemsArrayResult = new ArrayList<ContactItem>();
		// Works on a copy so that removal never changes the caller's list.
		contactItemsArrayResult.addAll(contactItemsArray);
		if (blockUsersIdList.size() > 0) {
			int ContactListSize = contactItemsArrayResult.size();
			for (int i =0; i < ContactListSize; i++) {
				if (blockUsersIdList.contains(contactItemsArrayResult.get(i).getId())) {
					// After a removal, i and the size are stepped back so the element that shifted
					// into slot i is checked next.
					contactItemsArrayResult.remove(i);
					i--;
					ContactListSize--;
				}
			}
		}
		
		
		return contactItemsArrayResult;
	}
}
