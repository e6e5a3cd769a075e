/*
 * Covers the settings menu rows that have no test class of their own. Each test opens the row's
 * screen and checks its effect: text shown, URL loaded, an intent sent, database and preference
 * state, or the address book the server received. Screens are reached either by starting the menu
 * directly or, for a registered user, through the main screen's settings button. The static tap
 * helper advances the main looper before each click so the screens' repeat-tap guard lets the
 * click through; AddSoundTest uses it too. Clear history and leaving the menu after an added
 * contact both restart the main screen, which waitForMainRestart waits out.
 */
package com.almevia.voicemessaging.page.settingsmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.provider.ContactsContract;
import android.webkit.WebView;
import android.widget.EditText;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.BaseApplication;
import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.database.Contact;
import com.almevia.voicemessaging.database.helper.DatabaseHelper;
import com.almevia.voicemessaging.database.helper.DatabaseQueryHelper;
import com.almevia.voicemessaging.host.Device;
import com.almevia.voicemessaging.host.DeviceContacts;
import com.almevia.voicemessaging.host.OtherUser;
import com.almevia.voicemessaging.host.TestPhone;
import com.almevia.voicemessaging.page.maintabhost.MainTabHostActivity;
import com.almevia.voicemessaging.page.about.AboutActivity;
import com.almevia.voicemessaging.page.settingsmenu.addcontact.AddContactActivity;
import com.almevia.voicemessaging.page.webbrowser.UserGuideActivity;
import com.almevia.voicemessaging.page.webbrowser.WebBrowserActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

/** The settings rows without a page of their own here: each opens its screen, and the screen does its job. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {

	/**
	 * The Robolectric application, used for preferences, strings and starting activities.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final Device device = new Device();

	private Activity openMenu() {
		return device.start(new Intent(RuntimeEnvironment.getApplication(), SettingsMenuActivity.class), null, -1);
	}

	/** A tap as a user makes it: the screens let one tap through per 1.2 s. */
	public static void tap(Activity activity, int id) {
		// 1300 ms of idle looper time is more than the 1.2 s guard, so a tap right after the
		// previous one is not swallowed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		// performClick returns true only when the view has a click listener, so a tap on a view
		// without one fails the test.
		assertTrue(activity.findViewById(id).performClick());
	}

	@Test
	public void aboutShowsThisYearsCopyrightAndATapCloses() {
		tap(openMenu(), R.id.activity_settings_menu_button_about);
		Activity about = device.waitFor(AboutActivity.class, 2000);
		// The expected year is read from Calendar when the test runs, so the check follows the
		// current year.
		assertTrue(device.texts().contains("Copyright " + Calendar.getInstance().get(Calendar.YEAR)));

		tap(about, R.id.activity_about_background);
		// A tap anywhere on the about background must close it and leave the menu on top.
		device.waitFor(SettingsMenuActivity.class, 2000);
	}

	/** The menu as a registered user opens it, from the main screen's settings button. */
	private Activity openMenuFromMain() {
		// Used only after TestPhone.register, so device.top() is the main screen.
		tap(device.top(), R.id.activity_main_tabhost_button_settings);
		return device.waitFor(SettingsMenuActivity.class, 5000);
	}

	/** Waits until the main screen has closed and opened again. */
	private void waitForMainRestart(Activity main) {
		// Bounded by 20000 ms of wall-clock time rather than device time. It leaves the loop once
		// the old main screen is destroyed.
		for (long end = System.currentTimeMillis() + 20000; !main.isDestroyed() && System.currentTimeMillis() < end;) {
			device.run(100);
		}
		assertTrue(main.isDestroyed());
		// The old instance is destroyed by now, so this waits for a new main screen.
		device.waitFor(MainTabHostActivity.class, 10000);
	}

	@Test
	public void helpOpensTheUserGuideOverTheMainScreen() {
		TestPhone.register(device, "Ivy", "600200351");
		tap(openMenuFromMain(), R.id.activity_settings_menu_button_help);
		device.waitFor(UserGuideActivity.class, 5000);
	}

	@Test
	public void clearHistoryEmptiesTheRecentList() {
		OtherUser.register("+34600200361", "Jon");
		DeviceContacts.add("Jon", "600200361");
		TestPhone.register(device, "Kim", "600200362");
		Activity main = device.top();
		// A finished conversation with Jon, as the app records it.
		Contact jon = contact("Jon");
		// The recent flag is set in both the database and the preferences list, because clear
		// history must empty both.
		DatabaseQueryHelper.updateContactRecent(DatabaseHelper.getContactDao(), jon.getId(), true);
		SharedPreferencesManager.storeRecentContactItemID(context, jon.getId());

		tap(openMenuFromMain(), R.id.activity_settings_menu_button_clear_history);
		waitForMainRestart(main);
		// The contact is reloaded by id, so the check reads the stored row and not the stale jon
		// object.
		assertFalse(DatabaseHelper.getContactDao().load(jon.getId()).getIsRecent());
		assertTrue(SharedPreferencesManager.getRecentContactItemIDList(context).isEmpty());
	}

	private static Contact contact(String localName) {
		// Linear scan over all contacts that returns the first one with this local name, or null
		// when there is none.
		for (Contact contact : DatabaseHelper.getContactDao().loadAll()) {
			if (localName.equals(contact.getLocalName())) {
				return contact;
			}
		}
		return null;
	}

	@Test
	public void userGuideShowsTheGuideOfTheAppLanguageAndItsCloseButtonCloses() throws Exception {
		Activity guide = device.start(new Intent(RuntimeEnvironment.getApplication(), UserGuideActivity.class), null, -1);
		WebView webView = (WebView) guide.findViewById(R.id.user_guide);
		// Robolectric's default locale is English, hence en.html.
		assertEquals("file:///android_asset/userguide/en.html", shadowOf(webView).getLastLoadedUrl());
		// Opening the asset throws IOException if the loaded file is not in the assets.
		guide.getAssets().open("userguide/en.html").close();

		// The page's Close button calls ok.performClick(...).
		Object bridge = shadowOf(webView).getJavascriptInterface("ok");
		// The bridge is looked up by its JavaScript name and called by reflection. setAccessible
		// lets the call through even if the bridge's class is not public.
		java.lang.reflect.Method performClick = bridge.getClass().getMethod("performClick", String.class);
		performClick.setAccessible(true);
		performClick.invoke(bridge, "close");
		assertTrue(guide.isFinishing());
	}

	@Test
	public void technicalSupportOpensItsPageInTheBrowserAndSystemStatusIsShared() {
		Activity menu = openMenu();
		tap(menu, R.id.activity_settings_menu_button_technical_support);
		Activity browser = device.waitFor(WebBrowserActivity.class, 2000);
		WebView webView = (WebView) browser.findViewById(R.id.fragment_show_web_content_webView);
		// The URL is the support address from resources with the language code "en" added.
		assertEquals(menu.getString(R.string.settings_menu_technical_support_url) + "en", shadowOf(webView).getLastLoadedUrl());
		// The browser is told what it shows through the static BaseApplication.typeWeb.
		assertEquals("tech_support", BaseApplication.typeWeb);

		tap(browser, R.id.activity_web_browser_button_back);
		device.waitFor(SettingsMenuActivity.class, 2000);
		tap(menu, R.id.activity_settings_menu_button_system_status);
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// System status starts no screen of its own: it hands a share intent with the status URL
		// as its text to the system.
		assertEquals(menu.getString(R.string.settings_menu_voz_status_url), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** A turn of the screen recreates the browser and its page fragment; the page shows again and closes as before. */
	@Test
	public void theBrowserOutlivesATurnOfTheScreen() {
		String url = context.getString(R.string.settings_menu_technical_support_url) + "en";
		Intent intent = new Intent(context, WebBrowserActivity.class).putExtra(WebBrowserActivity.INTENT_URL, url);
		// setup takes the browser through create, start and resume; recreate then replays a
		// configuration change on the same controller.
		ActivityController<WebBrowserActivity> browser = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup();
		browser.recreate();
		WebView webView = (WebView) browser.get().findViewById(R.id.fragment_show_web_content_webView);
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		// Takes the recreated browser through the rest of its lifecycle so the test leaves no live
		// activity.
		browser.pause().stop().destroy();
	}

	@Test
	public void anAddedContactWhoUsesTheAppJoinsTheContacts() {
		OtherUser lea = OtherUser.register("+34600200371", "Lea");
		// Dan has two numbers on the device; Lea is on the server only, not in the device's
		// contacts.
		DeviceContacts.add("Dan", "611200373", "699200374");
		TestPhone.register(device, "Max", "600200372");
		Activity main = device.top();
		assertNull(contact("Lea"));

		tap(openMenuFromMain(), R.id.activity_settings_menu_button_add_contact);
		Activity addContact = device.waitFor(AddContactActivity.class, 5000);
		((EditText) addContact.findViewById(R.id.activity_add_contact_edittext_contactname)).setText("Lea");
		((EditText) addContact.findViewById(R.id.activity_add_contact_edittext_phonenumber)).setText("600 200 371");
		tap(addContact, R.id.activity_add_contact_button_done);
		Activity menu = device.waitFor(SettingsMenuActivity.class, 5000);
		// Leaving the menu reports the new contact; the main screen starts again and matches the address book.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitForMainRestart(main);
		// Polls for at most 20000 ms of wall-clock time until Lea exists and is marked as an app
		// user. Boolean.TRUE.equals also covers a null flag.
		for (long end = System.currentTimeMillis() + 20000; (contact("Lea") == null || !Boolean.TRUE.equals(contact("Lea").getIsVozContact()))
				&& System.currentTimeMillis() < end;) {
			device.run(200);
		}
		// The stored phone hash must be the one the server gave Lea when she registered.
		assertEquals(lea.hash, DatabaseQueryHelper.getPhoneNumbersByContactID(DatabaseHelper.getPhoneNumberDao(), contact("Lea").getId()).get(0).getHash());
		assertTrue(contact("Lea").getIsVozContact());
		// The address book the main screen sent again: one entry a contact, Dan's with both his numbers.
		JsonArray book = JsonParser.parseString(TestPhone.server().contactList("+34600200372")).getAsJsonArray();
		// Two entries, Dan and the newly added Lea. The book groups numbers by contact, so Dan's
		// two numbers make one entry.
		assertEquals(2, book.size());
		assertEquals("Dan", book.get(0).getAsJsonObject().get("name").getAsString());
		assertEquals(2, book.get(0).getAsJsonObject().getAsJsonArray("numbers").size());
	}

	@Test
	public void addContactWobblesTheFirstEmptyFieldAndWritesNothing() {
		// The contacts object is queried at the end to prove the add screen wrote no phone row.
		DeviceContacts contacts = DeviceContacts.get();
		Activity addContact = device.start(new Intent(RuntimeEnvironment.getApplication(), AddContactActivity.class), null, -1);
		tap(addContact, R.id.activity_add_contact_button_done);
		assertNotNull(addContact.findViewById(R.id.activity_add_contact_edittext_contactname_container).getAnimation());
		// With both fields empty only the name, the first field, wobbles.
		assertNull(addContact.findViewById(R.id.activity_add_contact_edittext_phonenumber_container).getAnimation());

		((EditText) addContact.findViewById(R.id.activity_add_contact_edittext_contactname)).setText("Ann Lee");
		tap(addContact, R.id.activity_add_contact_button_done);
		// Once the name is filled in, the empty number field wobbles next.
		assertNotNull(addContact.findViewById(R.id.activity_add_contact_edittext_phonenumber_container).getAnimation());
		assertFalse(addContact.isFinishing());
		// Zero phone rows in the device's contacts: a failed save writes nothing.
		assertEquals(0, contacts.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null).getCount());
	}
}
