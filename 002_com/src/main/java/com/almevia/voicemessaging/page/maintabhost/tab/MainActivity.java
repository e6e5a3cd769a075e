/*
 * Runs the main two-tab screen (favourites and recent), where contact items play, replay or send
 * voice messages through MainService. setupPage builds the contact list from
 * SharedPreferencesManager on a background task, and only when that succeeds does it pick the
 * first tab, enable tab clicks, register the broadcast receiver and request contact photos. After
 * that, the receiver turns MainService results into changes to the contact list, the current tab's
 * item status, the error and photo dialogs, and the blinking marker on the recent tab button. Both
 * tab fragments are built with contactItemsArray, whose items are found by id through
 * contactItemsHashMap, while each tab's own list is refilled in place from stored ids. Play and
 * send requests save their arguments in fields so the error dialog's retry can repeat the same
 * request.
 */
package com.almevia.voicemessaging.page.maintabhost.tab;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.BaseActivity;
import com.almevia.voicemessaging.base.IntentManager;
import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.customview.VibratorManager;
import com.almevia.voicemessaging.fragment.contactlist.ContactItem;
import com.almevia.voicemessaging.fragment.contactlist.ContactItemAdapter;
import com.almevia.voicemessaging.media.Recorder;
import com.almevia.voicemessaging.model.ContactObj;
import com.almevia.voicemessaging.model.GetVoiceMessageObj;
import com.almevia.voicemessaging.model.SendVoiceMessageObj;
import com.almevia.voicemessaging.page.maintabhost.tab.favorite.FavoritesFragment;
import com.almevia.voicemessaging.page.maintabhost.tab.recent.RecentFragment;
import com.almevia.voicemessaging.service.MainService;
import com.utils.FileUtils;
import com.utils.PopupUtils;
import com.utils.ScreenManagerUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainActivity extends BaseActivity {
    /**
     * Ordinal of FAVORITE, used by startShowPageTab when the store returns -1 for the last tab.
     */
    private static final int DEFAULT_OPENNED_TAB_ID = TabNameList.FAVORITE.ordinal();

    private Intent mainServiceIntent;
    private Dialog loadingDialog;
    private Dialog errorDialog;
    private VibratorManager vibratorManager;
    /**
     * -1 means no forced tab; startShowPageTab sets it to the RECENT ordinal when a stored recent
     * contact has new messages, and it then overrides the saved tab.
     */
    private int forceShowTabID = -1;

    private ImageButton btnFavoriteTab;
    private ImageButton btnRecentTab;

    private ImageView ivFavoriteTabTopIcon;
    private ImageView ivRecentTabTopIcon;

    private View recentFlashLight;

    private AlphaAnimation flashLightAnimation;

    private FavoritesFragment favoriteFragment;
    private RecentFragment recentFragment;

    /**
     * Holds every contact item; the fragments are handed this list and the receiver edits items in
     * it.
     */
    private ArrayList<ContactItem> contactItemsArray;
    /**
     * Maps a contact id to that contact's index in contactItemsArray; createContactItemList and
     * insertOutsideContact keep each value equal to the item's position, and every lookup by id
     * depends on that.
     */
    private HashMap<Long, Integer> contactItemsHashMap;

    /**
     * Stays -1 until the first setCurrentTab, so getCurrentTab returns null before any tab is
     * shown.
     */
    private int currentTabPosition = -1;

    /**
     * True while the background task builds the contact list, so tab clicks in that window are
     * ignored; it is cleared only when the build succeeds.
     */
    private boolean disableOnClickEvent = false;

    private ArrayList<ContactItem> favoriteContactItemsArray;
    private ArrayList<ContactItem> recentContactItemsArray;

    /**
     * Reset to 0 when the recent tab is opened; updateFlashLightUI shows the marker only while it
     * is positive.
     */
    private int newMessageCount = 0;
    /**
     * Tells the error dialog's retry whether to replay a play request or resend a recording.
     */
    private WhichError whichError = WhichError.PLAY_MESSAGE;
    /**
     * Saved by startPlayVoiceMessage so a retry asks for the same contact, and for a new message
     * or a playback, as before.
     */
    private long currentPlayedContactID = -1;
    private boolean isPlayNewMessage = true;
    private boolean isPlayingVoiceMessage = false;

    /**
     * The last recording's duration, contact and Base64 data, kept by onStopRecord so a retry can
     * resend them unchanged.
     */
    private int currentRecordDuration = 0;
    private long currentRecordContactID = -1;
    private String recordBase64String = "";

    /**
     * Set by restartApp before it cleans up, so onDestroy does not run the cleanup a second time.
     */
    private boolean isRestartApp = false;

    /**
     * Which request the shared error dialog reports on, and so which one its retry repeats.
     */
    public enum WhichError {
        SEND_RECORD, PLAY_MESSAGE
    }

    /**
     * At most one message photo dialog is kept; createMessagePhotoDialog dismisses the old one
     * before making a new one.
     */
    private Dialog photoDialog;

    /**
     * Registered in onPostExecute with a Handler created there, so onReceive runs on the main
     * thread and may touch views and the contact list directly.
     */
    private BroadcastReceiver mainServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action are ignored; the others are sorted by action, and
            // service callbacks are sorted again by their watch action.
            String action = intent.getStringExtra(MainService.INTENT_KEY_ACTION);
            if(!StringUtils.isStringEmpty(action)) {
                switch (action) {
                    case MainService.INTENT_ACTION_UPDATE_CONTACT:
                        ContactObj contactObj = intent.getParcelableExtra(MainService.INTENT_KEY_CONTACT_OBJ);
                        if (contactObj != null) {
                            updateContact(contactObj);
                        }
                        break;
                    case MainService.INTENT_ACTION_INSERT_OUTSIDE_CONTACT:
                        ArrayList<ContactObj> outsideContactObjs = intent.getParcelableArrayListExtra(MainService.INTENT_KEY_CONTACT_OBJ);
                        if (outsideContactObjs != null) {
                            insertOutsideContact(outsideContactObjs);
                        }
                        break;
                    case MainService.INTENT_ACTION_UPDATE_CHANGE_FAVORITE:
                        updateChangeFavorite();
                        break;
                    case MainService.INTENT_ACTION_UPDATE_CHANGE_RECENT:
                        updateChangeRecent();
                        break;
                    case MainService.INTENT_ACTION_SERVICE_CALLBACK:
                        String watchAction = intent.getStringExtra(MainService.INTENT_KEY_WATCH_ACTION);
                        switch (watchAction) {
                            case MainService.WATCH_ACTION_SEND_VOICE_MESSAGE:
                                SendVoiceMessageObj sendVoiceMessageObj = intent.getParcelableExtra(MainService.INTENT_KEY_SEND_VOICE_MESSSAGE_OBJ);
                                // Success means the status is the exact string "true"; a missing
                                // object or any other value shows the error dialog, whose retry
                                // resends the saved recording.
                                if (sendVoiceMessageObj != null && sendVoiceMessageObj.getReceivedStatus().equals("true")) {
                                    hideErrorPage();
                                    // Moves the current tab's items out of the loading state set
                                    // by onStopRecord.
                                    getCurrentTab().notifyDataSetChange(ContactItem.ContactItemStatus.IDLE.ordinal());
                                } else {
                                    showErrorPage();
                                }
                                break;
                            case MainService.WATCH_ACTION_STOP_PLAYING_VOICE_MESSAGE:
                                // A stop request is ignored while the adapter's static loading
                                // flag is set.
                                if (!ContactItemAdapter.isLoading) {
                                    stopPlayVoiceMessage();
                                }
                                break;
                            case MainService.WATCH_ACTION_CHECK_VERSION:
                                break;
                            case MainService.WATCH_ACTION_GET_PHOTO:
                                // -1 is the default when the broadcast has no id; in that case
                                // nothing is updated, but the next photo is still requested below.
                                long id = intent.getLongExtra(MainService.INTENT_KEY_CONTACT_ID, -1);
                                if(id != -1) {
                                    Bitmap photo = FileUtils.getImageBitmapFromInternalStorage(MainActivity.this, SharedPreferencesManager.getSharedPrefKey_PhotoHash(id));
                                    try {
                                        // An id missing from the map unboxes a null Integer and
                                        // throws, which the catch absorbs, so photos for unknown
                                        // contacts are dropped.
                                        int index = contactItemsHashMap.get(id);
                                        ContactItem contactItem = contactItemsArray.get(index);
                                        contactItem.setPhoto(photo);

                                        BaseTabFragment baseTabFragment = getCurrentTab();
                                        baseTabFragment.notifyDataSetChange();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // request the next pending contact photo
                                MainService.getContactPhoto(MainActivity.this);
                                break;
                            case MainService.WATCH_ACTION_GET_VOICE_MESSAGE:
                                PopupUtils.showDebugLog("justtest", "<---------WATCH_ACTION_GET_VOICE_MESSAGE");
                                GetVoiceMessageObj getVoiceMessageObj = intent.getParcelableExtra(MainService.INTENT_KEY_GET_VOICE_MESSAGE_OBJ);
                                // An empty message id means the fetch failed, so the error dialog
                                // is shown and its retry calls startPlayVoiceMessage with the
                                // saved contact.
                                if (!StringUtils.isStringEmpty(getVoiceMessageObj.getMessageId())) {
                                    hideErrorPage();

                                    // A message with a photo opens the photo dialog and does not
                                    // mark the item as playing; other messages mark it PLAYING.
                                    if(getVoiceMessageObj.getHavePhotoString().equals("true")) {
                                        showMessagePhotoDialog(MainActivity.this, getVoiceMessageObj.getPhotoBase64String(), getVoiceMessageObj.getDurationString());
                                    } else {
                                        // The third argument true selects the PLAYING status, as
                                        // opposed to REPLAYING for the playback case below.
                                        setIsPlayingVoiceMessage(getVoiceMessageObj, true, true);
                                    }
                                } else {
                                    showErrorPage();
                                }
                                break;
                            case MainService.WATCH_ACTION_GET_PLAY_BACK_VOICE_MESSAGE:
                                PopupUtils.showDebugLog("justtest", "<---------WATCH_ACTION_GET_PLAY_BACK_VOICE_MESSAGE");
                                GetVoiceMessageObj getPlaybackVoiceMessageObj = intent.getParcelableExtra(MainService.INTENT_KEY_GET_VOICE_MESSAGE_OBJ);
                                if (!StringUtils.isStringEmpty(getPlaybackVoiceMessageObj.getMessageId())) {
                                    hideErrorPage();

                                    // The same handling as a new message, except that a message
                                    // without a photo is marked REPLAYING.
                                    if(getPlaybackVoiceMessageObj.getHavePhotoString().equals("true")) {
                                        showMessagePhotoDialog(MainActivity.this, getPlaybackVoiceMessageObj.getPhotoBase64String(), getPlaybackVoiceMessageObj.getDurationString());
                                    } else {
                                        setIsPlayingVoiceMessage(getPlaybackVoiceMessageObj, true, false);
                                    }
                                } else {
                                    showErrorPage();
                                }
                                break;
                            case MainService.WATCH_ACTION_HIDE_MESSAGE_PHOTO_DIALOG:
                                hideMessageDialog();
                                break;

                        }
                        break;
                    // The service reports that the watch is out of sync, so the screen is torn
                    // down and contact sync starts again.
                    case MainService.INTENT_ACTION_OUT_OF_SYNC:
                        restartApp();
                        break;
                }
            }
        }
    };

    private void updateChangeFavorite() {
        // refills the favourites from the ids the phone sent; their grid shows that list itself
        getFavoriteTab().notifyDataSetChange();
    }

    private void updateChangeRecent() {
        // the recent grid shows a grouped copy of the list, made anew in setupPage
        getRecentTab();
        // getRecentTab above refills the stored recent list even when that tab is hidden; the page
        // is rebuilt only when it is showing.
        if (currentTabPosition == TabNameList.RECENT.ordinal()) {
            recentFragment.setupPage();
        }
    }

    /**
     * All the teardown waits until the out-of-sync vibration finishes; the flag is set before
     * cleanup so the later onDestroy does not repeat it.
     */
    private void restartApp() {
        vibratorManager.vibrateForWatchIsOutOfSync(new VibratorManager.VibratorListener() {
            @Override
            public void onCompleted() {
                isRestartApp = true;
                doStuffOnDestroyActivity();
                IntentManager.goToSyncContactActivity(MainActivity.this, null);
                finish();
            }
        });
    }

    /**
     * Does nothing before a tab is shown. Example: an item with 2 incoming messages updated to 3
     * starts the blinking marker and stores the old count 2; one updated from 3 to 1 hides the
     * marker only if checkTurnOffFlash allows it. An unknown id throws on unboxing and the empty
     * catch drops the update.
     */
    private void updateContact(ContactObj contactObj) {
        BaseTabFragment baseTabFragment = getCurrentTab();
        try {
            if (baseTabFragment != null) {
                int index = contactItemsHashMap.get(contactObj.getId());
                ContactItem contactItem = getContactItemsArray().get(index);
                // update the recent tab flash light
                if (contactItem.getIncomingVoiceMessageCount() < contactObj.getTotalNewMessages()) {
                    showRecentFlashLight();
                    // The count passed is the item's value before this update; it is overwritten a
                    // few lines below.
                    SharedPreferencesManager.updateUnplayMessageList(this, contactObj.getId(), contactItem.getIncomingVoiceMessageCount());
                } else if (contactItem.getIncomingVoiceMessageCount() > contactObj.getTotalNewMessages()) {
                    if (SharedPreferencesManager.checkTurnOffFlash(this, contactObj.getId())) {
                        hideRecentFlashLight();
                    }
                }

                contactItem.setReplayBufferPath(contactObj.getReplayBufferPath());
                contactItem.setIncomingVoiceMessageCount(contactObj.getTotalNewMessages());
                contactItem.setUnreadSentMessageCount(contactObj.getTotalUnplayedMessages());

                // A null, empty or "false" photo flag means no photo, and any other string means
                // there is one.
                if(contactObj.getIsPhoto() != null && !contactObj.getIsPhoto().isEmpty() && !contactObj.getIsPhoto().equals("false")) {
                    contactItem.setIsPhoto(true);
                } else {
                    contactItem.setIsPhoto(false);
                }

                getCurrentTab().notifyDataSetChange();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Each new contact's index is the list size before it is added, so an array of 5 places the
     * new contact at index 5 and the map stays in line with the list. A repeated id points the map
     * at the new entry, and the earlier item stays in the list.
     */
    private void insertOutsideContact(ArrayList<ContactObj> outsideContactObjList) {
        if (outsideContactObjList != null && outsideContactObjList.size() > 0) {
            int outsideContactObjListSize = outsideContactObjList.size();
            for (int i = 0; i < outsideContactObjListSize; i++) {
                ContactObj contactObj = outsideContactObjList.get(i);
                contactItemsHashMap.put(contactObj.getId(), contactItemsArray.size());
                contactItemsArray.add(ContactItem.convertContactObjToContactItem(this, contactObj));

                // Records each new contact's new-message total, then requests photos and starts
                // the recent marker once for the whole batch.
                SharedPreferencesManager.updateUnplayMessageList(this, contactObj.getId(), contactObj.getTotalNewMessages());
            }
            MainService.getContactPhoto(this);
            showRecentFlashLight();
        }
    }

    @Override
    public int getViewStubResID() {
        return R.id.watch_view_stub;
    }

    @Override
    public int getResourceLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void onActivityCreate() {
        // restartApp relies on this instance for its vibration callback.
        vibratorManager = new VibratorManager(this);
    }

    @Override
    public void getReferencesToViews() {
        btnFavoriteTab = (ImageButton) findViewById(R.id.activity_main_tabhost_tabbutton_favorite);
        btnRecentTab = (ImageButton) findViewById(R.id.activity_main_tabhost_tabbutton_recent);

        ivFavoriteTabTopIcon = (ImageView) findViewById(R.id.activity_main_tabhost_tabbutton_topicon_favorite);
        ivRecentTabTopIcon = (ImageView) findViewById(R.id.activity_main_tabhost_tabbutton_topicon_recent);

        recentFlashLight = findViewById(R.id.activity_main_tabhost_tabbutton_recent_flashlight);
    }

    @Override
    public void setListener() {
        // Both buttons use the listener from getOnOneClickListener; onOneClick tells them apart by
        // view id.
        btnFavoriteTab.setOnClickListener(getOnOneClickListener());
        btnRecentTab.setOnClickListener(getOnOneClickListener());
    }

    @Override
    public void setupPage() {
        // Must run before showRecentFlashLight can be reached, because that method starts this
        // animation on the marker view.
        setupFlashLightAnimation();

        loadingDialog = PopupUtils.createLoadingDialog(MainActivity.this);
        // Retry repeats the request named by whichError, using the arguments saved by
        // startPlayVoiceMessage or onStopRecord, and then hides the dialog.
        errorDialog = PopupUtils.createSendingErrorDialog(MainActivity.this, new PopupUtils.SendingErrorDialogListener() {
            @Override
            public void onRetryButtonClick() {
                switch (whichError) {
                    case PLAY_MESSAGE:
                        startPlayVoiceMessage(currentPlayedContactID, isPlayNewMessage);
                        hideErrorPage();
                        break;
                    case SEND_RECORD:
                        onStopRecord(currentRecordContactID, currentRecordDuration, recordBase64String);
                        hideErrorPage();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCancelButtonClick() {
                long id = -1;

                if (whichError == WhichError.PLAY_MESSAGE) {
                    id = currentPlayedContactID;
                } else {
                    id = currentRecordContactID;
                }
                // Cancel returns the current tab's items to IDLE and hides the dialog without
                // retrying.
                getCurrentTab().notifyDataSetChange(ContactItem.ContactItemStatus.IDLE.ordinal());
                hideErrorPage();
            }
        });

        // Tab clicks stay ignored until onPostExecute reports a successful build.
        disableOnClickEvent = true;
        new CreateContactItemListAsyncTask().execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        PopupUtils.showDebugLog("justtest", "=======onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        PopupUtils.showDebugLog("justtest", "=======onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        PopupUtils.showDebugLog("justtest", "=======onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        PopupUtils.showDebugLog("justtest", "=======onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When restartApp has already cleaned up, the cleanup is skipped here.
        if (!isRestartApp) {
            PopupUtils.showDebugLog("justtest", "=======onDestroy");
            doStuffOnDestroyActivity();
        }
    }

    /**
     * The adapter's static flags are cleared here because static fields outlive this activity. All
     * steps share one try block, so an exception in one step skips the steps after it and is only
     * printed.
     */
    private void doStuffOnDestroyActivity() {
        try {
            ContactItemAdapter.isLoading = false;
            ContactItemAdapter.isPlayingVoiceMessage = false;
            stopMainService();
            hideErrorPage();
            hideLoadingDialog();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showLoadingDialog() {
        // The isShowing checks let callers show or hide any number of times without stacking or
        // double-dismissing the dialog.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Runs on the background thread. The list is rebuilt from the stored contacts, and photos are
     * loaded only for contacts in the recent or favourite id lists. The two lists are merged
     * through a set, so recent [1,2] and favourites [2,3] load photos for 1, 2 and 3, each once.
     * Any exception returns false, and onPostExecute then finishes the activity.
     */
    private boolean createContactItemList() {
        contactItemsArray = new ArrayList<>();
        contactItemsHashMap = new HashMap<>();

        boolean success = true;
        ArrayList<ContactObj> contactObjsList = SharedPreferencesManager.getContactList(this);

        try {
            contactItemsArray = ContactItem.convertContactObjListToContactItemList(this, contactObjsList, contactItemsHashMap);
            List<Long> rencentContactItemIDList = SharedPreferencesManager.getRecentContactItemIDList(this);
            List<Long> favoriteContactItemIDList = SharedPreferencesManager.getFavoriteContactItemIDList(this);

            Set<Long> contactItemSet = new HashSet<Long>(rencentContactItemIDList);
            contactItemSet.addAll(favoriteContactItemIDList);
            List<Long> contactItemIDList = new ArrayList<>(contactItemSet);

            for (long id : contactItemIDList) {
                // an id the contact list no longer holds is left out, as the tabs leave it out
                if (!contactItemsHashMap.containsKey(id)) {
                    continue;
                }
                int index = contactItemsHashMap.get(id);
                ContactItem contactItem = contactItemsArray.get(index);
                ContactItem.setPhotoForContactItem(this, contactItem);
            }

            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    /**
     * Each guard, here and in showErrorPage, only changes the dialog when its state needs to
     * change, and a null dialog before setupPage is ignored.
     */
    private void hideErrorPage() {
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    private void showErrorPage() {
        if (errorDialog != null && !errorDialog.isShowing()) {
            errorDialog.show();
        }
    }

    @Override
    public void onOneClick(View v) {
        super.onOneClick(v);
        // While the list is being built the click is ignored, but reset still runs on every path,
        // including ignored clicks.
        if (!disableOnClickEvent) {
            switch (v.getId()) {
                case R.id.activity_main_tabhost_tabbutton_favorite:
                    setCurrentTab(TabNameList.FAVORITE.ordinal());
                    break;
                case R.id.activity_main_tabhost_tabbutton_recent:
                    setCurrentTab(TabNameList.RECENT.ordinal());
                    break;
            }
        }
        getOnOneClickListener().reset();
    }

    /**
     * True when any stored recent contact has more than zero new messages; a failure while reading
     * counts as false.
     */
    public boolean checkShowRecentPage() {
        try {
            List<ContactObj> contactObjsList = SharedPreferencesManager.getRecentContactList(this);
            for (ContactObj contact : contactObjsList) {
                if (contact.getTotalNewMessages() > 0) {
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Precedence is forced recent tab, then saved tab, then default. Example: no saved tab (-1)
     * and no new messages opens FAVORITE; a saved FAVORITE with a new recent message opens RECENT.
     */
    private void startShowPageTab() {
        if (checkShowRecentPage()) {
            forceShowTabID = TabNameList.RECENT.ordinal();
        }

        int lastTabID = SharedPreferencesManager.getLastTabID(this);

        if (lastTabID == -1) {
            lastTabID = DEFAULT_OPENNED_TAB_ID;
        }

        if (forceShowTabID != -1) {
            lastTabID = forceShowTabID;
        }

        setCurrentTab(lastTabID);
    }

    /**
     * Returns null when no tab has been chosen yet, that is while currentTabPosition is -1.
     */
    private BaseTabFragment getCurrentTab() {
        if (currentTabPosition >= 0 && currentTabPosition < TabNameList.values().length) {
            TabNameList tabName = TabNameList.values()[currentTabPosition];
            switch (tabName) {
                case FAVORITE:
                    return getFavoriteTab();
                case RECENT:
                    return getRecentTab();
            }
        }
        return null;
    }

    /**
     * Selecting the current tab again does nothing. tabPosition must be a TabNameList ordinal (0
     * or 1), or the array lookup throws. Opening RECENT clears the new-message count, the marker
     * and the stored unread list before the fragment is swapped in.
     */
    private void setCurrentTab(int tabPosition) {
        if (currentTabPosition != tabPosition) {
            TabNameList tabName = TabNameList.values()[tabPosition];
            switch (tabName) {
                case FAVORITE:
                    replaceFragment(getFavoriteTab(), String.valueOf(TabNameList.FAVORITE.ordinal()));
                    break;
                case RECENT:
                    newMessageCount = 0;
                    hideRecentFlashLight();
                    SharedPreferencesManager.resetUnreadNewMessageList(MainActivity.this);
                    replaceFragment(getRecentTab(), String.valueOf(TabNameList.RECENT.ordinal()));
                    break;
            }
            // Updated after the swap so that updateTabUI reads the new position.
            currentTabPosition = tabPosition;
            updateTabUI();
        }
    }

    private void setViewSelected(View v, boolean isSelected) {
        v.setSelected(isSelected);
    }

    private void setViewVisible(View v, boolean isVisible) {
        if (!isVisible) {
            v.setVisibility(View.GONE);
        } else {
            v.setVisibility(View.VISIBLE);
        }
    }

    private void updateTabUI() {
        // Everything is cleared first, so exactly one tab is marked selected afterwards.
        hideAllTabsTopIcons();
        clearSelectedStateAllButton();

        TabNameList tabName = TabNameList.values()[currentTabPosition];
        switch (tabName) {
            case FAVORITE:
                setViewSelected(btnFavoriteTab, true);
                setViewVisible(ivFavoriteTabTopIcon, true);
                break;
            case RECENT:
                setViewSelected(btnRecentTab, true);
                setViewVisible(ivRecentTabTopIcon, true);
                break;
        }
    }

    private void clearSelectedStateAllButton() {
        setViewSelected(btnFavoriteTab, false);
        setViewSelected(btnRecentTab, false);
    }

    private void hideAllTabsTopIcons() {
        setViewVisible(ivFavoriteTabTopIcon, false);
        setViewVisible(ivRecentTabTopIcon, false);
    }

    /**
     * A count of zero or less is set to 0 and hides the marker, so -1 becomes 0 with the marker
     * hidden.
     */
    private void updateFlashLightUI() {
        if (newMessageCount > 0) {
            showRecentFlashLight();
        } else {
            newMessageCount = 0;
            hideRecentFlashLight();
        }
    }

    private void showRecentFlashLight() {
        // The marker starts only when it is hidden and the recent tab is not showing, so repeated
        // calls do not restart the blink.
        if ((recentFlashLight.getVisibility() == View.GONE) && (currentTabPosition != TabNameList.RECENT.ordinal())) {
            recentFlashLight.setVisibility(View.VISIBLE);
            recentFlashLight.startAnimation(flashLightAnimation);
        }
    }

    private void setupFlashLightAnimation() {
        // Fades from opaque to clear over 500 ms, then reverses, forever, so each full blink takes
        // 1000 ms.
        flashLightAnimation = new AlphaAnimation(1, 0);
        flashLightAnimation.setDuration(500);
        flashLightAnimation.setInterpolator(new LinearInterpolator());
        flashLightAnimation.setRepeatCount(Animation.INFINITE);
        flashLightAnimation.setRepeatMode(Animation.REVERSE);
    }

    private void hideRecentFlashLight() {
        if ((recentFlashLight.getVisibility() != View.GONE)) {
            recentFlashLight.clearAnimation();
            recentFlashLight.setVisibility(View.GONE);
        }
    }

    /**
     * The fragment is created once with the full contact list and the favourites list. The same
     * favourites list object is refilled in place on every call and never replaced.
     */
    private FavoritesFragment getFavoriteTab() {
        if (favoriteContactItemsArray == null) {
            favoriteContactItemsArray = new ArrayList<ContactItem>();
        }
        if (favoriteFragment == null) {
            setFavoriteContactItemsArray(favoriteContactItemsArray);
            favoriteFragment = FavoritesFragment.newInstance(getContactItemsArray(), favoriteContactItemsArray, getLayoutActivity());
        } else {
            setFavoriteContactItemsArray(favoriteContactItemsArray);
        }
        return favoriteFragment;
    }

    /**
     * Works like getFavoriteTab, with the recent id list and the recent list object.
     */
    private RecentFragment getRecentTab() {
        if (recentContactItemsArray == null) {
            recentContactItemsArray = new ArrayList<ContactItem>();
        }
        if (recentFragment == null) {
            setRecentContactItemsArray(recentContactItemsArray);
            recentFragment = RecentFragment.newInstance(getContactItemsArray(), recentContactItemsArray, getLayoutActivity());
        } else {
            setRecentContactItemsArray(recentContactItemsArray);
        }
        return recentFragment;
    }

    /**
     * removeAll with the list itself empties it. Contacts are then added in stored id order, and
     * an id missing from the map throws and is skipped by the empty catch. A photo is loaded only
     * when the photo hash is neither "true" nor "false" and no bitmap is set yet.
     */
    public void setFavoriteContactItemsArray(ArrayList<ContactItem> favoriteContactItemsArray) {
        favoriteContactItemsArray.removeAll(favoriteContactItemsArray);
        ArrayList<Long> contactIDArray = SharedPreferencesManager.getFavoriteContactItemIDList(this);
        if (contactIDArray != null && contactIDArray.size() > 0) {
            int contactIDArraySize = contactIDArray.size();
            for (int i = 0; i < contactIDArraySize; i++) {
                try {
                    int contactItemIndex = contactItemsHashMap.get(contactIDArray.get(i));
                    ContactItem contactItem = contactItemsArray.get(contactItemIndex);
                    if (!contactItem.getPhotoHash().trim().equals("false") && !contactItem.getPhotoHash().trim().equals("true") && contactItem.getPhoto() == null) {
                        ContactItem.setPhotoForContactItem(this, contactItem);
                    }
                    favoriteContactItemsArray.add(contactItem);
                } catch (Exception ex) {

                }
            }
        }
    }

    /**
     * Same refill as the favourites list, driven by the recent id list.
     */
    public void setRecentContactItemsArray(ArrayList<ContactItem> recentContactItemsArray) {
        recentContactItemsArray.removeAll(recentContactItemsArray);
        ArrayList<Long> contactIDArray = SharedPreferencesManager.getRecentContactItemIDList(this);
        if (contactIDArray != null && contactIDArray.size() > 0) {
            int contactIDArraySize = contactIDArray.size();
            for (int i = 0; i < contactIDArraySize; i++) {
                try {
                    int contactItemIndex = contactItemsHashMap.get(contactIDArray.get(i));
                    ContactItem contactItem = contactItemsArray.get(contactItemIndex);
                    if (!contactItem.getPhotoHash().trim().equals("false") && !contactItem.getPhotoHash().trim().equals("true") && contactItem.getPhoto() == null) {
                        ContactItem.setPhotoForContactItem(this, contactItem);
                    }
                    recentContactItemsArray.add(contactItem);
                } catch (Exception ex) {

                }
            }
        }
    }

    /**
     * Creates an empty list on demand so the fragments always get a non-null list, even before the
     * build runs.
     */
    public ArrayList<ContactItem> getContactItemsArray() {
        if (contactItemsArray == null) {
            contactItemsArray = new ArrayList<>();
        }
        return contactItemsArray;
    }

    /**
     * Ordinals are used as tab positions, tab ids and fragment tags, so reordering the constants
     * changes all of those numbers.
     */
    public enum TabNameList {
        FAVORITE, RECENT
    }

    private void replaceFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // commitAllowingStateLoss lets a tab switch from a broadcast or task callback commit after
        // the state has been saved without throwing, at the cost of losing that transaction if the
        // state is later restored.
        transaction.replace(R.id.activity_main_tabhost_fragmentcontainer, fragment, tag).commitAllowingStateLoss();
    }

    private void stopMainService() {
        // the screen recreated for a configuration change goes on with the running service
        if (!isChangingConfigurations()) {
            stopService(mainServiceIntent);
        }
        unregisterMainServiceBroadcastReceiver();
    }

    private void registerMainServiceBroadcastReceiver() {
        mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
        // Only senders holding the named permission can reach this receiver. The intent built here
        // is the one stopMainService later stops.
        registerReceiver(mainServiceBroadcastReceiver, new IntentFilter(MainService.BROADCAST_GET_RESULT_ACTION), "com.almevia.voicemessaging.permission.RESULT", new Handler());
    }

    private void unregisterMainServiceBroadcastReceiver() {
        try {
            // unregisterReceiver throws when the receiver was never registered, which happens if
            // the list build failed, so the exception is caught and printed.
            unregisterReceiver(mainServiceBroadcastReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onAlreadyStopRecord() {
        // Clears the keep-screen-on flag that onStartRecord sets while recording.
        ScreenManagerUtils.clearKeepScreenOnFlag(this);
    }

    public void onStartRecord() {
        ScreenManagerUtils.setKeepScreenOnFlag(this);
    }

    /**
     * Marks the item as loading, saves the arguments for a retry, and switches the error mode to
     * SEND_RECORD before sending. The result comes back through the
     * WATCH_ACTION_SEND_VOICE_MESSAGE broadcast.
     */
    public void onStopRecord(long id, int recordDuration, String base64String) {
        ContactItemAdapter.currentLoadingContactItemID = id;
        getCurrentTab().notifyDataSetChange(ContactItem.ContactItemStatus.LOADING.ordinal());

        currentRecordContactID = id;
        currentRecordDuration = recordDuration;
        recordBase64String = base64String;

        whichError = WhichError.SEND_RECORD;
        MainService.sendVoiceMessageToPhone(id, base64String, Recorder.getRecordFilePath(this, ""), recordDuration);
    }


    /**
     * onPreExecute and onPostExecute run on the main thread, around the list build done in
     * doInBackground.
     */
    private class CreateContactItemListAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Receiving broadcasts and requesting photos start only after the contact list and map
            // exist, because their handlers index into them.
            if (success) {
                startShowPageTab();
                disableOnClickEvent = false;
                registerMainServiceBroadcastReceiver();
                MainService.getContactPhoto(MainActivity.this);
                hideLoadingDialog();
            } else {
                finish();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return createContactItemList();
        }
    }

    /**
     * The flag picks the service call: true fetches a new message, false fetches a playback. Both
     * are saved first so the error dialog's retry can repeat the same request, and the item shows
     * LOADING until the result broadcast arrives.
     */
    public void startPlayVoiceMessage(long id, boolean playNewMessage) {
        currentPlayedContactID = id;
        isPlayNewMessage = playNewMessage;
        isPlayingVoiceMessage = playNewMessage;

        ContactItemAdapter.currentLoadingContactItemID = id;
        getCurrentTab().notifyDataSetChange(ContactItem.ContactItemStatus.LOADING.ordinal());

        PopupUtils.showDebugLog("justtest", "====startPlayVoiceMessage : isPlayNewMessage =" + playNewMessage);
        whichError = WhichError.PLAY_MESSAGE;
        if (isPlayingVoiceMessage) {
            PopupUtils.showDebugLog("justtest", "====MainService.getVoiceMessage(contactID);");
            MainService.getVoiceMessage(id);
        } else {
            PopupUtils.showDebugLog("justtest", "====MainService.getPlaybackVoiceMessage(contactID);");
            MainService.getPlaybackVoiceMessage(id);
        }
    }

    public void stopPlayVoiceMessage() {
        // Returns the current tab's items to IDLE and then tells the service to stop; the two
        // methods below follow the same pattern for the photo stop and the photo replay.
        setIsPlayingVoiceMessage(null, false, false);
        MainService.stopPlayingVoiceMessage();
    }

    public void stopPlayMessagePhoto() {
        setIsPlayingVoiceMessage(null, false, false);
        MainService.stopPlayingMessagePhoto();
    }

    public void replayMessagePhoto() {
        setIsPlayingVoiceMessage(null, false, false);
        MainService.replayMessagePhoto();
    }

    /**
     * With isPlaying true and a message object, the adapter's static playing id and label come
     * from the message, and the status is PLAYING for a new message or REPLAYING for a playback.
     * Any other combination, including isPlaying true with a null object, clears the flag and sets
     * IDLE.
     */
    public void setIsPlayingVoiceMessage(GetVoiceMessageObj getVoiceMessageObj, boolean isPlaying, boolean isPlayingNewMessage) {
        isPlayingVoiceMessage = isPlaying;

        if (isPlaying && getVoiceMessageObj != null) {
            ContactItemAdapter.currentPlayingVoiceMessageContactItemID = getVoiceMessageObj.getContactId();
            ContactItemAdapter.itemLabel = getVoiceMessageObj.getTimeString();
            isPlayingVoiceMessage = true;

            PopupUtils.showDebugLog("justtest", "isPlayingNewMessage :" + isPlayingNewMessage);
            PopupUtils.showDebugLog("justtest", "isPlayNewMessage :" + isPlayNewMessage);

            if (isPlayingNewMessage) {
                PopupUtils.showDebugLog("justtest", "ContactItem.ContactItemStatus.PLAYING.ordinal()");
                getCurrentTab().notifyDataSetChange(ContactItem.ContactItemStatus.PLAYING.ordinal());
            } else {
                PopupUtils.showDebugLog("justtest", "ContactItem.ContactItemStatus.REPLAYING.ordinal()");
                getCurrentTab().notifyDataSetChange(ContactItem.ContactItemStatus.REPLAYING.ordinal());
            }
        } else {
            isPlayingVoiceMessage = false;
            getCurrentTab().notifyDataSetChange(ContactItem.ContactItemStatus.IDLE.ordinal());
        }
    }


    public boolean isPlayingVoiceMessage() {
        return isPlayingVoiceMessage;
    }

    public void showDialogRegisterOnPhoneFirst() {
        // The positive button starts the home screen with ACTION_MAIN, CATEGORY_HOME and
        // FLAG_ACTIVITY_NEW_TASK; the negative button only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Register")
                .setMessage("Please open VOZ on your phone to register an account.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Any earlier photo dialog is dismissed and dropped first. Cancel hides the dialog and stops
     * the photo; replay leaves the dialog open and asks the service to replay.
     */
    public void createMessagePhotoDialog(Context context, String base64, String durationString) {
        if (photoDialog != null) {
            photoDialog.dismiss();
            photoDialog = null;
        }
        photoDialog = PopupUtils.createMessagePhotoDialog(context, base64, durationString, new PopupUtils.MessagePhotoListener() {
            @Override
            public void onCancelClick() {
                hideMessageDialog();
                stopPlayMessagePhoto();
            }

            @Override
            public void onReplayClick() {
                replayMessagePhoto();
            }
        });
    }

    public void showMessagePhotoDialog(Context context, String base64, String durationString) {
        // No dialog is created or shown once the activity is finishing.
        if (!isFinishing()) {
            createMessagePhotoDialog(context, base64, durationString);
            photoDialog.show();
        }
    }

    public void hideMessageDialog() {
        // Dismisses the dialog but keeps the reference, which the next createMessagePhotoDialog
        // call replaces.
        if (photoDialog != null && photoDialog.isShowing()) {
            photoDialog.dismiss();
        }
    }
}
