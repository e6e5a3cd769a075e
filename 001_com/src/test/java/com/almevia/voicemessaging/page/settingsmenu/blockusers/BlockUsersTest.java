/*
 * Drives the block-users page from the settings menu on a simulated phone and checks the result
 * through the server. Each test registers two other users, adds them as device contacts, registers
 * this phone, ticks names in the list and taps Done. Each of those users then sends a one-second
 * message to this phone's number, and the test counts how many the server kept. The
 * "(ticked/total)" label is read before and after ticking, and again after the page is reopened,
 * to check that the choice is kept.
 */
package com.almevia.voicemessaging.page.settingsmenu.blockusers;

import static com.almevia.voicemessaging.page.settingsmenu.SettingsMenuTest.tap;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.host.Device;
import com.almevia.voicemessaging.host.DeviceContacts;
import com.almevia.voicemessaging.host.OtherUser;
import com.almevia.voicemessaging.host.TestPhone;
import com.almevia.voicemessaging.page.settingsmenu.SettingsMenuActivity;
import com.google.gson.JsonParser;

/** Block users: the ticked users go to the server (blocks), which then drops their messages to this user. */
@RunWith(RobolectricTestRunner.class)
public class BlockUsersTest {

	/**
	 * The simulated phone that every helper reads through top() and waitFor. JUnit builds a new
	 * one for each test method.
	 */
	private final Device device = new Device();

	private Activity openBlockUsers() {
		// After Done the app is back on the settings menu, so a reopen taps the block-users button
		// straight away. From the main screen the settings tab is tapped first.
		Activity menu = device.top() instanceof SettingsMenuActivity ? device.top() : null;
		if (menu == null) {
			tap(device.top(), R.id.activity_main_tabhost_button_settings);
			menu = device.waitFor(SettingsMenuActivity.class, 5000);
		}
		tap(menu, R.id.activity_settings_menu_button_block_users);
		return device.waitFor(BlockUsersActivity.class, 5000);
	}

	/**
	 * Clicks the row whose contact name equals name, which toggles its tick. Ticking the same name
	 * a second time unticks it, as the second test relies on. The test fails if no row matches.
	 */
	private static void tick(Activity blockUsers, String name) {
		ListView list = (ListView) blockUsers.findViewById(R.id.activity_block_users_listview_blocklist);
		for (int i = 0; i < list.getCount(); i++) {
			if (((BlockContactItem) list.getItemAtPosition(i)).getName().equals(name)) {
				// There is no row view to pass, so null is given, with the index used as both
				// position and id.
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no " + name + " in the block list");
	}

	/**
	 * Trimmed text of the count label, such as "(1/2)" after one of two contacts is ticked.
	 */
	private static String count(Activity blockUsers) {
		return ((TextView) blockUsers.findViewById(R.id.activity_block_users_count)).getText().toString().trim();
	}

	/** How many messages of the sender's send to the number the server kept. */
	private static int delivered(OtherUser sender, String number) {
		// The send reply is parsed and its "messages" array is counted. A blocked sender gets an
		// empty array, so 0, while an unblocked one gets 1.
		return JsonParser.parseString(sender.post("/1.0/send", "seconds", "1", "recipient_number", number)).getAsJsonObject()
				.getAsJsonArray("messages").size();
	}

	@Test
	public void aTickedUserIsBlockedOnTheServer() {
		OtherUser ben = OtherUser.register("+34600200321", "Ben");
		OtherUser cai = OtherUser.register("+34600200322", "Cai");
		DeviceContacts.add("Ben", "600200321");
		DeviceContacts.add("Cai", "600200322");
		// The contacts are stored in national form while the users registered with +34, and both
		// still show in the list, so the label starts at "(0/2)".
		TestPhone.register(device, "Blair", "600200323");

		Activity blockUsers = openBlockUsers();
		assertEquals("(0/2)", count(blockUsers));
		tick(blockUsers, "Ben");
		assertEquals("(1/2)", count(blockUsers));
		tap(blockUsers, R.id.activity_block_users_button_done);
		// Waiting for the menu to return means Done has finished before the server is asked about
		// delivery.
		device.waitFor(SettingsMenuActivity.class, 10000);

		assertEquals(0, delivered(ben, "+34600200323"));
		assertEquals(1, delivered(cai, "+34600200323"));
		// Reopening the page shows the saved tick again.
		assertEquals("(1/2)", count(openBlockUsers()));
	}

	@Test
	public void theWholeListIsSentEachTimeAndAnEmptyListUnblocksAll() {
		OtherUser dan = OtherUser.register("+34600200331", "Dan");
		OtherUser eva = OtherUser.register("+34600200332", "Eva");
		DeviceContacts.add("Dan", "600200331");
		DeviceContacts.add("Eva", "600200332");
		TestPhone.register(device, "Fay", "600200333");

		Activity blockUsers = openBlockUsers();
		tick(blockUsers, "Dan");
		tick(blockUsers, "Eva");
		tap(blockUsers, R.id.activity_block_users_button_done);
		device.waitFor(SettingsMenuActivity.class, 10000);
		assertEquals(0, delivered(dan, "+34600200333"));
		assertEquals(0, delivered(eva, "+34600200333"));

		// Both contacts start ticked at "(2/2)", and ticking each one again clears them. Done then
		// sends an empty list, which lifts both blocks, so each send is delivered.
		blockUsers = openBlockUsers();
		assertEquals("(2/2)", count(blockUsers));
		tick(blockUsers, "Dan");
		tick(blockUsers, "Eva");
		tap(blockUsers, R.id.activity_block_users_button_done);
		device.waitFor(SettingsMenuActivity.class, 10000);
		assertEquals(1, delivered(dan, "+34600200333"));
		assertEquals(1, delivered(eva, "+34600200333"));
		assertEquals("(0/2)", count(openBlockUsers()));
	}
}
