/*
 * Checks the add-sound flow: recording on the add-sound page, then the title, category and
 * language on the next page, then the upload. It also checks the server's refusal path. The first
 * test goes from registration through the settings menu. It fills the recorder's file itself
 * between the start and stop taps, then compares what the server keeps with what was entered and
 * measured. The second test starts the title page directly with no registered user, so the upload
 * is refused and the retry dialog must appear. Both use SettingsMenuTest.tap, so each tap first
 * idles the looper past the screens' tap guard.
 */
package com.almevia.voicemessaging.page.settingsmenu.addsound;

import static com.almevia.voicemessaging.page.settingsmenu.SettingsMenuTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.database.helper.DatabaseHelper;
import com.almevia.voicemessaging.database.helper.DatabaseQueryHelper;
import com.almevia.voicemessaging.host.Device;
import com.almevia.voicemessaging.host.TestPhone;
import com.almevia.voicemessaging.media.Recorder;
import com.almevia.voicemessaging.page.settingsmenu.SettingsMenuActivity;

/** Add sound: record, name and file the sound, and it reaches the server, which keeps it. */
@RunWith(RobolectricTestRunner.class)
public class AddSoundTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final Device device = new Device();

	@Test
	public void aRecordedTitledSoundReachesTheServer() throws Exception {
		TestPhone.register(device, "Sam Sound", "600200301");
		tap(device.top(), R.id.activity_main_tabhost_button_settings);
		Activity menu = device.waitFor(SettingsMenuActivity.class, 5000);
		tap(menu, R.id.activity_settings_menu_button_add_sound);
		Activity addSound = device.waitFor(AddSoundActivity.class, 5000);

		// In silent mode the start cue is a vibration, and recording starts at once.
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// Taken before the start tap, so the elapsed time measured after the stop tap is an upper
		// bound on the recording's length.
		long started = System.currentTimeMillis();
		tap(addSound, R.id.activity_record_add_sound_button);
		// The recording's clock starts 10 ms after the recorder, on the looper's next turn; a second passes after it.
		device.run(50);
		device.run(1000);
		// What the microphone recorded.
		FileOutputStream recording = new FileOutputStream(Recorder.getRecordFilePath(context, "add_sound"));
		recording.write(new byte[1234]);
		recording.close();
		// The second tap on the same button stops the recording.
		tap(addSound, R.id.activity_record_add_sound_button);
		// Measured with the same clock as started. The duration check below uses it as the upper
		// limit.
		long recordedAtMost = System.currentTimeMillis() - started;

		Activity addRecord = device.waitFor(AddRecordActivity.class, 5000);
		((EditText) addRecord.findViewById(R.id.edt_addsound_title)).setText("Good morning");
		((Spinner) addRecord.findViewById(R.id.spin_addsound_category)).setSelection(1);
		Spinner language = (Spinner) addRecord.findViewById(R.id.spin_addsound_language);
		for (int i = 0; i < language.getCount(); i++) {
			// Compared with equals on the item itself, so the spinner's items must be the country
			// strings. If several matched, the last would be selected.
			if (language.getItemAtPosition(i).equals("Spain")) {
				language.setSelection(i);
			}
		}
		tap(addRecord, R.id.imag_done_add_record);
		device.waitFor(SettingsMenuActivity.class, 10000);
		// Saving must finish the recording page as well, not just return to the menu.
		assertTrue(addSound.isDestroyed());
		// The music stream the recording muted in silent mode is given back.
		assertFalse(((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isStreamMute(AudioManager.STREAM_MUSIC));

		List<Map<String, String>> sounds = TestPhone.server().sounds();
		// The newest sound is taken as the last one in the server's list.
		Map<String, String> sound = sounds.get(sounds.size() - 1);
		assertEquals("Good morning", sound.get("title"));
		assertEquals("1", sound.get("catId"));
		assertEquals("Spain", sound.get("lang"));
		assertEquals("Sam Sound", sound.get("created_by"));
		assertEquals("1234", sound.get("bytes"));
		int duration = Integer.parseInt(sound.get("duration"));
		// For example, 1000 of recording plus the taps' idling gives a duration between 1000 and
		// the measured elapsed time.
		assertTrue(duration >= 1000 && duration <= recordedAtMost);
		// The server records the uploader by the phone hash stored in the user's profile.
		assertEquals(DatabaseQueryHelper.getMyProfile(DatabaseHelper.getProfileDao()).getRegisteredPhoneHash(), sound.get("by"));
	}

	@Test
	public void aRefusedUploadShowsTheRetryDialogAndKeepsThePage() {
		// The count before the upload, so the end check shows nothing was added.
		int kept = TestPhone.server().sounds().size();
		Bundle extras = new Bundle();
		// Started directly, the page gets no recording, so a 2000 duration is passed in its
		// extras.
		extras.putInt("duration", 2000);
		// Nobody is registered, so the server refuses the upload.
		Activity addRecord = device.start(new Intent(context, AddRecordActivity.class).putExtras(extras), null, -1);
		((EditText) addRecord.findViewById(R.id.edt_addsound_title)).setText("Hello");
		tap(addRecord, R.id.imag_done_add_record);
		// Polls for at most 10000 ms of wall-clock time until the retry dialog shows.
		for (long end = System.currentTimeMillis() + 10000; !retryShown() && System.currentTimeMillis() < end;) {
			device.run(100);
		}
		assertTrue(retryShown());
		assertFalse(addRecord.isFinishing());
		// A refused upload adds no sound on the server.
		assertEquals(kept, TestPhone.server().sounds().size());
	}

	private static boolean retryShown() {
		// getLatestDialog gives null if no dialog was made. It is checked for showing, since a
		// dismissed dialog could still be the latest one.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_sending_error_button_retry) != null;
	}
}
