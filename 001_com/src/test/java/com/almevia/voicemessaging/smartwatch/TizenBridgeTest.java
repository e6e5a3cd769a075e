/*
 * Runs the phone end to end against a Tizen watch played by WatchPeer over the accessory link. The
 * first test registers the phone with one synced contact, links a watch and checks checkVersion
 * and the watch type on the server profile. It then checks a recording relayed to Dan and the
 * updateContact push that follows Dan's reply. The second test points accessory.peer at a closed
 * port so the provider's search fails, then links a listening watch and checks that it still gets
 * an answer.
 */
package com.almevia.voicemessaging.smartwatch;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;

import com.almevia.voicemessaging.apiserver.ApiServer;
import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.host.Device;
import com.almevia.voicemessaging.host.DeviceContacts;
import com.almevia.voicemessaging.host.OtherUser;
import com.almevia.voicemessaging.host.TestPhone;
import com.samsung.android.helloaccessoryprovider.service.HelloAccessoryProviderService;

/**
 * Tizen: with the phone registered and synced, a Tizen watch on the accessory link (channel 104 of the Samsung
 * stand-in's socket) gets the replies and pushes the Wear watch gets.
 */
@RunWith(RobolectricTestRunner.class)
public class TizenBridgeTest {

	@Test
	public void tizenWatchSyncsSendsAndHearsOfNewMessages() throws Exception {
		ApiServer server = TestPhone.server();
		OtherUser dan = OtherUser.register("+34600720002", "Dan", "600720001");
		DeviceContacts.add("Dan", "600720002");
		Device device = new Device();
		TestPhone.register(device, "Cid", "600720001");
		Context app = RuntimeEnvironment.getApplication();
		// The local id of the contact whose number carries Dan's hash; the watch addresses
		// contacts by this id.
		long danId = WearBridgeTest.contactWithHash(dan.hash);

		WatchPeer watch = WatchPeer.tizen(device);
		try {
			watch.send("checkVersion", "");
			JSONObject version = new JSONObject(watch.await("checkVersion", 10000));
			assertEquals(SharedPreferencesManager.getAddressBookHash(app), version.getString("version"));
			assertEquals(2, new JSONArray(version.getString("contactList")).length());
			// Linking the watch also leaves "tizen" as the watch type on the phone's server
			// profile.
			assertEquals("tizen", WearBridgeTest.profileWatch(device, "tizen"));

			watch.send("sendVoiceMessage", new JSONObject().put("id", danId).put("record", WearBridgeTest.base64("cid's voice".getBytes("UTF-8")))
					.put("path", "record.amr").put("duration", 2).toString());
			JSONObject sent = new JSONObject(watch.await("sendVoiceMessage", 20000));
			assertEquals("true", sent.getString("receive"));
			assertEquals("record.amr", sent.getString("path"));
			// Dan's first new message, played with his auth code, returns the recorded bytes as
			// sent.
			String sentId = dan.status().getAsJsonArray("new_messages").get(0).getAsJsonObject().get("id").getAsString();
			assertEquals("cid's voice", OtherUser.call("GET", "/1.0/play", "auth_code", dan.authCode, "message_id", sentId));

			dan.send(SharedPreferencesManager.getSelfPhoneHash(app), "dan's voice".getBytes("UTF-8"), null);
			JSONObject update = null;
			// updateContact can be pushed more than once, so replies showing zero new messages are
			// skipped until the count is non-zero.
			while (update == null || update.getInt("totalNewMessages") == 0) {
				update = new JSONObject(watch.await("updateContact", 20000));
			}
			assertEquals(danId, update.getLong("id"));
			assertEquals(1, update.getInt("totalNewMessages"));
		} finally {
			watch.close();
		}
	}

	/** A search that finds no watch (none listening yet) doesn't keep the phone from finding one that comes later. */
	@Test
	public void aWatchThatComesAfterAFailedSearchIsFound() throws Exception {
		TestPhone.server();
		Device device = new Device();
		Context app = RuntimeEnvironment.getApplication();
		// Binds a free loopback port and then closes it, so accessory.peer points where nothing
		// listens and the first search fails.
		ServerSocket none = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		System.setProperty("accessory.peer", String.valueOf(none.getLocalPort()));
		none.close();
		device.startService(new Intent(app, HelloAccessoryProviderService.class));
		app.sendBroadcast(new Intent(HelloAccessoryProviderService.BROADCAST_RECEIVER));
		// Lets the phone's loop run while that search fails.
		device.run(1000);

		WatchPeer watch = WatchPeer.tizen(device);
		try {
			// With no recent contacts, updateRecent is answered with a single space, which shows
			// that the later link works.
			watch.send("updateRecent", "");
			assertEquals(" ", watch.await("updateRecent", 10000));
		} finally {
			watch.close();
		}
	}
}
