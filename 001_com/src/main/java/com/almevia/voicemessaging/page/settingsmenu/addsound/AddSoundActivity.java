/*
 * Records a voice clip of at most 30 seconds with a toggle button and passes the clip's length on
 * to the next screen. A tap requests audio focus and plays a start cue chosen by the ringer mode.
 * The Recorder starts only when that cue stops playing, and its onStartRecording callback then
 * starts the auto-stop timer and the progress ring. A second tap, the cancel button, the back key
 * or the 30-second timer ends the take. It is then either saved, which forwards its duration, or
 * discarded, which resets the button and ring. The button's tag, recordStartedTime and the timers
 * are the state these steps share.
 */
package com.almevia.voicemessaging.page.settingsmenu.addsound;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.BaseActivity;
import com.almevia.voicemessaging.base.IntentManager;
import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.media.AudioPlayer;
import com.almevia.voicemessaging.media.Recorder;

import common.utils.CommonUtilities;
import common.utils.CustomCirleProgressBar;

import java.util.Timer;
import java.util.TimerTask;

public class AddSoundActivity extends BaseActivity implements Recorder.RecorderListener, View.OnClickListener {
	/**
	 * Passed to Recorder.getRecordFilePath, so every take from this screen is written to the path
	 * derived from this tag.
	 */
	private final String ADD_SOUND_TAG = "add_sound";
	/**
	 * Static handle to the live instance, assigned in onActivityCreate, so other classes can reach
	 * this screen.
	 */
	public static Activity addsoundActivity;
	private ImageView btnCancel;
	private ImageButton btnRecord;
	private Recorder recorder;
	private AudioPlayer audioPlayer;
	private final int MAX_TIME_RECORD_ADDSOUND_SECONDS = 30;
	/**
	 * 30 × 1000 = 30000 ms; both the auto-stop delay and the countdown window are derived from
	 * this value.
	 */
	private int maxTimeRecordMiliSeconds = MAX_TIME_RECORD_ADDSOUND_SECONDS * 1000;
	private Timer recordTimer;
	private long recordStartedTime = 0L;

	private TimerTask recordTimerTask;
	private Handler recordTimerTaskHandler;
	private TimerTask countdownTimerTask;
	private CountDownTimer countDownTimerRecoding;
	private CustomCirleProgressBar countdownBar;
	/**
	 * Left at 0 in silent and vibrate modes, so audioPlayer.play receives no cue resource.
	 */
	int startSoundResId;
	private int duration;
	@Override
	public int getResourceLayout() {
		return R.layout.activity_add_sound;
	}

	@Override
	public void onActivityCreate() {
		addsoundActivity = this;
		maxTimeRecordMiliSeconds = MAX_TIME_RECORD_ADDSOUND_SECONDS * 1000;
		// advance the progress bar by one second on every tick
		countDownTimerRecoding = new CountDownTimer(maxTimeRecordMiliSeconds, 1000) {
			public void onTick(long millisUntilFinished) {
				countdownBar.setProgress(countdownBar.getProgress()+1000);
			}
			public void onFinish() {
			}
		};
		}


	@Override
	public void getReferencesToViews() {
		btnCancel = (ImageView) findViewById(R.id.imag_cancel_add_sound);
		btnRecord = (ImageButton) findViewById(R.id.activity_record_add_sound_button);
		countdownBar = (CustomCirleProgressBar) findViewById(R.id.add_sound_count_down_time);
		// The max is 29000 rather than 30000 because each one-second tick adds 1000 to the
		// progress.
		countdownBar.setMax(maxTimeRecordMiliSeconds - 1000);
		countdownBar.setColor(Color.RED);
		countdownBar.setStrokeWidth(10);
	}

	@Override
	public void setListener() {
		btnCancel.setOnClickListener(getOnOneClickListener());
		btnRecord.setOnClickListener(getOnOneClickListener());

	}

	@Override
	public void setupPage() {
		// The activity is the Recorder's listener, so onStartRecording and onStopRecording below
		// are called back by the recorder.
		recorder = Recorder.newInstance(this, this);
		audioPlayer = AudioPlayer.newInstance(this, false,
				new AudioPlayer.AudioPlayerListener() {

					@Override
					public void onStartPlaying(final MediaPlayer mp) {
						// RequestAudio
						try {
							final AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
							mAudioManager.requestAudioFocus(
									new AudioManager.OnAudioFocusChangeListener() {

										@Override
										public void onAudioFocusChange(
												int focusChange) {
											if (mAudioManager.isMusicActive()) {
												Log.d("ON AUDIO FOCUS CHANGE",
														focusChange + "");
												try {
													if (mp != null
															&& mp.isPlaying())
														mp.stop();
												} catch (IllegalStateException e) {
												}
											}
											switch (focusChange) {
											case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK: {
												try {
													if (mp != null
															&& mp.isPlaying())
														mp.stop();
												} catch (IllegalStateException e) {
												}
												break;
											}
											}
										}
									}, AudioManager.STREAM_MUSIC,
									AudioManager.AUDIOFOCUS_GAIN);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStopPlaying() {

					}
				});
	}

	@Override
	public boolean onPageKeyDown(int keyCode, KeyEvent event) {
		boolean value = false;
		// Consumes the back key, closing with RESULT_CANCELED and throwing away any take in
		// progress.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			stopRecording(false);
			value = true;
		}
		return value;
	}

	@Override
	public void onOneClick(View v) {

		super.onOneClick(v);
		switch (v.getId()) {
		case R.id.imag_cancel_add_sound:
			goBack();
			stopRecording(false);
			break;
		case R.id.activity_record_add_sound_button:
			// A null tag means idle and "recording" means a take is running; stopRecording(false)
			// and onStopRecording set it back to null.
			if (v.getTag() == null) {
				v.setTag("recording");
				final RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(120, 120);
				btnRecord.setBackgroundResource(R.drawable.ic_voice_stop);
				startRecord();
				// Stores the start tap time so the next tap can measure how long the button was in
				// the recording state.
				SharedPreferencesManager.storeStartClickRecord(getApplicationContext(),
						System.currentTimeMillis());
			} else {
				btnRecord.setBackgroundResource(R.drawable.ic_voice_touch);
				// Taps less than 200 ms apart discard the take. For example, a start tap at 1000
				// and a stop tap at 1150 gives 150 < 200, so stopRecording(false) runs.
				if (System.currentTimeMillis()
						- SharedPreferencesManager.getStartClickRecord(getApplicationContext()) >= 200)
					stopRecording(true);
				else
					stopRecording(false);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {

	}

	private void startRecord() {
		try {
			final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			final MediaPlayer mp = new MediaPlayer();
			// The focus listener guards a MediaPlayer created here and never given a source, so
			// its isPlaying check fails and stop() is not reached.
			audioManager.requestAudioFocus(
					new AudioManager.OnAudioFocusChangeListener() {

						@Override
						public void onAudioFocusChange(int focusChange) {
							Log.d("ON AUDIO FOCUS CHANGE", focusChange + "");
							if (audioManager.isMusicActive()) {
								try {
									if (mp != null && mp.isPlaying())
										mp.stop();
								} catch (IllegalStateException e) {
								}
							}
							switch (focusChange) {
							case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK: {
								try {
									if (mp != null && mp.isPlaying())
										mp.stop();
								} catch (IllegalStateException e) {
								}
								break;
							}
							}
						}
					}, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Clears any leftover auto-stop and countdown tasks before a new take starts.
		if (!recorder.isRecording()) {
			stopRecordTimer();
		}

		// Silent mode mutes the music stream and vibrate mode plays no cue (startSoundResId 0). Only normal
		// mode plays record_start. Any other mode keeps startSoundResId's previous value.
		AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		switch (am.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				Log.i("MyApp","Silent Mode");
				am.setStreamMute(AudioManager.STREAM_MUSIC, true);
				startSoundResId= 0;
				break;
			
			case AudioManager.RINGER_MODE_VIBRATE:
				Log.i("MyApp","Vibrate mode");
				startSoundResId= 0;
				break;
				
			case AudioManager.RINGER_MODE_NORMAL:
				Log.i("MyApp","Normal mode");
				startSoundResId= R.raw.record_start;
				break;
			}		
		// The recorder is started from onStopPlaying, so recording begins only after the cue
		// finishes and the cue is not captured.
		audioPlayer.play(this, startSoundResId, new AudioPlayer.AudioPlayerListener() {

			@Override
			public void onStartPlaying(final MediaPlayer mp) {
				// RequestAudio
				try {
					final AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					mAudioManager.requestAudioFocus(
							new AudioManager.OnAudioFocusChangeListener() {

								@Override
								public void onAudioFocusChange(int focusChange) {
									if (mAudioManager.isMusicActive()) {
										Log.d("ON AUDIO FOCUS CHANGE",
												focusChange + "");
										try {
											if (mp != null && mp.isPlaying())
												mp.stop();
										} catch (IllegalStateException e) {
										}
									}
									switch (focusChange) {
									// Any loss or regain of focus while the cue plays stops the
									// cue.
									case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
									case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
									case AudioManager.AUDIOFOCUS_LOSS:
									case AudioManager.AUDIOFOCUS_GAIN: {
										try {
											if (mp != null && mp.isPlaying())
												mp.stop();
										} catch (IllegalStateException e) {
										}
										break;
									}
									}
								}
							}, AudioManager.STREAM_MUSIC,
							AudioManager.AUDIOFOCUS_GAIN);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStopPlaying() {
				try {
					AudioManager am = (AudioManager) AddSoundActivity.this.getSystemService(Context.AUDIO_SERVICE);
					// In silent and vibrate modes there is no audible cue, so a vibration marks
					// the start instead.
					switch (am.getRingerMode()) {
						case AudioManager.RINGER_MODE_SILENT:
							am.setStreamMute(AudioManager.STREAM_MUSIC, true);
							CommonUtilities.forceVibratime(AddSoundActivity.this, 1);
							break;
						
						case AudioManager.RINGER_MODE_VIBRATE:
							Log.i("MyApp","Vibrate mode");
							CommonUtilities.forceVibratime(AddSoundActivity.this, 1);
							break;
							
						case AudioManager.RINGER_MODE_NORMAL:
							break;
						}		
					// Starting the recorder is what triggers onStartRecording, which arms the
					// timers.
					recorder.startRecording(Recorder.getRecordFilePath(
							getContext(), ADD_SOUND_TAG));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}



	private void stopRecording(boolean save) {
		// Discarding resets the whole UI at once. Saving leaves the tag and ring alone because the
		// screen moves on.
		if (!save) {
			countdownBar.setProgress(0);
			btnRecord.setBackgroundResource(R.drawable.ic_voice_touch);
			btnRecord.setTag(null);
			countDownTimerRecoding.cancel();
			countDownTimer.cancel();
			recorder.stopRecording();

		} else {
			countDownTimerRecoding.cancel();
			// Stopping the recorder is delayed 150 ms after the stop tap, and the next screen is
			// opened without waiting for it.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					recorder.stopRecording();
				}
			}, 150);
			// The elapsed time is measured from recordStartedTime, which is set when the timers
			// start rather than at the tap. For example, a start at 5000 and a stop at 17000 gives
			// 12000.
			duration = (int) (CommonUtilities.getMillisTimeNow() - recordStartedTime);
			Bundle bundle = new Bundle();
			bundle.putInt("duration", duration);
			Log.d("111","fsdfsdf"+duration);
			IntentManager.goToAddRecordActivity(getContext(), bundle);
		}
	}

	/**
	 * A 10-second timer started 20.5 s into a take. It is cancelled on discard and in
	 * stopRecordTimer.
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(10000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {

		}
	};

	private void initRecordTimerTask() {

		// A cancelled Timer cannot schedule again, so the old one is cancelled and purged and a
		// new one is built.
		if (recordTimer != null && recordTimerTask != null) {
			recordTimerTask.cancel();
			recordTimer.cancel();
			recordTimer.purge();
		}
		recordTimer = new Timer();
		// The Handler is bound to the thread that calls this method, so stopRecording runs there
		// and not on the Timer's background thread.
		recordTimerTaskHandler = new Handler();
		recordTimerTask = new TimerTask() {

			@Override
			public void run() {
				recordTimerTaskHandler.post(new Runnable() {

					@Override
					public void run() {
						// stop record
						if (recorder != null && recorder.isRecording()) {
							stopRecording(true);
						}
					}
				});
			}
		};

		if (countDownTimer != null)
			countDownTimer.cancel();
		countdownTimerTask = new TimerTask() {

			@Override
			public void run() {
				countDownTimer.start();
			}
		};
	}

	private void startRecordTimer() {
		initRecordTimerTask();
		// Auto-saves the take after 30000 ms unless stopRecordTimer cancels the task first.
		recordTimer.schedule(recordTimerTask, maxTimeRecordMiliSeconds);
		recordStartedTime =CommonUtilities.getMillisTimeNow();
		// Moves the ring off zero by 1 so it shows progress before the first tick.
		countdownBar.setProgress(countdownBar.getProgress()+1);
		// 30000 − 10000 + 500 = 20500 ms, so the 10-second countdown begins with about 9.5 s of
		// recording left. A maximum of 10 s or less makes this non-positive, and the countdown is
		// then skipped.
		long startCountDownTime = maxTimeRecordMiliSeconds - (10 * 1000) + 500;
		if (startCountDownTime > 0) {
			recordTimer.schedule(countdownTimerTask, startCountDownTime);
		}
	}

	private void goBack() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	public void onStartRecording() {
		// The timers are started from a Handler 10 ms after the recorder reports that it has
		// started.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				startRecordTimer();
				countDownTimerRecoding.start();
			}
		}, 10);
	}

	/**
	 * Returns the milliseconds since recordStartedTime. If no take has started, that field is 0
	 * and the current time is returned.
	 */
	private long stopRecordTimer() {
		if (recordTimer != null && recordTimerTask != null) {
			recordTimerTask.cancel();
			recordTimer.cancel();
			recordTimer.purge();
			countdownTimerTask.cancel();
			countDownTimer.cancel();
		}
		return CommonUtilities.getMillisTimeNow() - recordStartedTime;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any non-null issue resets the ring and tag; the recorder itself is not stopped here.
		onStopRecording("bug");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Discards the take only if the recorder is still running when the screen is no longer
		// visible.
		if (recorder.isRecording())
			stopRecording(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Gives back the music stream startRecord muted in silent mode.
		((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_MUSIC, false);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The power key is consumed here and only resets the ring and button state.
		if (event.getKeyCode() == KeyEvent.KEYCODE_POWER) {
			Log.i("", "Dispath event power");
			onStopRecording("");
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onStopRecording(String issue) {
		// A null issue leaves the progress timer, ring and tag untouched.
		if (issue != null) {
			countDownTimerRecoding.cancel();
			countdownBar.setProgress(0);
			btnRecord.setTag(null);
		}
	}

	
}
