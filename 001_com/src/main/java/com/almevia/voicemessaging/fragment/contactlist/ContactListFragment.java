/*
 * Shows a grid of contacts and turns touches on its cells into taps, double taps and
 * hold-to-record gestures, while hiding or showing a top bar and a letter indicator as the grid
 * scrolls. On each single-finger touch down, onTouch picks the cell, works out the tap count and
 * schedules a tap task and a long-press task on one shared Timer. Those tasks post back to the UI
 * thread and call onItemAction, which plays a message, opens a dialog, starts recording or toggles
 * a favorite. Recording runs startRecord (start sound), then recorder.startRecording,
 * onStartRecording (limit timer and cancel rect), and on release stopRecord, which leads to
 * onStopRecording deciding whether to send. Gesture and recording flags such as tapUp, tapCount,
 * currentTouchItemPos, isStopRecordImmediately and willSendVoiceMessageAfterStopRecording are
 * shared by all these steps. setupPage must run before touches arrive, because it creates the
 * recorder, the player and actionTimer.
 */
package com.almevia.voicemessaging.fragment.contactlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.BaseFragment;
import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.customview.HeaderGridView;
import com.almevia.voicemessaging.customview.VibratorManager;
import com.almevia.voicemessaging.database.helper.DatabaseQueryHelper;
import com.almevia.voicemessaging.media.AudioPlayer;
import com.almevia.voicemessaging.media.Recorder;
import com.almevia.voicemessaging.model.TabInfo;
import com.almevia.voicemessaging.page.maintabhost.MainTabHostActivity;

import common.utils.CommonUtilities;
import common.utils.PopupUtils;
import common.utils.StringUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ContactListFragment extends BaseFragment implements AbsListView.OnScrollListener,
                                                                 View.OnTouchListener, Recorder.RecorderListener, MainTabHostActivity.onTurnOffScreen {
    /**
     * How long recorder.stopRecording is held back after a release that sends. onStopRecording
     * subtracts the same amount from the measured duration.
     */
    private static final int STOP_RECORD_DELAY_MILLIS = 350;  // ms
    /**
     * Window after a touch down before the tap task fires; a second down on the same cell inside
     * it makes tapCount 2. onTouch halves it in favorite mode.
     */
    private static final int DOUBLE_TAP_DELAY = 500; // ms
    /**
     * How long a finger must stay down on a cell before the long-press task starts recording.
     */
    private static final int LONG_PRESS_DELAY = 800; // ms
	/**
	 * Action codes passed to onItemAction by the gesture timer tasks and by actionCancel.
	 */
	public static final int ITEM_ACTION_ONE_TAP = 1;
    public static final int ITEM_ACTION_DOUBLE_TAP = 2;
    public static final int ITEM_ACTION_LONG_PRESS = 3;
    public static final int ITEM_ACTION_LONG_PRESS_RELEASE = 4;
    private static final int ANIMATION_DURATION = 250;
    /**
     * Length of the on-cell countdown shown in the last seconds of the recording limit.
     */
    private static final int MAX_COUNTDOWN_TIME = 10000; // ms
    /**
     * Defaults only; setupPage overwrites both from preferences. Being static, the last value read
     * applies to every instance.
     */
    private static int maxRecordingSeconds = 60;
    private static int maxRecordingMilliseconds = maxRecordingSeconds * 1000;
    /**
     * Widening of the recording cell's rect on each side, in pixels; setupPage replaces it with a
     * dimension resource.
     */
    private static int recordingItemRectMargin = 46; // px
    private HeaderGridView gvContactList;
    private View letterIndicationContainer;
    private View topView, topViewPlaceholder;
    private int topbarHeight;
    private TextView tvLetterIndication;
    private TranslateAnimation showTopViewAnimation, hideTopViewAnimation;
    private ContactItemAdapter contactItemAdapter;    
    private boolean enableQuickReturn = true;
    private boolean enableFastScroll = false;
    private boolean fastScrollAlwaysVisible = false;
    /**
     * Written at the end of every onScroll. It is also compared with numberOfHeaderViewColumn to
     * tell when the header row is back in view.
     */
    private int lastVisiblePos = 0; // Vi tri cuoi cung cua list view duoc dung de kiem tra neu KEO LIST VIEW XUONG, TOPBAR SE TU DONG HIEN RA, KEO LIST VIEW LEN, TOPBAR SE TU BIEN MAT.
    /**
     * Stays -1 until the first onScrollStateChanged, so scroll callbacks caused by layout or by
     * restoring the position do not move the top bar.
     */
    private int currentScrollState = -1;
    private boolean isContactListScrolling = false;
    /**
     * Number of adapter positions taken by the header row, or 0 without a topView. Grid position
     * minus this value gives the contact index, e.g. with 3 columns position 7 is contact 4.
     */
    private int numberOfHeaderViewColumn = 0;
    /**
     * While true, onTouch returns true so the grid does not scroll; setIsAlreadyStopRecord sets it
     * for the whole recording.
     */
    private boolean disableContactListScrolling = false;
    private boolean enableTouchOnItem = true;
    /**
     * Contact index under the last single-finger down. It is negative when the touch hits the
     * header or empty space, because pointToPosition returns -1 there.
     */
    private int currentTouchItemPos = -1;
	/**
	 * Kept by clearTouchActionState only after a single tap without a long press, so that the next
	 * down on the same cell can count as a double tap.
	 */
	private int lastTouchItemPos = -1;
    private boolean useLongPress = false;
	/**
	 * False from touch down until release; the timer tasks read it to tell a finished tap from a
	 * finger still held down.
	 */
	private boolean tapUp = true;
    private int tapCount = 0;
	/**
	 * Set when the finger leaves the cell it went down on; both gesture tasks then do nothing.
	 */
	private boolean moveOutsideItem = false;
	private int currentFocusItemPosition = -1;
	private int downX = 0, downY = 0;
	/**
	 * Single Timer created in setupPage. The tap and long-press tasks run on its background thread
	 * and post their work to the UI thread.
	 */
	private Timer actionTimer;
	private TimerTask touchTimerTask, longTouchTimerTask;
	private ArrayList<ContactItem> contactItemsArray;
	private MainTabHostActivity.TabNameList tabName;
	private TabInfo tabInfo;
	/**
	 * True whenever no recording is in progress. setIsAlreadyStopRecord keeps the scrolling lock
	 * in step with it.
	 */
	private boolean isAlreadyStopRecord = true;
	private long recordStartedTime = 0;
	/**
	 * Set when the finger is lifted before the recorder has started. The start-sound callback and
	 * onStartRecording check it and abandon the recording.
	 */
	private boolean isStopRecordImmediately = false;
	private Recorder recorder;
	private AudioPlayer audioPlayer;
	/**
	 * Contact index being recorded for, used by the limit timer, the release handling and
	 * onStopRecording.
	 */
	private int currentRecordItemPos = 0;
	private Timer recordTimer;
	private TimerTask recordTimerTask;
	private Handler recordTimerTaskHandler;
	private View currentRecordingView;
	private ImageView currentRecordingImageView;
    private TextView currentRecordingCountDownText;
    /**
     * Recording cell grown by recordingItemRectMargin, in screen coordinates. Releasing inside it
     * sends the message.
     */
    private Rect currentRecordingViewRect;
    private boolean enableScrollingWithLetter = true;
    /**
     * Choice made by stopRecord and read later in onStopRecording, which may clear it when the
     * recording is too short.
     */
    private boolean willSendVoiceMessageAfterStopRecording = false;
    MainTabHostActivity mainTabHostActivity;
    private boolean isAlreadyVibratedForCountDown = false;
    private VibratorManager vibratorManager;
    /**
     * Sound played before recording; 0 in silent and vibrate modes.
     */
    int startSoundResId;
    /*
     * Count down 10 seconds before stop recording
     */

    private CountDownTimer countdownTimer = new CountDownTimer(MAX_COUNTDOWN_TIME, 1000) {

        public void onTick(long millisUntilFinished) {
            // Only the first tick of each recording vibrates; initRecordTimerTask and
            // stopRecordTimer reset the flag.
            if(!isAlreadyVibratedForCountDown) {
                isAlreadyVibratedForCountDown = true;
                vibratorManager.vibrateForCountDownStart();
            }
            if(currentRecordingCountDownText != null) {
                currentRecordingCountDownText.setText(String.valueOf((millisUntilFinished - 500) / 1000));
            }
        }

        // Stopping at the limit is done by recordTimerTask, not by this callback.
        public void onFinish() {
        }
    };
    
    /**
     * Scheduled on recordTimer by startRecordTimer so that countdownTimer starts shortly before
     * the limit.
     */
    private TimerTask countdownTimerTask;

	/**
	 * Stores the arguments straight into fields. A null topView leaves out the header placeholder
	 * and the top bar animations, and a null array leaves the grid without an adapter.
	 */
	public static ContactListFragment newInstance(View topView, MainTabHostActivity.TabNameList tabName, ArrayList<ContactItem> contactItemsArray) {
		ContactListFragment contactListFragment = new ContactListFragment();
		contactListFragment.topView = topView;
		contactListFragment.tabName = tabName;
		contactListFragment.contactItemsArray = contactItemsArray;
		return contactListFragment;
	}

	@Override
	public void onPause() {
		super.onPause();
        if(recorder != null && recorder.isRecording()) {
            stopRecord(currentRecordItemPos, false);
        }        
        if(tabName != null) {
            SharedPreferencesManager.storeTabScrollingPositionAndYOffset(getActivity(), tabName.ordinal(), gvContactList);
        }       
	}
	
	@Override
    public void onStop() {
		super.onStop();
        stopActionTimer();
    }


	@Override
	public int getResourceLayout() {
		return R.layout.fragment_contactlist;
	}

	@Override
	public void getReferencesToViews(View v) {

		gvContactList = (HeaderGridView) v.findViewById(R.id.fragment_contactlist_gridview_contacts);
		letterIndicationContainer = v.findViewById(R.id.fragment_contactlist_letterindication_container);
		tvLetterIndication = (TextView) v.findViewById(R.id.fragment_contactlist_textview_letterindication);

	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void setListener() {
		gvContactList.setOnTouchListener(this);
		gvContactList.setOnScrollListener(this);

	}

	@Override
	public void setupPage() {
	    vibratorManager = new VibratorManager(getActivity());
		mainTabHostActivity = ((MainTabHostActivity) getActivity());
        mainTabHostActivity.setOnTurnOffScreen(this);
		maxRecordingSeconds = SharedPreferencesManager.getMaxRecordingSeconds(getActivity());
		maxRecordingMilliseconds = maxRecordingSeconds * 1000;
		recordingItemRectMargin = (int) getResources().getDimension(R.dimen.fragment_contactitem_recording_item_rect_margin);
        if(tabName != null) {
            // tabInfo carries the saved scroll position used at the end of setupGridContact.
            tabInfo = SharedPreferencesManager.getTabInfo(getActivity(), tabName.ordinal());
        }
		recorder = Recorder.newInstance(getActivity(), this);
		// Listener that does nothing; startRecord passes its own listener for the start sound.
		audioPlayer = AudioPlayer.newInstance(getActivity(), false, new AudioPlayer.AudioPlayerListener() {                                                          

            @Override
            public void onStartPlaying(MediaPlayer mediaPlayer) {

            }

            @Override
            public void onStopPlaying() {
            }
        });
		initActionTimer();
	    setupGridContact();
	}
	
	@Override
    public void onResume() {
        super.onResume();
        if(contactItemAdapter != null) {
            contactItemAdapter.notifyDataSetChanged();
        }
    }

	/**
	 * With a topView, a placeholder as tall as the top bar is added as a grid header so the first
	 * row starts below the bar. If adding it throws, numberOfHeaderViewColumn stays 0 and no bar
	 * animations are built.
	 */
	private void setupGridContact() {
		if(topView != null) {
			topbarHeight = (int) getResources().getDimension(R.dimen.activity_main_tabhost_topbar_height);
			topViewPlaceholder = new FrameLayout(getActivity());
			topViewPlaceholder.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, topbarHeight));
			try {
				gvContactList.addHeaderView(topViewPlaceholder);
				numberOfHeaderViewColumn = getResources().getInteger(
						R.integer.numColumn);
				initTopViewAnimation();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

        if(contactItemsArray != null) {
            contactItemAdapter = new ContactItemAdapter(getActivity(),
                                                        R.layout.griditem_contacts,
                                                        contactItemsArray,
                                                        tabName);

            // Uses the same numColumn resource as the header column count, so position-to-index
            // offsets line up.
            gvContactList.setNumColumns(getActivity().getResources().getInteger(
                                                R.integer.numColumn));
            gvContactList.setAdapter(contactItemAdapter);
            // set scrolling position and y offset
            if(tabInfo != null) {
                // Restores the position saved by onPause for this tab.
                CommonUtilities.setGridViewScrollingPositionAndYOffsetWithPaddingTopBarHeight(gvContactList, tabInfo.getScrollingPosition(), tabInfo.getScrollingOffset());
            }
        }

		
	}

	public ContactItemAdapter getContactItemAdapter() {
		return contactItemAdapter;
	}
	
	public GridView getContactListGridView() {
		return gvContactList;
	}

	/**
	 * The show animation slides the bar down from -topbarHeight to 0, and the hide animation
	 * slides it up. With fillAfter false, the visibility set in onAnimationEnd is what keeps the
	 * final state.
	 */
	private void initTopViewAnimation() {
		if (topView != null) {
			topView.setVisibility(View.VISIBLE);
		}
		showTopViewAnimation = new TranslateAnimation(0, 0, -topbarHeight, 0);
		showTopViewAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (topView != null) {
					topView.setVisibility(View.VISIBLE);
				}
			}
		});
		showTopViewAnimation.setDuration(ANIMATION_DURATION);
		showTopViewAnimation.setFillAfter(false);

		hideTopViewAnimation = new TranslateAnimation(0, 0, 0, -topbarHeight);
		hideTopViewAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (topView != null) {
					topView.setVisibility(View.GONE);
				}
				// If the list is back at its header row by the time the hide ends, the bar is
				// shown again so it does not stay hidden at the top.
				if (lastVisiblePos < numberOfHeaderViewColumn) {
					showTop();
				}
			}
		});
		hideTopViewAnimation.setDuration(ANIMATION_DURATION);
		hideTopViewAnimation.setFillAfter(false);
	}

	/**
	 * Returns null for any index outside the array, such as -1 from a touch that missed every
	 * cell.
	 */
	private ContactItem getContactItemAt(int position) {
		if(position >= 0 && position < contactItemsArray.size()) {
			return contactItemsArray.get(position);
		}else {
			return null;
		}
	}
	
	/**
	 * TimerTask method to record audio for the maximum recording time
	 */
	private void initRecordTimerTask() {
		if(recordTimer != null && recordTimerTask != null) {
			recordTimerTask.cancel();
			recordTimer.cancel();	
			recordTimer.purge();
		}
		recordTimer = new Timer();
		recordTimerTaskHandler = new Handler();
		recordTimerTask = new TimerTask() {
			public void run() {
				recordTimerTaskHandler.post(new Runnable() {
					public void run() {
						if(recorder != null && recorder.isRecording()) {
							if(currentRecordItemPos != -1) {
                                stopRecord(currentRecordItemPos, true);
							}
						}
					}
				});
			}
		};
		
		if(countdownTimer != null) {
			countdownTimer.cancel();
		}
		
        // Its task only starts countdownTimer; the time it fires is set by startRecordTimer.
        countdownTimerTask = new TimerTask(){
    		@Override
    		public void run(){
    			countdownTimer.start();
    		}
    	};
		isAlreadyVibratedForCountDown = false;
	}

	/**
	 * Stop timer count and return amount of time (ms) of recording audio we get until now
	 */
	private long stopRecordTimer() {
		if(recordTimer != null && recordTimerTask != null) {
			recordTimerTask.cancel();
			recordTimer.cancel();	
			recordTimer.purge();
            countdownTimerTask.cancel();
            countdownTimer.cancel();
		}	
		isAlreadyVibratedForCountDown = false;
		return CommonUtilities.getMillisTimeNow() - recordStartedTime;
	}

	/**
	 * Start running timer for record audio
	 */
	private void startRecordTimer() {
		initRecordTimerTask();
		recordTimer.schedule(recordTimerTask, maxRecordingMilliseconds);
		recordStartedTime = CommonUtilities.getMillisTimeNow();
        long startCountDownTime = maxRecordingMilliseconds - MAX_COUNTDOWN_TIME + 500;
        if(startCountDownTime > 0) {
            recordTimer.schedule(countdownTimerTask, startCountDownTime);
        }
	}

	/**
	 * Get current status of recording audio
	 */
	public boolean getIsAlreadyStopRecord() {
		return isAlreadyStopRecord;
	}
	
	/**
	 * Set if recording audio is stopped or not
	 * @param isStop: true - recording is stopped; false - recording is started
	 */
	public void setIsAlreadyStopRecord(boolean isStop) {
		if(isStop) {
			mainTabHostActivity.onAlreadyStopRecord();
		}
		isAlreadyStopRecord = isStop;	
		setDisableContactListScrolling(!isStop);
	}

	/**
	 * Start recording new voice message
	 */
	private void startRecord(final int position) {
		if(recorder.isRecording() == false && position >= 0 && position < contactItemsArray.size()) {
			mainTabHostActivity.onStartRecord();
			isStopRecordImmediately = false;
			setIsAlreadyStopRecord(false);
			stopRecordTimer();
			setDisableContactListScrolling(true);
			currentRecordItemPos = position;

            AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

            switch(am.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    am.setStreamMute(AudioManager.STREAM_MUSIC, true);

                    Log.i("MyApp","Silent mode");
                    startSoundResId = 0;
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    Log.i("MyApp","Vibrate mode");
                    startSoundResId = 0;
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    Log.i("MyApp","Normal mode");
                    startSoundResId = R.raw.record_start;
                    break;
            }
			// Recording only begins in onStopPlaying, after the start sound has finished. In
			// silent and vibrate modes startSoundResId is 0, and the phone vibrates once instead.
			audioPlayer.play(getActivity(), startSoundResId, new AudioPlayer.AudioPlayerListener() {

                @Override
                public void onStartPlaying(MediaPlayer mediaPlayer) {
                }

                @Override
                public void onStopPlaying() {

                    // The finger was lifted during the start sound, so recording never begins: the
                    // cancel signal is given and scrolling unlocked.
                    if (isStopRecordImmediately) {
                        playStopRecordSound(false);
                        setIsAlreadyStopRecord(true);

                    } else {
                        try {

                            AudioManager am = (AudioManager) getActivity()
                                    .getSystemService(Context.AUDIO_SERVICE);

                            switch (am.getRingerMode()) {
                                case AudioManager.RINGER_MODE_SILENT:
                                    am.setStreamMute(AudioManager.STREAM_MUSIC, true);
                                    CommonUtilities.forceVibratime(getActivity(), 1);
                                    break;
                                case AudioManager.RINGER_MODE_VIBRATE:
                                    Log.i("MyApp", "Vibrate mode");
                                    CommonUtilities.forceVibratime(getActivity(), 1);
                                    break;
                            }
                            // The contact id names the record file and marks which cell draws the
                            // recording state. The cancel rect is built later, in
                            // onStartRecording.
                            long contactID = getContactItemAt(position).getId();
                            recorder.startRecording(Recorder.getRecordFilePath(getActivity(),
                                                                               String.valueOf(contactID)));
                            contactItemAdapter.setCurrentRecordingContactItemID(contactID);
                            contactItemAdapter.setRecording(true);
                            contactItemAdapter.notifyDataSetChanged();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
            
		}
	}


    /**
	 * Stop recording audio for new voice message
	 * @param willSend: YES - will send this voice message; NO - will not send this voice message 
	 */
    private void stopRecord(int position, final boolean willSend) {
    	clearTouchActionState();
    	setIsAlreadyStopRecord(true);

        if(position >= 0 && position < contactItemsArray.size()) {
        	willSendVoiceMessageAfterStopRecording = willSend;
        	if(willSendVoiceMessageAfterStopRecording == false) {            	
        		playStopRecordSound(false);
        		recorder.stopRecording();   		        		
        	}else {
        		new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    	recorder.stopRecording();
                	}
                }, STOP_RECORD_DELAY_MILLIS);            	
        	}
            updateUIForStopRecording();
        }
    }

	/**
	 * Play notification sound after stop recording new voice message (to confirm) 
	 * @param isSuccess: YES - recording success; NO - recording fails
	 */
	private void playStopRecordSound(boolean isSuccess) {

        AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        switch(am.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:

                am.setStreamMute(AudioManager.STREAM_MUSIC, true);

                Log.i("MyApp", "Silent mode");
                if (isSuccess) {
                    CommonUtilities.forceVibratime(getActivity(), 2);
                } else {
                    CommonUtilities.forceVibratime(getActivity(), 1);
                }
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                Log.i("MyApp", "Vibrate mode");
                if (isSuccess) {
                    CommonUtilities.forceVibratime(getActivity(), 2);
                } else {
                    CommonUtilities.forceVibratime(getActivity(), 1);
                }
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                Log.i("MyApp", "Normal mode");
                if (isSuccess) {
                    audioPlayer.play(getActivity(), R.raw.record_stop, null);
                } else {
                    audioPlayer.play(getActivity(), R.raw.cancel, null);
                }
                break;
        }
	}

    /**
     * Update UI for current contact item after stop recording new voice message 
     */
    private void updateUIForStopRecording() {
		currentRecordingView = null;
		notifyDataSetChange(ContactItem.ContactItemStatus.IDLE.ordinal());
	}
	
    /**
     * status is a ContactItemStatus ordinal; a value outside its range throws on the array lookup.
     * Only PLAYING, REPLAYING and PLAYPHOTO touch the replay flag, and PLAYPHOTO sets loading and
     * playing together.
     */
    public void notifyDataSetChange(int status) {
    	if(contactItemAdapter != null) {
    		switch (ContactItem.ContactItemStatus.values()[status]) {
            case IDLE:
                PopupUtils.showDebugLog("justtest", "idle==============");
                contactItemAdapter.setRecording(false);
                contactItemAdapter.setLoading(false);
                contactItemAdapter.setPlayingVoiceMessage(false);
                break;
            case LOADING:
                PopupUtils.showDebugLog("justtest", "loading==============");
                contactItemAdapter.setRecording(false);
                contactItemAdapter.setLoading(true);
                contactItemAdapter.setPlayingVoiceMessage(false);
                break;
            case PLAYING:
                PopupUtils.showDebugLog("justtest", "playing==============");
                contactItemAdapter.setRecording(false);
                contactItemAdapter.setLoading(false);
                contactItemAdapter.setPlayingVoiceMessage(true);
                contactItemAdapter.setRePlayingVoiceMessage(false);
                break;
            case REPLAYING:
                PopupUtils.showDebugLog("justtest", "replaying==============");
                contactItemAdapter.setRecording(false);
                contactItemAdapter.setLoading(false);
                contactItemAdapter.setPlayingVoiceMessage(true);
                contactItemAdapter.setRePlayingVoiceMessage(true);
                break;
            case RECORDING:
                PopupUtils.showDebugLog("justtest", "recording==============");
                contactItemAdapter.setRecording(true);
                contactItemAdapter.setLoading(false);
                contactItemAdapter.setPlayingVoiceMessage(false);
                break;
            case PLAYPHOTO:
                PopupUtils.showDebugLog("justtest", "play photo==============");
                contactItemAdapter.setRecording(false);
                contactItemAdapter.setLoading(true);
                contactItemAdapter.setPlayingVoiceMessage(true);
                contactItemAdapter.setRePlayingVoiceMessage(false);
                break;
            default:
                PopupUtils.showDebugLog("justtest", "default==============");
                break;
        }
    		contactItemAdapter.notifyDataSetChanged();
    	}
    }
    
    public void notifyDataSetChange() {
    	if(contactItemAdapter != null) {
    		contactItemAdapter.notifyDataSetChanged();
    	}
    }

    /**
     * Playback itself is run by the activity, keyed by contact id.
     */
    private void startPlayVoiceMessage(int position, boolean isPlayNewMessage) {
        ContactItem contactItem = getContactItemAt(position);
        if(contactItem != null) {
            mainTabHostActivity.startPlayVoiceMessage(contactItem.getId(), isPlayNewMessage);
        }
    }

    private void stopPlayVoiceMessage() {
        mainTabHostActivity.stopPlayVoiceMessage();
    }
    
    /*
     * Checks if audio player is playing voice message or not
     */
    private boolean isPlayingVoiceMessage() {
        return mainTabHostActivity.isPlayingVoiceMessage();
    }

    /**
     * In favorite mode a tap toggles the favorite instead of playing; without an adapter this is
     * false.
     */
    public boolean isFavoriteAttrVisible() {
		if(contactItemAdapter != null) {
			return contactItemAdapter.isShowFavorite();
		}else {
			return false;
		}
		
	}

	public void setFavoriteAttr(boolean isVisible) {
		if(contactItemAdapter != null) {
			contactItemAdapter.setShowFavorite(isVisible);
            contactItemAdapter.notifyDataSetChanged();
		}		
	}
	
	public boolean isDisableContactListScrolling() {
		return disableContactListScrolling;
	}

	/**
	 * Read by onTouch to decide whether to consume the event.
	 */
	public void setDisableContactListScrolling(boolean disableContactListScrolling) {
		this.disableContactListScrolling = disableContactListScrolling;
	}
	
	public boolean isEnableScrollingWithLetter() {
		return enableScrollingWithLetter;
	}

	public void setEnableScrollingWithLetter(boolean enableScrollingWithLetter) {
		this.enableScrollingWithLetter = enableScrollingWithLetter;
	}

	public void setFastScroll(boolean enabled, boolean isAlwaysVisible) {
		this.enableFastScroll = enabled;
		this.fastScrollAlwaysVisible = isAlwaysVisible;
	}
	
	/**
	 * Empty means there is no letter to show; onScrollStateChanged then does not show the
	 * indicator.
	 */
	private String currentLetterIndicatorString = "";
	
	/**
	 * Any running fade is cleared, and a 100 ms fade-in starts only when alpha is 0.
	 * AlphaAnimation does not change the view's alpha property, so onAnimationEnd sets it to 1 for
	 * isLetterIndicatorShowing.
	 */
	public void showLetterIndicator() {		
		letterIndicationContainer.clearAnimation();
		if(!isLetterIndicatorShowing()) {
			final AlphaAnimation showLetterIndicationAnimation = new AlphaAnimation(
					letterIndicationContainer.getAlpha(), 1);
			showLetterIndicationAnimation.setDuration(100);
			showLetterIndicationAnimation
					.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							letterIndicationContainer.setAlpha(1);
						}
					});
			showLetterIndicationAnimation.setFillAfter(false);
			if(letterIndicationContainer.getVisibility() != View.VISIBLE) {
				letterIndicationContainer.setVisibility(View.VISIBLE);
			}
			letterIndicationContainer.startAnimation(showLetterIndicationAnimation);
		}
	}

	@SuppressLint("DefaultLocale")
    public void updateLetterIndicator(String letter) {
		if (!StringUtils.isStringEmpty(letter)) {
			this.currentLetterIndicatorString = letter.toUpperCase();
			tvLetterIndication.setText(currentLetterIndicatorString);
		} else {
			this.currentLetterIndicatorString = "";
			letterIndicationContainer.setAlpha(0);
		}
	}
	
	/**
	 * Reads the view's alpha property, not the running animation.
	 */
	public boolean isLetterIndicatorShowing() {
		if (letterIndicationContainer.getAlpha() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * True for any alpha below 1, including midway through a fade.
	 */
	public boolean isLetterIndicatorHiding() {
		if (letterIndicationContainer.getAlpha() < 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Fades out over 500 ms from the current alpha; alpha 0 is set at the end, so the next
	 * showLetterIndicator can fade in again.
	 */
	public void hideLetterIndicator() {
		final AlphaAnimation hideLetterIndicationAnimation = new AlphaAnimation(
				letterIndicationContainer.getAlpha(), 0);
		hideLetterIndicationAnimation.setDuration(500);
		hideLetterIndicationAnimation
				.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						letterIndicationContainer.setAlpha(0);
					}
				});
		hideLetterIndicationAnimation.setFillAfter(false);
		letterIndicationContainer.clearAnimation();
		letterIndicationContainer.startAnimation(hideLetterIndicationAnimation);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(currentScrollState != -1) {
			if (lastVisiblePos >= 0) {				
				 if (firstVisibleItem > lastVisiblePos) {
					onScrollDown(view, firstVisibleItem, visibleItemCount,
							totalItemCount);
				}
				if (firstVisibleItem < lastVisiblePos) {					
					onScrollUp(view, firstVisibleItem, visibleItemCount,
							totalItemCount);
				}                 
			}
			
			final int index = firstVisibleItem - numberOfHeaderViewColumn;
            if (contactItemsArray != null && contactItemsArray.size() > index && index >= 0) {
            	String letter;
            	if(getContactItemAt(index).getNameOnServer() != null) {
            		letter = getContactItemAt(index).getNameOnServer().substring(0, 1);
            		Log.i("name", letter + "+++++++++++" + getContactItemAt(index).getNameOnServer());
            	}else {
            		letter = getContactItemAt(index).getName().substring(0, 1);
            		Log.i("name", letter + "+++++++++++" + getContactItemAt(index).getName());
            	}
                updateLetterIndicator(letter);
            }
		}
		// Stored even before the first state change, so the first real scroll compares with a true
		// position.
		lastVisiblePos = firstVisibleItem;		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.currentScrollState = scrollState;
		if (scrollState == SCROLL_STATE_IDLE) {
			isContactListScrolling = false;
			if (lastVisiblePos < numberOfHeaderViewColumn) {
				showTop();
			}
		} else {
            clearTouchTimer();
            clearLongTouchTimer();
			isContactListScrolling = true;
		}
		if(enableScrollingWithLetter) {
			if (currentScrollState == SCROLL_STATE_IDLE) {
				hideLetterIndicator();
			} else if (!StringUtils.isStringEmpty(currentLetterIndicatorString)) {
				showLetterIndicator();
			}
		}
	}

	/**
	 * Called from onScroll when the first visible position grows.
	 */
	public void onScrollDown(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(currentScrollState != -1) {
            hideTop();		}		
		
	}

	/**
	 * Called from onScroll when the first visible position shrinks.
	 */
	public void onScrollUp(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(currentScrollState != -1) {
            showTop();
		}
		
	}

	/**
	 * Starts the show slide only when the bar is not visible, quick return is on and
	 * CommonUtilities.isAnimationEnd reports the previous show finished.
	 */
	public void showTop() {
		if (topView != null && topView.getVisibility() != View.VISIBLE) {
			if (enableQuickReturn
					&& CommonUtilities.isAnimationEnd(showTopViewAnimation)) {
				topView.startAnimation(showTopViewAnimation);
			}
		}
	}

	/**
	 * Starts the hide slide only when the bar is visible, so repeated scroll callbacks do not
	 * restart it.
	 */
	public void hideTop() {		
		if (topView != null && topView.getVisibility() == View.VISIBLE) {
			if (enableQuickReturn
					&& CommonUtilities.isAnimationEnd(hideTopViewAnimation)) {
				topView.startAnimation(hideTopViewAnimation);
			}
		}
	}
	
	////////////////// TOUCH EVENT //////////////////////

	public View getViewByPosition(int position) {
        final int firstPosition = gvContactList.getFirstVisiblePosition();
        final int lastPosition = gvContactList.getLastVisiblePosition();
        if((position < firstPosition) || (position > lastPosition)) {
        	return null;
        }else {
        	return gvContactList.getChildAt(position - firstPosition);
        }
    }
	
	/**
	 * Takes a contact index and adds the header count back to find the cell. It sets the record
	 * icon and builds the cancel rect from the cell's screen location widened by the margin, with
	 * left and top clamped to 0. Example: a cell at (100, 400) of 200x250 with margin 46 gives
	 * (54, 354, 346, 696). If the cell is off screen the exception is caught and the fields keep
	 * their earlier values.
	 */
	public void prepareForCancelRecordingImage(int position) {
		position += numberOfHeaderViewColumn;
		View view = getViewByPosition(position);			
		int[] location = new int[2];
		try {
			view.getLocationOnScreen(location);
			if(location != null) {
                int itemHeight = view.getHeight();
				int itemWidth = view.getWidth();
				int itemXPos = location[0];
				int itemYPos = location[1];
				currentRecordingView = view;
				currentRecordingImageView = (ImageView) currentRecordingView
						.findViewById(R.id.griditem_contacts_record_icon);
				currentRecordingCountDownText = (TextView) currentRecordingView.findViewById(R.id.griditem_contacts_textview_countdown);
				currentRecordingImageView
						.setImageResource(R.drawable.ic_record_small);
				
                if (location != null) {
					int left = itemXPos - recordingItemRectMargin;
					int top = itemYPos - recordingItemRectMargin;
					int right = itemXPos + itemWidth + recordingItemRectMargin;
					int bottom = itemYPos + itemHeight + recordingItemRectMargin;
                    
                    if (left < 0) {
						left = 0;
					}
					if (top < 0) {
						top = 0;
					}
					currentRecordingViewRect = new Rect(left, top, right, bottom);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
	}

    /**
     * Shows the cancel icon while the finger is outside the widened rect and the record icon when
     * it comes back, matching the send-or-discard choice made on release.
     */
    private void onFingerMove(View v, MotionEvent event) {
		if (contactItemAdapter.isRecording()) {
			if (currentRecordingViewRect != null
					&& currentRecordingView != null) {
				if (event != null) {
					// Screen coordinates, as the rect is.
					int x = (int) event.getRawX();
					int y = (int) event.getRawY();
					if (currentRecordingImageView != null) {
						if (!currentRecordingViewRect.contains(x, y)) {
							currentRecordingImageView
									.setImageResource(R.drawable.ic_cancel_recording);
						} else {
							currentRecordingImageView
									.setImageResource(R.drawable.ic_record_small);
						}
					}
				}
			}
		}
	}

	/**
	 * Xu ly khi user click vo 1 item
	 * @param position: vi tri tren grid view cua contact item duoc click
	 */
	private void onItemAction(int position,
			int action, View v, MotionEvent event) {
		if (enableTouchOnItem) {
			if (!isFavoriteAttrVisible()) {
                if (action == ITEM_ACTION_LONG_PRESS_RELEASE) {
                    if (recorder.isRecording() && currentRecordingViewRect != null) {	// call start recording first=>stop record called immediately => not catch
                        if(event != null) {
                            int x = (int) event.getRawX();
                            int y = (int) event.getRawY();
                            // Releasing inside the widened rect (screen coordinates) sends the
                            // message. Releasing outside it discards the recording.
                            if (!currentRecordingViewRect.contains(x, y)) {
                                stopRecord(currentRecordItemPos, false);
                                PopupUtils.showDebugLog("justtest", "stop record: cancel");
                            } else {
                                stopRecord(currentRecordItemPos, true);
                                PopupUtils.showDebugLog("justtest", "stop record: will send");
                            }
                        }
                    } else {
                    	// The recorder has not reported recording yet, so the flag makes the
                    	// start-sound callback or onStartRecording abandon it.
                    	isStopRecordImmediately = true;
                    	PopupUtils.showDebugLog("justtest", "stop record immediately");
                    }
                } else {
                    if (!recorder.isRecording() && !mainTabHostActivity.isPlayingVoiceMessage() && !contactItemAdapter.isLoading()) {
                        switch (action) {
                            case ITEM_ACTION_ONE_TAP:
                                PopupUtils.showDebugLog("ITEM_ACTION_ONE_TAP",
                                        "one tap in position: " + position);
                                startPlayVoiceMessage(position, true);
                                break;
                            case ITEM_ACTION_DOUBLE_TAP:
                                PopupUtils.showDebugLog(
                                        "ITEM_ACTION_DOUBLE_TAP", "double tap in position: "
                                                + position);
                                ContactItem contactItem = getContactItemAt(position);
                                if(contactItem != null) {
                                    mainTabHostActivity.showDoubleTapDialog(contactItem, false);
                                }
                                break;
                            case ITEM_ACTION_LONG_PRESS:
                                PopupUtils.showDebugLog("ITEM_ACTION_LONG_PRESS",
                                        "double tap in position: " + position);
                                startRecord(position);
                                break;
                        }
                    } else if (!recorder.isRecording() && mainTabHostActivity.isPlayingVoiceMessage()) {
                        if (action == ITEM_ACTION_ONE_TAP) {
                            PopupUtils.showDebugLog(
                                    "Status + ITEM_ACTION_ONE_TAP", "Not record+ play voice+ one tap");
                            mainTabHostActivity.stopPlayVoiceMessage();
                        }
                    }
                }
			} else {
				// The new favorite value is written to the item, to the database through
				// DatabaseQueryHelper and, as an id, to SharedPreferencesManager.
				if (isFavoriteAttrVisible()) {
					if (action == ITEM_ACTION_ONE_TAP) {
						ContactItem contactItem = getContactItemAt(position);
						if(contactItem != null) {
							final boolean newFavorite = !contactItem.isFavorite();
							contactItem.setFavorite(newFavorite);
							DatabaseQueryHelper.updateContactFavorite(contactDao, contactItem.getId(), newFavorite);
                            SharedPreferencesManager.storeFavoriteContactItemID(getActivity(), contactItem.getId());
                            contactItemAdapter.notifyDataSetChanged();
						}												
					}
				}
			}
		}

	}

	public boolean isEnableTouchOnItem() {
		return enableTouchOnItem;
	}

	public void setEnableTouchOnItem(boolean enableTouchOnItem) {
		this.enableTouchOnItem = enableTouchOnItem;
	}

    /**
     * True from scheduling the tap task until it runs or is cleared. A second down on the same
     * cell while true counts as a double tap instead of scheduling again.
     */
    private boolean isActionTimerRunning = false;
	private void initActionTimer() {
        actionTimer = new Timer();
	}
	
	/**
	 * If either task is null the exception skips the purge, but the finally block still resets the
	 * touch state.
	 */
	private void stopActionTimer() {
		try {
			isActionTimerRunning = false;
			touchTimerTask.cancel();
	        longTouchTimerTask.cancel();
	        actionTimer.purge();
		} catch (Exception e) {
			return;
		} finally {
            clearTouchActionState();
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean consumed = false;
		PopupUtils.showDebugLog("ON TOUCH IN CONTACT LIST FRAGMENT",
				"Contact list fragment");
		if (contactItemAdapter != null) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			int pointerCount = event.getPointerCount();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
                // A multi-pointer down drops any gesture in progress, unless a recording is
                // running.
                if (pointerCount > 1) {
                    if (!contactItemAdapter.isRecording()) {
                        clearTouchActionState();
                        clearTouchTimer();
                    }
                    return consumed;
                } else {
                	downX = x;
                	downY = y;
                	// No new gesture starts while a cell is loading or recording, or while the
                	// grid is still moving.
                	if(!contactItemAdapter.isLoading() && !contactItemAdapter.isRecording()) {
                		if(!isContactListScrolling) {
                    		tapUp = false;
                            currentTouchItemPos = gvContactList.pointToPosition(x, y) - numberOfHeaderViewColumn;
                            addFocusOnGridItem(currentTouchItemPos);
                            startTouchTimer();
                            if(!isActionTimerRunning) {
                            	createTouchTimerTask(v, event);
                                if(touchTimerTask != null) {
                                	isActionTimerRunning = true;
                                    // Tasks are scheduled only when none is pending, so a quick
                                    // second down reuses the first pair.
                                    actionTimer.schedule(touchTimerTask, isFavoriteAttrVisible() ? DOUBLE_TAP_DELAY/2 : DOUBLE_TAP_DELAY);
                                }
                                if (!isFavoriteAttrVisible()) {
                            		createLongTouchTimerTask(v, event);
                                	if(longTouchTimerTask != null) {
                                		actionTimer.schedule(longTouchTimerTask, LONG_PRESS_DELAY);
                                	}
                                } 
                            }
                    	}
                	} else {
                		return consumed;
                	}
				}
				break;
			// Release ends a long press (stopping the recording) and resets touch state; tap tasks
			// then see tapUp true.
			case MotionEvent.ACTION_UP:
				actionCancel(v, event);
				PopupUtils.showDebugLog("justtest", "Motion event action cancel");
				break;
			case MotionEvent.ACTION_MOVE:
				if (currentTouchItemPos >= 0) {
                    if (!isContactListScrolling) {
                    	if(contactItemAdapter.isRecording() == true) {
                            onFingerMove(v, event);
                            break;
                        }
                        // Leaving the cell blocks both pending tasks through moveOutsideItem.
                        if (gvContactList.pointToPosition(x, y) - numberOfHeaderViewColumn != currentTouchItemPos) {
                            moveOutsideItem = true;
                        }
                    }
				}
				break;
			}
			// True only while scrolling is locked for recording, which keeps the grid still; false
			// lets it scroll and fling.
			consumed = disableContactListScrolling ? true : false;
		}
		return consumed;
	}

	/**
	 * Highlights the cell by contact id; an invalid index changes nothing.
	 */
	public void addFocusOnGridItem(int position) {
		ContactItem contactItem = getContactItemAt(position);
		if(contactItem != null) {
			currentFocusItemPosition = position;
			contactItemAdapter.setFocusing(true);
			contactItemAdapter.setCurrentInFocusContactItemID(contactItem.getId());
			contactItemAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Once any cell has been focused, each call clears the adapter's focus flag.
	 */
	public void removeFocusOnGridItem() {
		if (currentFocusItemPosition != -1) {
			contactItemAdapter.setFocusing(false);
			contactItemAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Schedules nothing itself; it sets tapCount. Touching a different cell while a task is
	 * pending cancels both tasks, so onTouch schedules a fresh pair.
	 */
	public void startTouchTimer() {
		if(currentTouchItemPos == lastTouchItemPos) {
			if(!isActionTimerRunning) {
				clearTouchTimer();
				tapCount = 1;
			}else {
				tapCount = 2;
			}
		}else {
			if(actionTimer != null && isActionTimerRunning) {
                clearTouchTimer();
				clearLongTouchTimer();
			}
			tapCount = 1;
		}
	}
	
	/**
	 * Cancelling marks the task and purge removes it from the queue; clearing the running flag
	 * lets the next down schedule anew.
	 */
	public void clearTouchTimer() {
		try {
			isActionTimerRunning = false;
			if(touchTimerTask != null) {
				touchTimerTask.cancel();
				actionTimer.purge();
				touchTimerTask = null;
			}			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void clearLongTouchTimer() {
		try {
			if(longTouchTimerTask != null) {								
				longTouchTimerTask.cancel();
				actionTimer.purge();
				longTouchTimerTask = null;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * The body is posted to the UI thread because it reads views and the adapter. An action fires
	 * only if the finger is up, still on the cell it went down on, and nothing is scrolling,
	 * playing or recording. The running flag is cleared on the timer thread right after posting.
	 */
	public void createTouchTimerTask(final View v, final MotionEvent event) {
		touchTimerTask = new TimerTask() {
			public void run() {
				try {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
                            if (!isContactListScrolling && !mainTabHostActivity.isPagerScrolling()) {
								if (!moveOutsideItem && currentTouchItemPos >= 0
										&& !isPlayingVoiceMessage() && !contactItemAdapter.isRecording()) {
									if (tapUp) {
                                        clearLongTouchTimer();
                                        if (tapCount == 1) {
                                            onItemAction(currentTouchItemPos, ITEM_ACTION_ONE_TAP, v, event);
                                        } else if (tapCount == 2) {
                                            onItemAction(currentTouchItemPos, ITEM_ACTION_DOUBLE_TAP, v, event);
                                        }
                                    }
								}  else if(tapUp && isPlayingVoiceMessage()) {
                                    // stop playing voice message on a tap while one is playing
                                    clearLongTouchTimer();
                                    stopPlayVoiceMessage();
                                }
							}
                            // Reset after every run, whichever branch ran.
                            tapCount = 0;
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				}
                isActionTimerRunning = false;
			}
		};
	}
	
	/**
	 * Fires only while the finger is still down on the same cell; useLongPress then routes the
	 * coming release to ITEM_ACTION_LONG_PRESS_RELEASE.
	 */
	public void createLongTouchTimerTask(final View v, final MotionEvent event) {
		longTouchTimerTask = new TimerTask() {
			public void run() {
				try {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
                            if (currentTouchItemPos >= 0 && !tapUp && !moveOutsideItem
                                && !isContactListScrolling && !mainTabHostActivity.isPagerScrolling()
                                && !isPlayingVoiceMessage() && !contactItemAdapter.isRecording()) {
                                useLongPress = true;
                                onItemAction(currentTouchItemPos, ITEM_ACTION_LONG_PRESS, v, event);
                            }
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}

	/**
	 * Keeps lastTouchItemPos only after a single tap without a long press, e.g. one tap on contact
	 * 4 keeps 4 and anything else gives -1. Then the flags are reset and the highlight removed.
	 */
	public void clearTouchActionState() {
		PopupUtils.showDebugLog("clearTouchActionState", "clearTouchActionState");
		if(!(tapCount == 1 && !useLongPress)) {
			lastTouchItemPos = -1;
		}else {
			lastTouchItemPos = currentTouchItemPos;
		}
		useLongPress = false;
		moveOutsideItem = false;
		tapUp = true;
		removeFocusOnGridItem();
	}

	/**
	 * Called on ACTION_UP; only a release that follows a long press goes to onItemAction.
	 */
	private void actionCancel(View v, MotionEvent event) {
		PopupUtils.showDebugLog("action Cancel", event.getAction() + "");
		if (useLongPress) {
			PopupUtils.showDebugLog("release long press", "long press");
            onItemAction(currentTouchItemPos, ITEM_ACTION_LONG_PRESS_RELEASE, v, event);
		}
        clearTouchActionState();
	}
	
	////////////////// RECORDER //////////////////////
	@Override
	public void onStartRecording() {
        if (isStopRecordImmediately) {
            stopRecord(currentRecordItemPos, false);
            isStopRecordImmediately = false;
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isStopRecordImmediately) {
                        startRecordTimer();
                        prepareForCancelRecordingImage(currentRecordItemPos);
                        ContactItem contactItem = getContactItemAt(currentRecordItemPos);
                        if(contactItem != null) {
                            contactItemAdapter.setCurrentRecordingContactItemID(contactItem.getId());
                            PopupUtils.showDebugLog("justtest", "start record");
                        }	
                        contactItemAdapter.notifyDataSetChanged();
                    } else {
                        stopRecord(currentRecordItemPos, false);
                        isStopRecordImmediately = false;
                    }		
                }
            }, 10);
        }
	}

	@Override
	public void onStopRecording(String issue) {
        clearTouchActionState();
        setIsAlreadyStopRecord(true);
        if (issue != null) {
        	if(willSendVoiceMessageAfterStopRecording) {
        		playStopRecordSound(false);
        	}
            stopRecordTimer();
            setDisableContactListScrolling(false);
            updateUIForStopRecording();
            PopupUtils.showDebugLog("justtest", "stop record with audio issue");
        } else {
        	PopupUtils.showDebugLog("justtest", "stop record without audio issue ===");
        	int durationInMillis = (int) (stopRecordTimer() - STOP_RECORD_DELAY_MILLIS - 200); // fake duration

            PopupUtils.showDebugLog("justtest", "stop record without audio issue === duration: " + durationInMillis);
            if(currentRecordItemPos >= 0 && currentRecordItemPos < contactItemsArray.size()) {
            	ContactItem contactItem = getContactItemAt(currentRecordItemPos);
            	long contactID = contactItem.getId();
            	
            	if (willSendVoiceMessageAfterStopRecording) {
            		// Recordings this short are dropped, and the activity refreshes through
            		// checkSetupPageAfterGetStatus instead of sending.
            		if (durationInMillis <= 500) {
                        willSendVoiceMessageAfterStopRecording = false;
                    }
                    playStopRecordSound(willSendVoiceMessageAfterStopRecording);
                    updateUIForStopRecording();
                    if (!willSendVoiceMessageAfterStopRecording) {
                        mainTabHostActivity.checkSetupPageAfterGetStatus();
                    } else {
                    	PopupUtils.showDebugLog("justtest", "contact ID: " + contactID);
                        mainTabHostActivity.onStopRecordWithoutIssue(contactID, durationInMillis / 1000);
                    }
                }
            } else {
            	// The recorded index is no longer in the array, so nothing is sent.
            	willSendVoiceMessageAfterStopRecording = false;
                playStopRecordSound(false);
                updateUIForStopRecording();
            }
        } 
        // The recording is over: the music stream muted for it in silent mode is given back.
        ((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_MUSIC, false);
	}

    @Override
    public void onTurnOff() {
        if(recorder.isRecording()) {
            // The recording is stopped and not sent; the recorder reports the stop to
            // onStopRecording, which resets the timers and UI.
            stopRecord(currentRecordItemPos, false);
        }
    }
}
