package com.almevia.voicemessaging.page.maintabhost;

import static com.almevia.voicemessaging.page.maintabhost.MainTabHostActivity.TabNameList.WORLD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.fragment.contactlist.ContactItem;
import com.almevia.voicemessaging.host.Device;
import com.almevia.voicemessaging.host.DeviceContacts;
import com.almevia.voicemessaging.host.OtherUser;
import com.almevia.voicemessaging.host.TestPhone;
import com.almevia.voicemessaging.media.Recorder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Holding a contact records a voice message, releasing sends it (a too short one is not); it shows unplayed until
 * the recipient plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class SendVoiceMessageTest {

	private final Device device = new Device();

	@Before
	public void soundsLastHalfASecond() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	@Test
	public void holdSpeakReleaseSendsAndTheMarkClearsOncePlayed() throws Exception {
		OtherUser ben = OtherUser.register("+34611500001", "Ben");
		DeviceContacts.add("Ben", "611500001");
		TestPhone.register(device, "Ann", "600500001");
		MainTabHostActivity main = (MainTabHostActivity) device.top();

		// Let go as soon as the recorder runs, in silent mode: too short, nothing is sent; back in normal mode the
		// music stream the recording muted is on again.
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		hold(device, main, "Ben", 0);
		device.run(2000);
		assertEquals(0, JsonParser.parseString(ben.get("/1.0/status")).getAsJsonObject().getAsJsonArray("new_messages").size());
		assertFalse(markShown(main));
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));

		// The power key pressed while holding drops the recording; the next hold records anew.
		MainScreen.touch(main, WORLD, "Ben", MotionEvent.ACTION_DOWN);
		assertTrue(recordIconShown(device, main));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER));
		MainScreen.touch(main, WORLD, "Ben", MotionEvent.ACTION_UP);
		device.run(1000);
		MainScreen.touch(main, WORLD, "Ben", MotionEvent.ACTION_DOWN);
		assertTrue(recordIconShown(device, main));
		MainScreen.touch(main, WORLD, "Ben", MotionEvent.ACTION_UP);
		device.run(2000);

		byte[] speech = hold(device, main, "Ben", 2000);
		for (int i = 0; i < 100 && !markShown(main); i++) {
			device.run(100);
		}
		assertTrue("the sent message shows unplayed", markShown(main));
		JsonArray received = JsonParser.parseString(ben.get("/1.0/status")).getAsJsonObject().getAsJsonArray("new_messages");
		assertEquals(1, received.size());
		String id = ((JsonObject) received.get(0)).get("id").getAsString();
		assertEquals(speech.length, OtherUser.call("GET", "/1.0/play", "auth_code", ben.authCode, "message_id", id).length());

		ben.get("/1.0/play", "message_id", id, "type", "delete");
		for (int i = 0; i < 150 && markShown(main); i++) {
			device.run(100);
		}
		assertFalse("played, the mark clears", markShown(main));
	}

	/**
	 * Holds the named contact until the recorder runs, speaks (Robolectric's MediaRecorder writes no file, so the
	 * words are written where the recorder writes), holds on for ms and lets go; answers what was said.
	 */
	private static byte[] hold(Device device, MainTabHostActivity main, String name, long ms) throws Exception {
		long contactId = -1;
		for (ContactItem item : main.contactItemsArray) {
			if (name.equals(item.getName())) {
				contactId = item.getId();
			}
		}
		MainScreen.touch(main, WORLD, name, MotionEvent.ACTION_DOWN);
		for (int i = 0; i < 50 && MainScreen.shownCell(main, WORLD, name).findViewById(R.id.griditem_contacts_record_icon).getVisibility() != View.VISIBLE; i++) {
			device.run(100);
		}
		byte[] speech = "speech".getBytes("UTF-8");
		FileOutputStream out = new FileOutputStream(Recorder.getRecordFilePath(RuntimeEnvironment.getApplication(), String.valueOf(contactId)));
		out.write(speech);
		out.close();
		device.run(ms);
		MainScreen.touch(main, WORLD, name, MotionEvent.ACTION_UP);
		return speech;
	}

	private static boolean recordIconShown(Device device, MainTabHostActivity main) {
		for (int i = 0; i < 50 && MainScreen.shownCell(main, WORLD, "Ben").findViewById(R.id.griditem_contacts_record_icon).getVisibility() != View.VISIBLE; i++) {
			device.run(100);
		}
		return MainScreen.shownCell(main, WORLD, "Ben").findViewById(R.id.griditem_contacts_record_icon).getVisibility() == View.VISIBLE;
	}

	private static boolean markShown(MainTabHostActivity main) {
		return MainScreen.shownCell(main, WORLD, "Ben").findViewById(R.id.griditem_contacts_unreadsentmessage_icon).getVisibility() == View.VISIBLE;
	}
}
