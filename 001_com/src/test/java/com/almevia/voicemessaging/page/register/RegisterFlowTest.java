/*
 * Runs a full registration through the app's screens and then asks the server about the new user.
 * It uses the auth code the app stored in shared preferences and checks that the name and photo
 * the app sent are on the server.
 */
package com.almevia.voicemessaging.page.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.host.Device;
import com.almevia.voicemessaging.host.OtherUser;
import com.almevia.voicemessaging.host.TestPhone;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** A new user registers through the app's screens against the server and lands on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterFlowTest {

	@Test
	public void newUserRegistersWithNameAndPhoto() throws Exception {
		TestPhone.register(new Device(), "Ana", "612345678");

		// The auth code stored by the app is the only link to the server's account.
		String authCode = SharedPreferencesManager.getAuthenticationCode(RuntimeEnvironment.getApplication());
		JsonObject me = JsonParser.parseString(OtherUser.call("GET", "/1.0/me", "auth_code", authCode)).getAsJsonObject();
		assertEquals("Ana", me.get("name").getAsString());
		String photo = me.get("photo").getAsString();
		assertTrue(photo, photo.endsWith(".jpg"));
		// The text from "/photos/" onward is fetched as a path, so a URL ending in /photos/a.jpg
		// becomes /photos/a.jpg. A URL without "/photos/" gives indexOf -1 and substring throws.
		assertTrue(OtherUser.call("GET", photo.substring(photo.indexOf("/photos/"))).length() > 0);
	}
}
