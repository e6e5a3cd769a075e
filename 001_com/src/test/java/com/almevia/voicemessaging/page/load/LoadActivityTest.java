/*
 * Starts the app's launcher activity under Robolectric on different stored states and checks which
 * page it starts next. Each test first writes what it needs, such as auth data through
 * SharedPreferencesManager, the contact-sync flag, or a contact row, and then calls launch(). The
 * assertions also cover what the launcher does to stored contacts: it clears them when the sync
 * never finished and keeps them when it did.
 */
package com.almevia.voicemessaging.page.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.database.Contact;
import com.almevia.voicemessaging.database.helper.DatabaseHelper;
import com.almevia.voicemessaging.page.maintabhost.MainTabHostActivity;
import com.almevia.voicemessaging.page.register.RegisterActivity;
import com.almevia.voicemessaging.page.synccontact.SyncContactActivity;

/** The launcher opens the page the stored state calls for, then closes. */
@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** Starts what the launcher starts and returns the intent of the page it went on to. */
	private Intent launch() throws Exception {
		// Resolved from the package manager, so the test follows whichever activity the manifest
		// marks as launcher rather than naming a class.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> activityClass = Class.forName(launcher.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
		// The launcher only routes, so after setup() it must already be finishing.
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void newInstallGoesToRegistration() throws Exception {
		assertEquals(RegisterActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void unfinishedSyncStartsOverFromEmptyContacts() throws Exception {
		SharedPreferencesManager.storeAuthenticationData(context, "{\"auth_code\":\"a1b2c3\"}");
		Contact contact = new Contact();
		contact.setLocalName("Ann");
		DatabaseHelper.getContactDao().insert(contact);

		// Auth data is stored but the sync flag is not set, so registration counts as done while
		// the sync does not.
		assertEquals(SyncContactActivity.class.getName(), launch().getComponent().getClassName());
		// The contact inserted above is gone, so the sync starts over from an empty table.
		assertEquals(0, DatabaseHelper.getContactDao().count());
	}

	@Test
	public void registeredAndSyncedGoesToMainPage() throws Exception {
		SharedPreferencesManager.storeAuthenticationData(context, "{\"auth_code\":\"a1b2c3\"}");
		SharedPreferencesManager.setIsSyncContactSuccess(context, true);
		Contact contact = new Contact();
		contact.setLocalName("Ann");
		DatabaseHelper.getContactDao().insert(contact);

		assertEquals(MainTabHostActivity.class.getName(), launch().getComponent().getClassName());
		// With the sync flag set, the same contact row survives the launch.
		assertNotNull(DatabaseHelper.getContactDao().load(contact.getId()));
	}
}
