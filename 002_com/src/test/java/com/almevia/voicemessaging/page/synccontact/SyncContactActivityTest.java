package com.almevia.voicemessaging.page.synccontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.host.Device;
import com.almevia.voicemessaging.host.PhonePeer;
import com.almevia.voicemessaging.model.VersionObj;
import com.almevia.voicemessaging.page.maintabhost.tab.MainActivity;

/**
 * The watch starts from its launcher, MainService connects to the phone over the Wearable link and asks
 * checkVersion, the contact list, favourites and recents are stored, and MainActivity opens on the Favorites tab
 * listing the favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncContactActivityTest {

	private PhonePeer phone;
	private Device device;

	@After
	public void tearDown() throws Exception {
		if (device != null) {
			device.close();
		}
		if (phone != null) {
			phone.close();
		}
		System.clearProperty("wearable.connect");
	}

	private Activity startWatch(String favorite, String recent) throws Exception {
		phone = new PhonePeer();
		phone.contacts = new JSONArray().put(PhonePeer.contact(1, "Ann")).put(PhonePeer.contact(2, "Bob")).put(PhonePeer.contact(3, "Cid"))
				.put(PhonePeer.contact(4, "Dan"));
		phone.favorite = favorite;
		phone.recent = recent;
		System.setProperty("wearable.connect", String.valueOf(phone.port()));
		device = new Device();
		Activity sync = device.launch();
		assertTrue(sync instanceof SyncContactActivity);
		Activity main = device.waitFor(MainActivity.class, 20000);
		device.run(1000);
		assertTrue(sync.isDestroyed());
		assertEquals("checkVersion", phone.actions().get(0));
		assertTrue(main.findViewById(R.id.activity_main_tabhost_tabbutton_favorite).isSelected());
		assertFalse(main.findViewById(R.id.activity_main_tabhost_tabbutton_recent).isSelected());
		return main;
	}

	/** A new watch, with no version stored, syncs the whole list after checkVersion. */
	@Test
	public void newWatchSyncsEverythingFromThePhone() throws Exception {
		Activity main = startWatch("[1,2]", "[3]");

		assertTrue(phone.actions().containsAll(Arrays.asList("updateContactList", "updateFavorite", "updateRecent")));
		assertEquals(4, SharedPreferencesManager.getContactList(main).size());
		assertEquals(Arrays.asList(1L, 2L), SharedPreferencesManager.getFavoriteContactItemIDList(main));
		assertEquals(Arrays.asList(3L), SharedPreferencesManager.getRecentContactItemIDList(main));
		assertEquals("v7", SharedPreferencesManager.getVersion(main).getVersion());
		String texts = device.texts();
		assertTrue(texts, texts.contains("Ann") && texts.contains("Bob"));
		assertFalse(texts, texts.contains("Cid") || texts.contains("Dan"));
	}

	/** A favourite that the phone's contact list no longer holds is left out, and the main screen opens with the rest. */
	@Test
	public void aFavouriteMissingFromTheContactListIsLeftOut() throws Exception {
		startWatch("[1,9,2]", "[3]");

		String texts = device.texts();
		assertTrue(texts, texts.contains("Ann") && texts.contains("Bob"));
	}

	/**
	 * A watch synced at the phone's version takes the lists from checkVersion alone: the contacts it sends are merged
	 * into the stored ones, and " ", the phone's empty list, reads as no ids.
	 */
	@Test
	public void syncedWatchRefreshesFromCheckVersionAlone() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		VersionObj version = new VersionObj();
		version.setVersion("v7");
		SharedPreferencesManager.storeVersion(context, version);
		SharedPreferencesManager.storeContactListData(context, new JSONArray().put(PhonePeer.contact(1, "Ann")).put(PhonePeer.contact(4, "Dan")).toString());

		Activity main = startWatch("[1,3]", " ");

		assertFalse(phone.actions().contains("updateContactList"));
		assertEquals(3, SharedPreferencesManager.getContactList(main).size());
		assertEquals(Arrays.asList(1L, 3L), SharedPreferencesManager.getFavoriteContactItemIDList(main));
		assertTrue(SharedPreferencesManager.getRecentContactItemIDList(main).isEmpty());
		String texts = device.texts();
		assertTrue(texts, texts.contains("Ann") && texts.contains("Cid"));
		assertFalse(texts, texts.contains("Dan"));
	}
}
