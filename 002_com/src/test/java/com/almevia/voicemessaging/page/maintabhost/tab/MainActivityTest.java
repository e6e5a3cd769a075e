package com.almevia.voicemessaging.page.maintabhost.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.fragment.contactlist.ContactItemAdapter;
import com.almevia.voicemessaging.fragment.contactlist.ContactListFragment;
import com.almevia.voicemessaging.host.Device;
import com.almevia.voicemessaging.host.PhonePeer;
import com.almevia.voicemessaging.model.ContactObj;

/**
 * On a synced watch, its phone a PhonePeer answering as the phone app does: the tabs with their photos and
 * the phone's pushes, sending a recorded voice message, and playing the messages the phone hands on.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** A 1×1 PNG, the photo the phone sends. */
	private static final String PHOTO = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

	private PhonePeer phone;
	private Device device;

	@After
	public void tearDown() throws Exception {
		if (device != null) {
			device.close();
		}
		if (phone != null) {
			phone.close();
		}
		System.clearProperty("wearable.connect");
	}

	/**
	 * The phone holds Ann (a photo it can't load, one new message), Bob (a photo), Cid and Dan; Ann and Bob are
	 * favourites, Cid is recent. The watch opens on Favorites.
	 */
	private Activity startWatch() throws Exception {
		phone = new PhonePeer();
		phone.contacts = new JSONArray().put(PhonePeer.contact(1, "Ann", true, 1)).put(PhonePeer.contact(2, "Bob", true, 0))
				.put(PhonePeer.contact(3, "Cid")).put(PhonePeer.contact(4, "Dan"));
		phone.favorite = "[1,2]";
		phone.recent = "[3]";
		phone.photos.put(2L, PHOTO);
		System.setProperty("wearable.connect", String.valueOf(phone.port()));
		device = new Device();
		device.launch();
		Activity main = device.waitFor(MainActivity.class, 20000);
		device.until(() -> item("Bob") != null, 5000);
		return main;
	}

	/**
	 * The photo queue fills the grid from the phone, walking past the photo the phone can't get; a new message
	 * flashes the Recent light and leaves the stored name and photo; changed favourites and recents and an outside
	 * contact show; outOfSync syncs anew.
	 */
	@Test
	public void tabsShowPhotosAndFollowThePhonesPushes() throws Exception {
		Activity main = startWatch();

		device.until(() -> hasPhoto("Bob"), 10000);
		assertEquals("[1, 2]", photoRequests().toString());
		assertFalse(hasPhoto("Ann"));

		View light = main.findViewById(R.id.activity_main_tabhost_tabbutton_recent_flashlight);
		assertEquals(View.GONE, light.getVisibility());
		phone.push("updateContact", new JSONObject().put("id", 2).put("totalUnplayedMessages", 0).put("ReplayBufferPath", " ")
				.put("totalNewMessages", 1).put("isPhoto", "false").toString());
		// as the phone does, its recents follow the new message at once
		phone.push("updatechangeRecent", phone.recent);
		device.until(() -> light.getVisibility() == View.VISIBLE, 5000);
		// the contact goes on to the app's own screens only
		for (Intent sent : shadowOf(main.getApplication()).getBroadcastIntents()) {
			assertEquals(main.getPackageName(), sent.getPackage());
		}
		ContactObj bob = SharedPreferencesManager.getContact_by_Id(main, 2);
		assertEquals("Bob", bob.getName());
		assertEquals(1, bob.getTotalNewMessages());
		assertEquals("1", text(item("Bob"), R.id.griditem_contacts_incomingvoicemessage_count));
		assertTrue(hasPhoto("Bob"));

		phone.favorite = "[1,2,4]";
		phone.push("updatechangeFavorite", phone.favorite);
		device.until(() -> item("Dan") != null, 5000);

		main.findViewById(R.id.activity_main_tabhost_tabbutton_recent).performClick();
		device.until(() -> item("Cid") != null, 5000);
		assertEquals(View.GONE, light.getVisibility());
		phone.contacts.put(PhonePeer.contact(5, "Eve", true, 1));
		phone.photos.put(5L, PHOTO);
		phone.push("insertOutsideContact", new JSONObject().put("contactList", new JSONArray().put(new JSONObject()
				.put("id", 5).put("photoUrl", "http://127.0.0.1/photos/5.jpg").put("photoHash", "true").put("name", "Eve")
				.put("totalUnplayedMessages", 0).put("totalNewMessages", 1))).toString());
		device.until(() -> photoRequests().contains(5L), 5000);
		phone.recent = "[5,3]";
		phone.push("updatechangeRecent", phone.recent);
		device.until(() -> hasPhoto("Eve"), 5000);
		assertEquals("Eve", SharedPreferencesManager.getContact_by_Id(main, 5).getName());

		phone.version = "v8";
		phone.push("outOfSync", " ");
		device.until(() -> device.top() != main && device.top() instanceof MainActivity, 20000);
		assertEquals(2, phone.count("updateContactList"));
		device.until(() -> hasPhoto("Eve"), 10000);
	}

	/** The Recent tab lists each recent contact, the ones without a photo too. */
	@Test
	public void recentTabListsEachContactWithoutAPhoto() throws Exception {
		Activity main = startWatch();
		phone.recent = "[4,3]";
		phone.push("updatechangeRecent", phone.recent);
		// the tab buttons take one click per 1200 ms, counted from the clock's start, which a fast start may not have passed
		device.run(1200);
		main.findViewById(R.id.activity_main_tabhost_tabbutton_recent).performClick();
		device.until(() -> item("Dan") != null, 5000);
		assertNotNull(item("Cid"));
	}

	/** A screen the system recreates, e.g. on a configuration change, shows the tabs again and still plays. */
	@Test
	public void aRecreatedScreenShowsTheTabsAndPlays() throws Exception {
		Activity main = startWatch();
		main.recreate();
		device.until(() -> device.top() != main && item("Bob") != null, 10000);
		phone.voiceMessage = message("m1", "false", "");
		tap("Ann");
		device.until(() -> visible(item("10:30"), R.id.griditem_contacts_play_icon), 5000);
	}

	/** Holding a contact records; letting go sends the recording to the phone; its "true" puts Bob back to idle. */
	@Test
	public void holdingAContactRecordsAndSendsTheVoiceMessage() throws Exception {
		Activity main = startWatch();
		byte[] audio = { (byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x80, 1, 2, 3 };

		record(main, "Bob", audio);

		JSONObject sent = new JSONObject(phone.last("sendVoiceMessage"));
		assertEquals(2, sent.getLong("id"));
		assertEquals(Base64.encodeToString(audio, Base64.NO_WRAP), sent.getString("record"));
		assertEquals(new File(main.getFilesDir(), "record.aac").getAbsolutePath(), sent.getString("path"));
		assertTrue(sent.getInt("duration") >= 1);
		// loading since the send, idle on the phone's answer
		device.until(() -> !ContactItemAdapter.isLoading && !visible(item("Bob"), R.id.griditem_contacts_circle_progress), 5000);
		device.run(300);
		assertEquals(null, errorDialog());
	}

	/** A contact the phone takes out of the favourites as its recording starts leaves the grid free to scroll. */
	@Test
	public void aContactLeavingAsItsRecordingStartsLeavesTheGridFree() throws Exception {
		Activity main = startWatch();
		ContactListFragment grid = ((BaseTabFragment) main.getFragmentManager().findFragmentByTag("0")).getContactListFragment();
		touch("Bob", MotionEvent.ACTION_DOWN);
		device.until(grid::isDisableContactListScrolling, 5000);
		phone.push("updatechangeFavorite", "[1]");
		// the looper is left still, so the phone's message runs before the start vibration ends
		Thread.sleep(300);
		device.run(1000);
		assertEquals(null, item("Bob"));
		assertFalse(grid.isDisableContactListScrolling());
		assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * A failed upload (receive "false") and a message the phone can't find (messageID " ") show the error dialog;
	 * its retry asks again.
	 */
	@Test
	public void failuresShowTheErrorDialogAndRetryAsksAgain() throws Exception {
		Activity main = startWatch();
		phone.sendReceive = "false";
		record(main, "Bob", new byte[] { 1, 2, 3 });
		device.until(() -> errorDialog() != null, 5000);
		phone.sendReceive = "true";
		errorDialog().findViewById(R.id.dialog_sending_error_button_retry).performClick();
		device.until(() -> phone.count("sendVoiceMessage") == 2 && errorDialog() == null, 5000);
		assertEquals(phone.received.get(phone.actions().indexOf("sendVoiceMessage")).getString("data"), phone.last("sendVoiceMessage"));
		device.until(() -> !ContactItemAdapter.isLoading, 5000);

		phone.voiceMessage = message(" ", "false", "");
		tap("Ann");
		device.until(() -> errorDialog() != null, 5000);
		phone.voiceMessage = message("m1", "false", "");
		device.run(1200);
		errorDialog().findViewById(R.id.dialog_sending_error_button_retry).performClick();
		device.until(() -> visible(item("10:30"), R.id.griditem_contacts_play_icon), 5000);
		assertEquals(2, phone.count("getVoiceMessage"));
	}

	/** A tap on a contact with a new message asks the phone for it; it plays until a tap or the phone stops it. */
	@Test
	public void tappingANewMessagePlaysItAndATapStopsIt() throws Exception {
		startWatch();
		phone.voiceMessage = message("m1", "false", "");

		tap("Ann");
		device.until(() -> visible(item("10:30"), R.id.griditem_contacts_play_icon), 5000);
		JSONObject asked = new JSONObject(phone.last("getVoiceMessage"));
		assertEquals(1, asked.getLong("id"));
		assertEquals("true", asked.getString("shouldPlay"));

		tap("10:30");
		device.until(() -> phone.count("stopPlayingVoiceMessage") == 1, 5000);
		device.until(() -> item("Ann") != null && !visible(item("Ann"), R.id.griditem_contacts_play_icon), 5000);

		// played to its end, the phone says stop
		tap("Ann");
		device.until(() -> item("10:30") != null, 5000);
		phone.push("stopPlayingVoiceMessage", " ");
		device.until(() -> item("Ann") != null && item("10:30") == null, 5000);
	}

	/** Replay with a photo: a tap on a contact with no new message asks for the last one; its photo shows until closed. */
	@Test
	public void aReplayedPhotoMessageOpensThePhotoDialogUntilClosed() throws Exception {
		startWatch();
		phone.voiceMessage = message("m2", "true", PHOTO);

		tap("Bob");
		device.until(() -> photoDialog() != null, 5000);
		assertEquals(2, new JSONObject(phone.last("getPlaybackMessage")).getLong("id"));
		assertTrue(((ImageView) photoDialog().findViewById(R.id.img_message_photo)).getDrawable() instanceof BitmapDrawable);

		photoDialog().findViewById(R.id.img_btn_exit_mess_photo).performClick();
		device.until(() -> photoDialog() == null && phone.count("stopPlayingMessagePhoto") == 1, 5000);
	}

	/** A voice message as the phone hands it on after playing it (BaseSmartWatchProvider.getVoiceMessageDataToSendToWatch). */
	private static JSONObject message(String messageId, String havePhoto, String photo) throws Exception {
		return new JSONObject().put("record", "AAEC").put("fileformat", "aac").put("messageID", messageId).put("timeString", "10:30")
				.put("havePhoto", havePhoto).put("photo", photo).put("duration", "64");
	}

	/** Holds the contact until it records, writes the audio as the recorder would, and lets go inside it. */
	private void record(Activity main, String name, byte[] audio) throws Exception {
		int sent = phone.count("sendVoiceMessage");
		touch(name, MotionEvent.ACTION_DOWN);
		device.until(() -> visible(item(name), R.id.griditem_contacts_record_icon), 5000);
		FileOutputStream file = new FileOutputStream(new File(main.getFilesDir(), "record.aac"));
		file.write(audio);
		file.close();
		device.run(1500);
		touch(name, MotionEvent.ACTION_UP);
		device.until(() -> phone.count("sendVoiceMessage") == sent + 1, 5000);
	}

	private void tap(String name) {
		touch(name, MotionEvent.ACTION_DOWN);
		touch(name, MotionEvent.ACTION_UP);
	}

	/** A touch near the bottom of the contact's grid item. */
	private void touch(String name, int action) {
		View item = item(name);
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, item.getLeft() + item.getWidth() / 2f, item.getBottom() - 4, 0);
		((View) item.getParent()).dispatchTouchEvent(event);
		event.recycle();
	}

	/** The shown grid item labelled so (by name, or by the playing message's time), or null. */
	private View item(String label) {
		GridView grid = (GridView) device.top().findViewById(R.id.fragment_contactlist_gridview_contacts);
		for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
			View item = grid.getChildAt(i);
			if (label.equals(text(item, R.id.griditem_contacts_textview_contactname)) || label.equals(text(item, R.id.griditem_contacts_textview_label))) {
				return item;
			}
		}
		return null;
	}

	private static String text(View item, int id) {
		TextView view = (TextView) item.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	private static boolean visible(View item, int id) {
		return item != null && item.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private boolean hasPhoto(String name) {
		View item = item(name);
		return item != null && ((ImageView) item.findViewById(R.id.griditem_contacts_imageview_contactimage)).getDrawable() instanceof BitmapDrawable;
	}

	/** The ids of the photos the watch asked for, in order. */
	private List<Long> photoRequests() {
		List<Long> ids = new ArrayList<Long>();
		for (JSONObject message : phone.received) {
			if ("getPhoto".equals(message.optString("action"))) {
				ids.add(Long.valueOf(message.optString("data").replaceAll("\\D", "")));
			}
		}
		return ids;
	}

	private static Dialog errorDialog() {
		return shown(R.id.dialog_sending_error_button_retry);
	}

	private static Dialog photoDialog() {
		return shown(R.id.img_message_photo);
	}

	private static Dialog shown(int id) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(id) != null) {
				return dialog;
			}
		}
		return null;
	}
}
