/*
 * Shows one tab's contacts in a grid and turns raw touches into voice-message actions: a tap plays
 * the contact's messages, a quick second tap on the same item replays, and a long press records.
 * Releasing a long press inside the item sends the recording, and releasing outside cancels it.
 * onTouch stores gesture state in shared fields and schedules delayed tasks on actionTimer; those
 * tasks hop to the UI thread and call onItemAction, which drives startRecord, stopRecord or
 * playback in MainActivity. The Recorder calls back through onStartRecording and onStopRecording.
 * A second timer stops recording at the configured maximum and runs the on-screen countdown.
 */
package com.almevia.voicemessaging.fragment.contactlist;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.aacenc.Base64Helper;
import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.BaseActivity;
import com.almevia.voicemessaging.base.BaseFragment;
import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.customview.HeaderGridView;
import com.almevia.voicemessaging.customview.VibratorManager;
import com.almevia.voicemessaging.media.Recorder;
import com.almevia.voicemessaging.model.TabInfo;
import com.almevia.voicemessaging.page.maintabhost.tab.MainActivity;
import com.utils.CommonUtilities;
import com.utils.PopupUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ContactListFragment extends BaseFragment implements AbsListView.OnScrollListener,
		View.OnTouchListener, Recorder.RecorderListener {

	/**
	 * Fallback pixel distance; setupPage replaces it with a dimension resource.
	 */
	private final static int TOUCH_POINT_MAX_DISTANCE = 20;
	/**
	 * Window after ACTION_DOWN in which a second tap on the same item still counts as a double
	 * tap; halved while favourites are shown.
	 */
	private final static int DOUBLE_TAP_DELAY = 500;
	/**
	 * A finger held this long on one item, without moving off it, starts recording.
	 */
	private final static int LONG_PRESS_DELAY = 1000;
	/**
	 * When a recording is to be sent, the recorder is stopped this much later, and onStopRecording
	 * subtracts the same amount from the measured length.
	 */
	private final static int STOP_RECORD_DELAY_MILLIS = 350;

	/**
	 * Action codes passed to onItemAction; ONE_TAP and DOUBLE_TAP play, LONG_PRESS records,
	 * LONG_PRESS_RELEASE stops recording.
	 */
	public final static int ITEM_ACTION_ONE_TAP = 1;
	public final static int ITEM_ACTION_DOUBLE_TAP = 2;
	public final static int ITEM_ACTION_LONG_PRESS = 3;
	public final static int ITEM_ACTION_LONG_PRESS_RELEASE = 4;
	/**
	 * The countdown covers only the last 10 seconds of the recording limit.
	 */
	private final static int MAX_COUNTDOWN_TIME = 10 * 1000;

	/**
	 * Static, so every instance shares the limit that setupPage last read from preferences.
	 */
	private static int maxRecordingSeconds = 30;
	private static int maxRecordingMilliseconds = maxRecordingSeconds * 1000;

	private BaseActivity.LayoutActivityList layoutActivity;
	private MainActivity.TabNameList tabName;
	private ArrayList<ContactItem> contactItemsArray;

	private HeaderGridView gvContactList;
	private ContactItemAdapter contactItemAdapter;

	private Recorder recorder;
	private boolean isContactListScrolling = false;
	private boolean disableContactListScrolling = false;
	private VibratorManager vibratorManager;

	private boolean enableTouchOnItem = true;
	private MainActivity mainTabHostActivity;
	private TimerTask touchTimerTask;
	private TimerTask longTouchTimerTask;
	private Timer actionTimer;
	private boolean isActionTimerRunning = false;

	/**
	 * Item positions here are adapter positions, with header cells already subtracted; -1 means no
	 * item.
	 */
	private int currentTouchItemPos = -1;
	private int lastTouchItemPos = -1;
	private boolean useLongPress = false;
	/**
	 * True once the finger has been lifted; the timer tasks use it to tell a tap from a press
	 * still held.
	 */
	private boolean tapUp = true;
	/**
	 * Taps counted on one item inside the double-tap window: 1 or 2, and reset to 0 when the tap
	 * task runs.
	 */
	private int tapCount = 0;
	/**
	 * Set when the finger slides onto another grid cell; it blocks both the tap and the long-press
	 * action.
	 */
	private boolean moveOutsideItem = false;

	private int downX = 0;
	private int downY = 0;
	private boolean validTouch = false;
	private int touchPointMaxDistanceInPixel = TOUCH_POINT_MAX_DISTANCE;

	private View currentRecordingView;
	private ImageView currentRecordingImageView;
	private TextView currentRecordingCountDownText;
	private Rect currentRecordingViewRect;

	/**
	 * True whenever no recording is in progress or starting; setIsAlreadyStopRecord keeps
	 * scrolling disabled while it is false.
	 */
	private boolean isAlreadyStopRecord = true;
	private Timer recordTimer;
	private TimerTask recordTimerTask;
	private TimerTask countdownTimerTask;
	private Handler recordTimerTaskHandler;
	private long recordStartedTime = 0;
	/**
	 * Set when the finger is lifted before the recorder has started; startRecord's vibration
	 * callback or onStartRecording then cancels instead of recording.
	 */
	private boolean isStopRecordImmediately = false;

	private int currentRecordItemPos = 0;
	/**
	 * Chosen at stopRecord time and read later in onStopRecording, which runs after the recorder
	 * has really stopped.
	 */
	private boolean willSendVoiceMessageAfterStopRecording = false;
	private TabInfo tabInfo;

	private int topbarHeight = 0;
	private FrameLayout topViewPlaceholder;
	/**
	 * Number of transparent header cells in front of the contacts in round layout; touch positions
	 * subtract it and view lookups add it back.
	 */
	private int numberOfHeaderViewColumn = 0;

	/**
	 * Started 10 seconds before the recording limit, it writes the seconds left into the recording
	 * item's countdown text.
	 */
	private CountDownTimer countdownTimer = new CountDownTimer(
			MAX_COUNTDOWN_TIME, 1000) {
		public void onTick(long millisUntilFinished) {
			if (currentRecordingCountDownText != null) {
				// The 500 ms shift rounds the display; about 10000 ms left shows 9, and about 1000
				// ms left shows 0.
				currentRecordingCountDownText.setText(String
						.valueOf((millisUntilFinished - 500) / 1000));
			}
		}

		public void onFinish() {
		}
	};

	/**
	 * Only the tab name goes into the arguments, so a fragment the system rebuilds gets the tab
	 * back but has no contact list or layout.
	 */
	public static ContactListFragment newInstance(MainActivity.TabNameList tabName,
			ArrayList<ContactItem> contactItemsArray,
			BaseActivity.LayoutActivityList layoutActivity) {
		ContactListFragment contactListFragment = new ContactListFragment();
		contactListFragment.tabName = tabName;
		contactListFragment.contactItemsArray = contactItemsArray;
		contactListFragment.layoutActivity = layoutActivity;
		// the tab also goes in the arguments, which a fragment the system recreates gets back
		Bundle arguments = new Bundle();
		arguments.putSerializable("tabName", tabName);
		contactListFragment.setArguments(arguments);
		return contactListFragment;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen mid-recording cancels the recording instead of sending it.
		if (recorder != null && recorder.isRecording()) {
			stopRecord(currentRecordItemPos, false);
		}
		// Saves the grid's scroll position for this tab; setupGridContact restores it from
		// TabInfo.
		SharedPreferencesManager.storeTabScrollingPositionAndYOffset(
				getActivity(), tabName.ordinal(), gvContactList);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels pending tap and long-press tasks so none fires after the fragment is stopped.
		stopActionTimer();
	}

	@Override
	public int getResourceLayout() {
		return R.layout.fragment_contactlist;
	}

	@Override
	public void getReferencesToViews(View v) {
		gvContactList = (HeaderGridView) v
				.findViewById(R.id.fragment_contactlist_gridview_contacts);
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
		mainTabHostActivity = (MainActivity) getActivity();

		// Re-reads the recording limit each time a page is set up; the static fields then apply to
		// all instances.
		maxRecordingSeconds = SharedPreferencesManager
				.getMaxRecordingSeconds(getActivity());
		maxRecordingMilliseconds = maxRecordingSeconds * 1000;

		touchPointMaxDistanceInPixel = (int) getResources().getDimension(
				R.dimen.fragment_contactitem_touch_point_max_distance);
		// Overwrites the field from the arguments, so the tab name is set even when newInstance
		// did not run.
		tabName = (MainActivity.TabNameList) getArguments().getSerializable("tabName");
		tabInfo = SharedPreferencesManager.getTabInfo(getActivity(),
				tabName.ordinal());

		recorder = Recorder.newInstance(getActivity(), this);
		initActionTimer();
		setupGridContact();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (contactItemAdapter != null) {
			contactItemAdapter.notifyDataSetChanged();
		}
	}

	private void setupGridContact() {
		// Round layout gets a transparent header row as tall as the top bar, so the first contacts
		// start below it.
		if (layoutActivity == BaseActivity.LayoutActivityList.ROUND) {
			topbarHeight = (int) getResources().getDimension(
					R.dimen.activity_main_tabhost_topbar_height);
			topViewPlaceholder = new FrameLayout(getActivity());
			topViewPlaceholder.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, topbarHeight));
			topViewPlaceholder.setBackgroundColor(Color.TRANSPARENT);
			try {
				gvContactList.addHeaderView(topViewPlaceholder);
				// The header spans a full row, so it takes one cell per column; with 3 columns,
				// grid position 5 is contact 2.
				numberOfHeaderViewColumn = getResources().getInteger(
						R.integer.numColumn);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		if (contactItemsArray != null) {
			int itemResID;
			if (layoutActivity == BaseActivity.LayoutActivityList.ROUND) {
				itemResID = R.layout.item_contact_round;
			} else {
				itemResID = R.layout.item_contact;
			}
			contactItemAdapter = new ContactItemAdapter(getActivity(),
					itemResID, contactItemsArray, tabName);
			gvContactList.setNumColumns(getActivity().getResources()
					.getInteger(R.integer.numColumn));
			gvContactList.setAdapter(contactItemAdapter);

			// The round layout uses its own restore call, which also allows for the top-bar
			// header.
			if (tabInfo != null) {
				if (layoutActivity == BaseActivity.LayoutActivityList.ROUND) {
					CommonUtilities
							.setGridViewScrollingPositionAndYOffsetWithPaddingTopBarHeight(
									gvContactList,
									tabInfo.getScrollingPosition(),
									tabInfo.getScrollingOffset());
				} else {
					CommonUtilities.setGridViewScrollingPositionAndYOffset(
							gvContactList, tabInfo.getScrollingPosition(),
							tabInfo.getScrollingOffset());
				}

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
	 * Returns null for any out-of-range position, including the negative values a touch outside
	 * the items produces.
	 */
	private ContactItem getContactItemAt(int position) {
		return (position >= 0 && position < contactItemsArray.size()) ? contactItemsArray.get(position) : null;
	}

	/**
	 * A cancelled java.util.Timer cannot schedule again, so a new Timer and new tasks are built
	 * for each recording.
	 */
	private void initRecordTimerTask() {
		if (recordTimer != null && recordTimerTask != null) {
			recordTimerTask.cancel();
			recordTimer.cancel();
			recordTimer.purge();
		}
		// The Handler binds to the looper of the calling thread, so the auto-stop runs there and
		// not on the Timer thread.
		recordTimer = new Timer();
		recordTimerTaskHandler = new Handler();
		recordTimerTask = new TimerTask() {

			@Override
			public void run() {
				// When the limit is reached, the recording stops and is sent, as if the finger had
				// been lifted inside the item.
				recordTimerTaskHandler.post(new Runnable() {

					@Override
					public void run() {
						if (recorder != null && recorder.isRecording()
								&& currentRecordItemPos != -1) {
							stopRecord(currentRecordItemPos, true);
						}
					}
				});
			}
		};

		// Any countdown left over from an earlier recording is reset before the new start task is
		// made.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		countdownTimerTask = new TimerTask() {

			@Override
			public void run() {
				countdownTimer.start();
			}
		};
	}

	/**
	 * Cancels auto-stop and countdown, and returns the milliseconds since startRecordTimer
	 * recorded the start time.
	 */
	private long stopRecordTimer() {
		if (recordTimer != null && recordTimerTask != null) {
			recordTimerTask.cancel();
			recordTimer.cancel();
			recordTimer.purge();

			countdownTimerTask.cancel();
			countdownTimer.cancel();
		}

		// The result is used as the recording length in onStopRecording.
		return CommonUtilities.getMillisTimeNow() - recordStartedTime;
	}

	/**
	 * Must be called after initRecordTimerTask has built the tasks; it does this itself first.
	 */
	private void startRecordTimer() {
		initRecordTimerTask();
		recordTimer.schedule(recordTimerTask, maxRecordingMilliseconds);
		recordStartedTime = CommonUtilities.getMillisTimeNow();

		// With a 30 s limit, auto-stop fires at 30000 ms and the countdown starts at 30000 - 10000
		// + 500 = 20500 ms; with a 9 s limit the start is -500 and no countdown runs.
		long startCountDownTime = maxRecordingMilliseconds
				- MAX_COUNTDOWN_TIME + 500;
		if (startCountDownTime > 0) {
			recordTimer.schedule(countdownTimerTask, startCountDownTime);
		}
	}

	public boolean getIsAlreadyStopRecord() {
		return isAlreadyStopRecord;
	}

	/**
	 * Stopping notifies the activity; scrolling is blocked for exactly as long as a recording is
	 * not stopped.
	 */
	public void setIsAlreadyStopRecord(boolean isStop) {
		if (isStop) {
			mainTabHostActivity.onAlreadyStopRecord();
		}
		this.isAlreadyStopRecord = isStop;
		// Callers run this before using the recorder, so scrolling is unlocked even when the
		// recorder call fails.
		setDisableContactListScrolling(!isStop);
	}

	/**
	 * Does nothing if already recording or the position is outside the list; otherwise it vibrates
	 * first and starts the recorder only when the vibration completes.
	 */
	private void startRecord(final int position) {
		if (!recorder.isRecording() && position >= 0 && position < contactItemsArray.size()) {
			mainTabHostActivity.onStartRecord();
			isStopRecordImmediately = false;
			setIsAlreadyStopRecord(false);
			// Clears any auto-stop or countdown left over from the previous recording.
			stopRecordTimer();
			setDisableContactListScrolling(true);
			currentRecordItemPos = position;
			vibratorManager
					.vibrateForStartRecording(new VibratorManager.VibratorListener() {

						@Override
						public void onCompleted() {
							// The finger was lifted during the start vibration, so recording never
							// begins and the stopped state is restored.
							if (isStopRecordImmediately) {
								vibratorManager.
										vibrateForCancelRecording(null);
								setIsAlreadyStopRecord(true);
							} else {
								try {
									// If the position is out of range by now, this line throws.
									// The catch below absorbs it, recording does not start and
									// the stopped state is restored.
									long contactID = getContactItemAt(position).getId();
									recorder.startRecording(Recorder
											.getRecordFilePath(getActivity(),
													String.valueOf(contactID)));
									contactItemAdapter
											.setCurrentRecordingContactItemID(contactID);
									contactItemAdapter.setRecording(true);
									contactItemAdapter.notifyDataSetChanged();
								} catch (Exception ex) {
									ex.printStackTrace();
									setIsAlreadyStopRecord(true);
								}
							}
						}
					});
		}
	}

	/**
	 * Always resets gesture and stopped state, but only touches the recorder and UI for a valid
	 * position.
	 */
	private void stopRecord(final int position, final boolean willSend) {
		clearTouchActionState();
		setIsAlreadyStopRecord(true);
		if (position >= 0 && position < contactItemsArray.size()) {
			willSendVoiceMessageAfterStopRecording = willSend;
			// Cancel stops the recorder at once with the cancel vibration; send waits
			// STOP_RECORD_DELAY_MILLIS before stopping.
			if (willSendVoiceMessageAfterStopRecording == false) {
				vibratorManager.vibrateForCancelRecording(null);
				recorder.stopRecording();
			} else {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						recorder.stopRecording();
					}
				}, STOP_RECORD_DELAY_MILLIS);
			}
			// Runs at once in both cases, so the item goes idle before a delayed stop completes.
			updateUIForStopRecording();
		}
	}

	private void updateUIForStopRecording() {
		currentRecordingView = null;
		notifyDataSetChange(ContactItem.ContactItemStatus.IDLE.ordinal());
	}

	/**
	 * status must be a valid ContactItemStatus ordinal; any other value makes values()[status]
	 * throw.
	 */
	public void notifyDataSetChange(int status) {
		if (contactItemAdapter != null) {
			// Each state sets the adapter flags it needs; only PLAYING and REPLAYING touch the
			// replay flag, the others leave it as it was.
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
			default:
				PopupUtils.showDebugLog("justtest", "default==============");
				break;
			}
			contactItemAdapter.notifyDataSetChanged();
		}
	}

	public void notifyDataSetChange() {
		if (contactItemAdapter != null) {
			contactItemAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * isPlayNewMessage comes from a single tap and plays new messages if any arrived, otherwise
	 * old ones; a double tap replays only when the item has a replay buffer path.
	 */
	private void startPlayVoiceMessage(final int position, final boolean isPlayNewMessage) {
		ContactItem item = getContactItemAt(position);
		if (item != null) {
			// Both new and old playback go through the activity with the contact ID; the boolean
			// chooses between them.
			if (isPlayNewMessage) {
				PopupUtils.showDebugLog("play from one tap", "play mess");
				if (item.getIncomingVoiceMessageCount() > 0) {
					PopupUtils.showDebugLog("play from one tap", "play mess new");
					mainTabHostActivity.startPlayVoiceMessage(item.getId(), true);
				} else {
					PopupUtils.showDebugLog("play from one tap", "play mess old");
					mainTabHostActivity.startPlayVoiceMessage(item.getId(), false);
				}
			} else if (!isPlayNewMessage && 
					!StringUtils.isStringEmpty(item.getReplayBufferPath())) {
				mainTabHostActivity.startPlayVoiceMessage(item.getId(), false);
			}
		}
	}

	private void stopPlayVoiceMessage() {
		mainTabHostActivity.stopPlayVoiceMessage();
	}

	private boolean isPlayingVoiceMessage() {
		return mainTabHostActivity.isPlayingVoiceMessage();
	}

	public boolean isFavoriteAttrVisible() {
		return (contactItemAdapter != null) ? contactItemAdapter.isShowFavorite() : false;
	}

	public void setFavoriteAttr(boolean isVisible) {
		if (contactItemAdapter != null) {
			contactItemAdapter.setShowFavorite(isVisible);
			contactItemAdapter.notifyDataSetChanged();
		}
	}

	public boolean isDisableContactListScrolling() {
		return disableContactListScrolling;
	}

	public void setDisableContactListScrolling(
			boolean disableContactListScrolling) {
		this.disableContactListScrolling = disableContactListScrolling;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any scrolling cancels pending tap and long-press tasks, so a drag on the grid never
		// plays or records.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			isContactListScrolling = false;
		} else {
			isContactListScrolling = true;
			clearLongTouchTimer();
			clearTouchTimer();
		}
	}

	/**
	 * Returns the child view only if the adapter position is on screen, otherwise null; for
	 * example, first visible 6 and position 8 give child 2.
	 */
	public View getViewByPosition(int position) {
		final int firstPosition = gvContactList.getFirstVisiblePosition();
		final int lastPosition = gvContactList.getLastVisiblePosition();

		View v = null;
		if (position >= firstPosition && position <= lastPosition) {
			// Grid children are counted from the first visible position, not from the adapter
			// start.
			v = gvContactList.getChildAt(position - firstPosition);
			if (v == null) {
				PopupUtils.showDebugLog("justtest", "=========view == null");
			}
		}
		return v;
	}

	/**
	 * Called once recording has started; it stores the recording item's view, icon, countdown text
	 * and bounds so finger moves and the release can be tested against them.
	 */
	public void prepareForCancelRecordingImage(int position) {
		// Adds the header cells back to turn a contact index into a grid position.
		View view = getViewByPosition(numberOfHeaderViewColumn + position);
		int[] locationOnScreen = new int[2];
		// the touch points come relative to the grid, so the item's place is taken relative to it too
		int[] gridLocationOnScreen = new int[2];
		int itemH, itemW, itemXPos, itemYPos;
		try {
			view.getLocationInWindow(locationOnScreen);
			gvContactList.getLocationInWindow(gridLocationOnScreen);
			if (locationOnScreen != null && locationOnScreen.length > 0) {
				itemH = view.getHeight();
				itemW = view.getWidth();
				// Touch points are relative to the grid, so item at window (300, 500) in grid at
				// (0, 200) gives a rectangle starting at (300, 300).
				itemXPos = locationOnScreen[0] - gridLocationOnScreen[0];
				itemYPos = locationOnScreen[1] - gridLocationOnScreen[1];

				PopupUtils.showDebugLog("justtest", "itemH:" + itemH
						+ " itemW:" + itemW + " itemXPos:" + itemXPos
						+ " itemYPos:" + itemYPos);
				
				currentRecordingView = view;
				currentRecordingImageView = (ImageView) currentRecordingView
						.findViewById(R.id.griditem_contacts_record_icon);
				currentRecordingCountDownText = (TextView) currentRecordingView
						.findViewById(R.id.griditem_contacts_textview_countdown);
				currentRecordingImageView
						.setImageResource(R.drawable.ic_record_small);
				// If the item is off screen the view is null and the catch leaves the previous
				// rectangle in place.
				currentRecordingViewRect = new Rect(itemXPos, itemYPos, itemW
						+ itemXPos, itemH + itemYPos);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * While recording, it switches the item icon to the cancel image when the finger leaves the
	 * stored rectangle, and back when it returns.
	 */
	private void onFingerMove(View v, MotionEvent event) {
		if (recorder.isRecording() && currentRecordingViewRect != null
				&& currentRecordingView != null && event != null) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			if (currentRecordingImageView != null) {
				// Uses the same grid-relative coordinates as the release test, so the icon matches
				// what the release will do.
				if (!currentRecordingViewRect.contains(x, y)) {
					// outside
					currentRecordingImageView
							.setImageResource(R.drawable.ic_cancel_recording);
				} else {
					// inside
					currentRecordingImageView
							.setImageResource(R.drawable.ic_record_small);
				}
			}

		}
	}

	/**
	 * Central dispatcher for gestures; nothing happens while touch is disabled or favourites are
	 * shown.
	 */
	private void onItemAction(int position, int action, View v, MotionEvent event) {
		// LONG_PRESS_RELEASE is handled apart from the other actions, because it must work while
		// recording.
		if (enableTouchOnItem && !isFavoriteAttrVisible()) {
			if (action == ITEM_ACTION_LONG_PRESS_RELEASE) {
				PopupUtils.showDebugLog("justtest",
						"is Recording: " + recorder.isRecording());
				PopupUtils.showDebugLog("justtest", "currentRecordingViewRect: "
						+ ((currentRecordingViewRect == null) ? "null"
								: "not null"));

				// Release inside the rectangle sends the recording and release outside cancels it;
				// without an event nothing is stopped.
				if (recorder.isRecording() && currentRecordingViewRect != null) {
					if (event != null) {
						int x = (int) event.getX();
						int y = (int) event.getY();

						if (!currentRecordingViewRect.contains(x, y)) {
							// outside area

							stopRecord(currentRecordItemPos, false);
							PopupUtils.showDebugLog("justtest",
									"stop record: cancel");
						} else {

							// inside area
							stopRecord(currentRecordItemPos, true);
							PopupUtils.showDebugLog("justtest",
									"stop record: will send");
						}
					}
				} else {
					// The recorder has not started yet, so the stop is left for the start path to
					// pick up.
					isStopRecordImmediately = true;
					PopupUtils.showDebugLog("justtest",
							"stop record immediately");
				}
			} else {
				// Play and record start only when nothing is recording, playing or loading.
				if (!recorder.isRecording()
						&& !mainTabHostActivity.isPlayingVoiceMessage()
						&& !contactItemAdapter.isLoading()) {
					switch (action) {
					case ITEM_ACTION_ONE_TAP:
						PopupUtils.showDebugLog("justtest",
								"ITEM_ACTION_ONE_TAP");
						startPlayVoiceMessage(position, true);
						break;
					case ITEM_ACTION_DOUBLE_TAP:
						PopupUtils.showDebugLog("justtest",
								"ITEM_ACTION_DOUBLE_TAP");
						startPlayVoiceMessage(position, false);
						break;
					case ITEM_ACTION_LONG_PRESS:
						startRecord(position);
						break;
					}
				} else if (!recorder.isRecording()
						&& mainTabHostActivity.isPlayingVoiceMessage()
						&& action == ITEM_ACTION_ONE_TAP) {
					// A single tap during playback stops it instead of starting another.
					mainTabHostActivity.stopPlayVoiceMessage();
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

	private void initActionTimer() {
		actionTimer = new Timer();
	}

	/**
	 * The finally block resets gesture state even when cancelling a missing task throws.
	 */
	private void stopActionTimer() {
		try {
			isActionTimerRunning = false;
			touchTimerTask.cancel();
			longTouchTimerTask.cancel();
			actionTimer.purge();
		} catch (Exception ex) {

		} finally {
			clearTouchActionState();
			validTouch = false;
		}
	}

	/**
	 * Returning disableContactListScrolling consumes the events while recording, so the grid
	 * cannot scroll under the finger.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (contactItemAdapter != null) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			int pointerCount = event.getPointerCount();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A second finger ends the gesture unless a recording is running, which is left
				// untouched.
				if (pointerCount > 1) {
					if (!contactItemAdapter.isRecording()) {
						clearTouchActionState();
						clearTouchTimer();
					}
					return false;
				}

				downX = x;
				downY = y;

				// The start position is kept, but no new gesture begins while loading or
				// recording.
				if (contactItemAdapter.isLoading()
						|| contactItemAdapter.isRecording()) {
					return false;
				}

				if (!isContactListScrolling) {
					tapUp = false;
					// pointToPosition gives -1 over empty space, so subtracting the headers keeps
					// it negative and the timer tasks ignore it.
					currentTouchItemPos = gvContactList.pointToPosition(x, y) - numberOfHeaderViewColumn;
					addFocusOnGridItem(currentTouchItemPos);

					startTouchTimer();

					// If a tap task is still pending, this is the second tap: startTouchTimer has
					// set tapCount to 2, and the pending task will report it.
					if (!isActionTimerRunning) {

						createTouchTimerTask(v, event);
						if (touchTimerTask != null) {
							isActionTimerRunning = true;
							// Tap delay 500 ms, or 250 ms while favourites are shown.
							actionTimer.schedule(touchTimerTask,
									isFavoriteAttrVisible() ? DOUBLE_TAP_DELAY / 2
											: DOUBLE_TAP_DELAY);
						}

						// The long-press task is only scheduled when favourites are hidden.
						if (!isFavoriteAttrVisible()) {
							createLongTouchTimerTask(v, event);
							if (longTouchTimerTask != null) {
								actionTimer.schedule(longTouchTimerTask,
										LONG_PRESS_DELAY);
							}
						}
					}

				}
				break;
			case MotionEvent.ACTION_MOVE:
				// While recording, moves only update the cancel icon; otherwise leaving the
				// touched cell blocks the gesture.
				if (currentTouchItemPos >= 0 && !isContactListScrolling) {
					if (contactItemAdapter.isRecording()) {
						onFingerMove(v, event);
					} else {
						if ((gvContactList.pointToPosition(x, y) - numberOfHeaderViewColumn) != currentTouchItemPos) {
							moveOutsideItem = true;
						}
					}

				}
				break;
			case MotionEvent.ACTION_UP:
				// Ends the gesture; if the long press fired, the release is sent to onItemAction
				// first.
				actionCancel(v, event);
				PopupUtils.showDebugLog("justtest", "Motion event action cancel");
				break;
			}

			return disableContactListScrolling;
		}
		return false;
	}

	/**
	 * Sets tapCount for the new touch: a touch on the last single-tapped item while its tap task
	 * is pending is 2, and anything else is 1 with stale tasks cleared.
	 */
	public void startTouchTimer() {
		// lastTouchItemPos is only set after a single tap, so a long press can never start a
		// double tap.
		if (currentTouchItemPos == lastTouchItemPos) {
			if (!isActionTimerRunning) {
				clearTouchTimer();
				tapCount = 1;
			} else {
				// Example: tap item 2, lift, tap it again within 500 ms; the first task is still
				// pending and will see 2.
				tapCount = 2;
			}
		} else {
			if (actionTimer != null && isActionTimerRunning) {
				clearTouchTimer();
				clearLongTouchTimer();
			}
			tapCount = 1;
		}
	}

	/**
	 * Clears the running flag even when no task exists, so the next touch schedules a fresh one.
	 */
	public void clearTouchTimer() {
		try {
			isActionTimerRunning = false;
			if (touchTimerTask != null) {
				touchTimerTask.cancel();
				actionTimer.purge();
				touchTimerTask = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Lets a tap that has been recognised stop the pending long press from also firing.
	 */
	public void clearLongTouchTimer() {
		try {
			if (longTouchTimerTask != null) {
				longTouchTimerTask.cancel();
				actionTimer.purge();
				longTouchTimerTask = null;
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * The task runs on the Timer thread and posts its decision to the UI thread, where the touch
	 * fields are changed.
	 */
	public void createTouchTimerTask(final View v, final MotionEvent event) {
		touchTimerTask = new TimerTask() {

			@Override
			public void run() {
				try {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Playback, recording, an off-item touch or a finger that slid away
							// all block the tap; a finished tap during playback only stops it.
							if (!isContactListScrolling) {
								if (moveOutsideItem || currentTouchItemPos < 0
										|| isPlayingVoiceMessage()
										|| contactItemAdapter.isRecording()) {
									// A finger still down here may be a long press, so nothing is
									// done yet.
									if (tapUp && isPlayingVoiceMessage()) {
										clearLongTouchTimer();
										stopPlayVoiceMessage();
									}
								} else {
									if (tapUp) {
										clearLongTouchTimer();
										// tapCount picks the action; a held second tap runs
										// neither.
										if (tapCount == 1) {
											onItemAction(
													currentTouchItemPos,
													ITEM_ACTION_ONE_TAP, v,
													event);
										} else if (tapCount == 2) {
											onItemAction(
													currentTouchItemPos,
													ITEM_ACTION_DOUBLE_TAP, v,
													event);
										}
									}
								}
							}

							// Reset on every run, so the next touch starts counting again.
							tapCount = 0;
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Set on the Timer thread straight after posting, so a touch after this point
				// starts a new gesture.
				isActionTimerRunning = false;
			}
		};
	}

	/**
	 * Runs 1000 ms after the touch; it fires only while the finger is still down on the same item
	 * and the list, player and recorder are idle.
	 */
	public void createLongTouchTimerTask(final View v, final MotionEvent event) {
		longTouchTimerTask = new TimerTask() {

			@Override
			public void run() {
				try {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// useLongPress makes the coming ACTION_UP deliver LONG_PRESS_RELEASE.
							if (currentTouchItemPos >= 0 && !tapUp
									&& !moveOutsideItem
									&& !isContactListScrolling
									&& !isPlayingVoiceMessage()
									&& !contactItemAdapter.isRecording()) {
								useLongPress = true;
								onItemAction(currentTouchItemPos,
										ITEM_ACTION_LONG_PRESS, v, event);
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
	 * Ends one gesture and decides whether the next touch may become a double tap.
	 */
	private void clearTouchActionState() {
		// Only a single tap without a long press keeps the item as the double-tap candidate.
		if (tapCount == 1 && !useLongPress) {
			lastTouchItemPos = currentTouchItemPos;
		} else {
			lastTouchItemPos = -1;
		}
		useLongPress = false;
		moveOutsideItem = false;
		tapUp = true;

		removeFocusOnGridItem();
	}

	private void actionCancel(View v, MotionEvent event) {
		// Without a long press the release only resets state; the tap itself comes from the timer
		// task.
		if (useLongPress) {
			onItemAction(currentTouchItemPos,
					ITEM_ACTION_LONG_PRESS_RELEASE, v, event);
		}
		clearTouchActionState();
	}

	/**
	 * Set by addFocusOnGridItem and checked by removeFocusOnGridItem.
	 */
	private int currentFocusItemPosition = -1;

	/**
	 * Positions outside the list set no focus.
	 */
	public void addFocusOnGridItem(int position) {
		ContactItem item = getContactItemAt(position);
		if (item != null) {
			currentFocusItemPosition = position;

			contactItemAdapter.setFocusing(true);
			contactItemAdapter.setCurrentInFocusContactItemID(item.getId());

			contactItemAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Only clears the adapter's focus flag after some item has been focused.
	 */
	public void removeFocusOnGridItem() {
		if (currentFocusItemPosition != -1) {
			contactItemAdapter.setFocusing(false);
			contactItemAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Recorder callback once recording has begun; it either cancels at once or, after 10 ms,
	 * starts the timer and the cancel-area setup.
	 */
	@Override
	public void onStartRecording() {
		// The finger was lifted before the recorder started, so the new recording is cancelled
		// straight away.
		if (isStopRecordImmediately) {
			stopRecord(currentRecordItemPos, false);
			isStopRecordImmediately = false;
		} else {
			// short delay before starting the record timer and UI
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// Checked again after the delay, because a release can arrive in the 10 ms
					// gap.
					if (!isStopRecordImmediately) {
						startRecordTimer();
						prepareForCancelRecordingImage(currentRecordItemPos);
						ContactItem item = getContactItemAt(currentRecordItemPos);
						if (item != null) {
							contactItemAdapter
									.setCurrentRecordingContactItemID(item
											.getId());
							PopupUtils
									.showDebugLog("justtest", "start record");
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

	/**
	 * Recorder callback after stopping; a non-null issue means the recording failed and is never
	 * sent.
	 */
	@Override
	public void onStopRecording(String issue) {
		clearTouchActionState();
		setIsAlreadyStopRecord(true);
		// On failure, the cancel vibration plays only if a send was expected, because stopRecord
		// already gave it for a cancel.
		if (issue != null) {
			if (willSendVoiceMessageAfterStopRecording) {
				vibratorManager.vibrateForCancelRecording(null);
			}
			stopRecordTimer();
			setDisableContactListScrolling(false);
			updateUIForStopRecording();
			PopupUtils.showDebugLog("justtest",
					"stop record with audio issue");
		} else {
			PopupUtils.showDebugLog("justtest",
					"stop record without audio issue ===");
			// Elapsed time minus the stop delay and a further 200 ms; for example, 2000 ms elapsed
			// gives 1450 ms.
			int durationInMillis = (int) (stopRecordTimer()
					- STOP_RECORD_DELAY_MILLIS - 200);
			PopupUtils.showDebugLog("justtest",
					"stop record without audio issue === duration: "
							+ durationInMillis);

			// A position that no longer fits the list drops the send and cancels.
			if (currentRecordItemPos < 0
					|| currentRecordItemPos >= contactItemsArray.size()) {
				willSendVoiceMessageAfterStopRecording = false;
				vibratorManager.vibrateForCancelRecording(null);
				updateUIForStopRecording();
			} else {
				ContactItem item = getContactItemAt(currentRecordItemPos);
				long contactID = item.getId();

				if (willSendVoiceMessageAfterStopRecording) {

					// Recordings of 500 ms or less are not sent, so anything up to 1050 ms elapsed
					// counts as cancelled.
					if (durationInMillis <= 500) {
						willSendVoiceMessageAfterStopRecording = false;
					}
					updateUIForStopRecording();

					if (willSendVoiceMessageAfterStopRecording == false) {
						vibratorManager.vibrateForCancelRecording(null);
					} else {
						vibratorManager.vibrateForStopRecording(null);
						PopupUtils.showDebugLog("justtest", "contact ID: "
								+ contactID);

						// The length goes to the activity in whole seconds, so 1450 ms becomes 1,
						// together with the contact ID and the file from
						// Recorder.getRecordFilePath as Base64.
						mainTabHostActivity.onStopRecord(contactID,
								durationInMillis / 1000, Base64Helper
										.encodeFileToString(Recorder
												.getRecordFilePath(
														getActivity(), "")));
					}
				}
			}
		}
	}
}
