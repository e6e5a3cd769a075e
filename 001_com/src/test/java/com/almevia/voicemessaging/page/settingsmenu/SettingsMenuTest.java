package com.almevia.voicemessaging.page.settingsmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.webkit.WebView;
import android.widget.EditText;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.BaseApplication;
import com.almevia.voicemessaging.host.Device;
import com.almevia.voicemessaging.page.about.AboutActivity;
import com.almevia.voicemessaging.page.settingsmenu.addcontact.AddContactActivity;
import com.almevia.voicemessaging.page.webbrowser.UserGuideActivity;
import com.almevia.voicemessaging.page.webbrowser.WebBrowserActivity;

/** The settings rows that need no server: each opens its screen, and the screen does its job. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {

	private final Device device = new Device();

	private Activity openMenu() {
		return device.start(new Intent(RuntimeEnvironment.getApplication(), SettingsMenuActivity.class), null, -1);
	}

	/** A tap as a user makes it: the screens let one tap through per 1.2 s. */
	public static void tap(Activity activity, int id) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		assertTrue(activity.findViewById(id).performClick());
	}

	@Test
	public void aboutShowsThisYearsCopyrightAndATapCloses() {
		tap(openMenu(), R.id.activity_settings_menu_button_about);
		Activity about = device.waitFor(AboutActivity.class, 2000);
		assertTrue(device.texts().contains("Copyright " + Calendar.getInstance().get(Calendar.YEAR)));

		tap(about, R.id.activity_about_background);
		device.waitFor(SettingsMenuActivity.class, 2000);
	}

	@Test
	public void helpAndClearHistoryCloseTheMenuWithTheirAction() {
		Activity menu = openMenu();
		tap(menu, R.id.activity_settings_menu_button_help);
		device.run(100);
		assertTrue(menu.isDestroyed());
		assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
		assertEquals(SettingsMenuActivity.INTENT_ACTION_SHOW_HELP, shadowOf(menu).getResultIntent().getIntExtra("action", 0));

		menu = openMenu();
		tap(menu, R.id.activity_settings_menu_button_clear_history);
		assertEquals(SettingsMenuActivity.INTENT_ACTION_CLEAR_HISTORY, shadowOf(menu).getResultIntent().getIntExtra("action", 0));
	}

	@Test
	public void userGuideShowsTheGuideOfTheAppLanguageAndItsCloseButtonCloses() throws Exception {
		Activity guide = device.start(new Intent(RuntimeEnvironment.getApplication(), UserGuideActivity.class), null, -1);
		WebView webView = (WebView) guide.findViewById(R.id.user_guide);
		assertEquals("file:///android_asset/userguide/en.html", shadowOf(webView).getLastLoadedUrl());
		guide.getAssets().open("userguide/en.html").close();

		// The page's Close button calls ok.performClick(...).
		Object bridge = shadowOf(webView).getJavascriptInterface("ok");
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
		assertEquals(menu.getString(R.string.settings_menu_technical_support_url) + "en", shadowOf(webView).getLastLoadedUrl());
		assertEquals("tech_support", BaseApplication.typeWeb);

		tap(browser, R.id.activity_web_browser_button_back);
		device.waitFor(SettingsMenuActivity.class, 2000);
		tap(menu, R.id.activity_settings_menu_button_system_status);
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(menu.getString(R.string.settings_menu_voz_status_url), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void addContactWritesTheContactToTheDevice() {
		tap(openMenu(), R.id.activity_settings_menu_button_add_contact);
		Activity addContact = device.waitFor(AddContactActivity.class, 2000);
		((EditText) addContact.findViewById(R.id.activity_add_contact_edittext_contactname)).setText("Ann Lee");
		((EditText) addContact.findViewById(R.id.activity_add_contact_edittext_phonenumber)).setText("600 111 222");
		tap(addContact, R.id.activity_add_contact_button_done);
		device.run(100);

		assertTrue(addContact.isDestroyed());
		assertEquals(Activity.RESULT_OK, shadowOf(addContact).getResultCode());
		List<ContentProviderOperation> operations = shadowOf(addContact.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
		assertEquals(3, operations.size());
		assertTrue(operations.get(1).toString().contains("Ann Lee"));
		assertTrue(operations.get(2).toString().contains("600 111 222"));
	}

	@Test
	public void addContactWobblesTheFirstEmptyFieldAndWritesNothing() {
		Activity addContact = device.start(new Intent(RuntimeEnvironment.getApplication(), AddContactActivity.class), null, -1);
		tap(addContact, R.id.activity_add_contact_button_done);
		assertNotNull(addContact.findViewById(R.id.activity_add_contact_edittext_contactname_container).getAnimation());
		assertNull(addContact.findViewById(R.id.activity_add_contact_edittext_phonenumber_container).getAnimation());

		((EditText) addContact.findViewById(R.id.activity_add_contact_edittext_contactname)).setText("Ann Lee");
		tap(addContact, R.id.activity_add_contact_button_done);
		assertNotNull(addContact.findViewById(R.id.activity_add_contact_edittext_phonenumber_container).getAnimation());
		assertFalse(addContact.isFinishing());
		assertTrue(shadowOf(addContact.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).isEmpty());
	}
}
