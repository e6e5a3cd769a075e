/*
 * Records a voice message for the contact held in MainTabHostActivity.item, optionally with a
 * photo passed by path, and sends it to the server. A tap on the record button plays a start tone
 * or vibration and then starts the Recorder. The Recorder's start callback starts the progress bar
 * and a java.util.Timer, which stops and sends at the limit read from preferences and starts a
 * warning vibration ten seconds before that. A second tap, the back key or onStop ends the
 * recording: a sending stop is delayed, and onStopRecording then measures the length, drops short
 * clips and calls onStopRecordWithoutIssue. That method uploads the file, or only the photo for a
 * silence send, and stores the returned messages as unplayed rows. On success it closes the page;
 * on failure it shows a retry dialog.
 */
package com.almevia.voicemessaging.page.record;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.BaseActivity;
import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.customview.VibratorManager;
import com.almevia.voicemessaging.database.PhoneNumber;
import com.almevia.voicemessaging.database.UnplayedMessage;
import com.almevia.voicemessaging.database.helper.DatabaseQueryHelper;
import com.almevia.voicemessaging.fragment.contactlist.ContactItem;
import com.almevia.voicemessaging.fragment.contactlist.ContactItemAdapter;
import com.almevia.voicemessaging.media.AudioPlayer;
import com.almevia.voicemessaging.media.Recorder;
import com.almevia.voicemessaging.model.sentmessage.SentMessageObject;
import com.almevia.voicemessaging.page.maintabhost.MainTabHostActivity;
import com.almevia.voicemessaging.page.photocapture.PhotoCaptureActivity;
import com.almevia.voicemessaging.server.WebServerConnection;
import com.almevia.voicemessaging.smartwatch.BaseSmartWatchProvider;

import common.utils.CommonUtilities;
import common.utils.CustomCirleProgressBar;
import common.utils.PopupUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the Recorder's listener, so taps and recorder callbacks
 * share the state fields below.
 */
public class RecordActivity extends BaseActivity implements View.OnClickListener, Recorder.RecorderListener {

    /**
     * Delay before the recorder stops on a sending stop. onStopRecording subtracts it, plus a
     * further 200 ms, from the measured time: a recording measured at 3,550 ms yields 3,000 ms,
     * sent as 3 seconds.
     */
    private static final int STOP_RECORD_DELAY_MILLIS = 350;
    private static int maxRecordingSeconds = 60;
    /**
     * Length of the warning window. The warning timer is scheduled at the limit minus this plus
     * 500 ms, which is 50,500 ms for a 60 s limit.
     */
    private static final int MAX_COUNTDOWN_TIME = 10 * 1000;
    private static int maxRecordingMilliseconds = maxRecordingSeconds * 1000;
    /**
     * Set in startRecordTimer once the recorder reports its start; stopRecordTimer measures the
     * recording length from it.
     */
    private long recordStartedTime = 0;
    /**
     * Checked when the start tone ends and when the recorder reports its start, so a pending stop
     * cancels the recording instead of timing it. onStartRecording clears it after acting on it.
     */
    private boolean isStopRecordImmediately = false;
    private boolean isAlreadyStopRecord = true;
    /**
     * Limits the warning timer to one vibration per recording. It is reset in initRecordTimerTask
     * and stopRecordTimer.
     */
    private boolean isAlreadyVibratedForCountDown = false;
    private boolean isActionTimerRunning = false;
    /**
     * Carries the send-or-discard choice from stopRecord to the later onStopRecording callback,
     * which turns it off for clips of 500 ms or less.
     */
    private boolean willSendVoiceMessageAfterStopRecording = false;
    private ImageButton btnRecord;
    private ImageButton btnBack;
    private RelativeLayout mainView;
    private CustomCirleProgressBar countDownBar;
    private ImageButton btnSilence;
    private ImageView imgSend;

    private Dialog loadingDialog;
    private VibratorManager vibratorManager;

    /**
     * Passed to stopRecord as the contact id; the limit task in initRecordTimerTask acts only
     * while it is not -1.
     */
    private int currentRecordItemPos = 0;
    private Recorder recorder;
    private AudioPlayer audioPlayer;
    /**
     * Runs both the limit task and the warning-start task. initRecordTimerTask replaces it for
     * each recording because a cancelled java.util.Timer cannot schedule again.
     */
    private Timer recordTimer;
    /**
     * Created in initRecordTimerTask, so it posts to the looper of the thread that called it.
     */
    private Handler recordTimerTaskHandler;

    private TimerTask recordTimerTask;
    private Timer actionTimer;

    private TimerTask touchTimerTask;

    private TimerTask longTouchTimerTask;

    private long currentDuration = 0;
    /**
     * Whether the last send was a silence send, so the error dialog's retry sends the same kind.
     */
    private boolean isCurrentSendSilence = false;
    private CountDownTimer countdownTimerRecording;
    private TimerTask countdownTimerTask;
    private ContactItem mContactItem;
    /**
     * Warning timer: ten seconds long with one-second ticks, started by countdownTimerTask near
     * the limit. Only its first tick does anything, which is one countdown vibration.
     */
    private CountDownTimer countdownTimer = new CountDownTimer(MAX_COUNTDOWN_TIME, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (!isAlreadyVibratedForCountDown) {
                isAlreadyVibratedForCountDown = true;
                vibratorManager.vibrateForCountDownStart();
            }
        }

        @Override
        public void onFinish() {
        }
    };
    /**
     * Its retry resends with currentDuration and isCurrentSendSilence; its cancel discards the
     * message and closes the page.
     */
    private Dialog dialogSendingError;
    public onRecFinish onRecFinish;
    /**
     * Set only in photo mode. Its being non-null is what brings the silence button back after a
     * stop, and it is uploaded with every send.
     */
    private String photoPath;
    private byte[] bytes;
    private Uri imgUri;
    int startSoundResId;

    public void setOnRecFinish(onRecFinish onRecFinish) {
        this.onRecFinish = onRecFinish;
    }

    @Override
    public int getResourceLayout() {
        return R.layout.activity_record;
    }

    @Override
    public void onActivityCreate() {
        // Full screen, and the screen is kept on so the display does not sleep during a recording
        // as long as the limit.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        loadingDialog = PopupUtils.createLoadingDialogFullScreen(this);
        // These two fields are static and are overwritten from preferences on every create. The
        // value also drives the bar max in getReferencesToViews and the timers in startRecordTimer.
        maxRecordingSeconds = SharedPreferencesManager.getMaxRecordingSeconds(this);
        maxRecordingMilliseconds = maxRecordingSeconds * 1000;
        // This timer ends 500 ms short of the limit and adds 1,000 to the bar on each tick. The
        // bar's max is set in milliseconds in getReferencesToViews, so with a 60 s limit it runs
        // 59,500 ms and reaches at most about 59,000.
        countdownTimerRecording = new CountDownTimer(maxRecordingMilliseconds - 500, 1000) {
            @Override
            public void onTick(long milisUntil) {
                // The bar's max is in milliseconds, so each one-second tick adds 1,000.
                countDownBar.setProgress(countDownBar.getProgress() + 1000);
            }

            @Override
            public void onFinish() {
            }
        };

    }

    @Override
    public void getReferencesToViews() {

        btnRecord = (ImageButton) findViewById(R.id.activity_record_button);
        btnBack = (ImageButton) findViewById(R.id.activity_record_back);
        btnSilence = (ImageButton) findViewById(R.id.img_btn_send_silence_audio);
        imgSend = (ImageView) findViewById(R.id.img_send);
        countDownBar = (CustomCirleProgressBar) findViewById(R.id.count_dow_time);
        mainView = (RelativeLayout) findViewById(R.id.main_view);


        // Reads the limit loaded in onActivityCreate, so that method must run before this one.
        countDownBar.setMax(maxRecordingMilliseconds);
        // Set the Animation Color of Custom Circular CountDown Timer
        countDownBar.setColor(Color.RED);
        // Set the Width of the Animating Circle
        countDownBar.setStrokeWidth(10f);

        btnRecord.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnSilence.setOnClickListener(this);

        dialogSendingError = PopupUtils.createSendingErrorDialog(getContext(), new PopupUtils.SendingErrorDialogListener() {
            @Override
            public void onRetryButtonClick() {
                // Resends with the length in seconds and the kind of the failed send. A voice send
                // uploads the file at the contact's record path again.
                onStopRecordWithoutIssue(currentDuration, isCurrentSendSilence);
                hideSendErrorPage();
            }

            @Override
            public void onCancelButtonClick() {

                hideSendErrorPage();

                finish();
            }
        });
    }

    @Override
    public void setListener() {

    }

    @Override
    public void setupPage() {

        // Any extras mean photo mode: the photo is shown on black and the silence button, which
        // sends the photo alone, is offered. Without extras the page is blue and only voice can be
        // sent.
        if (getIntent().getExtras() != null) {

            String path = getIntent().getExtras().getString("photo_path_message", "");
            Bitmap sendBMPWhenRetake = BitmapFactory.decodeFile(path);
            imgSend.setImageBitmap(sendBMPWhenRetake);
            photoPath = path;
            btnSilence.setVisibility(View.VISIBLE);
            mainView.setBackgroundColor(0xFF000000);
        } else {
            btnSilence.setVisibility(View.INVISIBLE);
            mainView.setBackgroundColor(getResources().getColor(R.color.common_blue));
        }
        // This static contact must be non-null before recording or sending, because onPageKeyDown,
        // onClick, onStop and onStopRecordWithoutIssue dereference it.
        mContactItem = MainTabHostActivity.item;

        // The activity is the Recorder's listener and receives onStartRecording and
        // onStopRecording.
        recorder = Recorder.newInstance(this, this);
        vibratorManager = new VibratorManager(this);
        audioPlayer = AudioPlayer.newInstance(this, false, new AudioPlayer.AudioPlayerListener() {

            @Override
            public void onStopPlaying() {
            }

            @Override
            public void onStartPlaying(MediaPlayer mp) {
            }
        });

        initActionTimer();
    }

    private void initActionTimer() {
        actionTimer = new Timer();
    }

    @Override
    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed; every other key returns false so normal handling
        // continues.
        boolean isHandled = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dialogSendingError != null & dialogSendingError.isShowing()) {
                hideSendErrorPage();
            }

            // Back always stops without sending before the page closes, which plays the cancel
            // tone or one vibration.
            stopRecord(mContactItem.getId(), false);

            finish();
        } else {
            isHandled = false;
        }

        return isHandled;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.activity_record_back:

                // The record button's tag marks a recording in progress. It is set below and
                // cleared in stopRecord and onStopRecording.
                if (btnRecord.getTag() != null) {
                    btnRecord.setImageResource(R.drawable.ic_voice);
                    stopRecord(currentRecordItemPos, false);
                    if (photoPath != null)

                        btnSilence.setVisibility(View.VISIBLE);
                } else {
                    finish();

                }
                break;

            case R.id.activity_record_button:

                // A null tag means idle, so this tap starts a recording. The tag then marks a
                // recording in progress for the back button and for the next tap.
                if (v.getTag() == null) {
                    v.setTag("recording");

                    startRecord(mContactItem.getId());
                    countDownBar.setVisibility(View.VISIBLE);
                    btnRecord.setImageResource(R.drawable.ic_voice_stop);
                    btnSilence.setVisibility(View.INVISIBLE);
                    // The start tap's time is stored in preferences; the stop tap below compares
                    // against it.
                    SharedPreferencesManager.storeStartClickRecord(getApplicationContext(), System.currentTimeMillis());

                } else {

                    btnRecord.setImageResource(R.drawable.ic_voice);
                    long currentTime = System.currentTimeMillis();
                    // The tap time stored when recording started is compared here. A second tap
                    // within 500 ms of the first stops without sending.
                    if (currentTime - SharedPreferencesManager.getStartClickRecord(getApplicationContext()) >= 500) {
                        // A stop tap 2,000 ms after the start tap sends; one at 300 ms stops
                        // without sending and plays cancel feedback.
                        stopRecord(currentRecordItemPos, true);
                    } else {
                        stopRecord(currentRecordItemPos, false);
                    }
                }
                break;
            case R.id.img_btn_send_silence_audio:
                // While recording, the silence button stops and sends the voice recording through
                // onStopRecording. Otherwise it sends the photo at once with no audio and a
                // duration of 0.
                if (recorder.isRecording()) {
                    btnRecord.setImageResource(R.drawable.ic_voice);
                    stopRecord(currentRecordItemPos, true);

                } else {
                    currentDuration = 0;
                    // Gives send feedback (the record_stop tone or two vibrations) here, because
                    // no recording stop will play it.
                    playStopRecordSound(true);
                    onStopRecordWithoutIssue(currentDuration, true);
                }
                break;
        }
    }

    @Override
    public void onOneClick(View v) {
        super.onOneClick(v);

    }

    private void startRecord(long contactId) {
        // Ignored while already recording, so a repeated call cannot start a second recorder.
        if (!recorder.isRecording()) {
            // Cancels timers left from an earlier recording and resets the warning flag before the
            // new one.
            stopRecordTimer();
            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            switch (audio.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    // STREAM_MUSIC stays muted in silent mode until the send completes or the
                    // page is destroyed; both unmute it.
                    audio.setStreamMute(AudioManager.STREAM_MUSIC, true);
                    Log.i("MyApp", "Silent mode");
                    startSoundResId = 0;
                    break;

                case AudioManager.RINGER_MODE_VIBRATE:
                    Log.i("MyApp", "Vibrate mode");
                    audio.setStreamMute(AudioManager.STREAM_MUSIC, false);
                    startSoundResId = 0;
                    break;

                // Only the normal ringer mode gets an audible start tone; in that mode the mute
                // state of the music stream is left as it is.
                case AudioManager.RINGER_MODE_NORMAL:
                    Log.i("MyApp", "Normal mode");
                    startSoundResId = R.raw.record_start;
                    break;
            }
            // The recorder is started only from this listener's onStopPlaying, so the start tone
            // finishes before recording begins. In silent and vibrate modes, startSoundResId is 0
            // and no tone resource is given.
            audioPlayer.play(this, startSoundResId, new AudioPlayer.AudioPlayerListener() {

                @Override
                public void onStopPlaying() {
                    // A stop asked for during the start tone plays cancel feedback instead of
                    // starting the recorder.
                    if (isStopRecordImmediately) {
                        playStopRecordSound(false);
                        setIsAlreadyStopRecord(true);
                    } else {
                        try {
                            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                            switch (audio.getRingerMode()) {
                                case AudioManager.RINGER_MODE_SILENT:
                                    audio.setStreamMute(AudioManager.STREAM_MUSIC, true);
                                    // One vibration marks the start in silent and vibrate modes,
                                    // where no tone was played.
                                    CommonUtilities.forceVibratime(RecordActivity.this, 1);
                                    break;

                                case AudioManager.RINGER_MODE_VIBRATE:
                                    Log.i("MyApp", "Vibrate mode");
                                    CommonUtilities.forceVibratime(RecordActivity.this, 1);


                                    break;
                            }
                            // The file path comes from the contact id, and
                            // onStopRecordWithoutIssue builds the same path to upload it. If this
                            // throws, the exception is logged and no recording starts.
                            recorder.startRecording(Recorder.getRecordFilePath(RecordActivity.this, String.valueOf(contactId)));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onStartPlaying(MediaPlayer mp) {
                }
            });

        }
    }

    /**
     * Stops at once and discards, or, when sending, stops the recorder after
     * STOP_RECORD_DELAY_MILLIS. In the sending path the bar and tag are left for onStopRecording
     * to reset, or for the page to close after a successful send.
     */
    private void stopRecord(long contactId, boolean willSendingVoiceMessage) {
        setIsAlreadyStopRecord(true);
        willSendVoiceMessageAfterStopRecording = willSendingVoiceMessage;

        if (!willSendVoiceMessageAfterStopRecording) {
            // The discard path resets the bar, icon and tag, cancels both CountDownTimers, plays
            // cancel feedback and stops the recorder right away.
            countDownBar.setProgress(0);
            btnRecord.setImageResource(R.drawable.ic_voice);
            btnRecord.setTag(null);

            countdownTimerRecording.cancel();
            countdownTimer.cancel();
            playStopRecordSound(false);
            recorder.stopRecording();
        } else {
            countdownTimerRecording.cancel();
            // The recorder keeps running a little past the tap; onStopRecording subtracts the same
            // delay from the measured length.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recorder.stopRecording();
                }
            }, STOP_RECORD_DELAY_MILLIS);
        }

    }

    @Override
    public void onStartRecording() {
        // Called by the Recorder once recording has begun. A stop requested earlier is applied now
        // as a discard.
        if (isStopRecordImmediately) {
            stopRecord(currentRecordItemPos, false);
            isStopRecordImmediately = false;

        } else {
            // The timers and the bar start 10 ms later, after checking again whether a stop was
            // requested in the meantime.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!isStopRecordImmediately) {
                        startRecordTimer();
                        countdownTimerRecording.start();
                    } else {
                        stopRecord(currentRecordItemPos, false);
                        isStopRecordImmediately = false;
                    }
                }
            }, 10);
        }
    }

    @Override
    public void onStopRecording(String errorMessage) {
        // Called by the Recorder when it stops. onPause and the power key also call it with a
        // non-null message, which takes the error branch: the timers are cancelled and nothing is
        // sent.
        setIsAlreadyStopRecord(true);
        if (errorMessage != null) {
            if (willSendVoiceMessageAfterStopRecording) {
                countdownTimerRecording.cancel();
                countDownBar.setProgress(0);
                btnRecord.setTag(null);
            }
            stopRecordTimer();
        } else {
            // Example: an elapsed time of 1,000 ms gives 1,000 - 350 - 200 = 450, which is at most
            // 500, so nothing is sent and cancel feedback plays. An elapsed time of 3,550 ms gives
            // 3,000, which is sent as 3 seconds.
            int duration = (int) (stopRecordTimer() - STOP_RECORD_DELAY_MILLIS - 200);
            if (willSendVoiceMessageAfterStopRecording) {
                if (duration <= 500) {
                    willSendVoiceMessageAfterStopRecording = false;
                }
                // Plays send feedback if the send still stands, and cancel feedback otherwise.
                playStopRecordSound(willSendVoiceMessageAfterStopRecording);
                if (!willSendVoiceMessageAfterStopRecording) {
                    // Not sent: the button is ready for a new recording.
                    countDownBar.setProgress(0);
                    btnRecord.setTag(null);
                    if (photoPath != null)
                        btnSilence.setVisibility(View.VISIBLE);
                    return;
                }
                // Shows the loading dialog unless the page is finishing or the dialog is already
                // on screen.
                if (!isFinishing() && !(loadingDialog == null) && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
                // Seconds by integer division. It is saved so the error dialog's retry resends the
                // same length.
                currentDuration = duration / 1000;
                onStopRecordWithoutIssue(duration / 1000, false);
            }
        }
    }

    /**
     * Cancels the limit task, the warning task and the warning timer, and returns the milliseconds
     * since recordStartedTime. countdownTimerTask is created together with recordTimerTask in
     * initRecordTimerTask, so it is non-null whenever this check passes.
     */
    private long stopRecordTimer() {
        if (recordTimer != null && recordTimerTask != null) {
            recordTimerTask.cancel();
            recordTimer.cancel();
            recordTimer.purge();

            countdownTimerTask.cancel();
            countdownTimer.cancel();
        }

        isAlreadyVibratedForCountDown = false;

        long recordCompletedTime = CommonUtilities.getMillisTimeNow();

        return recordCompletedTime - recordStartedTime;
    }

    /**
     * Stop feedback by ringer mode, where two vibrations mean sent and one means cancelled. Silent
     * mode keeps music muted and vibrates, vibrate mode unmutes and vibrates, and normal mode
     * unmutes and plays a tone.
     */
    private void playStopRecordSound(boolean willSendingVoiceMessage) {

        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (audio.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                audio.setStreamMute(AudioManager.STREAM_MUSIC, true);
                Log.i("MyApp", "Silent mode");
                if (willSendingVoiceMessage) {
                    CommonUtilities.forceVibratime(this, 2);
                } else {
                    CommonUtilities.forceVibratime(this, 1);
                }
                break;

            case AudioManager.RINGER_MODE_VIBRATE:
                Log.i("MyApp", "Vibrate mode");
                audio.setStreamMute(AudioManager.STREAM_MUSIC, false);
                if (willSendingVoiceMessage) {
                    CommonUtilities.forceVibratime(this, 2);
                } else {
                    CommonUtilities.forceVibratime(this, 1);
                }
                break;

            case AudioManager.RINGER_MODE_NORMAL:
                Log.i("MyApp", "Normal mode");
                audio.setStreamMute(AudioManager.STREAM_MUSIC, false);
                if (willSendingVoiceMessage) {
                    audioPlayer.play(RecordActivity.this, R.raw.record_stop, null);
                } else {
                    audioPlayer.play(RecordActivity.this, R.raw.cancel, null);

                }
                break;
        }

    }

    public void setIsAlreadyStopRecord(boolean alreadyStopRecord) {
        isAlreadyStopRecord = alreadyStopRecord;
    }

    /**
     * Builds a fresh Timer, limit task and warning-start task for one recording, cancelling the
     * previous Timer first.
     */
    private void initRecordTimerTask() {
        if (recordTimer != null && recordTimerTask != null) {
            recordTimerTask.cancel();
            recordTimer.cancel();
            recordTimer.purge();
        }

        recordTimer = new Timer();
        recordTimerTaskHandler = new Handler();
        recordTimerTask = new TimerTask() {

            @Override
            public void run() {
                // post a runnable to the handler
                recordTimerTaskHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Stops and sends only if the recorder is still recording, so a limit that
                        // fires after a manual stop does nothing.
                        if (recorder != null && recorder.isRecording() && currentRecordItemPos != -1) {
                            stopRecord(currentRecordItemPos, true);
                        }
                    }
                });
            }
        };

        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        countdownTimerTask = new TimerTask() {

            @Override
            public void run() {
                // Starts the ten-second warning timer, whose first tick vibrates.
                countdownTimer.start();
            }
        };

        isAlreadyVibratedForCountDown = false;
    }

    private void startRecordTimer() {
        initRecordTimerTask();
        // The limit fires maxRecordingMilliseconds after this point, for example 60,000 ms, and
        // stops with sending.
        recordTimer.schedule(recordTimerTask, maxRecordingMilliseconds);
        // Taken after scheduling; stopRecordTimer measures the recording length from this time.
        recordStartedTime = CommonUtilities.getMillisTimeNow();

        countDownBar.setProgress(countDownBar.getProgress() + 1);
        // Example: a 60 s limit gives 60,000 - 10,000 + 500 = 50,500 ms, so the warning starts 9.5
        // s before the limit. A 9 s limit gives -500, so no warning is scheduled.
        long maxCountDownStartMillis = maxRecordingMilliseconds - MAX_COUNTDOWN_TIME + 500;
        if (maxCountDownStartMillis > 0) {
            recordTimer.schedule(countdownTimerTask, maxCountDownStartMillis);
        }
    }

    /**
     * Sends the message to the page's contact. It is called after a recording, by the silence
     * button and by the error dialog's retry. With isSlicene true no audio file is uploaded.
     */
    public void onStopRecordWithoutIssue(final long duration, final boolean isSlicene) {
        isCurrentSendSilence = isSlicene;

        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        PopupUtils.showDebugLog("RecordActivity", "onStopRecordWithoutIssues- contactId : " + mContactItem.getId() + " - duration :" + duration);
        final ContactItem contactItem = mContactItem;
        if (contactItem != null) {
            // The recipient list holds only the default number, or every number if there is no
            // default. Voz contacts send phone hashes and other contacts raw numbers. Two numbers
            // with no default give two entries, and no numbers give an empty list.
            ArrayList<String> recipientArray = new ArrayList<String>();
            if (contactItem.getDefaultPhoneNumber() != null) {
                String phoneHash = "";
                if (contactItem.isVozContact()) {
                    phoneHash = contactItem.getDefaultPhoneNumber().getPhoneHash();
                } else {
                    phoneHash = contactItem.getDefaultPhoneNumber().getPhoneNumber();
                }
                recipientArray.add(phoneHash);
                PopupUtils.showDebugLog("RecordActivity", "phone hash: " + phoneHash);
            } else {
                int phoneNumberDTOsSize = contactItem.getPhoneNumbersList().size();
                if (phoneNumberDTOsSize > 0) {
                    String phoneHash = "";

                    for (int i = 0; i < phoneNumberDTOsSize; i++) {
                        if (contactItem.isVozContact()) {
                            phoneHash = contactItem.getPhoneNumbersList().get(i).getPhoneHash();
                        } else {
                            phoneHash = contactItem.getPhoneNumbersList().get(i).getPhoneNumber();
                        }

                        recipientArray.add(phoneHash);
                        PopupUtils.showDebugLog("justtest", "phone hash: " + phoneHash);
                    }
                }
            }

            // Silence sends pass a null file path, so only the photo and the recipients are
            // uploaded.
            String filePath = null;
            if (!isSlicene) {
                filePath = Recorder.getRecordFilePath(getContext(), String.valueOf(contactItem.getId()));
            }

            WebServerConnection.RequestProgressListener requestListener = new WebServerConnection.RequestProgressListener() {

                @Override
                public void onStart() {
                    PopupUtils.showDebugLog("justtest", "(send record)START ==call send API:");
                }

                @Override
                public void onError(String errMsg, int code) {
                    PopupUtils.showDebugLog("justtest", "(send message error)code:" + code);
                    try {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showSendErrorPage();

                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onCompleted(final String result) {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // WebServerConnection decides success from the raw result string.
                                if (WebServerConnection.isSendMessageResultSuccess(result)) {
                                    PopupUtils.showDebugLog("RecordActivity", "START ==update database and UI");
                                    ContactItemAdapter.isLoading = false;


                                    try {
                                        Gson gson = new Gson();
                                        JSONObject obMessages = new JSONObject(result);

                                        // Each entry in "messages" is one sent message with a
                                        // recipient hash and a server id.
                                        JSONArray msgs = obMessages.getJSONArray("messages");
                                        int msgSize = msgs.length();
                                        for (int i = 0; i < msgSize; i++) {
                                            SentMessageObject sentMessageObj = gson.fromJson(msgs.get(i).toString(), SentMessageObject.class);
                                            // update unplayedMessage
                                            String currentPhoneHash = sentMessageObj.getRecipient();
                                            // One hash can match several stored numbers, so one
                                            // server message can add rows for several contacts.
                                            List<PhoneNumber> listPhoneNumber = DatabaseQueryHelper.getPhoneNumbersByPhoneHash(phoneNumberDao, currentPhoneHash);
                                            int size = (listPhoneNumber != null) ? listPhoneNumber.size() : 0;
                                            for (int j = 0; j < size; j++) {
                                                PhoneNumber phoneNumberDTO = listPhoneNumber.get(j);

                                                // skip server messages already stored for this contact
                                                UnplayedMessage existedUnplayedMessage = DatabaseQueryHelper
                                                        .getUnplayedMessageByServerID(unplayedMessageDao,
                                                                sentMessageObj.getServerID(),
                                                                phoneNumberDTO.getContactID());
                                                // An existing row for this server id and contact is
                                                // skipped, so a repeated response does not raise the
                                                // count twice.
                                                if (existedUnplayedMessage != null) {
                                                    continue;
                                                } else {
                                                    UnplayedMessage unplayedMessageDTO = new UnplayedMessage();
                                                    unplayedMessageDTO.setContactID(phoneNumberDTO.getContactID());
                                                    unplayedMessageDTO.setServerID(sentMessageObj.getServerID());
                                                    unplayedMessageDTO.setPhoneHash(phoneNumberDTO.getHash());
                                                    unplayedMessageDTO.setIsCompletedSend(true);
                                                    unplayedMessageDao.insert(unplayedMessageDTO); // add unplayedMessage to database;
                                                    // update the contact's unplayed message count
                                                    int numberMessage = DatabaseQueryHelper
                                                            .updateContactUnplayedMessageCount(
                                                                    contactDao,
                                                                    unplayedMessageDao, phoneNumberDTO.getContactID());
                                                    // The recent-contact preference, the recent flag and
                                                    // the watch update use the page's contact, while the
                                                    // new row and the count use the matched number's
                                                    // contact.
                                                    SharedPreferencesManager.storeRecentContactItemID(
                                                            getContext(),
                                                            contactItem.getId());
                                                    DatabaseQueryHelper.updateContactRecent(
                                                            contactDao, contactItem.getId(), true);
                                                    contactItem.setUnreadSentMessageCount(numberMessage);

                                                    BaseSmartWatchProvider.sendUpdateContactToWatch(
                                                            getContext(), contactItem.getId(),
                                                            BaseSmartWatchProvider.getCurrentBroadcastAction());
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // A parse failure is only logged; the watch update and the
                                        // finish below still run.
                                        e.printStackTrace();
                                    }
                                    BaseSmartWatchProvider.sendUpdateChangeRecentToWatch(getContext(), BaseSmartWatchProvider.getCurrentBroadcastAction());
                                    PopupUtils.showDebugLog("justtest", "END ==update database and UI");
                                } else {
                                    // The page stays with the error dialog, so its retry can
                                    // send again, as after onError.
                                    showSendErrorPage();
                                    return;
                                }

                                // This block and the finish below run only after a success.
                                if (PhotoCaptureActivity.photoActivity != null) {
                                    // Closes the photo page so it is not left open once the photo
                                    // has been sent.
                                    PhotoCaptureActivity.photoActivity.finish();
                                }
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                AudioManager amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                                // Restores the music stream that may have been muted in startRecord
                                // or playStopRecordSound.
                                amanager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                                RecordActivity.this.finish();
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            // Marks in the adapter which contact is being sent to before the request starts.
            ContactItemAdapter.currentLoadingContactItemID = contactItem.getId();

            PopupUtils.showDebugLog("RecordActivity", "END ==Prepare for sending message");

            String auth = SharedPreferencesManager.getAuthenticationCode(getContext());
            // The duration goes up as whole seconds.
            WebServerConnection.sendVoiceMessage(this, auth, recipientArray, filePath, photoPath, (int) (duration), requestListener, false);
        }
    }

    public void hideSendErrorPage() {
        if (dialogSendingError != null && dialogSendingError.isShowing()) {
            dialogSendingError.dismiss();
        }
    }

    /**
     * Shows the retry dialog unless the page is finishing, and always removes the loading dialog
     * so the two do not overlap.
     */
    public void showSendErrorPage() {
        if (!isFinishing() && dialogSendingError != null && !dialogSendingError.isShowing()) {
            dialogSendingError.show();
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The non-null message takes onStopRecording's error branch: timers stop and nothing is sent.
     * The recorder itself is not stopped here; onStop does that while recording.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // reset recording timers and progress
        onStopRecording("bug");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Gives back the music stream a recording muted, also when no send completed.
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isFinishRecord = false;
        // The power key stops the timers through onStopRecording's error branch with a non-null
        // message, and the event is consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_POWER) {
            Log.i("", "Dispath event power");
            onStopRecording("");
            isFinishRecord = true;
        } else {
            isFinishRecord = super.dispatchKeyEvent(event);
        }
        return isFinishRecord;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the page while recording discards the recording and brings back the silence
        // button in photo mode.
        if (recorder.isRecording()) {

            stopRecord(mContactItem.getId(), false);
            if (photoPath != null)

                btnSilence.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callback type stored by setOnRecFinish.
     */
    public interface onRecFinish {
        public void onfinish();
    }
}
