/*
 * Drives the main tab screen under Robolectric. Each test sets up server users and address-book
 * contacts, registers the phone owner through TestPhone and takes the top activity. It then taps
 * buttons, types in the search field or has another user post a message, runs the device, and
 * reads the grids back through MainScreen. JUnit builds a new instance per test method, so each
 * test gets its own Device from the field. The flows cover search filtering, starring favourites,
 * dragging favourites with their stored order, the recent tab's flashing light and kept order, and
 * an address book with no app users.
 */
package com.almevia.voicemessaging.page.maintabhost;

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
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.database.Contact;
import com.almevia.voicemessaging.database.helper.DatabaseHelper;
import com.almevia.voicemessaging.host.Device;
import com.almevia.voicemessaging.host.DeviceContacts;
import com.almevia.voicemessaging.host.OtherUser;
import com.almevia.voicemessaging.host.TestPhone;

/** The main screen's tabs, search, favourites and their arrangement. */
@RunWith(RobolectricTestRunner.class)
public class MainTabHostActivityTest {

	/**
	 * The simulated phone. Helpers below use it to run pending work after each action and to find
	 * the top activity.
	 */
	private final Device device = new Device();

	/** Ana registers with Bea and Dan (app users) and Carl (not) in her address book. */
	private Activity mainScreen(String suffix) {
		OtherUser.register("+34611" + suffix + "01", "Beatriz");
		OtherUser.register("+34611" + suffix + "03", "Dani");
		DeviceContacts.add("Bea", "611" + suffix + "01");
		DeviceContacts.add("Carl", "611" + suffix + "02");
		DeviceContacts.add("Dan", "611" + suffix + "03");
		TestPhone.register(device, "Ana", "612" + suffix + "00");
		return device.top();
	}

	/**
	 * Runs the device right after the click, so the click's follow-up work has happened before the
	 * caller asserts.
	 */
	private void tapButton(Activity main, int id) {
		main.findViewById(id).performClick();
		device.run(500);
	}

	@Test
	public void searchNarrowsTheGrid() {
		Activity main = mainScreen("0001");
		tapButton(main, R.id.activity_main_tabhost_tabbutton_world);
		EditText search = (EditText) main.findViewById(R.id.activity_main_tabhost_searchcontact);

		// The lower-case "da" matches Dani but not Ana, Beatriz or Carl, so matching ignores case.
		search.setText("da");
		device.run(300);
		assertEquals(Arrays.asList("Dani"), MainScreen.names(main, WORLD));
		// The local name counts as well as the name on the server.
		search.setText("BEA");
		device.run(300);
		// "BEA" matches only the local name Bea, yet the grid shows Beatriz, the server name, in
		// that cell.
		assertEquals(Arrays.asList("Beatriz"), MainScreen.names(main, WORLD));

		tapButton(main, R.id.activity_main_tabhost_button_clearseachtext);
		assertEquals("", search.getText().toString());
		// Once the search is cleared, the world tab lists the owner Ana, both app users and the
		// non-user Carl again.
		assertEquals(Arrays.asList("Ana", "Beatriz", "Carl", "Dani"), MainScreen.names(main, WORLD));
	}

	@Test
	public void aStarTappedInWorldShowsTheContactInFavorites() {
		Activity main = mainScreen("0002");
		// Right after registration the favourites already hold the owner and both app users; Carl,
		// who has no account, is absent.
		assertEquals(Arrays.asList("Ana", "Beatriz", "Dani"), MainScreen.names(main, FAVORITE));
		tapButton(main, R.id.activity_main_tabhost_tabbutton_world);
		// The show-favourite button makes the favourite icon visible on world cells, even on
		// Carl's, who is not yet a favourite.
		tapButton(main, R.id.activity_main_tabhost_button_show_favorite);
		assertTrue(MainScreen.shownCell(main, WORLD, "Carl").findViewById(R.id.griditem_contacts_favorite_icon).isShown());

		// With the icons shown, a tap toggles the favourite: Carl is added and Beatriz removed.
		// Carl then appears after Ana and Dani, at the end of the list.
		MainScreen.tap(device, main, WORLD, "Carl");
		MainScreen.tap(device, main, WORLD, "Beatriz");
		tapButton(main, R.id.activity_main_tabhost_tabbutton_favorite);

		assertEquals(Arrays.asList("Ana", "Dani", "Carl"), MainScreen.names(main, FAVORITE));
		// The database is checked by local name as well: Carl's row is marked favourite and Bea's,
		// Beatriz's local name, is not.
		List<String> stored = new ArrayList<String>();
		for (Contact contact : DatabaseHelper.getContactDao().loadAll()) {
			if (contact.getIsFavorite()) {
				stored.add(contact.getLocalName());
			}
		}
		assertTrue(stored.contains("Carl"));
		assertFalse(stored.contains("Bea"));
	}

	@Test
	public void draggingAFavouriteChangesTheStoredOrder() {
		Activity main = mainScreen("0003");
		tapButton(main, R.id.activity_main_tabhost_tabbutton_favorite);
		// The same button enters arrange mode here and leaves it after the drag; the new order is
		// read only after leaving.
		tapButton(main, R.id.activity_main_tabhost_button_arrange);
		// Dropping Dani onto Ana turns Ana, Beatriz, Dani into Dani, Ana, Beatriz.
		MainScreen.drag(device, main, "Dani", "Ana");
		tapButton(main, R.id.activity_main_tabhost_button_arrange);

		assertEquals(Arrays.asList("Dani", "Ana", "Beatriz"), MainScreen.names(main, FAVORITE));
		List<String> stored = new ArrayList<String>();
		// The stored position list holds contact ids. Each id is loaded and mapped to its server
		// name so it can be compared with the shown order.
		for (long id : SharedPreferencesManager.getFavoriteContactItemPositionList(main)) {
			stored.add(DatabaseHelper.getContactDao().load(id).getNameOnServer());
		}
		assertEquals(Arrays.asList("Dani", "Ana", "Beatriz"), stored);
	}

	@Test
	public void theRecentLightFlashesWhenAMessageArrivesOnAnotherTab() {
		// Only Bea is set up here, in her own number block, so the recent list can only ever hold
		// Beatriz.
		OtherUser bea = OtherUser.register("+34611000501", "Beatriz");
		DeviceContacts.add("Bea", "611000501");
		TestPhone.register(device, "Ana", "612000500");
		Activity main = device.top();
		View light = main.findViewById(R.id.activity_main_tabhost_tabbutton_recent_flashlight);
		assertFalse(light.isShown());

		// Bea sends Ana a two-second message. The loop runs the device in steps until the light
		// shows, giving up after 100 steps.
		bea.post("/1.0/send", "seconds", "2", "recipient_number", "+34612000500");
		for (int i = 0; i < 100 && !light.isShown(); i++) {
			device.run(100);
		}
		assertTrue(light.isShown());
		// While Ana is on another tab, the light shows with an animation set, and the recent list
		// already has the sender.
		assertTrue(light.getAnimation() != null);
		assertEquals(Arrays.asList("Beatriz"), MainScreen.names(main, RECENT));

		// Opening the recent tab hides the light again.
		tapButton(main, R.id.activity_main_tabhost_tabbutton_recent);
		assertFalse(light.isShown());
	}

	@Test
	public void theRecentTabKeepsTheOrderItShowsWhenTheAppComesBack() {
		OtherUser bea = OtherUser.register("+34611000601", "Beatriz");
		OtherUser dan = OtherUser.register("+34611000603", "Dani");
		DeviceContacts.add("Bea", "611000601");
		DeviceContacts.add("Dan", "611000603");
		TestPhone.register(device, "Ana", "612000600");
		Activity main = device.top();
		bea.post("/1.0/send", "seconds", "2", "recipient_number", "+34612000600");
		waitForRecent(main, Arrays.asList("Beatriz"));
		dan.post("/1.0/send", "seconds", "2", "recipient_number", "+34612000600");
		// The newest sender goes first: after Dani's message the list reads Dani, Beatriz.
		waitForRecent(main, Arrays.asList("Dani", "Beatriz"));
		tapButton(main, R.id.activity_main_tabhost_tabbutton_recent);

		// Beatriz again while the tab is shown, then the app left and opened again: the order shown stays.
		bea.post("/1.0/send", "seconds", "2", "recipient_number", "+34612000600");
		// Waits until Beatriz's count reads 2, so her second message has been taken in before the
		// app is left.
		for (int i = 0; i < 100 && !MainScreen.count(main, RECENT, "Beatriz").equals("2"); i++) {
			device.run(100);
		}
		// After going home and reopening, Beatriz has the newest message, yet the list still reads
		// Dani, Beatriz, the order shown before leaving.
		device.home();
		device.open(new Intent(main, MainTabHostActivity.class));
		device.run(3000);
		assertEquals(Arrays.asList("Dani", "Beatriz"), MainScreen.names(main, RECENT));
	}

	/**
	 * Polls for up to 100 steps until the recent list equals the expected names, then asserts, so
	 * a timeout fails showing the last list seen.
	 */
	private void waitForRecent(Activity main, List<String> names) {
		for (int i = 0; i < 100 && !MainScreen.names(main, RECENT).equals(names); i++) {
			device.run(100);
		}
		assertEquals(names, MainScreen.names(main, RECENT));
	}

	@Test
	public void anAddressBookWithoutAppUsersEndsOnTheMainScreenWithNoOneToList() {
		// The only contact, Carl, has no server account.
		DeviceContacts.add("Carl", "611000402");
		TestPhone.register(device, "Ana", "612000400");
		Activity main = device.top();

		// The owner still appears in favourites and world and recent is empty. No shown dialog is
		// still showing, so registration ends on the main screen with nothing left open.
		assertEquals(Arrays.asList("Ana"), MainScreen.names(main, FAVORITE));
		assertEquals(Arrays.asList(), MainScreen.names(main, RECENT));
		assertEquals(Arrays.asList("Ana", "Carl"), MainScreen.names(main, WORLD));
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}
}
