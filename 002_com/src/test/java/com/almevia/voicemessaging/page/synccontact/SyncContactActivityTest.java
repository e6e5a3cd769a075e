package com.almevia.voicemessaging.page.synccontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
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
import com.almevia.voicemessaging.model.VersionObj;
import com.almevia.voicemessaging.page.maintabhost.tab.MainActivity;

/**
 * W1: the watch starts from its launcher, MainService connects to the phone over the Wearable link and asks
 * checkVersion, the contact list, favourites and recents are stored, and MainActivity opens on the Favorites tab
 * listing the favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncContactActivityTest {

	private Phone phone;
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
		phone = new Phone(favorite, recent);
		System.setProperty("wearable.connect", String.valueOf(phone.port()));
		device = new Device();
		Activity sync = device.launch();
		assertTrue(sync instanceof SyncContactActivity);
		Activity main = device.waitFor(MainActivity.class, 20000);
		device.run(1000);
		assertTrue(sync.isDestroyed());
		assertEquals("checkVersion", phone.received.get(0));
		assertTrue(main.findViewById(R.id.activity_main_tabhost_tabbutton_favorite).isSelected());
		assertFalse(main.findViewById(R.id.activity_main_tabhost_tabbutton_recent).isSelected());
		return main;
	}

	/** A new watch, with no version stored, syncs the whole list after checkVersion. */
	@Test
	public void newWatchSyncsEverythingFromThePhone() throws Exception {
		Activity main = startWatch("[1,2]", "[3]");

		assertTrue(phone.received.containsAll(Arrays.asList("updateContactList", "updateFavorite", "updateRecent")));
		assertEquals(4, SharedPreferencesManager.getContactList(main).size());
		assertEquals(Arrays.asList(1L, 2L), SharedPreferencesManager.getFavoriteContactItemIDList(main));
		assertEquals(Arrays.asList(3L), SharedPreferencesManager.getRecentContactItemIDList(main));
		assertEquals("v7", SharedPreferencesManager.getVersion(main).getVersion());
		String texts = device.texts();
		assertTrue(texts, texts.contains("Ann") && texts.contains("Bob"));
		assertFalse(texts, texts.contains("Cid") || texts.contains("Dan"));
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
		SharedPreferencesManager.storeContactListData(context, new JSONArray().put(Phone.contact(1, "Ann")).put(Phone.contact(4, "Dan")).toString());

		Activity main = startWatch("[1,3]", " ");

		assertEquals(Arrays.asList("checkVersion"), phone.received.subList(0, 1));
		assertFalse(phone.received.contains("updateContactList"));
		assertEquals(4, SharedPreferencesManager.getContactList(main).size());
		assertEquals(Arrays.asList(1L, 3L), SharedPreferencesManager.getFavoriteContactItemIDList(main));
		assertTrue(SharedPreferencesManager.getRecentContactItemIDList(main).isEmpty());
		String texts = device.texts();
		assertTrue(texts, texts.contains("Ann") && texts.contains("Cid"));
		assertFalse(texts, texts.contains("Dan"));
	}

	/**
	 * The phone app's side of the link, in the Wearable stand-in's wire format: each message is writeUTF(path),
	 * writeInt(length), then the bytes; the body is {"action":..,"data":..} with data a string.
	 */
	private static class Phone extends Thread {
		final List<String> received = new CopyOnWriteArrayList<String>();
		private final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		private final String favorite;
		private final String recent;
		private Socket socket;

		Phone(String favorite, String recent) throws Exception {
			this.favorite = favorite;
			this.recent = recent;
			setDaemon(true);
			start();
		}

		int port() {
			return server.getLocalPort();
		}

		void close() throws Exception {
			server.close();
			if (socket != null) {
				socket.close();
			}
		}

		@Override
		public void run() {
			try {
				socket = server.accept();
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());
				while (true) {
					String path = in.readUTF();
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					String action = new JSONObject(new String(data, "UTF-8")).getString("action");
					received.add(action);
					String reply = answer(action);
					if ("/message".equals(path) && reply != null) {
						byte[] body = new JSONObject().put("action", action).put("data", reply).toString().getBytes("UTF-8");
						out.writeUTF(path);
						out.writeInt(body.length);
						out.write(body);
						out.flush();
					}
				}
			} catch (Exception e) {
				// the link closed
			}
		}

		/** What the phone answers, at version v7: its contacts are Ann, Bob, Cid and Dan. */
		private String answer(String action) throws Exception {
			JSONArray contacts = new JSONArray().put(contact(1, "Ann")).put(contact(2, "Bob")).put(contact(3, "Cid")).put(contact(4, "Dan"));
			switch (action) {
			case "checkVersion":
				// checkVersion's list holds the favourites and recents only.
				JSONArray shown = new JSONArray().put(contact(1, "Ann")).put(contact(2, "Bob")).put(contact(3, "Cid"));
				return new JSONObject().put("version", "v7").put("contactList", shown).put("favorite", favorite)
						.put("recent", recent).put("MAX_RECORDING_TIME", 30).toString();
			case "updateContactList":
				return contacts.toString();
			case "updateFavorite":
				return favorite;
			case "updateRecent":
				return recent;
			default:
				return null;
			}
		}

		static JSONObject contact(long id, String name) throws Exception {
			return new JSONObject().put("id", id).put("photoUrl", " ").put("photoHash", "false").put("name", name)
					.put("totalUnplayedMessages", 0).put("totalNewMessages", 0).put("ReplayBufferPath", " ").put("isPhoto", "false");
		}
	}
}
