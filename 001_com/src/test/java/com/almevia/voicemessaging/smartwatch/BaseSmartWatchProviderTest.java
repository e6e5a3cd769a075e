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
import com.almevia.voicemessaging.database.Contact;
import com.almevia.voicemessaging.database.helper.DatabaseHelper;
import com.almevia.voicemessaging.host.TestPhone;
import com.samsung.android.helloaccessoryprovider.service.HelloAccessoryProviderService;

/** What doAction answers a watch's requests with. */
@RunWith(RobolectricTestRunner.class)
public class BaseSmartWatchProviderTest {

	private final Context context = RuntimeEnvironment.getApplication();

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
		DatabaseHelper.getContactDao().deleteAll();
		long ann = contact("Ann local", "Ann", true, false);
		long bob = contact("Bob", null, false, true);
		contact("Cid", "Cid", false, false);
		SharedPreferencesManager.storeAddressBookData(context, "{\"address_book_hash\":\"book-7\"}");
		ArrayList<Long> favorites = new ArrayList<Long>();
		favorites.add(ann);
		for (long id = 1001; id < 1050; id++) {
			favorites.add(id);
		}
		SharedPreferencesManager.storeFavoriteContactIDList(context, favorites);
		SharedPreferencesManager.storeBlockContactIdList(context, new ArrayList<Long>(Arrays.asList(1010L, 1049L)));
		SharedPreferencesManager.storeMaxRecordingSeconds(context, 30);
		SharedPreferencesManager.storeLatestSmartWatchID(context, BaseSmartWatchProvider.WatchType.TIZEN.ordinal());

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
			for (long id = 1001; id < 1048; id++) {
				if (id != 1010) {
					expected.put(id);
				}
			}
			assertEquals(expected.toString(), data.getString("favorite"));
			assertEquals(" ", data.getString("recent"));
			assertEquals(30, data.getInt("MAX_RECORDING_TIME"));
		} finally {
			service.destroy();
		}
	}
}
