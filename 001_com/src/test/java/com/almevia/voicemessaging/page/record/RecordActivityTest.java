/*
 * Drives the record page through the app's own screens under Robolectric and checks what the user
 * sees, what the audio service reports and what the receiving user gets from the server. Each test
 * puts the other user on the server and in the device's contacts, registers the phone's user and
 * then starts from the main screen that device.top() returns. The double-tap dialog on a contact
 * leads to the record page, with or without a photo. Checks read view visibility, the activity's
 * destroyed state, the music stream's mute flag and the other user's status, play and photo
 * replies.
 */
package com.almevia.voicemessaging.page.record;

import static com.almevia.voicemessaging.page.maintabhost.MainTabHostActivity.TabNameList.WORLD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.host.Device;
import com.almevia.voicemessaging.host.DeviceContacts;
import com.almevia.voicemessaging.host.OtherUser;
import com.almevia.voicemessaging.host.TestPhone;
import com.almevia.voicemessaging.page.maintabhost.MainScreen;
import com.almevia.voicemessaging.page.maintabhost.MainTabHostActivity;
import com.almevia.voicemessaging.page.photocapture.PhotoCaptureActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * From the record page: a double tap on a contact offers a photo; with one picked, a recording stopped with the back
 * button is not sent, and the photo goes alone when asked.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

	/**
	 * JUnit makes a new instance for each test method, so each test gets its own Device.
	 */
	private final Device device = new Device();

	@Before
	public void soundsLastHalfASecond() {
		// The provider ignores the source, so every data source reports a 500 ms duration and no
		// preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	@Test
	public void aPhotoGoesAloneWhenAskedAfterARecordingIsStopped() {
		// The device contact's number is the server number without its +34 prefix.
		OtherUser ben = OtherUser.register("+34611900001", "Ben");
		DeviceContacts.add("Ben", "611900001");
		TestPhone.register(device, "Ann", "600900001");
		MainTabHostActivity main = (MainTabHostActivity) device.top();

		MainScreen.doubleTap(device, main, WORLD, "Ben");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_doubletap_photo).performClick();
		// The photo page is answered from the gallery, which should bring the record page back
		// with a photo attached.
		TestPhone.pickFromGallery(device, device.waitFor(PhotoCaptureActivity.class, 10000));
		Activity record = device.waitFor(RecordActivity.class, 10000);
		View silence = record.findViewById(R.id.img_btn_send_silence_audio);
		// With a photo picked and nothing recorded, the send-silence button is offered.
		assertEquals(View.VISIBLE, silence.getVisibility());

		record.findViewById(R.id.activity_record_button).performClick();
		device.run(1500);
		// While recording, the send-silence button must be hidden.
		assertEquals(View.INVISIBLE, silence.getVisibility());
		record.findViewById(R.id.activity_record_back).performClick();
		device.run(500);
		// One back press only stops the recording: the page stays and the send-silence button
		// comes back.
		assertEquals(View.VISIBLE, silence.getVisibility());

		silence.performClick();
		// Polls in steps of 100 for at most 100 rounds and stops as soon as the record page is
		// destroyed.
		for (int i = 0; i < 100 && !record.isDestroyed(); i++) {
			device.run(100);
		}
		assertTrue(device.top() instanceof MainTabHostActivity);
		JsonArray received = JsonParser.parseString(ben.get("/1.0/status")).getAsJsonObject().getAsJsonArray("new_messages");
		// Exactly one new message means the stopped recording was not sent alongside the photo.
		assertEquals(1, received.size());
		JsonObject message = (JsonObject) received.get(0);
		// getAsString gives "true" for both a JSON boolean and a string, so either form passes.
		assertEquals("true", message.get("p").getAsString());
		String id = message.get("id").getAsString();
		// An empty play reply and a non-empty photo reply for the same id show the photo went
		// without sound.
		assertEquals("", ben.get("/1.0/play", "message_id", id));
		assertTrue(ben.get("/1.0/photo", "message_id", id).length() > 0);
	}

	/**
	 * A recording in silent mode mutes the music stream; leaving the page without a send gives it back. The double-tap
	 * dialog on the way, opened a second time, starts no further image loader.
	 */
	@Test
	public void leavingARecordingInSilentModeUnmutesTheMusicStream() {
		OtherUser.register("+34611900002", "Ben");
		DeviceContacts.add("Ben", "611900002");
		TestPhone.register(device, "Ann", "600900002");
		MainTabHostActivity main = (MainTabHostActivity) device.top();

		MainScreen.doubleTap(device, main, WORLD, "Ben");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_doubletap_cancel).performClick();
		device.run(1000);
		// Picasso's dispatcher count is taken once the first dialog has been cancelled and 1000
		// has run, so only the second opening is measured.
		int loaders = imageLoaders();
		MainScreen.doubleTap(device, main, WORLD, "Ben");
		assertEquals(loaders, imageLoaders());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_doubletap_record).performClick();
		Activity record = device.waitFor(RecordActivity.class, 10000);

		AudioManager audio = (AudioManager) record.getSystemService(Context.AUDIO_SERVICE);
		// Silent mode is set before recording starts, so the recording runs in silent mode.
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		record.findViewById(R.id.activity_record_button).performClick();
		device.run(1500);
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		record.findViewById(R.id.activity_record_back).performClick();
		// Two back presses: as the first test shows, one press only stops the recording and keeps
		// the page.
		record.findViewById(R.id.activity_record_back).performClick();
		device.run(500);
		assertTrue(record.isDestroyed());
		// Leaving without a send must unmute the music stream that recording muted.
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
	}

	/** The image loader dispatcher threads running. */
	private static int imageLoaders() {
		// Thread.getAllStackTraces gives a snapshot of all JVM threads. Only the difference
		// between two calls matters, so threads left over from earlier work do not affect the
		// check.
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.isAlive() && thread.getName().equals("Picasso-Dispatcher")) {
				count++;
			}
		}
		return count;
	}
}
