/*
 * Runs two flows on a Robolectric device. In the first, Ben sends a message while the app is in
 * the background; it is fetched and notified, opened from the notification, and played from the
 * recent tab by a tap. A ringing-call broadcast then stops it, and a second tap replays it. In the
 * second, a ringing, answered and ended call is checked against the app's own call broadcast. Both
 * flows feed phone-state changes through the call helper, which always reports the same incoming
 * number, and wait for async work by running the device in bounded polling loops.
 */
package com.almevia.voicemessaging.page.maintabhost;

import static com.almevia.voicemessaging.page.maintabhost.MainTabHostActivity.TabNameList.RECENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.broadcastreceiver.phonecall.CallReceiver;
import com.almevia.voicemessaging.database.helper.DatabaseHelper;
import com.almevia.voicemessaging.database.helper.DatabaseQueryHelper;
import com.almevia.voicemessaging.host.Device;
import com.almevia.voicemessaging.host.DeviceContacts;
import com.almevia.voicemessaging.host.OtherUser;
import com.almevia.voicemessaging.host.TestPhone;

import common.utils.FileUtils;

/**
 * A message from another user reaches the phone by the hello long poll, is fetched ahead and announced, and plays
 * with a tap, which marks it played; a phone call stops the playing, and a tap then replays it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveAndPlayTest {

	private final Device device = new Device();

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void mediaLastsTwoSeconds() {
		// Every media source reports a 2000 ms duration and no preparation delay, so playback does
		// not end at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	@Test
	public void messageIsFetchedAheadAnnouncedAndPlayedWithATap() {
		OtherUser ben = OtherUser.register("+34611600001", "Ben");
		DeviceContacts.add("Ben", "611600001");
		TestPhone.register(device, "Ann", "600600001");
		// Ann's hash is read from the profile stored at registration and used as the recipient of
		// Ben's message.
		String annHash = DatabaseQueryHelper.getMyProfile(DatabaseHelper.getProfileDao()).getRegisteredPhoneHash();

		// Going home first means the message arrives while the app is in the background.
		device.home();
		String id = ben.send(annHash, new byte[] { 1, 2, 3, 4 }, null);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		File fetched = new File(FileUtils.getMessagePath(app, id));
		// Waits until a notification is posted and the fetched audio file exists.
		for (int i = 0; i < 100 && (shadowOf(notifications).size() == 0 || !fetched.exists()); i++) {
			device.run(100);
		}
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertTrue(shadowOf(notification).getContentText().toString(), shadowOf(notification).getContentText().toString().contains("Ben"));
		assertEquals(4, fetched.length());

		// Opens the intent saved in the notification's content intent, which yields the main tab
		// activity, then selects the recent tab.
		MainTabHostActivity main = (MainTabHostActivity) device.open(shadowOf(notification.contentIntent).getSavedIntent());
		main.findViewById(R.id.activity_main_tabhost_tabbutton_recent).performClick();
		device.run(500);
		assertEquals("1", MainScreen.count(main, RECENT, "Ben"));

		MainScreen.tap(device, main, RECENT, "Ben");
		assertTrue("the message plays", playing(device, main));
		// After the tap, Ben's status no longer lists the message id and the count clears, so
		// playing marked the message played.
		assertFalse(OtherUser.call("GET", "/1.0/status", "auth_code", ben.authCode).contains(id));
		assertEquals("", MainScreen.count(main, RECENT, "Ben"));

		// A call comes in: the playing stops.
		call(TelephonyManager.EXTRA_STATE_RINGING);
		device.run(100);
		// The ringing state stops playback; the idle state then ends the call before the replay
		// tap.
		assertFalse(main.isPlayingVoiceMessage());
		call(TelephonyManager.EXTRA_STATE_IDLE);

		// With no new message left, a tap replays the last one.
		MainScreen.tap(device, main, RECENT, "Ben");
		assertTrue("the last message plays again", playing(device, main));
	}

	/** The app's call broadcast tells the call's number and its start and end. */
	@Test
	public void anAnsweredCallIsAnnouncedWithItsNumberStartAndEnd() {
		List<Intent> announced = new ArrayList<Intent>();
		// Collects every broadcast with the app's call action.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				announced.add(intent);
			}
		}, new IntentFilter(CallReceiver.BROADCAST_CALL_RECEIVER));

		call(TelephonyManager.EXTRA_STATE_RINGING);
		device.run(100);
		call(TelephonyManager.EXTRA_STATE_OFFHOOK);
		device.run(100);
		call(TelephonyManager.EXTRA_STATE_IDLE);
		device.run(100);

		// Ringing, off-hook and idle yield two announcements. The second is the ended incoming
		// call, carrying the number from the phone-state extra, the same start date as the first,
		// and an end date no earlier than that start.
		assertEquals(2, announced.size());
		Intent ended = announced.get(1);
		assertEquals(CallReceiver.CallType.INCOMING_CALL_ENDED.ordinal(), ended.getIntExtra(CallReceiver.INTENT_KEY_CALL_TYPE, -1));
		assertEquals("699000000", ended.getStringExtra(CallReceiver.INTENT_KEY_NUMBER));
		Date start = (Date) ended.getSerializableExtra(CallReceiver.INTENT_KEY_START_DATE);
		assertEquals(start, announced.get(0).getSerializableExtra(CallReceiver.INTENT_KEY_START_DATE));
		assertFalse(((Date) ended.getSerializableExtra(CallReceiver.INTENT_KEY_END_DATE)).before(start));
	}

	/**
	 * Polls for up to 100 steps for playback to start and returns the final state, so false means
	 * it never began.
	 */
	private static boolean playing(Device device, MainTabHostActivity main) {
		for (int i = 0; i < 100 && !main.isPlayingVoiceMessage(); i++) {
			device.run(100);
		}
		return main.isPlayingVoiceMessage();
	}

	/**
	 * Sends the platform phone-state broadcast with the given state and a fixed incoming number,
	 * 699000000, which the call flow expects back.
	 */
	private void call(String state) {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "699000000"));
	}
}
