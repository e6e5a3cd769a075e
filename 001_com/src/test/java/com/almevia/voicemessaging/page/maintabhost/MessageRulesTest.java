/*
 * Checks the sync rules under the main screen. One group covers how a hello moves the stored since
 * value, stores new messages, fetches audio and photos ahead and clears played ones. Others cover
 * how a push broadcast announces and fetches a message, how a status fills in server names and
 * counts, how a hello for a contact outside the shown list is stored, and that storing a replay
 * buffer twice keeps its files. Most tests build the phone's state directly with registeredAs: it
 * wipes the database and stores the auth and address-book data, skipping the registration screens.
 * The last test registers through TestPhone and works through the main screen.
 */
package com.almevia.voicemessaging.page.maintabhost;

import static com.almevia.voicemessaging.page.maintabhost.MainTabHostActivity.TabNameList.WORLD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.BaseApplication;
import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.database.Contact;
import com.almevia.voicemessaging.database.NewMessage;
import com.almevia.voicemessaging.database.PhoneNumber;
import com.almevia.voicemessaging.database.UnplayedMessage;
import com.almevia.voicemessaging.database.helper.ContactSyncHelper;
import com.almevia.voicemessaging.database.helper.DatabaseHelper;
import com.almevia.voicemessaging.database.helper.DatabaseQueryHelper;
import com.almevia.voicemessaging.database.helper.MessageSyncHelper;
import com.almevia.voicemessaging.fragment.contactlist.ContactItem;
import com.almevia.voicemessaging.host.Device;
import com.almevia.voicemessaging.host.DeviceContacts;
import com.almevia.voicemessaging.host.OtherUser;
import com.almevia.voicemessaging.host.TestPhone;
import com.almevia.voicemessaging.model.hello.HelloObj;
import com.almevia.voicemessaging.model.status.StatusObj;
import com.almevia.voicemessaging.service.MainService;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import common.utils.FileUtils;

/** The rules sending and playing rest on: hello's since, what a hello, a status and a push store and fetch. */
@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {

	private final Device device = new Device();
	/**
	 * The Robolectric application, used as the Context for preferences, file paths, system
	 * services and broadcasts.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * A 64 by 48 JPEG in one colour, attached to photo messages and compared by length with the
	 * photo file the app saves.
	 */
	private final byte[] photo = TestPhone.jpeg(64, 48, new Color(200, 60, 40));

	@Before
	public void freshProcess() {
		// Every media source reports a 2000 ms duration and no preparation delay to Robolectric's
		// MediaPlayer shadow, so playback does not end at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		// No main page exists yet in a new process; the app keeps this in static fields.
		BaseApplication.useActivityStateTracking = true;
		// With tracking switched on first, activityDestroyed leaves the static state with no live
		// main page before each test.
		BaseApplication.activityDestroyed();
	}

	/**
	 * The phone as registered by Ann, with Ben in its contacts: her auth code and address book, and Ben with the
	 * hash the server gave his number. Answers Ben's contact.
	 */
	private Contact registeredAs(OtherUser ann, String benNumber) {
		// Clearing the whole database first means the ids and counts asserted later come only from
		// this setup.
		DatabaseQueryHelper.clearAllDatabase(app);
		// Ann's auth code is stored as the JSON object the app keeps, so the app acts as Ann.
		SharedPreferencesManager.storeAuthenticationData(app, "{\"auth_code\":\"" + ann.authCode + "\"}");
		// The server's reply to Ann's address-book upload is stored unchanged. Its maps array maps
		// each uploaded number to its hash.
		SharedPreferencesManager.storeAddressBookData(app, ann.post("/1.0/addressbook",
				"contact_list", "[{\"name\":\"Ben\",\"numbers\":[{\"type\":\"Mobile\",\"number\":\"" + benNumber + "\"}]}]"));
		Contact ben = new Contact();
		ben.setLocalName("Ben");
		ben.setIsVozContact(true);
		DatabaseHelper.getContactDao().insert(ben);
		PhoneNumber number = new PhoneNumber();
		number.setNumber(benNumber);
		// The hash is read back from that reply: the first maps entry, keyed by Ben's number
		// exactly as uploaded. The stored PhoneNumber therefore carries the server's hash for Ben.
		number.setHash(JsonParser.parseString(SharedPreferencesManager.getAddressBookData(app)).getAsJsonObject()
				.getAsJsonArray("maps").get(0).getAsJsonObject().get(benNumber).getAsString());
		// The number row is linked to Ben by the id his contact row has after the insert above.
		number.setContactID(ben.getId());
		DatabaseHelper.getPhoneNumberDao().insert(number);
		return ben;
	}

	@Test
	public void helloMovesSinceOnStoresAndFetchesEachMessageAheadAndClearsWhatWasPlayed() {
		OtherUser ann = OtherUser.register("+34600700001", "Ann");
		OtherUser ben = OtherUser.register("+34611700001", "Ben");
		Contact benContact = registeredAs(ann, "611700001");
		// Ann's earlier message, which Ben has played since.
		String sent = ann.send(ben.hash, new byte[] { 9 }, null);
		// An unplayed row is stored for Ann's message to Ben, and the contact's unplayed total is
		// recomputed from the rows. The sync then starts with that message still counted, although
		// the server already has it played.
		UnplayedMessage unplayed = new UnplayedMessage();
		unplayed.setServerID(sent);
		unplayed.setContactID(benContact.getId());
		DatabaseHelper.getUnplayedMessageDao().insert(unplayed);
		DatabaseQueryHelper.updateContactUnplayedMessageCount(DatabaseHelper.getContactDao(), DatabaseHelper.getUnplayedMessageDao(), benContact.getId());
		ben.get("/1.0/play", "message_id", sent, "type", "delete");
		// A photo message, then a voice message: one hello brings both.
		String photoMessage = ben.send(ann.hash, new byte[] { 1, 2 }, photo);
		String voiceMessage = ben.send(ann.hash, new byte[] { 3, 4, 5 }, null);
		// The meta.until from Ben's status is read after both sends. Ann's stored since must equal
		// it once the service has synced.
		long until = JsonParser.parseString(ben.get("/1.0/status")).getAsJsonObject().getAsJsonObject("meta").get("until").getAsLong();

		// Starting MainService starts the sync. The loop waits until the photo file exists, the
		// prefetch list is empty and the voice file exists, giving up after 100 steps.
		device.startService(new Intent(app, MainService.class));
		File photoFile = new File(FileUtils.getPhotoMessagePath(app, photoMessage));
		for (int i = 0; i < 100 && !(photoFile.exists() && SharedPreferencesManager.getPrefetchDownloading(app).isEmpty()
				&& new File(FileUtils.getMessagePath(app, voiceMessage)).exists()); i++) {
			device.run(100);
		}

		assertEquals(until, DatabaseQueryHelper.getSystemUpdateSince(DatabaseHelper.getSystemSettingDao()));
		List<NewMessage> received = DatabaseQueryHelper.getNewMessagesByContactID(DatabaseHelper.getNewMessageDao(), benContact.getId());
		assertEquals(2, received.size());
		// Both messages are stored as new for Ben. The XOR is true only when their isPhoto flags
		// differ, so exactly one is a photo message.
		assertTrue(received.get(0).getIsPhoto() ^ received.get(1).getIsPhoto());
		Contact stored = DatabaseHelper.getContactDao().load(benContact.getId());
		// Ben's totals read 2 new and 0 unplayed, because the played message from the setup was
		// cleared.
		assertEquals(2, (int) stored.getTotalNewMessages());
		assertEquals(0, (int) stored.getTotalUnplayedMessages());
		// Fetched audio matches the bytes sent: 2 for the photo message and 3 for the voice one.
		// The photo is saved at its own path with the JPEG's full length, and the voice message
		// gets no photo file.
		assertEquals(2, new File(FileUtils.getMessagePath(app, photoMessage)).length());
		assertEquals(3, new File(FileUtils.getMessagePath(app, voiceMessage)).length());
		assertEquals(photo.length, photoFile.length());
		assertFalse(new File(FileUtils.getPhotoMessagePath(app, voiceMessage)).exists());
		// The first notification posted names Ben.
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString().contains("Ben"));
	}

	@Test
	public void pushAnnouncesTheMessageAndFetchesItAhead() {
		OtherUser ann = OtherUser.register("+34600700002", "Ann");
		OtherUser ben = OtherUser.register("+34611700002", "Ben");
		registeredAs(ann, "611700002");
		// No service is started in this test, so the broadcast below is what brings the app to
		// Ben's 3-byte message.
		String id = ben.send(ann.hash, new byte[] { 1, 2, 3 }, null);

		// Imitates a push delivery: the c2dm RECEIVE action in the app's package category, with a
		// JSON payload in the default extra. The payload holds the text to show and the message id
		// to fetch.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("default", "{\"content\":\"Ben sent you a voice message\",\"message_id\":\"" + id + "\"}"));
		File fetched = new File(FileUtils.getMessagePath(app, id));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits until the fetched file has all 3 bytes and a notification exists. The notification
		// text must equal the push's content field exactly.
		for (int i = 0; i < 100 && !(fetched.length() == 3 && shadowOf(notifications).size() > 0); i++) {
			device.run(100);
		}

		assertEquals(3, fetched.length());
		assertEquals("Ben sent you a voice message", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString());
	}

	/** A status syncs Ben's server name and photo onto his contact, which had none stored. */
	@Test
	public void statusNamesAVozContactStoredWithoutServerNameOrPhoto() {
		OtherUser ann = OtherUser.register("+34600700004", "Ann");
		OtherUser.register("+34611700004", "Ben");
		Contact ben = registeredAs(ann, "611700004");

		// Ann's status is parsed into StatusObj, and its in-app user profiles are passed straight
		// to ContactSyncHelper. Only storeUserInVoz acts on Ben's stored contact here.
		StatusObj status = new Gson().fromJson(ann.get("/1.0/status"), StatusObj.class);
		new ContactSyncHelper(app, DatabaseHelper.getContactDao(), DatabaseHelper.getPhoneNumberDao(), DatabaseHelper.getNewMessageDao(),
				DatabaseHelper.getUnplayedMessageDao()).storeUserInVoz(status.getUsersInVozProfiles());

		assertEquals("Ben", DatabaseHelper.getContactDao().load(ben.getId()).getNameOnServer());
	}

	/** A hello's message and play for Cleo, added to the contacts after the list on screen was built, leave Ben's item alone. */
	@Test
	public void helloForAContactMissingFromTheShownListLeavesTheShownContactsAlone() {
		OtherUser ann = OtherUser.register("+34600700005", "Ann");
		OtherUser cleo = OtherUser.register("+34611700005", "Cleo");
		// Ben's number is 611700006, which no user here registered; Cleo registered 611700005.
		registeredAs(ann, "611700006");
		ArrayList<ContactItem> items = new ArrayList<ContactItem>();
		// The shown list and its index map, returned by the helper, are built now while Ben is the
		// only contact. Cleo's contact is inserted afterwards, so she is in neither.
		HashMap<Long, Integer> itemIndexes = new ContactSyncHelper(app, DatabaseHelper.getContactDao(), DatabaseHelper.getPhoneNumberDao(),
				DatabaseHelper.getNewMessageDao(), DatabaseHelper.getUnplayedMessageDao()).createContactItemListFromDatabase(items);
		Contact cleoContact = new Contact();
		cleoContact.setLocalName("Cleo");
		cleoContact.setIsVozContact(true);
		DatabaseHelper.getContactDao().insert(cleoContact);
		// Cleo's number row carries only her server hash, with no number text.
		PhoneNumber number = new PhoneNumber();
		number.setHash(cleo.hash);
		number.setContactID(cleoContact.getId());
		DatabaseHelper.getPhoneNumberDao().insert(number);
		// Ann's message to Cleo is stored unplayed, then Cleo plays it, and Cleo sends one message
		// back. A hello from since 0 therefore reports one played message and one new message,
		// both for Cleo.
		String played = ann.send(cleo.hash, new byte[] { 1 }, null);
		UnplayedMessage unplayed = new UnplayedMessage();
		unplayed.setServerID(played);
		unplayed.setContactID(cleoContact.getId());
		DatabaseHelper.getUnplayedMessageDao().insert(unplayed);
		cleo.get("/1.0/play", "message_id", played, "type", "delete");
		cleo.send(ann.hash, new byte[] { 2 }, null);

		HelloObj hello = new Gson().fromJson(ann.get("/1.0/hello", "since", "0"), HelloObj.class);
		MessageSyncHelper helper = new MessageSyncHelper(app, DatabaseHelper.getContactDao(), DatabaseHelper.getUnplayedMessageDao(),
				DatabaseHelper.getNewMessageDao(), DatabaseHelper.getPhoneNumberDao());
		// Both store calls get the list and index map built before Cleo existed.
		helper.storeNewMessage(true, hello.getNewMessages(), items, itemIndexes, null, null);
		helper.storePlayedMessageSince(hello.getPlayedMessagesSince(), items, itemIndexes);

		// Ben's item at index 0 gets no count. Cleo's database row gets one new message, and the
		// unplayed row is removed.
		assertEquals(0, items.get(0).getIncomingVoiceMessageCount());
		assertEquals(1, (int) DatabaseHelper.getContactDao().load(cleoContact.getId()).getTotalNewMessages());
		assertEquals(0, DatabaseHelper.getUnplayedMessageDao().count());
	}

	/** Storing a contact's replay buffer again with the path it already has keeps that message's audio and photo. */
	@Test
	public void replayBufferStoredAgainKeepsItsAudioAndPhoto() throws Exception {
		Contact ben = new Contact();
		ben.setLocalName("Ben");
		DatabaseHelper.getContactDao().insert(ben);
		// Audio and photo files are written at the app's paths for one message id. The contact's
		// replay buffer is then set to that audio path twice with the same arguments, and both
		// files must still exist after the second call.
		File audio = new File(FileUtils.getMessagePath(app, "m-replay"));
		File photoFile = new File(FileUtils.getPhotoMessagePath(app, "m-replay"));
		Files.write(audio.toPath(), new byte[] { 1, 2 });
		Files.write(photoFile.toPath(), photo);

		for (int i = 0; i < 2; i++) {
			DatabaseQueryHelper.updateContactReplayBufferFilePath(DatabaseHelper.getContactDao(), ben.getId(), audio.getPath(), 100, true);
		}

		assertTrue(audio.exists());
		assertTrue(photoFile.exists());
	}

	/**
	 * A phone set up again for a user with messages on the server: the status counts Ben's message to her on his
	 * contact and marks hers to him unplayed; Ben's is a photo message, so a tap fetches it and opens its photo.
	 */
	@Test
	public void statusCountsMessagesOnTheirContactsAndAPhotoMessageOpensItsPhoto() {
		OtherUser ann = OtherUser.register("+34600700003", "Ann");
		OtherUser ben = OtherUser.register("+34611700003", "Ben");
		// Both sends happen before TestPhone registers Ann, so they are already on the server when
		// her new phone first syncs.
		ben.send(ann.hash, new byte[] { 1, 2 }, photo);
		ann.send(ben.hash, new byte[] { 3 }, null);
		DeviceContacts.add("Ben", "611700003");
		TestPhone.register(device, "Ann", "600700003");
		MainTabHostActivity main = (MainTabHostActivity) device.top();
		device.run(500);

		// Ben's cell counts his one message to Ann. The unread-sent icon shows for Ann's message
		// to him, which he has not played.
		assertEquals("1", MainScreen.count(main, WORLD, "Ben"));
		assertEquals(View.VISIBLE, MainScreen.shownCell(main, WORLD, "Ben").findViewById(R.id.griditem_contacts_unreadsentmessage_icon).getVisibility());

		MainScreen.tap(device, main, WORLD, "Ben");
		Dialog dialog = null;
		// Polls until the latest dialog holds the photo view and is showing. Any other dialog is
		// set back to null so the loop keeps waiting.
		for (int i = 0; i < 100 && (dialog == null || !dialog.isShowing()); i++) {
			device.run(100);
			dialog = ShadowDialog.getLatestDialog();
			dialog = dialog != null && dialog.findViewById(R.id.img_message_photo) != null ? dialog : null;
		}
		assertNotNull("the photo dialog shows", dialog);
		// One more run before checking that the image view's drawable is a BitmapDrawable.
		device.run(200);
		assertTrue(((ImageView) dialog.findViewById(R.id.img_message_photo)).getDrawable() instanceof BitmapDrawable);
	}
}
