/*
 * Checks what BaseSmartWatchProvider.doAction answers, both when called directly and when reached
 * from a linked watch. The first test seeds three contacts, an address book hash, a 50-id
 * favourite list with two blocked ids, a recording limit and the latest watch type, then checks
 * the checkVersion reply field by field. The second test registers three server users and acts as
 * the first. It builds two local contacts over the other two users' hashes, sends recordings from
 * a watch, and counts each recipient's new messages on the server.
 */
package com.almevia.voicemessaging.smartwatch;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import android.content.Context;

import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.apiserver.ApiServer;
import com.almevia.voicemessaging.database.Contact;
import com.almevia.voicemessaging.database.PhoneNumber;
import com.almevia.voicemessaging.database.helper.DatabaseHelper;
import com.almevia.voicemessaging.host.Device;
import com.almevia.voicemessaging.host.OtherUser;
import com.almevia.voicemessaging.host.TestPhone;
import com.samsung.android.helloaccessoryprovider.service.HelloAccessoryProviderService;

/** What doAction answers a watch's requests with. */
@RunWith(RobolectricTestRunner.class)
public class BaseSmartWatchProviderTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Inserts a contact with these flags and returns the row id that insert gives back.
	 */
	private static long contact(String localName, String nameOnServer, boolean favorite, boolean recent) {
		Contact contact = new Contact();
		contact.setLocalName(localName);
		contact.setNameOnServer(nameOnServer);
		contact.setIsFavorite(favorite);
		contact.setIsRecent(recent);
		return DatabaseHelper.getContactDao().insert(contact);
	}

	/**
	 * checkVersion carries the address book's hash, the favourite and recent contacts only, their ids (at most 48,
	 * blocked ones left out after that cut; " " for none) and the recording limit.
	 */
	@Test
	public void checkVersionSendsBookHashShownContactsAndIdLists() throws Exception {
		TestPhone.server();
		// Clears the provider's static current service before doAction is called directly.
		BaseSmartWatchProvider.setCurrentService(null);
		DatabaseHelper.getContactDao().deleteAll();
		long ann = contact("Ann local", "Ann", true, false);
		// Bob has no server name, so the reply uses his local name; Ann's server name is used over
		// "Ann local". Cid is neither favourite nor recent, so it is left out.
		long bob = contact("Bob", null, false, true);
		contact("Cid", "Cid", false, false);
		SharedPreferencesManager.storeAddressBookData(context, "{\"address_book_hash\":\"book-7\"}");
		ArrayList<Long> favorites = new ArrayList<Long>();
		favorites.add(ann);
		// Adds ids 1001 to 1049, that is 49, making 50 with Ann; none of them is a stored contact.
		for (long id = 1001; id < 1050; id++) {
			favorites.add(id);
		}
		SharedPreferencesManager.storeFavoriteContactIDList(context, favorites);
		// 1010 lies inside the first 48 ids and is dropped; 1049 is already past the cut.
		SharedPreferencesManager.storeBlockContactIdList(context, new ArrayList<Long>(Arrays.asList(1010L, 1049L)));
		SharedPreferencesManager.storeMaxRecordingSeconds(context, 30);
		// The watch type is stored as its enum ordinal.
		SharedPreferencesManager.storeLatestSmartWatchID(context, BaseSmartWatchProvider.WatchType.TIZEN.ordinal());

		// A created provider service gives doAction the context it is called with; it is destroyed
		// in finally.
		ServiceController<HelloAccessoryProviderService> service = Robolectric.buildService(HelloAccessoryProviderService.class).create();
		try {
			JSONObject reply = new JSONObject(BaseSmartWatchProvider.doAction("{\"action\":\"checkVersion\",\"data\":\"\"}",
					service.get(), HelloAccessoryProviderService.BROADCAST_GET_ACTION));

			assertEquals("checkVersion", reply.getString("action"));
			JSONObject data = new JSONObject(reply.getString("data"));
			assertEquals("book-7", data.getString("version"));
			JSONArray shown = new JSONArray(data.getString("contactList"));
			assertEquals(2, shown.length());
			assertEquals(ann, shown.getJSONObject(0).getLong("id"));
			assertEquals("Ann", shown.getJSONObject(0).getString("name"));
			assertEquals(bob, shown.getJSONObject(1).getLong("id"));
			assertEquals("Bob", shown.getJSONObject(1).getString("name"));
			JSONArray expected = new JSONArray().put(ann);
			// Ann plus 1001 to 1047 makes 48 ids; leaving out 1010 gives 47.
			for (long id = 1001; id < 1048; id++) {
				if (id != 1010) {
					expected.put(id);
				}
			}
			assertEquals(expected.toString(), data.getString("favorite"));
			// No recent ids were stored, so the field is a single space.
			assertEquals(" ", data.getString("recent"));
			assertEquals(30, data.getInt("MAX_RECORDING_TIME"));
		} finally {
			service.destroy();
		}
	}

	private static long number(long contactId, String hash) {
		PhoneNumber number = new PhoneNumber();
		// The number text is cut from the hash, so each row gets its own number.
		number.setNumber(hash.substring(0, 9));
		number.setHash(hash);
		number.setContactID(contactId);
		return DatabaseHelper.getPhoneNumberDao().insert(number);
	}

	private static int newMessages(OtherUser user) throws Exception {
		// Size of the new_messages array in the user's status on the server.
		return user.status().getAsJsonArray("new_messages").size();
	}

	/**
	 * A watch's recording goes to the contact's default number; a contact without one sends it to each of its
	 * numbers; one the phone doesn't hold is answered "false" at once.
	 */
	@Test
	public void sendVoiceMessageGoesToTheDefaultNumberElseToEveryNumber() throws Exception {
		ApiServer server = TestPhone.server();
		OtherUser ann = OtherUser.register("+34600740001", "Ann");
		OtherUser bob = OtherUser.register("+34600740002", "Bob");
		OtherUser cid = OtherUser.register("+34600740003", "Cid");
		// The phone sends as Ann.
		SharedPreferencesManager.storeAuthenticationData(context, "{\"auth_code\":\"" + ann.authCode + "\"}");
		DatabaseHelper.getContactDao().deleteAll();
		DatabaseHelper.getPhoneNumberDao().deleteAll();
		long withDefault = contact("Bob or Cid", "Bob", true, false);
		Contact contact = DatabaseHelper.getContactDao().load(withDefault);
		// Bob's number is the default one; Cid's is added after it without being the default.
		contact.setDefaultPhoneNumberID(number(withDefault, bob.hash));
		DatabaseHelper.getContactDao().update(contact);
		number(withDefault, cid.hash);
		long withoutDefault = contact("Bob and Cid", null, true, false);
		number(withoutDefault, bob.hash);
		number(withoutDefault, cid.hash);
		String record = WearBridgeTest.base64("ann's voice".getBytes("UTF-8"));

		WatchPeer watch = WatchPeer.tizen(new Device());
		try {
			watch.send("sendVoiceMessage", new JSONObject().put("id", withDefault).put("record", record).put("path", "a.amr").toString());
			assertEquals("true", new JSONObject(watch.await("sendVoiceMessage", 20000)).getString("receive"));
			// With a default number set, only Bob receives the message.
			assertEquals(1, newMessages(bob));
			assertEquals(0, newMessages(cid));

			watch.send("sendVoiceMessage", new JSONObject().put("id", withoutDefault).put("record", record).put("path", "b.amr").toString());
			assertEquals("true", new JSONObject(watch.await("sendVoiceMessage", 20000)).getString("receive"));
			// Without a default, each number gets a copy: Bob now has 2 messages and Cid 1.
			assertEquals(2, newMessages(bob));
			assertEquals(1, newMessages(cid));

			// There is no contact 9999, so the reply is "false" and carries the same path back.
			watch.send("sendVoiceMessage", new JSONObject().put("id", 9999).put("record", record).put("path", "c.amr").toString());
			JSONObject unknown = new JSONObject(watch.await("sendVoiceMessage", 20000));
			assertEquals("false", unknown.getString("receive"));
			assertEquals("c.amr", unknown.getString("path"));
		} finally {
			watch.close();
		}
	}
}
