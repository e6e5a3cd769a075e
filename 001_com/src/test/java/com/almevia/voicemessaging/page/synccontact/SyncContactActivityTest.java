/*
 * Checks contact sync: the device address book is uploaded, the server matches numbers to
 * registered users, and the local database and main-screen tabs reflect its answer. The first test
 * goes through the full registration flow. The others use syncAs, which registers the user on the
 * server, wipes the local database, stores the auth code and a Profile row by hand, and launches
 * the app so the sync runs at start-up. Results are checked in the Contact and PhoneNumber tables,
 * in the upload recorded by the test server, and in the names each tab lists.
 */
package com.almevia.voicemessaging.page.synccontact;

import static com.almevia.voicemessaging.page.maintabhost.MainTabHostActivity.TabNameList.FAVORITE;
import static com.almevia.voicemessaging.page.maintabhost.MainTabHostActivity.TabNameList.RECENT;
import static com.almevia.voicemessaging.page.maintabhost.MainTabHostActivity.TabNameList.WORLD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.database.Contact;
import com.almevia.voicemessaging.database.PhoneNumber;
import com.almevia.voicemessaging.database.Profile;
import com.almevia.voicemessaging.database.helper.ContactSyncHelper;
import com.almevia.voicemessaging.database.helper.DatabaseHelper;
import com.almevia.voicemessaging.database.helper.DatabaseQueryHelper;
import com.almevia.voicemessaging.fragment.contactlist.ContactItem;
import com.almevia.voicemessaging.host.Device;
import com.almevia.voicemessaging.host.DeviceContacts;
import com.almevia.voicemessaging.host.OtherUser;
import com.almevia.voicemessaging.host.TestPhone;
import com.almevia.voicemessaging.page.maintabhost.MainScreen;
import com.almevia.voicemessaging.page.maintabhost.MainTabHostActivity;
import com.almevia.voicemessaging.page.webbrowser.UserGuideActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

/** The address book goes to the server and its app users come back to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SyncContactActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final Device device = new Device();

	@Test
	public void theContactsWhoUseTheAppShowAfterRegistering() {
		OtherUser.register("+34611000001", "Beatriz");
		OtherUser.register("+34611000003", "Dani");
		// Spaced national numbers and a "+34 ..." form are still matched to the users registered
		// as +34611000001 and +34611000003, which is why their server names show below.
		DeviceContacts.add("Bea", "611 000 001");
		DeviceContacts.add("Carl", "611000002");
		DeviceContacts.add("Dan", "+34 611 000 003", "699000004");

		TestPhone.register(device, "Ana", "612000001");

		Activity main = device.top();
		// Favourite holds the user and the contacts who use the app, under their server names.
		// World adds Carl, who has no account, and recent stays empty because no message has
		// arrived yet.
		assertEquals(Arrays.asList("Ana", "Beatriz", "Dani"), MainScreen.names(main, FAVORITE));
		assertEquals(Arrays.asList("Ana", "Beatriz", "Carl", "Dani"), MainScreen.names(main, WORLD));
		assertEquals(Arrays.asList(), MainScreen.names(main, RECENT));
	}

	/** The app opened with a registered user whose contact sync hasn't run yet; returns the main screen after it. */
	private Activity syncAs(String number, String name) {
		OtherUser me = OtherUser.register(number, name);
		// Wipes the local database so that nothing from registration or an earlier test is left
		// before this sync.
		DatabaseQueryHelper.clearAllDatabase(context);
		// Auth data is stored as the JSON object the app expects, holding only auth_code.
		SharedPreferencesManager.storeAuthenticationData(context, "{\"auth_code\":\"" + me.authCode + "\"}");
		Profile profile = new Profile();
		profile.setName(name);
		profile.setRegisteredPhoneNumber(number);
		profile.setRegisteredPhoneHash(me.hash);
		// The Profile row is inserted before launch so the app starts as an already registered
		// user with its number and hash.
		DatabaseHelper.getProfileDao().insert(profile);
		device.launch();
		// Clicking the guide's root view moves on past it; the long wait leaves room for the sync
		// that runs at start-up.
		device.waitFor(UserGuideActivity.class, 20000).findViewById(R.id.activity_user_guide).performClick();
		return device.waitFor(MainTabHostActivity.class, 10000);
	}

	private static List<PhoneNumber> numbers(long deviceContactId) {
		// Maps the device contact id to the local Contact row, then reads that contact's stored
		// numbers.
		Contact contact = DatabaseQueryHelper.getContactByDeviceID(DatabaseHelper.getContactDao(), deviceContactId);
		return DatabaseQueryHelper.getPhoneNumbersByContactID(DatabaseHelper.getPhoneNumberDao(), contact.getId());
	}

	@Test
	public void eachNumberGetsTheServersHashAndAnAppUserKeepsTheMatchingNumber() {
		OtherUser bea = OtherUser.register("+34611000011", "Beatriz");
		OtherUser dan = OtherUser.register("+34611000013", "Dani");
		long beaId = DeviceContacts.add("Bea", "611 000 011");
		// Dan's first number belongs to no user; the second is his registered number in spaced
		// form.
		long danId = DeviceContacts.add("Dan", "699000014", "+34 611 000 013");

		syncAs("+34612000012", "Ana");

		List<PhoneNumber> beaNumbers = numbers(beaId);
		assertEquals(1, beaNumbers.size());
		assertEquals(bea.hash, beaNumbers.get(0).getHash());
		Contact beaContact = DatabaseQueryHelper.getContactByDeviceID(DatabaseHelper.getContactDao(), beaId);
		assertTrue(beaContact.getIsVozContact());
		assertEquals("Beatriz", beaContact.getNameOnServer());

		List<PhoneNumber> danNumbers = numbers(danId);
		// Only the one of Dan's two numbers that matches a user is stored, in +34 form, and it
		// becomes the contact's default number.
		assertEquals(1, danNumbers.size());
		assertEquals("+34611000013", danNumbers.get(0).getNumber());
		assertEquals(dan.hash, danNumbers.get(0).getHash());
		assertEquals(danNumbers.get(0).getId(), DatabaseQueryHelper.getContactByDeviceID(DatabaseHelper.getContactDao(), danId).getDefaultPhoneNumberID());

		// The address book went to the server one entry a contact, Dan's with both his numbers.
		JsonArray book = JsonParser.parseString(TestPhone.server().contactList("+34612000012")).getAsJsonArray();
		// Entries follow the order the contacts were added, so Dan's is at index 1.
		assertEquals(2, book.size());
		assertEquals("Dan", book.get(1).getAsJsonObject().get("name").getAsString());
		assertEquals(2, book.get(1).getAsJsonObject().getAsJsonArray("numbers").size());
	}

	@Test
	public void aMessageFromSomeoneOutsideTheAddressBookAddsThemToRecentOnly() {
		OtherUser eve = OtherUser.register("+34611000021", "Eve");
		// Eve messages this number before the phone's user exists locally, and her number is not
		// in the address book.
		eve.post("/1.0/send", "seconds", "2", "recipient_number", "+34612000021");
		DeviceContacts.add("Carl", "611000022");

		Activity main = syncAs("+34612000021", "Ana");

		// Eve is found by her hash, which comes back from sync as a new local number under a
		// contact of its own.
		List<PhoneNumber> eveNumbers = DatabaseQueryHelper.getPhoneNumbersByPhoneHash(DatabaseHelper.getPhoneNumberDao(), eve.hash);
		assertEquals(1, eveNumbers.size());
		Contact eveContact = DatabaseQueryHelper.getContactByContactID(DatabaseHelper.getContactDao(), eveNumbers.get(0).getContactID());
		assertTrue(eveContact.getIsOutsideContact());
		assertEquals("Eve", eveContact.getNameOnServer());
		assertEquals(1, (int) eveContact.getTotalNewMessages());

		assertEquals(Arrays.asList("Eve"), MainScreen.names(main, RECENT));
		// An outside contact appears under recent but never under world.
		assertFalse(MainScreen.names(main, WORLD).contains("Eve"));
	}

	@Test
	public void blockedUsersAreLeftOutOfTheLists() {
		OtherUser.register("+34611000031", "Beatriz");
		OtherUser.register("+34611000033", "Dani");
		long beaId = DeviceContacts.add("Bea", "611000031");
		DeviceContacts.add("Dan", "611000033");

		syncAs("+34612000031", "Ana");

		// A helper built on the same DAOs, so list building and block filtering can be called
		// directly.
		ContactSyncHelper helper = new ContactSyncHelper(context, DatabaseHelper.getContactDao(), DatabaseHelper.getPhoneNumberDao(),
				DatabaseHelper.getNewMessageDao(), DatabaseHelper.getUnplayedMessageDao());
		ArrayList<ContactItem> items = new ArrayList<ContactItem>();
		// Fills items from the database with the user and both contacts, three items in all.
		helper.createContactItemListFromDatabase(items);
		long beaContactId = DatabaseQueryHelper.getContactByDeviceID(DatabaseHelper.getContactDao(), beaId).getId();
		// The block list holds local contact ids, not device ids, hence the lookup through beaId.
		SharedPreferencesManager.storeBlockContactIdList(context, new ArrayList<Long>(Arrays.asList(beaContactId)));

		List<String> shown = new ArrayList<String>();
		for (ContactItem item : helper.filterBlockUsers(items)) {
			shown.add(item.getNameOnServer());
		}
		assertEquals(Arrays.asList("Ana", "Dani"), shown);
		// filterBlockUsers returns the filtered names without shrinking items, which still holds
		// all three.
		assertEquals(3, items.size());
	}
}
