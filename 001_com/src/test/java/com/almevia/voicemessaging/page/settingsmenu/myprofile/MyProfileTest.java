/*
 * Checks the my-profile page against this phone's server record, which is read from /1.0/me with
 * the stored auth code. The first test picks a photo from the gallery and changes the name, taps
 * accept, and compares the server's name and photo bytes with the local profile_photo.jpg and with
 * the reopened page. The second test first sets other profile fields directly on the server, then
 * accepts with a blank name. It checks that the name stays and that the update writes the app's
 * own settings back over those fields.
 */
package com.almevia.voicemessaging.page.settingsmenu.myprofile;

import static com.almevia.voicemessaging.page.settingsmenu.SettingsMenuTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.host.Device;
import com.almevia.voicemessaging.host.OtherUser;
import com.almevia.voicemessaging.host.TestPhone;
import com.almevia.voicemessaging.page.photocapture.PhotoCaptureActivity;
import com.almevia.voicemessaging.page.settingsmenu.SettingsMenuActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** My profile: a new name or photo goes to the server (update_profile) and shows again when the page reopens. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

	/**
	 * Robolectric application context: its files dir holds the shown photo, and its preferences
	 * hold the auth code.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final Device device = new Device();

	private Activity openMyProfile() {
		// Reuses the settings menu if it is on top; otherwise the menu is reached through the
		// settings tab.
		Activity menu = device.top() instanceof SettingsMenuActivity ? device.top() : null;
		if (menu == null) {
			tap(device.top(), R.id.activity_main_tabhost_button_settings);
			menu = device.waitFor(SettingsMenuActivity.class, 5000);
		}
		tap(menu, R.id.activity_settings_menu_button_my_profile);
		return device.waitFor(MyProfileActivity.class, 5000);
	}

	private static String name(Activity myProfile) {
		return ((EditText) myProfile.findViewById(R.id.activity_my_profile_edittext_username)).getText().toString();
	}

	private JsonObject me() {
		// A plain HTTP call made with the phone's own auth code, so the JSON it returns is this
		// phone's server record.
		return JsonParser.parseString(OtherUser.call("GET", "/1.0/me", "auth_code", SharedPreferencesManager.getAuthenticationCode(context))).getAsJsonObject();
	}

	@Test
	public void aNewNameAndPhotoReachTheServerAndShowAgain() throws Exception {
		TestPhone.register(device, "Mia", "600200311");
		// The photo URL given at registration, kept to show later that the picked photo replaced
		// it.
		String registeredPhoto = me().get("photo").getAsString();
		Activity myProfile = openMyProfile();
		assertEquals("Mia", name(myProfile));

		tap(myProfile, R.id.activity_my_profile_imageview_photo);
		TestPhone.pickFromGallery(device, device.waitFor(PhotoCaptureActivity.class, 5000));
		// The picker returns to the same MyProfileActivity instance, which is then edited.
		device.waitFor(MyProfileActivity.class, 10000);
		((EditText) myProfile.findViewById(R.id.activity_my_profile_edittext_username)).setText("Mia Lopez");
		tap(myProfile, R.id.activity_my_profile_button_accept);
		device.waitFor(SettingsMenuActivity.class, 10000);

		JsonObject me = me();
		assertEquals("Mia Lopez", me.get("name").getAsString());
		String photo = me.get("photo").getAsString();
		assertNotEquals(registeredPhoto, photo);
		// The app's saved photo file must match, byte for byte, what the server serves at the new
		// URL, which proves the upload carried that file.
		byte[] shown = Files.readAllBytes(new File(context.getFilesDir(), "profile_photo.jpg").toPath());
		assertArrayEquals(shown, new URL(photo).openStream().readAllBytes());
		assertEquals("Mia Lopez", name(openMyProfile()));
	}

	@Test
	public void anEmptyNameKeepsTheNameWhileTheUpdateSendsTheAppSettings() {
		TestPhone.register(device, "Noa", "600200312");
		// Non-default values set straight on the server, so the later update can be seen
		// overwriting them with "en", "gcm_a" and "none".
		OtherUser.call("POST", "/1.0/update_profile", "auth_code", SharedPreferencesManager.getAuthenticationCode(context),
				"preferred_language", "fr", "type", "baidu", "watch", "tizen");
		Activity myProfile = openMyProfile();
		((EditText) myProfile.findViewById(R.id.activity_my_profile_edittext_username)).setText("  ");
		tap(myProfile, R.id.activity_my_profile_button_accept);
		device.waitFor(SettingsMenuActivity.class, 10000);

		JsonObject me = me();
		assertEquals("Noa", me.get("name").getAsString());
		// These three values do not come from anything typed on the page; the app's settings sent
		// with the update restored them.
		assertEquals("en", me.get("preferred_language").getAsString());
		assertEquals("gcm_a", me.get("type").getAsString());
		assertEquals("none", me.get("watch").getAsString());
		assertEquals("Noa", name(openMyProfile()));
	}
}
