/*
 * Reconciles message lists reported by the server with the local database: incoming new messages,
 * unplayed sent messages and notices that sent messages were played. storeNewMessage and
 * storeUnplayedMessage first delete local rows whose server ID the server list no longer contains.
 * They then insert one row per matching contact for each server message whose phone hash matches
 * stored phone numbers, recount that contact and push the change to the watch.
 * storePlayedMessageSince removes unplayed rows once the server reports them played. New messages
 * matching no stored number are kept in a public field that storeOutsideMessage reads, so it only
 * has work after a storeNewMessage call.
 */
package com.almevia.voicemessaging.database.helper;

import android.content.Context;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.BaseApplication;
import com.almevia.voicemessaging.base.SharedPreferencesManager;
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
import com.almevia.voicemessaging.model.hello.PlayedMessageSincesObj;
import com.almevia.voicemessaging.model.status.NewMessageObj;
import com.almevia.voicemessaging.model.status.UnplayedMessageObj;
import com.almevia.voicemessaging.page.maintabhost.tab.recent.RecentFragment;
import com.almevia.voicemessaging.server.WebServerConnection;
import com.almevia.voicemessaging.smartwatch.BaseSmartWatchProvider;

import common.utils.PopupUtils;
import common.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the DAOs passed to the constructor. Its only state carried between calls is the two public
 * outside-message lists.
 */
public class MessageSyncHelper {
	/**
	 * Replaced by a fresh list on every storeNewMessage call and filled with server messages whose
	 * phone hash matched no stored phone number. It is null until the first such call, and
	 * storeOutsideMessage then sends nothing.
	 */
	public ArrayList<NewMessageObj> newMessageObjFromOutsideContactList;
	/**
	 * Reset to an empty list on each storeUnplayedMessage call.
	 */
	public ArrayList<UnplayedMessageObj> unplayedMessageObjFromOutsideContactList;
	private Context context;
	private ContactDao contactDao;
	private UnplayedMessageDao unplayedMessageDao;
	private NewMessageDao newMessageDao;
	private PhoneNumberDao phoneNumberDao;
	
	public MessageSyncHelper(Context context,  ContactDao contactDao, UnplayedMessageDao unplayedMessageDao, 
    		NewMessageDao newMessageDao, PhoneNumberDao phoneNumberDao) {
        this.context = context;
        this.contactDao = contactDao;
		this.unplayedMessageDao = unplayedMessageDao;
		this.newMessageDao = newMessageDao;
		this.phoneNumberDao = phoneNumberDao;
	}

	/**
	 * Returns the local rows whose server ID appears in no server entry, working on the list from
	 * loadAll in place. The given DAO is used, not the field. With a null or empty server list
	 * every local row is returned. Example: local [A, B, C] and server [B]; B is removed at j=1,
	 * and j-- plus the size decrement make the next pass read C at index 1, giving [A, C].
	 */
	public List<NewMessage> getNewMessageListNotExistOnServer(NewMessageDao newMessageDao, List<NewMessageObj> newMessageObjListOnServer) {
		List<NewMessage> newMessageListOnDatabase = newMessageDao.loadAll();
		if(newMessageObjListOnServer != null && newMessageObjListOnServer.size() > 0) {
			int newMessageObjListOnDatabaseSize = newMessageListOnDatabase.size();
			int newMessageObjListOnServerSize = newMessageObjListOnServer.size();
			for(int i = 0; i < newMessageObjListOnServerSize; i++) {
				// The inner loop keeps scanning after a match, so several local rows sharing one
				// server ID (one per contact) are all dropped.
				for(int j = 0; j < newMessageObjListOnDatabaseSize; j++) {
					if(newMessageObjListOnServer.get(i).getId().equals(newMessageListOnDatabase.get(j).getServerID())) {
						newMessageListOnDatabase.remove(j);
						j--;
						newMessageObjListOnDatabaseSize--;
					}
				}
			}
		}
		return newMessageListOnDatabase;
	}
	
	/**
	 * Unless fromHelloAPI is true, deletes local new messages missing from the server list. It
	 * then stores each server message for every contact owning a phone number with its hash,
	 * updates the visible contact items and the recent tab, sends at most one local push, and
	 * saves the newest server time seen.
	 */
	public void storeNewMessage(boolean fromHelloAPI, List<NewMessageObj> newMessagesObjList, 
			ArrayList<ContactItem> contactItemsArray, HashMap<Long, Integer> contactItemsArrayMap, 
			RecentFragment recentTabToUpdate, GcmManager gcmManagerForLocalPush) {
		String pushMessageString = "";
		int numberOfContactInPushMessage = 0;
		// Starts from the saved time, so the value saved at the end can only stay the same or
		// grow.
		long latestReceiveNewMessageTimeOnServer = SharedPreferencesManager.getLastReceiveNewMessageTime(context);
		
		if(!fromHelloAPI) {
			// A null or empty server list makes every local new message count as missing, so all
			// of them are deleted here.
			List<NewMessage> newMessageListNotExistOnServer = getNewMessageListNotExistOnServer(newMessageDao, newMessagesObjList);
			if(newMessageListNotExistOnServer != null && newMessageListNotExistOnServer.size() > 0) {
				int newMessageListNotExistOnServerSize = newMessageListNotExistOnServer.size();				
				for(int i = 0; i < newMessageListNotExistOnServerSize; i++) {
					NewMessage newMessageNotExistOnServer = newMessageListNotExistOnServer.get(i);
					long contactID = newMessageNotExistOnServer.getContactID();
					newMessageDao.deleteByKey(newMessageNotExistOnServer.getId());
					// The count is recomputed after each single delete, so each affected contact
					// is refreshed once per removed row.
					DatabaseQueryHelper.updateContactNewMessageCount(contactDao, newMessageDao, contactID);
					BaseSmartWatchProvider.sendUpdateContactToWatch(context, contactID, BaseSmartWatchProvider.getCurrentBroadcastAction());
				}
			}
		}
		
		newMessageObjFromOutsideContactList = new ArrayList<NewMessageObj>();
		
		// Used to reduce the time we query data just a bit
		HashMap<String, List<PhoneNumber>> phoneNumberListHash = new HashMap<String, List<PhoneNumber>>();
		if(newMessagesObjList != null && newMessagesObjList.size() > 0) {
			boolean shouldUpdateUI = false;
			// Index lookups below are only trusted when the id-to-index map has exactly one entry
			// per contact item.
			if(contactItemsArray != null && contactItemsArray.size() > 0 && contactItemsArrayMap != null 
					&& contactItemsArrayMap.size() == contactItemsArray.size()) {
				shouldUpdateUI = true;
			}
			
			int newMessagesSize = newMessagesObjList.size();
			for(int i = 0; i < newMessagesSize; i++) {
				NewMessageObj newMessageObj = newMessagesObjList.get(i);
				
				long messageServerTime = newMessageObj.getTime();
				// Tracks the largest message time in this batch.
				if(latestReceiveNewMessageTimeOnServer < messageServerTime) {
					latestReceiveNewMessageTimeOnServer = messageServerTime;
				}
				
				List<PhoneNumber> phoneNumberQueryList = null;
				try {
					phoneNumberQueryList = phoneNumberListHash.get(newMessageObj.getPhoneHash());
				} catch (Exception e) {}
				// Caches the lookup per phone hash, so repeated hashes in one batch query the
				// database once. An empty result is cached too, but a null result is queried
				// again.
				if(phoneNumberQueryList == null) {
					phoneNumberQueryList = DatabaseQueryHelper.getPhoneNumbersByPhoneHash(phoneNumberDao, newMessageObj.getPhoneHash());
					phoneNumberListHash.put(newMessageObj.getPhoneHash(), phoneNumberQueryList);
				}
				// One hash can match numbers of several contacts, and each contact gets its own
				// row.
				if(phoneNumberQueryList != null && phoneNumberQueryList.size() > 0) {
					int phoneNumberQueryListSize = phoneNumberQueryList.size();
					
					for(int j = 0; j < phoneNumberQueryListSize; j++) {
						long contactID = phoneNumberQueryList.get(j).getContactID();
						
						// Duplicates are detected by the pair of server ID and contact ID, so a
						// message already stored for this contact is skipped entirely, including
						// UI, push and watch updates.
						NewMessage newMessage = DatabaseQueryHelper.getNewMessageByServerID(newMessageDao, newMessageObj.getId(), contactID);
						//Only add into database if the newMessageObj is actually new
						if(newMessage == null) {
							newMessage = new NewMessage();
							newMessage.setPhoneHash(newMessageObj.getPhoneHash());
							newMessage.setServerID(newMessageObj.getId());
							newMessage.setServerTime(newMessageObj.getTime());
							newMessage.setContactID(contactID);
							
							// Only the exact string "true" marks a photo, and any other value
							// stores false.
							boolean isPhoto = newMessageObj.getIsPhoto().equals("true") ? true : false;
							newMessage.setIsPhoto(isPhoto);
							
							// Insert new message in database to recognize contact has new message
							newMessageDao.insert(newMessage);
							
							Contact contact = DatabaseQueryHelper.getContactByContactID(contactDao, contactID);
							
							// Set new phone number to default if contact has no default phone number yet
							if(contact.getDefaultPhoneNumberID() == null || contact.getDefaultPhoneNumberID() == -1) {
								long defaultPhoneNumberID = phoneNumberQueryList.get(j).getId();
								DatabaseQueryHelper.updateContactDefaultPhoneId(contactDao, contactID, defaultPhoneNumberID);
								
								// Remove new default phone number from phone number list
								List<PhoneNumber> phoneNumberList = DatabaseQueryHelper.getPhoneNumbersByContactID(phoneNumberDao, contactID);
								int phoneNumberListSize = phoneNumberList.size();
								for(int k = 0; k < phoneNumberListSize; k++) {
									if(phoneNumberList.get(k).getId() == defaultPhoneNumberID) {
										phoneNumberList.remove(k);
										break;
									}
								}
								// Delete the contact's other phone numbers from database
								phoneNumberDao.deleteInTx(phoneNumberList);
							}
							
							DatabaseQueryHelper.updateContactRecent(contactDao, contactID, true);
							
							// The returned count is reused for the contact item so the UI matches
							// the database.
							int newMessageCount = DatabaseQueryHelper.updateContactNewMessageCount(contactDao, newMessageDao, contactID);
							
							///////////
							// UPDATE UI
							if(shouldUpdateUI && contactItemsArrayMap.get(contactID) != null) {
								int contactItemIndex = contactItemsArrayMap.get(contactID);
								
								ContactItem contactItem = contactItemsArray.get(contactItemIndex);
								contactItem.setIncomingVoiceMessageCount(newMessageCount);
								
								ContactPhoneNumber contactPhoneNumber = new ContactPhoneNumber();
								contactPhoneNumber.setPhoneHash(newMessageObj.getPhoneHash());
								// The item's default number is replaced by a new object carrying
								// only the message's phone hash.
								contactItem.setDefaultPhoneNumber(contactPhoneNumber);
								Contact updatedContact = DatabaseQueryHelper.getContactByContactID(contactDao, contactID);
								contactItem.setIsPhoto(updatedContact.getIsPhoto());
								
								if(recentTabToUpdate != null) {
									PopupUtils.showDebugLog("justtest", "update contact for recent tab");
									recentTabToUpdate.addMoreContactToContactList(contactItemsArray.get(contactItemIndex));
								}
							}
							
							// The counter check means only the first stored message while the app
							// is in the background builds the push text. Later messages in the
							// same batch do not change it.
							if((!BaseApplication.isActivityVisible()) && gcmManagerForLocalPush !=null && numberOfContactInPushMessage == 0) { 	// Not show push message to user in foreground
								String contactName = contact.getLocalName();
								// The name from the server wins over the local name whenever it is
								// non-empty.
								if(!StringUtils.isStringEmpty(contact.getNameOnServer())) {
									contactName = contact.getNameOnServer();
								}
								
								numberOfContactInPushMessage++;
								
								if(newMessage.getIsPhoto() != null && newMessage.getIsPhoto()) {
									pushMessageString = String.format(context.getString(R.string.push_notification_new_message_photo), contactName);
								} else {
									pushMessageString = String.format(context.getString(R.string.push_notification_new_message), contactName);
								}
							}
							
							SharedPreferencesManager.storeRecentContactItemID(context, contactID);
							
							DatabaseQueryHelper.updateContactRecent(contactDao, contactID, true);
							
							BaseSmartWatchProvider.sendUpdateContactToWatch(context, contactID, BaseSmartWatchProvider.getCurrentBroadcastAction());
						}
					}
				}
				// message from outside users
				else {
					// Reached when the hash matched no stored number (null or empty result). Such
					// messages are collected for storeOutsideMessage.
					newMessageObjFromOutsideContactList.add(newMessageObj);
				}
			}
			
			// Sent once per batch, after all contacts were updated one by one.
			BaseSmartWatchProvider.sendUpdateChangeRecentToWatch(context, BaseSmartWatchProvider.getCurrentBroadcastAction());
			
			// At most one local notification per call, and only while the app is not in the
			// foreground.
			if((!BaseApplication.isActivityVisible()) && gcmManagerForLocalPush !=null && numberOfContactInPushMessage > 0
					&& !StringUtils.isStringEmpty(pushMessageString)) {
				GcmMessageObj gcmMessageObj = new GcmMessageObj();
				gcmMessageObj.setContent(pushMessageString);
				gcmManagerForLocalPush.sendNotification(gcmMessageObj);
			}
		}
		
		// Nothing is saved when no time was stored before and the batch supplied none.
		if(latestReceiveNewMessageTimeOnServer != 0) {
			SharedPreferencesManager.storeLastReceiveNewMessageTime(context, latestReceiveNewMessageTimeOnServer);	
		}
		PopupUtils.showDebugLog("justtest", "last message time: " + latestReceiveNewMessageTimeOnServer);
		
		PopupUtils.showDebugLog("justtest", "store new message done!");
	}
	
	/**
	 * Same filtering as for new messages, applied to unplayed rows: returns local rows whose
	 * server ID is in no server entry, with all rows returned for a null or empty list.
	 */
	public List<UnplayedMessage> getUnplayedMessageListNotExistOnServer(UnplayedMessageDao unplayedMessageDao,
	        List<UnplayedMessageObj> unplayedMessageObjListOnServer) {
		List<UnplayedMessage> unplayedMessagesListOnDatabase = unplayedMessageDao.loadAll();
		if(unplayedMessageObjListOnServer != null && unplayedMessageObjListOnServer.size() > 0) {
			int unplayedMessagesListOnDatabaseSize = unplayedMessagesListOnDatabase.size();
			int unplayedMessageObjListOnServerSize = unplayedMessageObjListOnServer.size();
			for(int i = 0; i < unplayedMessageObjListOnServerSize; i++) {
				for(int j = 0; j < unplayedMessagesListOnDatabaseSize; j++) {
					if(unplayedMessageObjListOnServer.get(i).getId().equals(unplayedMessagesListOnDatabase.get(j).getServerID())) {
						unplayedMessagesListOnDatabase.remove(j);
						j--;
						unplayedMessagesListOnDatabaseSize--;
					}
				}
			}
		}
		return unplayedMessagesListOnDatabase;
	}
	
	/**
	 * Unlike storeNewMessage this always runs the delete pass, so a null or empty list removes
	 * every local unplayed row. It then inserts a row for each contact matching each message's
	 * phone hash.
	 */
	public void storeUnplayedMessage(List<UnplayedMessageObj> unplayedMessageObjList) {
		List<UnplayedMessage> unplayedMessageListNotExistOnServer = getUnplayedMessageListNotExistOnServer(unplayedMessageDao, unplayedMessageObjList);
		if(unplayedMessageListNotExistOnServer != null && unplayedMessageListNotExistOnServer.size() > 0) {
			int unplayedMessageListNotExistOnServerSize = unplayedMessageListNotExistOnServer.size();				
			for(int i = 0; i < unplayedMessageListNotExistOnServerSize; i++) {
				UnplayedMessage unplayedMessageNotExistOnServer = unplayedMessageListNotExistOnServer.get(i);
				long contactID = unplayedMessageNotExistOnServer.getContactID();
				unplayedMessageDao.deleteByKey(unplayedMessageNotExistOnServer.getId());
				DatabaseQueryHelper.updateContactUnplayedMessageCount(contactDao, unplayedMessageDao, contactID);
				BaseSmartWatchProvider.sendUpdateContactToWatch(context, contactID, BaseSmartWatchProvider.getCurrentBroadcastAction());
			}
		}
		
		unplayedMessageObjFromOutsideContactList = new ArrayList<UnplayedMessageObj>();
		
		// Used to reduce the time we query data just a bit
		HashMap<String, List<PhoneNumber>> phoneNumberListHash = new HashMap<String, List<PhoneNumber>>();
		if(unplayedMessageObjList != null && unplayedMessageObjList.size() > 0) {
			int unplayedMessageObjListSize = unplayedMessageObjList.size();			
			for(int i = 0; i < unplayedMessageObjListSize; i++) {
				UnplayedMessageObj unplayedMessageObj = unplayedMessageObjList.get(i);
				List<PhoneNumber> phoneNumbersList = null;
				try {
					phoneNumbersList = phoneNumberListHash.get(unplayedMessageObj.getPhoneHash());
				} catch (Exception e) {}
				// Same per-hash cache as in storeNewMessage, local to this call.
				if(phoneNumbersList == null) {
					phoneNumbersList = DatabaseQueryHelper.getPhoneNumbersByPhoneHash(phoneNumberDao, unplayedMessageObj.getPhoneHash());
					phoneNumberListHash.put(unplayedMessageObj.getPhoneHash(), phoneNumbersList);
				}
				
				// Messages whose hash matches no stored number are ignored here, and an empty list
				// simply skips the loop.
				if(phoneNumbersList != null) {
					int phoneNumbersListSize = phoneNumbersList.size();
					for(int j = 0; j < phoneNumbersListSize; j++) {
						PhoneNumber phoneNumber = phoneNumbersList.get(j);
						UnplayedMessage unplayedMessage = DatabaseQueryHelper.getUnplayedMessageByServerID(unplayedMessageDao, 
								unplayedMessageObj.getId(), phoneNumber.getContactID());
						//Only add into database if the unplayedMessageObj is actually new
						if(unplayedMessage == null) {
							unplayedMessage = new UnplayedMessage();
							// The stored hash comes from the matching phone number row rather than
							// from the server object. The row is marked as completely sent.
							unplayedMessage.setPhoneHash(phoneNumber.getHash());
							unplayedMessage.setContactID(phoneNumber.getContactID());
							unplayedMessage.setServerID(unplayedMessageObj.getId());
							unplayedMessage.setServerTime(unplayedMessageObj.getTime());
							unplayedMessage.setIsCompletedSend(true);
							unplayedMessageDao.insert(unplayedMessage);
							
							DatabaseQueryHelper.updateContactUnplayedMessageCount(contactDao, unplayedMessageDao, phoneNumber.getContactID());
							BaseSmartWatchProvider.sendUpdateContactToWatch(context, phoneNumber.getContactID(), BaseSmartWatchProvider.getCurrentBroadcastAction());
						}
					}
				} 
			}
		}
		
		PopupUtils.showDebugLog("justtest", "store unplayed message done!");
	}
	
	/**
	 * For each message the server reports as played, deletes every local unplayed row with that
	 * server ID (one per contact). It then recounts the contact, updates the visible item's
	 * unread-sent count when the map lines up with the array, and notifies the watch. A null or
	 * empty list does nothing.
	 */
	public void storePlayedMessageSince(List<PlayedMessageSincesObj> playedMessageSinceList, 
			ArrayList<ContactItem> contactItemsArray, HashMap<Long, Integer> contactItemsArrayMap) {
		if(playedMessageSinceList != null && playedMessageSinceList.size() > 0) {
			boolean shouldUpdateUI = false;
			if(contactItemsArray != null && contactItemsArray.size() > 0 && contactItemsArrayMap != null
					&& contactItemsArrayMap.size() == contactItemsArray.size()) {
				shouldUpdateUI = true;
			}
			int playedMessageSinceListSize = playedMessageSinceList.size();
			for(int i = 0; i < playedMessageSinceListSize; i++) {
				PlayedMessageSincesObj messageSincesObj = playedMessageSinceList.get(i);
				List<UnplayedMessage> unplayedMessagesList = DatabaseQueryHelper.getUnplayedMessagesByServerID(unplayedMessageDao, messageSincesObj.getId());
				if(unplayedMessagesList != null && unplayedMessagesList.size() > 0) {
					int unplayedMessagesListSize = unplayedMessagesList.size();
					for(int j = 0; j < unplayedMessagesListSize; j++) {
						UnplayedMessage unplayedMessage = unplayedMessagesList.get(j);
						long contactID = unplayedMessage.getContactID();
						
						unplayedMessageDao.deleteByKey(unplayedMessage.getId());
						
						// The recount runs after the delete so the UI and watch receive the
						// reduced value.
						int unplayedMessageCount = DatabaseQueryHelper.updateContactUnplayedMessageCount(contactDao, unplayedMessageDao, contactID);
						
						if(shouldUpdateUI && contactItemsArrayMap.get(contactID) != null) {
							int index = contactItemsArrayMap.get(contactID);
							contactItemsArray.get(index).setUnreadSentMessageCount(unplayedMessageCount);
						}
						
						BaseSmartWatchProvider.sendUpdateContactToWatch(context, (int) contactID, BaseSmartWatchProvider.getCurrentBroadcastAction());
					}
				}
			}
			
			PopupUtils.showDebugLog("justtest", "store played message done!");
		}
	}
	
	/**
	 * Requests profiles for the phone hashes collected by the last storeNewMessage call. It
	 * returns true only when at least one hash was sent; the reply is delivered to the given
	 * listener.
	 */
	public boolean storeOutsideMessage(WebServerConnection.RequestProgressListener getOutsideContactProfileProgressListener) {	
		String numbers = "";
		if(newMessageObjFromOutsideContactList != null) {
			int newMessageObjFromOutsideContactListSize = newMessageObjFromOutsideContactList.size();
			for(int i = 0; i < newMessageObjFromOutsideContactListSize; i++) {
				String hash = newMessageObjFromOutsideContactList.get(i).getPhoneHash(); 
				// Repeats are filtered by a substring check on the joined text. Example: hashes
				// h1, h2, h1 give "h1, h2", because the second h1 is already contained.
				if(!numbers.contains(hash)) {
					if(i != 0) {
						numbers += ", ";
					}
					numbers += hash;
				}
			}
		}
		
		boolean hasOutsideNumbers = false;
		// An empty joined string means no outside numbers, so no request is made.
		if(!StringUtils.isStringEmpty(numbers)) {
			hasOutsideNumbers = true;
			WebServerConnection.getUserProfiles(context, SharedPreferencesManager.getAuthenticationCode(context), 
					numbers, getOutsideContactProfileProgressListener);
			PopupUtils.showDebugLog("justtest", "outside numbers: " +numbers);
		}
		
		return hasOutsideNumbers;
	}

}
