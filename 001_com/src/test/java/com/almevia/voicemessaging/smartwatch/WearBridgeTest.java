package com.almevia.voicemessaging.smartwatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.database.PhoneNumber;
import com.almevia.voicemessaging.database.helper.DatabaseHelper;
import com.almevia.voicemessaging.host.Device;
import com.almevia.voicemessaging.host.DeviceContacts;
import com.almevia.voicemessaging.host.OtherUser;
import com.almevia.voicemessaging.host.TestPhone;
import com.almevia.voicemessaging.page.maintabhost.MainScreen;
import com.almevia.voicemessaging.page.maintabhost.MainTabHostActivity;
import com.google.gson.JsonParser;
import com.squareup.picasso.Picasso;

/**
 * Android Wear: with the phone registered and synced, a watch on the Wearable link (the stand-in's socket) gets
 * the reply to each request it sends, and a new message for the phone's user is pushed to it.
 */
@RunWith(RobolectricTestRunner.class)
public class WearBridgeTest {

	/** The phone's contact holding a number with this hash. */
	static long contactWithHash(String hash) {
		for (PhoneNumber number : DatabaseHelper.getPhoneNumberDao().loadAll()) {
			if (hash.equals(number.getHash())) {
				return number.getContactID();
			}
		}
		throw new AssertionError("no contact has " + hash);
	}

	/** The watch the phone's profile on the server names, once the update checkVersion starts has gone through. */
	static String profileWatch(Device device, String expected) {
		String authCode = SharedPreferencesManager.getAuthenticationCode(RuntimeEnvironment.getApplication());
		String watch = null;
		for (long end = System.currentTimeMillis() + 10000; !expected.equals(watch) && System.currentTimeMillis() < end; device.run(100)) {
			watch = JsonParser.parseString(OtherUser.call("GET", "/1.0/me", "auth_code", authCode)).getAsJsonObject().get("watch").getAsString();
		}
		return watch;
	}

	static String base64(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	private OtherUser bob;
	private Device device;
	private Context app;
	private long bobId;
	private WatchPeer watch;

	/** Ann registers on the phone with Bob in her address book, and a watch links to the phone. */
	private void start(String annNumber, String bobNumber) throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(500, 0));
		bob = OtherUser.register("+34" + bobNumber, "Bob", annNumber);
		DeviceContacts.add("Bob", bobNumber);
		device = new Device();
		TestPhone.register(device, "Ann", annNumber);
		app = RuntimeEnvironment.getApplication();
		bobId = contactWithHash(bob.hash);
		watch = WatchPeer.wear(device);
	}

	@After
	public void tearDown() throws Exception {
		if (watch != null) {
			watch.close();
		}
	}

	@Test
	public void watchRequestsGetTheirRepliesAndNewMessagesArePushed() throws Exception {
		start("600710001", "600710002");
		long ann = SharedPreferencesManager.getSelfContactID(app);
		watch.send("checkVersion", "");
		JSONObject version = new JSONObject(watch.await("checkVersion", 10000));
		assertEquals(SharedPreferencesManager.getAddressBookHash(app), version.getString("version"));
		assertFalse(version.getString("version").trim().isEmpty());
		assertEquals(new JSONArray().put(ann).put(bobId).toString(), version.getString("favorite"));
		assertEquals(" ", version.getString("recent"));
		assertEquals(2, new JSONArray(version.getString("contactList")).length());
		assertEquals("android wear", profileWatch(device, "android wear"));
		// A photo replay asked while the phone showed no photo changes nothing.
		watch.send("replayMessagePhoto", " ");
		device.run(500);

		watch.send("updateContactList", "");
		JSONArray contacts = new JSONArray(watch.await("updateContactList", 10000));
		assertEquals("Ann", contacts.getJSONObject(0).getString("name"));
		assertEquals("true", contacts.getJSONObject(0).getString("photoHash"));
		assertEquals("Bob", contacts.getJSONObject(1).getString("name"));
		watch.send("updateFavorite", "");
		assertEquals(version.getString("favorite"), watch.await("updateFavorite", 10000));
		watch.send("updateRecent", "");
		assertEquals(" ", watch.await("updateRecent", 10000));

		// Memory runs short: the image cache has let the photo go, and a collection runs while it loads again.
		Picasso.with(app).invalidate(DatabaseHelper.getContactDao().load(ann).getPhotoURL());
		watch.send("getPhoto", new JSONObject().put("id", ann).toString());
		for (int i = 0; i < 10; i++) {
			device.run(50);
			System.gc();
		}
		JSONObject photo = new JSONObject(watch.await("getPhoto", 20000));
		assertEquals(ann, photo.getLong("id"));
		assertEquals(photo.getString("size"), String.valueOf(photo.getString("photo").length()));
		assertTrue(Base64.decode(photo.getString("photo"), Base64.DEFAULT).length > 0);
		watch.send("getPhoto", new JSONObject().put("id", bobId).toString());
		assertEquals("1", new JSONObject(watch.await("getPhoto", 10000)).getString("size"));
		watch.send("getPhoto", new JSONObject().put("id", 9999).toString());
		assertEquals("1", new JSONObject(watch.await("getPhoto", 10000)).getString("size"));

		// Bob's star tapped off on the phone: when its Favorites tab is left, which saves the favourites, the watch
		// hears the changed list.
		Activity main = device.top();
		main.findViewById(R.id.activity_main_tabhost_button_show_favorite).performClick();
		device.run(1500);
		MainScreen.tap(device, main, MainTabHostActivity.TabNameList.WORLD, "Bob");
		main.findViewById(R.id.activity_main_tabhost_tabbutton_favorite).performClick();
		device.run(1500);
		main.findViewById(R.id.activity_main_tabhost_tabbutton_world).performClick();
		String favorites;
		do {
			favorites = watch.await("updatechangeFavorite", 10000);
		} while (!favorites.equals(new JSONArray().put(ann).toString()));

		// Bob's message reaches the phone by long polling; the watch hears of it.
		byte[] audio = "bob's voice".getBytes("UTF-8");
		String messageId = bob.send(SharedPreferencesManager.getSelfPhoneHash(app), audio, null);
		JSONObject update = new JSONObject(watch.await("updateContact", 20000));
		assertEquals(bobId, update.getLong("id"));
		assertEquals(1, update.getInt("totalNewMessages"));
		assertEquals(new JSONArray().put(bobId).toString(), watch.await("updatechangeRecent", 10000));

		// The watch plays it: the phone plays the audio and hands the message over, marked played.
		watch.send("getVoiceMessage", new JSONObject().put("id", bobId).put("shouldPlay", "true").toString());
		JSONObject message = new JSONObject(watch.await("getVoiceMessage", 20000));
		assertEquals(messageId, message.getString("messageID"));
		assertArrayEquals(audio, Base64.decode(message.getString("record"), Base64.DEFAULT));
		assertEquals(0, new JSONObject(watch.await("updateContact", 10000)).getInt("totalNewMessages"));
		assertEquals(" ", watch.await("stopPlayingVoiceMessage", 10000));
		assertEquals(1, JsonParser.parseString(bob.get("/1.0/hello", "since", "0")).getAsJsonObject().getAsJsonArray("played_messages_since").size());

		watch.send("getPlaybackMessage", new JSONObject().put("id", bobId).put("shouldPlay", "true").toString());
		JSONObject replay = new JSONObject(watch.await("getPlaybackMessage", 20000));
		assertEquals(messageId, replay.getString("messageID"));
		assertArrayEquals(audio, Base64.decode(replay.getString("record"), Base64.DEFAULT));

		// The watch's recording goes to Bob through the phone.
		byte[] recording = "ann's voice".getBytes("UTF-8");
		watch.send("sendVoiceMessage", new JSONObject().put("id", bobId).put("record", base64(recording))
				.put("path", "/data/watch/record.aac").put("duration", 3).toString());
		JSONObject sent = new JSONObject(watch.await("sendVoiceMessage", 20000));
		assertEquals("true", sent.getString("receive"));
		assertEquals("/data/watch/record.aac", sent.getString("path"));
		assertEquals(bobId, sent.getLong("id"));
		String sentId = bob.status().getAsJsonArray("new_messages").get(0).getAsJsonObject().get("id").getAsString();
		assertEquals("ann's voice", OtherUser.call("GET", "/1.0/play", "auth_code", bob.authCode, "message_id", sentId));
	}

	/** With the main screen closed, the phone's MainService takes the play requests and answers them. */
	@Test
	public void playRequestsGoToThePhonesServiceWhenItsScreenIsClosed() throws Exception {
		start("600710003", "600710004");
		watch.send("checkVersion", "");
		watch.await("checkVersion", 10000);
		device.top().finish();
		device.run(500);

		String messageId = bob.send(SharedPreferencesManager.getSelfPhoneHash(app), "bob's voice".getBytes("UTF-8"), null);
		assertEquals(1, new JSONObject(watch.await("updateContact", 20000)).getInt("totalNewMessages"));
		watch.send("getVoiceMessage", new JSONObject().put("id", bobId).put("shouldPlay", "true").toString());
		assertEquals(messageId, new JSONObject(watch.await("getVoiceMessage", 20000)).getString("messageID"));
		watch.send("getPlaybackMessage", new JSONObject().put("id", bobId).put("shouldPlay", "true").toString());
		assertEquals(messageId, new JSONObject(watch.await("getPlaybackMessage", 20000)).getString("messageID"));
	}
}
