/*
 * Screen shown after a sound has been recorded: it lets the user replay the recording, give it a
 * title, language and category, and upload it. The recording path comes from Recorder using the
 * add_sound tag, and the duration comes from the launching intent's bundle. setupPage loads the
 * user's profile, creates the audio player and fills both spinners. Done calls
 * WebServerConnection.addSound, whose listener shows a loading dialog on start and routes errors
 * and completion to onSendRecordfileResult. A failure shows an error dialog whose retry repeats
 * the upload; a success closes this screen and the earlier add-sound screen.
 */
package com.almevia.voicemessaging.page.settingsmenu.addsound;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.BaseActivity;
import com.almevia.voicemessaging.base.IntentManager;
import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.database.Profile;
import com.almevia.voicemessaging.database.helper.DatabaseQueryHelper;
import com.almevia.voicemessaging.media.AudioPlayer;
import com.almevia.voicemessaging.media.Recorder;
import com.almevia.voicemessaging.page.register.CountryItemsListAdapter;
import com.almevia.voicemessaging.page.register.CountryUtils;
import com.almevia.voicemessaging.server.WebServerConnection;

import common.utils.CustomCirleProgressBar;
import common.utils.PopupUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class AddRecordActivity extends BaseActivity implements View.OnClickListener, AudioPlayer.AudioPlayerListener {
	/**
	 * Passed to Recorder.getRecordFilePath to find the file recorded for adding a sound.
	 */
	private final String ADD_SOUND_TAG = "add_sound";
	private PhoneNumberUtil phoneNumberUtil;
	private ArrayList<String> countryItems;

	private ImageView btnDone;
	private ImageView btnBack;
	private CustomCirleProgressBar countDownBar;
	private EditText edtTitleName;
	private Spinner spinner_language;
	private Spinner spinner_category;
	private ImageButton btnPlayRecord;

	private Profile profile;
	private String filepath;
	/**
	 * Serves as the progress bar maximum and is sent with the upload; the playback runnable adds
	 * 1000 to the progress per tick.
	 */
	private int duration;
	private CountryItemsListAdapter listCountryAdapter;
	private MediaPlayer mp;
	private Handler handler = new Handler();
    private Dialog loadingDialog;
    private Dialog errorDialog;
        private AudioPlayer audioPlayer;

	@Override
	public int getResourceLayout() {
		return R.layout.activity_add_record;
	}

	@Override
	public void onActivityCreate() {
        loadingDialog = PopupUtils.createLoadingDialogFullScreen(this);
		Intent intent = getIntent();
		filepath = Recorder.getRecordFilePath(getContext(), ADD_SOUND_TAG);

		Bundle bundle = IntentManager.getBundleValue(intent);
		// If the bundle has no "duration" key, getInt returns 0, giving the bar a maximum of 0.
		duration = bundle.getInt("duration");
	}

	@Override
	public void getReferencesToViews() {
		spinner_language = (Spinner) findViewById(R.id.spin_addsound_language);
		spinner_category = (Spinner) findViewById(R.id.spin_addsound_category);
		countDownBar = (CustomCirleProgressBar) findViewById(R.id.add_sound_count_down_time);
		btnPlayRecord = (ImageButton) findViewById(R.id.activity_record_add_sound_button);
		btnDone = (ImageView) findViewById(R.id.imag_done_add_record);
		btnBack = (ImageView) findViewById(R.id.imag_cancel_add_record);
		edtTitleName = (EditText) findViewById(R.id.edt_addsound_title);

		countDownBar.setMax(duration);
		countDownBar.setStrokeWidth(10);
		countDownBar.setColor(Color.parseColor("#159E88"));


		btnPlayRecord.setOnClickListener(this);
        // The dialog is built once and reused. Retry re-reads the current title, spinners and file
        // for a new upload, and cancel dismisses the dialog and closes the screen.
        errorDialog = PopupUtils.createSendingErrorDialog(this, new PopupUtils.SendingErrorDialogListener() {
            @Override
            public void onRetryButtonClick() {
                sendRecordfile();
            }

            @Override
            public void onCancelButtonClick() {
                hideErrorDialog();
                finish();
            }
        });
	}

	@Override
	public void setListener() {
		btnBack.setOnClickListener(getOnOneClickListener());
		btnDone.setOnClickListener(getOnOneClickListener());
	}

	@Override
	public void onOneClick(View view) {
		super.onOneClick(view);
		switch (view.getId()) {
		case R.id.imag_cancel_add_record:
			finish();
			break;
		case R.id.imag_done_add_record:
			sendRecordfile();
			break;
		}
	}


    private void sendRecordfile() {
		// The category is sent as its index in the category array, and the language as the English
		// country name shown in the spinner.
		int categorie = spinner_category.getSelectedItemPosition();
		String language = spinner_language.getItemAtPosition(spinner_language.getSelectedItemPosition()).toString();
		String title = edtTitleName.getText().toString();

		String deviceToken = SharedPreferencesManager.getAuthenticationCode(getContext());
		String appToken = SharedPreferencesManager.getAuthenticationData(getContext());
		// profile is assigned in setupPage, and its name is sent as part of the upload.
		WebServerConnection.addSound(getContext(), deviceToken, title, duration, categorie, profile.getName(), language, filepath, new WebServerConnection.RequestProgressListener() {
			@Override
			public void onStart() {
				hideErrorDialog();
				// The isShowing check stops a retry from showing a second loading dialog, and
				// isFinishing avoids showing one on a closing window.
				if (!isFinishing() && !loadingDialog.isShowing()) {
					loadingDialog.show();
				}
			}

			@Override
			public void onError(String message, int errorCode) {
				onSendRecordfileResult(false);
			}

			@Override
			public void onCompleted(String result) {
				onSendRecordfileResult(WebServerConnection.isRequestSuccess(result, getContext()));
			}
		});
	}

	/**
	 * Called from the upload's worker thread. A sent sound closes both add-sound screens.
	 */
	private void onSendRecordfileResult(final boolean isSuccess) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingDialog.dismiss();
				if (!isSuccess) {
					showErrorDialog();
				} else {
					// Static reference to the earlier add-sound activity, finished here so a
					// successful upload returns past both screens.
					if (AddSoundActivity.addsoundActivity != null) {
						AddSoundActivity.addsoundActivity.finish();
					}
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
		});
	}

	@Override
	public void setupPage() {

		audioPlayer = AudioPlayer.newInstance(getContext(),false,this);

		profile = DatabaseQueryHelper.getMyProfile(profileDao);
		// Must be set before getCountryItemArray, which asks it for each region's calling code.
		phoneNumberUtil = PhoneNumberUtil.getInstance();

		countryItems = getCountryItemArray();
		ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(AddRecordActivity.this, android.R.layout.simple_list_item_1, countryItems);
		ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(AddRecordActivity.this, android.R.layout.simple_list_item_1, getItemCategory());
		countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_category.setAdapter(categoryAdapter);
		spinner_language.setAdapter(countryAdapter);
		countDownBar.setMax(duration);
	}

	@Override
	public boolean onPageKeyDown(int keyCode, KeyEvent event) {

		boolean consume = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goBack();
			consume = true;
			break;
		}

		return consume;
	}

	private void goBack() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	/* --------------------------------------------- HELPER METHODS ---------------------------------------------- */

	private ArrayList<String> getCountryItemArray() {
		ArrayList<String> resultCountryItemsArray = new ArrayList<String>();

		String[] locales = CountryUtils.getCountryISOCodeList();
		for (String countryISOCode : locales) {
			Locale locale = new Locale("", countryISOCode);
			String countryName = locale.getDisplayCountry(Locale.ENGLISH);
			int countryCode = phoneNumberUtil.getCountryCodeForRegion(countryISOCode);
			// Regions with no calling code, for which getCountryCodeForRegion returns 0, are left
			// out of the language list.
			if (countryCode <= 0) {
				continue;
			} else {
				resultCountryItemsArray.add(countryName);
			}
		}

		// Names are sorted case-insensitively, so the spinner order does not follow the order of
		// the ISO code list.
		Collections.sort(resultCountryItemsArray, new Comparator<String>() {
			public int compare(String first, String second) {
				return first.toString().compareToIgnoreCase(second.toString());
			}
		});

		return resultCountryItemsArray;
	}

	/**
	 * The position in this array is the category value sent to the server, so reordering entries
	 * changes the meaning of uploaded values.
	 */
	private String[] category = { "Movies", "Music", "Love", "TV", "Rap", "Sports", "Internet", "Bollywood", "Politics", "Old School", "Food", "Inspirational", "Diss", "Office", "Video Games", "Funny", "Pick Up Lines", "Hello & Goodbye", "Birthday" };

	private ArrayList<String> getItemCategory() {
		ArrayList<String> result = new ArrayList<String>();
		for (int i = 0; i < category.length; i++) {
			result.add(category[i]);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_record_add_sound_button:
			// A null tag means idle. The first tap tags the button, starts playback and schedules
			// the first progress tick one second later.
			if(v.getTag() == null){
			
				btnPlayRecord.setTag("playing");
				btnPlayRecord.setBackgroundResource(R.drawable.ic_stopsound);
				audioPlayer.play(filepath);
				handler.postDelayed(runnable, 1000);
			}else{
				// A second tap stops playback, resets the bar and cancels the pending tick,
				// restoring the idle state.
				v.setTag(null);
				btnPlayRecord.setBackgroundResource(R.drawable.ic_playsound);
				countDownBar.setProgress(0);
				audioPlayer.stop();
				handler.removeCallbacks(runnable);
			}
			break;
		default:
			break;
		}

	}

    @Override
    public void onStartPlaying(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onStopPlaying() {
        // Runs when playback stops on its own and applies the same reset as a manual stop, so the
        // next tap plays again.
        countDownBar.setProgress(0);
        btnPlayRecord.setTag(null);
        btnPlayRecord.setBackgroundResource(R.drawable.ic_playsound);
        handler.removeCallbacks(runnable);
    }


    // Advances the playback progress once per second while playing
    private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Each tick adds 1000 and reschedules itself. For example, with a duration of 5000 the
			// bar fills after five ticks, and the ticks continue until removeCallbacks is called.
			countDownBar.setProgress(countDownBar.getProgress() + 1000);
			handler.postDelayed(runnable, 1000);
		}
	};
    private void showErrorDialog() {
        // The error dialog is not shown on a finishing activity, and is shown only if it is not
        // already visible.
        if (!isFinishing()) {
            if (errorDialog != null && !errorDialog.isShowing()) {
                errorDialog.show();
            }
        }
    }

    private void hideErrorDialog() {
        if (errorDialog != null && errorDialog.isShowing())
            errorDialog.dismiss();
    }
}
