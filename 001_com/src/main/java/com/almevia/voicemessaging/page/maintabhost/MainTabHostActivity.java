/*
 * Runs the main contact screen: a three-tab pager of favorite, recent and world contacts, all
 * built from one shared contact item list. It also coordinates voice message playback and sending,
 * server status sync, address book upload and requests relayed from a smart watch. When the page
 * is set up, the list is loaded from the database. Later lifecycle passes may run
 * CheckDeviceAsyncTask, which diffs device phone contacts against stored versions, can upload the
 * address book, and leads to getStatusFromServer, whose result is stored in the background before
 * the lists are rebuilt on the main thread. Broadcasts from MainService (HELLO, prefetch finished,
 * watch actions) feed the same playback and delete paths as taps, and pending server deletes are
 * tracked in a persisted prefetch queue. Many boolean flags carry state between lifecycle
 * callbacks and async results, so the order of setup, status refresh and deferred reload matters.
 */
package com.almevia.voicemessaging.page.maintabhost;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.AppManager;
import com.almevia.voicemessaging.base.BaseActivity;
import com.almevia.voicemessaging.base.BaseApplication;
import com.almevia.voicemessaging.base.IntentManager;
import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.broadcastreceiver.phonecall.CallReceiver;
import com.almevia.voicemessaging.customview.viewpager.CustomViewPager;
import com.almevia.voicemessaging.customview.viewpager.transforms.ZoomOutPageTransformer;
import com.almevia.voicemessaging.database.Contact;
import com.almevia.voicemessaging.database.CurrentContactVersion;
import com.almevia.voicemessaging.database.CurrentContactVersionDao;
import com.almevia.voicemessaging.database.LatestContactVersion;
import com.almevia.voicemessaging.database.LatestContactVersionDao;
import com.almevia.voicemessaging.database.NewMessage;
import com.almevia.voicemessaging.database.PhoneNumber;
import com.almevia.voicemessaging.database.UnplayedMessage;
import com.almevia.voicemessaging.database.helper.ContactSyncHelper;
import com.almevia.voicemessaging.database.helper.DatabaseHelper;
import com.almevia.voicemessaging.database.helper.DatabaseQueryHelper;
import com.almevia.voicemessaging.database.helper.MessageSyncHelper;
import com.almevia.voicemessaging.fragment.contactlist.ContactItem;
import com.almevia.voicemessaging.fragment.contactlist.ContactItemAdapter;
import com.almevia.voicemessaging.gcm.GcmManager;
import com.almevia.voicemessaging.media.AudioPlayer;
import com.almevia.voicemessaging.media.Recorder;
import com.almevia.voicemessaging.model.ContactPhoneNumber;
import com.almevia.voicemessaging.model.DeviceContact;
import com.almevia.voicemessaging.model.hello.HelloObj;
import com.almevia.voicemessaging.model.profile.ProfileObj;
import com.almevia.voicemessaging.model.sentmessage.SentMessageObject;
import com.almevia.voicemessaging.model.status.NewMessageObj;
import com.almevia.voicemessaging.model.status.NoticesObj;
import com.almevia.voicemessaging.model.status.StatusObj;
import com.almevia.voicemessaging.page.maintabhost.tab.base.BaseTabFragment;
import com.almevia.voicemessaging.page.maintabhost.tab.favorite.FavoriteFragment;
import com.almevia.voicemessaging.page.maintabhost.tab.recent.RecentFragment;
import com.almevia.voicemessaging.page.maintabhost.tab.world.WorldFragment;
import com.almevia.voicemessaging.page.photocapture.PhotoCaptureActivity;
import com.almevia.voicemessaging.page.record.RecordActivity;
import com.almevia.voicemessaging.page.settingsmenu.SettingsMenuActivity;
import com.almevia.voicemessaging.server.ViewServer;
import com.almevia.voicemessaging.server.WebServerConnection;
import com.almevia.voicemessaging.server.WebServerJSONParser;
import com.almevia.voicemessaging.service.MainService;
import com.almevia.voicemessaging.smartwatch.BaseSmartWatchProvider;

import common.utils.CommonUtilities;
import common.utils.FileUtils;
import common.utils.PopupUtils;
import common.utils.StringUtils;

import de.greenrobot.dao.query.WhereCondition;

import java.io.File;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainTabHostActivity extends BaseActivity implements PopupUtils.SendingErrorDialogListener,
        AudioPlayer.AudioPlayerListener, ViewPager.OnPageChangeListener {
    private static final String TAG = "justtest";
    /**
     * Resolves to 2, the ordinal of WORLD. setCurrentTab falls back to it for out-of-range
     * positions, and startShowPageTab uses it when no last tab id (-1) has been stored.
     */
    private static final int DEFAULT_OPENNED_TAB_ID = TabNameList.WORLD.ordinal();
    /**
     * Request code passed when opening the settings menu; onActivityResult acts only on results
     * carrying this code together with RESULT_OK.
     */
    private static final int REQUEST_CODE_SETTINGS_MENU = 1;
    /**
     * Static, so it outlives the activity instance. It holds the server id of the new message
     * whose prefetch download playback is waiting for. playMessageAfterPrefetchFinish and the
     * prefetch timeout task compare incoming ids against it, and the empty string means nothing is
     * awaited.
     */
    private static String currentPlayedMessageID = "";
    /**
     * Contact whose message was last started; -1 means nothing has been played yet, and
     * stopPlayVoiceMessage does nothing while it is negative. It is also the target of Retry in
     * the sending error dialog and of the prefetch timeout.
     */
    private static long currentPlayedContactID = -1;
    /**
     * Set to the chosen contact item just before RecordActivity or PhotoCaptureActivity is started
     * from the double tap dialog. Being public static, it keeps that contact after this instance
     * is gone.
     */
    public static ContactItem item;

    /**
     * True from onPause, onStop or onDestroy until the next onResume. It is passed to
     * prefetchDeleteVoiceMessage, and it stops deletePrefetchMessage from re-sending a failed
     * delete while the page is not in the foreground.
     */
    private static boolean preventResendDeletePrefetchBg = false;

    private AppManager appManager;

    private View topBar;
    private View bodyContent;
    private View bottomBar;
    private CustomViewPager pager;
    private PagerAdapter pagerAdapter;
    private ImageButton btnFavoriteTab;
    private ImageButton btnWorldTab;
    private ImageButton btnRecentTab;
    private ImageButton btnArrange;
    private ImageButton btnShowFavorite;
    private ImageButton btnSettings;
    private ImageButton btnClearSearchText;
    private ImageView ivFavoriteTabTopIcon;
    private ImageView ivWorldTabTopIcon;
    private ImageView ivRecentTabTopIcon;

    private View recentFlashLight;

    private EditText searchView;
    private Dialog dialogUserGuide;
    private Dialog dialogUpdateAddressbookError;
    private Dialog dialogStatusError;
    private Dialog loadingDialog;
    private Dialog dialogSendingError;

    /**
     * Kept so onDestroy can cancel an in-flight voice download; it is replaced each time
     * playVoiceMessageFromServer starts a download.
     */
    public WebServerConnection.OKHttpDownloadAsyncTask downloadVoiceMessageAsyncTask;
    public WebServerConnection.OKHttpDownloadAsyncTask downloadPhotoMessage;

    /**
     * Chooses what the Retry button of the sending error dialog repeats: replaying the last
     * message for the last contact or re-sending the last recording.
     */
    public WhichError whichError = WhichError.PLAY_MESSAGE;

    /**
     * Set by onPause and onStop and cleared by onDestroy and by the end of a status update. While
     * true, onStart skips registering the service and observers, and onResume runs a full device
     * contact check followed by a status request.
     */
    private boolean shouldCallStatusOnResume = false;
    /**
     * Set when a status update arrives while audio plays, a recording is running or an item is
     * loading, so the tab rebuild is deferred. checkSetupPageAfterGetStatus performs it after
     * playback stops or a send completes.
     */
    private boolean shouldReloadUIAfterGetStatus = false;
    /**
     * The three registration flags make the register methods callable repeatedly, since each
     * registers only when its flag is false and sets it afterwards; the unregister methods clear
     * them.
     */
    private boolean isRegisterMainservices = false;
    private boolean isRegisterContactChangedContentObserver = false;
    private boolean isRegisterPhoneCallBroadcastReceiver = false;
    /**
     * Raised on the very first load of the main page and cleared in onPostExecute of the status
     * update task.
     */
    private boolean shouldStartLongPoolingFirstTime = false;
    /**
     * Raised by restartActivity so that this instance's onPause, onStop and onDestroy do not
     * report the usual lifecycle events to BaseApplication; onDestroy lowers it again and
     * re-enables tracking.
     */
    private boolean isRestartActivity = false;
    /**
     * While true, onOneClick ignores every button and the search box is disabled. It is raised
     * during setup and recording, and lowered once the page or a status update is ready.
     */
    private boolean disableOnClickEvent = false;

    /**
     * Tab that startShowPageTab must open regardless of the stored last tab (RECENT when new
     * messages arrived); -1 means no override.
     */
    private int forceShowTabID = -1;
    /**
     * Ordinal of the selected tab, -1 until one is selected. Many methods index
     * TabNameList.values() with it, so they need a value from 0 to 2.
     */
    private int currentTabPosition = -1;

    private String authCode;
    /**
     * Search text remembered per tab; a tab button restores its tab's text into the search box
     * without re-running the search.
     */
    private String searchFavoriteTab = "";
    private String searchRecentTab = "";
    private String searchAllTab = "";

    /**
     * Last receive time of a new message that has already forced the recent tab open.
     * startShowPageTab forces the tab again only for a newer stored time.
     */
    private long currentLastReceiveNewMessageTime = 0;
    /**
     * Duration and contact of the last recording handed to onStopRecordWithoutIssue, kept so Retry
     * can send the same file again.
     */
    private long currentRecordDuration = 0;

    private long currentRecordContactID = -1;

    /**
     * Mode of the playback in progress: true plays the contact's first new message and deletes it
     * afterwards, false replays the contact's replay buffer file.
     */
    private boolean isPlayNewMessage = true;
    /**
     * True while a playback was requested by the watch. Results are then mirrored to the watch,
     * and a failure to play sends an out-of-sync notice. Every path that handles it clears it
     * again.
     */
    private boolean shouldUpdateContactStatusWhenPlayMessageForWatch = false;
    private AlphaAnimation flashLightAnimation;

    private AudioPlayer audioPlayer;

    /**
     * New messages announced by HELLO broadcasts and not yet played; the recent tab's flashing
     * light stays on while this list has entries.
     */
    private ArrayList<NewMessageObj> newMessageObjsList = new ArrayList<>();

    // Pass this array reference for adapter,
    // if you want to update data just update this array,
    // then call notifyDatasetChange for that page
    public ArrayList<ContactItem> contactItemsArray;
    /**
     * Contacts of contactItemsArray without blocked users. The same instance is cleared and
     * refilled rather than replaced, so fragments that were given it see every refill.
     */
    private ArrayList<ContactItem> subContactItem = new ArrayList<>();
    /**
     * Maps a contact id to its index in contactItemsArray. It is rebuilt together with the list by
     * createContactItemListFromDatabase and must not be used against a list built at another time.
     */
    private HashMap<Long, Integer> contactItemsArrayMap;
    /**
     * Contacts read from the device phone table by checkDeviceContact, in cursor order. The map
     * beside it gives each device contact id its index, and the compare and insert steps use both
     * to get names, photos and numbers.
     */
    private ArrayList<DeviceContact> deviceContactArray;
    private HashMap<Long, Integer> deviceContactArrayMap;

    private ContactSyncHelper contactSyncHelper;
    private MessageSyncHelper messageSyncHelper;
    private RecentFragment recentFragment;
    private FavoriteFragment favoriteFragment;
    private WorldFragment worldFragment;
    private Intent mainServiceIntent;
    private GcmManager gcmManager;
    /**
     * JSON array of {name, numbers} objects built by checkDeviceContact. Every upload and every
     * retry of the address book sends this same array.
     */
    private JSONArray sendAddressBookJSONArray;
    private Dialog dialogDoubleTap;
    private Dialog dialogMessagePhoto;

    private CountDownTimer countdownTimerMessagePhoto;

    public onTurnOffScreen getOnTurnOffScreen() {
        return onTurnOffScreen;
    }

    public void setOnTurnOffScreen(onTurnOffScreen onTurnOffScreen) {
        this.onTurnOffScreen = onTurnOffScreen;
    }

    /**
     * Listener notified when the screen is about to go dark: on the power key, and in onPause when
     * a tab is selected.
     */
    private onTurnOffScreen onTurnOffScreen;

    long totalSendTime = 0;

    /**
     * Contact the double tap dialog was opened for; its Replay button replays this contact's
     * buffer.
     */
    private long currentDoubleTapContactId;

    /**
     * Used only inside refreshBlockList to decide whether the tabs need rebuilding.
     */
    private boolean shouldNotifyDataSet = false;

    /**
     * Raised by the contact content observer, and read and cleared in onResume. Device contact
     * changes are therefore processed only when the page comes back to the front.
     */
    private boolean isContactChanged = false;

    /**
     * True from the start of a drag or settle until the pager is idle again. While it is true,
     * touch timers of the visible list are cleared so a swipe does not become a tap.
     */
    private boolean isPagerScrolling = false;

    // Stops playback when a phone call starts
    private BroadcastReceiver phoneCallBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra holds a CallReceiver.CallType ordinal and -1 when it is missing. Only call
            // starts stop playback; other types fall through to the default case.
            int type = intent.getIntExtra(CallReceiver.INTENT_KEY_CALL_TYPE, -1);
            if (type != -1) {
                CallReceiver.CallType callType = CallReceiver.CallType.values()[type];
                switch (callType) {
                    case INCOMING_CALL_STARTED:
                        PopupUtils.showDebugLog(TAG, "INCOMING CALL started");
                        if (audioPlayer != null && audioPlayer.isPlaying()) {
                            stopPlayVoiceMessage();
                        }
                        break;
                    case OUTGOING_CALL_STARTED:
                        PopupUtils.showDebugLog(TAG, "OUTGOING CALL started");
                        if (audioPlayer != null && audioPlayer.isPlaying()) {
                            stopPlayVoiceMessage();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Copies a contact's current new and unplayed message counts from the database onto its list
     * item, then refreshes the visible tab. A contact missing from the database ends the method
     * with no refresh.
     */
    private void updateContactUI(Context context, long contactId, String broadcastAction) {

        Contact contact = DatabaseQueryHelper.getContactByContactID(contactDao,
                contactId);

        if (contact == null) {
            PopupUtils.showDebugLog(TAG, "can not found contact id: "
                    + contactId);
            return;
        }

        // getSafeObject turns a null count into 0, so contacts never given counts show zero
        // badges.
        int totalNewMessage = (Integer) CommonUtilities.getSafeObject(
                contact.getTotalNewMessages(), 0);

        int totalUnplayedMessage = (Integer) CommonUtilities.getSafeObject(
                contact.getTotalUnplayedMessages(), 0);

        // An id missing from contactItemsArrayMap unboxes null and throws. The catch swallows
        // that, and the visible tab is still notified below.
        try {
            ContactItem contactItem = contactItemsArray.get(contactItemsArrayMap
                    .get(contactId));

            contactItem.setIncomingVoiceMessageCount(totalNewMessage);
            contactItem.setUnreadSentMessageCount(totalUnplayedMessage);

            // Re-adding the item keeps a contact whose counts just changed in the recent tab's
            // list.
            getRecentTab().addMoreContactToContactList(contactItem);
            contactItem.setIsPhoto(contact.getIsPhoto());


            PopupUtils.showDebugLog("delete_new_message", "new : "
                    + totalNewMessage + "unplay : " + totalUnplayedMessage);

        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChangeForContactItemArray();
    }

    // --------------------------------------------------------------
    private void getPlaybackVoiceMessage(Context context, long contactId,
                                         String broadcastAction) {

        // Sends the contact's replay buffer file to the watch with a time-ago label of its server
        // time. The watch gets nothing when the id is -1, when the contact is unknown, or when the
        // buffer path is empty or its file is gone.
        Log.e("GET PLAYBACK VOIC MES", "play");
        if (contactId == -1)
            return;

        Contact contact = DatabaseQueryHelper.getContactByContactID(contactDao,
                contactId);
        if (contact == null)
            return;

        String filePath = contact.getReplayBufferPath();

        if (StringUtils.isStringEmpty(filePath)) {
            return;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        Log.e("start send play back voice mes to watch", "start");
        BaseSmartWatchProvider.sendPlaybackVoiceMessageToWatch(getContext(),
                filePath, contactId,
                CommonUtilities.calculateTimeAgo(getContext(), contact.getReplayBufferServerTime()),
                broadcastAction);

    }

    // =========================================
    private void getVoiceMessage(final Context context, final long contactId,
                                 final String broadcastAction) {

        // Serves the watch's request for the contact's first new message without playing it on the
        // phone. A local copy is tried first, then the prefetch copy, and otherwise the file is
        // downloaded. Both local checks also require the photo file to exist, so a message without
        // a photo always takes the download path. Failures reach the watch as single-space
        // placeholders.
        if (contactId == -1)
            return;
        final NewMessage newMessage = DatabaseQueryHelper.getFirstNewMessage(newMessageDao, contactId);
        if (newMessage == null)
            return;
        final String serverId = newMessage.getServerID();
        String photoPath = FileUtils.getPhotoMessagePath(getContext(), serverId);

        String filePath = newMessage.getLocalFilePath();
        File photo = new File(photoPath);
        if (!StringUtils.isStringEmpty(filePath)) {

            File file = new File(filePath);
            if (file.exists() && photo.exists()) {

                BaseSmartWatchProvider.sendVoiceMessageToWatch(getContext(),
                        filePath, serverId, contactId,
                        CommonUtilities.calculateTimeAgo(getContext(), newMessage.getServerTime()),
                        broadcastAction);
                return;
            }
        }
        filePath = FileUtils.getMessagePath(getContext(), newMessage.getServerID());
        if (!StringUtils.isStringEmpty(filePath)) {
            PopupUtils.showDebugLog("justtest", "play message prefetch");
            File file = new File(filePath);
            if (file.exists() && photo.exists()) {

                BaseSmartWatchProvider.sendVoiceMessageToWatch(getContext(),
                        filePath, serverId, contactId,
                        CommonUtilities.calculateTimeAgo(getContext(), newMessage.getServerTime()),
                        broadcastAction);
                return;
            }
        } else {
            // A message still being prefetched is only logged here; control still falls through to
            // the download below.
            if (SharedPreferencesManager.messageIsDownloading(context,
                    newMessage.getServerID())) {
                PopupUtils.showDebugLog("justtest",
                        "...............messageIsDownloading");
            }
        }

        filePath = FileUtils.getMessagePath(context, serverId);

        // Cannot found message prefetch, so download file from server
        WebServerConnection.playVoiceMessage(context, authCode, serverId,
                filePath,
                new WebServerConnection.VoiceMessageDownloadProgressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(long progress) {
                    }

                    @Override
                    public void onCompleted(String messageServerId,
                                            String filePath, Exception error) {

                        // An empty path from the download means it failed; the watch is answered
                        // with placeholders so it is not left waiting.
                        if (StringUtils.isStringEmpty(filePath)) {
                            BaseSmartWatchProvider.sendVoiceMessageToWatch(
                                    getApplicationContext(), " ", " ",
                                    contactId, " ", broadcastAction);
                        } else {

                            File voiceMessageFile = new File(filePath);

                            if (voiceMessageFile.exists()) {
                                // For a photo message the voice file is ready but the photo is
                                // fetched next. downloadPhotoForWatch then sends the voice file
                                // and deletes the message.
                                if (newMessage.getIsPhoto()) {
                                    downloadPhotoForWatch(authCode, newMessage, contactId, broadcastAction, context);
                                } else {
                                    BaseSmartWatchProvider.sendVoiceMessageToWatch(
                                            getContext(), filePath, messageServerId,
                                            contactId,
                                            CommonUtilities.calculateTimeAgo(getContext(), newMessage.getServerTime()),
                                            broadcastAction);
                                    // The message is deleted locally and on the server only when
                                    // the download reported no error.
                                    if (error == null) {
                                        deleteVoiceMessage(context, messageServerId, broadcastAction);
                                    }
                                }

                            } else {
                                BaseSmartWatchProvider.sendVoiceMessageToWatch(
                                        getContext(), " ", " ", contactId, " ",
                                        broadcastAction);
                            }
                        }
                    }
                });
    }

    /**
     * Downloads the photo of a new message for the watch and then sends the watch the voice file
     * path of that message. The photo file's existence decides between the real path and
     * placeholders. The message is deleted whenever the download reported no error, even if the
     * watch got placeholders.
     */
    public void downloadPhotoForWatch(String authcode, final NewMessage newMessage, final long contactId, final String broadcastAction, final Context context) {
        String filePathPhoto = FileUtils.getPhotoMessagePath(getContext(), newMessage.getServerID());
        downloadPhotoMessage = WebServerConnection.downloadMessagePhoto(getContext(),
                authcode, newMessage.getServerID(),
                filePathPhoto,
                new WebServerConnection.VoiceMessageDownloadProgressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(long progress) {
                    }

                    @Override
                    public void onCompleted(String messageServerId,
                                            String filePath, Exception error) {

                        if (StringUtils.isStringEmpty(filePath)) {
                            BaseSmartWatchProvider.sendVoiceMessageToWatch(
                                    getApplicationContext(), " ", " ", contactId,
                                    " ", broadcastAction);

                        } else {

                            File voiceMessageFile = new File(filePath);

                            if (voiceMessageFile.exists()) {
                                String messageFilePath = FileUtils.getMessagePath(
                                        getContext(), messageServerId);
                                BaseSmartWatchProvider.sendVoiceMessageToWatch(
                                        getContext(), messageFilePath, messageServerId,
                                        contactId,
                                        CommonUtilities.calculateTimeAgo(getContext(), newMessage.getServerTime()),
                                        broadcastAction);

                            } else {
                                BaseSmartWatchProvider.sendVoiceMessageToWatch(
                                        getContext(), " ", " ", contactId, " ",
                                        broadcastAction);
                            }

                        }
                        if (error == null) {
                            deleteVoiceMessage(context, messageServerId, broadcastAction);
                        }

                    }
                });
    }

    // ================================================
    public void deleteVoiceMessage(Context context, String messageServerID,
                                   String broadcastAction) {
        // Treats a message as consumed. For each stored new message row with this server id, the
        // message becomes the contact's replay buffer and the contact's first new message is
        // removed, so the played message must be that first one, as getFirstNewMessage picks on
        // playback. Each affected contact is then refreshed on the phone and the watch, the server
        // is asked to delete the message, and the entry leaves the flash light list.
        PopupUtils.showDebugLog("DELETE VOICE MESSS", "==================================");
        if (!StringUtils.isStringEmpty(messageServerID)) {
            List<NewMessage> messageList = DatabaseQueryHelper
                    .getNewMessagesByServerID(newMessageDao, messageServerID);

            if (messageList != null) {
                int size = messageList.size();
                for (int i = 0; i < size; i++) {
                    long contactID = messageList.get(i).getContactID();
                    DatabaseQueryHelper.updateContactReplayBufferFilePath(DatabaseHelper.getContactDao(), contactID, FileUtils.getMessagePath(getContext(), messageList.get(i).getServerID()), messageList.get(i).getServerTime(), messageList.get(i).getIsPhoto());
                    File messageFile = new File(FileUtils.getMessagePath(getContext(), messageList.get(i).getServerID()));
                    if (messageFile.exists()) {

                        // The on-screen item takes the new replay path only when the file really
                        // exists; the database row above is updated either way.
                        getContactItemByContactId(contactID).setReplayBufferPath(FileUtils.getMessagePath(getContext(), messageList.get(i).getServerID()));

                    }
                    DatabaseQueryHelper.deleteFirstNewMessage(newMessageDao, contactDao,
                            contactID);
                    updateContactUI(context, contactID, broadcastAction);
                    BaseSmartWatchProvider.sendUpdateContactToWatch(context,
                            contactID, broadcastAction);
                }

            }
            // The server delete and the flash list cleanup run even when no local rows matched the
            // id.
            try {
                PopupUtils.showDebugLog("delete message", "isfrefetch");
                deletePrefetchMessage(messageServerID);
                removeNewMessageFromNewMessageObjList(messageServerID);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

    }

    // ==============================================================================
    @Override
    public int getResourceLayout() {
        PopupUtils.showDebugLog("CALCULATING TIMING START", System.currentTimeMillis() + "");
        return R.layout.activity_main_tabhost;
    }

    /**
     * Creates the two sync helpers and loads the initial contact list from the database.
     * contactSyncHelper must exist before any tab is built, because getContactItemsArray filters
     * through it.
     */
    @Override
    public void onActivityCreate() {
        PopupUtils.showDebugLog("CALCULATING TIMING START CREATE ACTIVITY", System.currentTimeMillis() + "");
        mainServiceIntent = new Intent(getContext(), MainService.class);

        BaseApplication.activityCreated();

        // Create helper instance
        contactSyncHelper = new ContactSyncHelper(getContext(),
                contactDao, phoneNumberDao, newMessageDao, unplayedMessageDao);
        messageSyncHelper = new MessageSyncHelper(getContext(), contactDao,
                unplayedMessageDao, newMessageDao, phoneNumberDao);

        contactItemsArray = new ArrayList<>();
        // The helper fills contactItemsArray in place and returns the id-to-index map built in the
        // same pass.
        contactItemsArrayMap = contactSyncHelper.createContactItemListFromDatabase(contactItemsArray);


        PopupUtils.showDebugLog("CALCULATING TIMING STOP CREATE ACTIVITY", System.currentTimeMillis() + "");
    }

    /**
     * Looks up the views and creates the three error dialogs. In the status error dialog Retry
     * refetches the status and Cancel exits every activity. In the address book error dialog Retry
     * resends the stored JSON, so sendAddressBookJSONArray must already have been built by
     * checkDeviceContact.
     */
    @Override
    public void getReferencesToViews() {
        PopupUtils.showDebugLog("CALCULATING TIMING START GET REFERENCE TO VIEW", System.currentTimeMillis() + "");
        topBar = findViewById(R.id.activity_main_tabhost_topbar);
        bodyContent = findViewById(R.id.activity_main_tabhost_bodycontent);
        bottomBar = findViewById(R.id.activity_main_tabhost_bottombar);
        pager = (CustomViewPager) findViewById(R.id.activity_main_tabhost_tabpager);
        btnFavoriteTab = (ImageButton) findViewById(R.id.activity_main_tabhost_tabbutton_favorite);
        btnRecentTab = (ImageButton) findViewById(R.id.activity_main_tabhost_tabbutton_recent);
        btnWorldTab = (ImageButton) findViewById(R.id.activity_main_tabhost_tabbutton_world);
        ivFavoriteTabTopIcon = (ImageView) findViewById(R.id.activity_main_tabhost_tabbutton_topicon_favorite);
        ivRecentTabTopIcon = (ImageView) findViewById(R.id.activity_main_tabhost_tabbutton_topicon_recent);
        ivWorldTabTopIcon = (ImageView) findViewById(R.id.activity_main_tabhost_tabbutton_topicon_world);
        recentFlashLight = findViewById(R.id.activity_main_tabhost_tabbutton_recent_flashlight);



        searchView = (EditText) findViewById(R.id.activity_main_tabhost_searchcontact);
        btnSettings = (ImageButton) findViewById(R.id.activity_main_tabhost_button_settings);
        btnArrange = (ImageButton) findViewById(R.id.activity_main_tabhost_button_arrange);
        btnShowFavorite = (ImageButton) findViewById(R.id.activity_main_tabhost_button_show_favorite);
        btnClearSearchText = (ImageButton) findViewById(R.id.activity_main_tabhost_button_clearseachtext);

        dialogSendingError = PopupUtils.createSendingErrorDialog(getContext(), this);
        dialogStatusError = PopupUtils.createSendingErrorDialog(getContext(), new PopupUtils.SendingErrorDialogListener() {

            @Override
            public void onRetryButtonClick() {
                hideStatusErrorDialog();
                getStatusFromServer();
            }

            @Override
            public void onCancelButtonClick() {
                hideStatusErrorDialog();
                IntentManager.exitAllActivities(getContext());
            }
        });
        dialogUpdateAddressbookError = PopupUtils.createSendingErrorDialog(getContext(),
                new PopupUtils.SendingErrorDialogListener() {

                    @Override
                    public void onRetryButtonClick() {
                        hideUpdatedAddressbookErrorDialog();
                        WebServerConnection.sendAddressBook(getContext(),
                                authCode, sendAddressBookJSONArray.toString(),
                                sendAddressBookListRequestProgressListener);
                    }

                    @Override
                    public void onCancelButtonClick() {
                        hideUpdatedAddressbookErrorDialog();
                        IntentManager.exitAllActivities(getContext());
                    }
                });
        PopupUtils.showDebugLog("CALCULATING TIMING STOP REFERENCE TO VIEW", System.currentTimeMillis() + "");

        // The window registered here is removed again in onDestroy.
        ViewServer.get(this).addWindow(this);
    }

    /**
     * All buttons share one one-click listener whose handler is onOneClick.
     */
    @Override
    public void setListener() {
        PopupUtils.showDebugLog("CALCULATING TIMING START SET LISTENER", System.currentTimeMillis() + "");
        btnFavoriteTab.setOnClickListener(getOnOneClickListener());
        btnRecentTab.setOnClickListener(getOnOneClickListener());
        btnWorldTab.setOnClickListener(getOnOneClickListener());
        btnSettings.setOnClickListener(getOnOneClickListener());
        btnArrange.setOnClickListener(getOnOneClickListener());
        btnShowFavorite.setOnClickListener(getOnOneClickListener());
        btnClearSearchText.setOnClickListener(getOnOneClickListener());

        // Add text change listener
        searchView.addTextChangedListener(searchTextWatcher);
        PopupUtils.showDebugLog("CALCULATING TIMING STOP SET LISTENER", System.currentTimeMillis() + "");
    }

    /**
     * Decides the start path. Without an auth code the load screen opens and this activity
     * finishes. On the first load the user guide opens, Voz users become favorites, the tabs are
     * shown, the service starts and the observers register. Later loads show the tabs and run a
     * full device contact check, which leads to a status request. Clicks stay disabled until one
     * of these paths enables them.
     */
    @Override
    public void setupPage() {
        PopupUtils.showDebugLog("CALCULATING TIMING START SETUP PAGE", System.currentTimeMillis() + "");
        PopupUtils.showDebugLog("justtest", "------------>MaintabHost setupPage()");
        // Update last receive message time
        currentLastReceiveNewMessageTime = SharedPreferencesManager
                .getLastReceiveNewMessageTimeWhenAppOpen(getContext());

        // Volume keys adjust the stream AudioPlayer plays on instead of the ringer.
        setVolumeControlStream(AudioPlayer.currentStream);
        gcmManager = new GcmManager(getContext(), null);

        // Prepare animation
        setupFlashLightAnimation();

        audioPlayer = AudioPlayer.newInstance(getContext(), true, this);

        loadingDialog = PopupUtils.createLoadingDialog(getContext());

        // Disable click events until the page is ready
        setDisableOnClickEvent(true);

        authCode = SharedPreferencesManager.getAuthenticationCode(getContext());
        if (StringUtils.isStringEmpty(authCode)) {
            IntentManager.goToLoadActivity(getContext(), null);
            finish();
        } else {

            if (SharedPreferencesManager.isMainPageFirstLoad(getContext())) {
                if (!isFinishing()) {
                    IntentManager.goToUserGuideActivity(getContext(), null);
                }

                // Runs before startShowPageTab so the favorite id list is stored before the
                // favorite tab is built.
                addVozUsersToFavorite();

                startShowPageTab();

                startMainService();

                registerContactChangedContentObserver();
                registerPhoneCallBroadcastReceiver();

                // Enable
                setDisableOnClickEvent(false);

                shouldStartLongPoolingFirstTime = true;

                // The first-load flag is cleared only after startShowPageTab has read it. That
                // lets the first load force the recent tab when new messages are waiting.
                SharedPreferencesManager.setMainPageFirstLoad(getContext(), false);
            } else {
                PopupUtils.showDebugLog("justtest", "<------------");

                startShowPageTab();
                // Enable
                setDisableOnClickEvent(false);
                // With false the task uploads the address book when contacts changed, and
                // otherwise goes on to getStatusFromServer; it runs on the thread pool so it does
                // not wait behind other AsyncTasks.
                new CheckDeviceAsyncTask(false).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

            }
            PopupUtils.showDebugLog("CALCULATING TIMING STOP SETUP PAGE", System.currentTimeMillis() + "");
        }
    }

    // ==============================================================================
    @Override
    protected void onStart() {
        // Notifications are cleared each time the page becomes visible. The service and observers
        // are registered only when no status refresh is pending, that is on a fresh start or after
        // a status update finished. The guard flags make the repeated calls harmless.
        super.onStart();
        PopupUtils.showDebugLog(TAG, "------------------>onStart<----------------");
        // Cancel all notifications
        GcmManager.cancelAllNotification();

        if (!shouldCallStatusOnResume) {
            PopupUtils.showDebugLog(TAG, "------------------>Register services<----------------");
            startMainService();
            registerContactChangedContentObserver();
            registerPhoneCallBroadcastReceiver();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PopupUtils.showDebugLog("ON RESTART", "restart==================");
    }

    // ==============================================================================

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only logs; a configuration change is otherwise handled by the base class.
        PopupUtils.showDebugLog(TAG, "(change language)onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    // ==============================================================================
    @Override
    public void onResume() {
        // Each resume saves the recent contact id list, allows prefetch delete retries again and
        // rebuilds the tab pager. Changed device contacts trigger a background check that never
        // uploads and restarts the activity if it finds differences. A return from the background
        // without contact changes triggers the full check and status request.
        super.onResume();
        PopupUtils.showDebugLog(TAG, "------------------>onResume<----------------");

        BaseApplication.activityResumed();

        SharedPreferencesManager.storeOldRecentContactItemIDList(getContext());
        preventResendDeletePrefetchBg = false;
        // When go to this activity,
        // and the recent tab is showing.
        // Check and reset sortable state for that tab
        checkNotSortRecentTab();

        bodyContent.setKeepScreenOn(false);
        startShowPageTab();

        // ---------------CHECKING DEVICE CONTACT-------------------
        // Check device contact information
        if (isContactChanged) {
            isContactChanged = false;

            PopupUtils.showDebugLog(TAG, "------------------>CheckDeviceAsyncTask(true)<----------------");

            new CheckDeviceAsyncTask(true).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            if (shouldCallStatusOnResume) {
                PopupUtils.showDebugLog(TAG, "------------------>CheckDeviceAsyncTask(false)<----------------");
                new CheckDeviceAsyncTask(false).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
        ViewServer.get(this).setFocusedWindow(this);

    }

    // ==============================================================================
    @Override
    protected void onPause() {
        // Keeping the screen on is dropped and the turn-off listener is told. The flags set here
        // make the next onStart skip registration and the next onResume request a status refresh.
        super.onPause();
        PopupUtils.showDebugLog(TAG, "------------------>onPause<----------------");
        // Disable
        bodyContent.setKeepScreenOn(false);
        if (getCurrentTab() != null && getOnTurnOffScreen() != null)
            getOnTurnOffScreen().onTurnOff();
        shouldCallStatusOnResume = true;
        preventResendDeletePrefetchBg = true;
        // During a self-restart the application-level lifecycle counters are left alone.
        if (!isRestartActivity) {
            BaseApplication.activityPaused();
        }
    }

    /**
     * The power key is consumed here, so the rest of the key handling never sees it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Notify the listener when the power key is pressed
        if (event.getKeyCode() == KeyEvent.KEYCODE_POWER) {
            Log.i("", "Dispath event power");
            getOnTurnOffScreen().onTurnOff();
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    // ==============================================================================
    @Override
    protected void onStop() {
        // Besides the flags set in onPause, leaving the screen stops any playing message and
        // cancels both five-second retry timers.
        super.onStop();
        PopupUtils.showDebugLog(TAG, "------------------>onStop<----------------");
        // Disable
        bodyContent.setKeepScreenOn(false);
        shouldCallStatusOnResume = true;
        preventResendDeletePrefetchBg = true;
        if (!isRestartActivity) {
            BaseApplication.activityStop();
        }
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            stopPlayVoiceMessage();
        }
        stopRetryCallStatus();
        stopRetrySendAddressbookHash();
    }

    // ==============================================================================
    @Override
    protected void onDestroy() {
        // Cancels timers, resets the flags, dismisses dialogs and unregisters every receiver and
        // the observer. The static adapter flags are reset because static fields outlive this
        // instance. For a self-restart, tracking is re-enabled instead of reporting a destroy.
        super.onDestroy();

        stopRetryCallStatus();
        stopRetrySendAddressbookHash();

        shouldCallStatusOnResume = false;
        shouldStartLongPoolingFirstTime = false;
        preventResendDeletePrefetchBg = true;

        PopupUtils.showDebugLog(TAG, "------------------>onDestroy<----------------");

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();

        }
        hideStatusErrorDialog();
        hideUpdatedAddressbookErrorDialog();

        unregisterMainServiceBroadcastReceiver();

        unregisterContactChangedContentObserver();
        unregisterPhoneCallBroadcastReceiver();

        ContactItemAdapter.isLoading = false;
        ContactItemAdapter.isPlayingVoiceMessage = false;

        try {

            // cancel(true) may interrupt the download thread; the catch keeps onDestroy going if
            // the task throws.
            if (downloadVoiceMessageAsyncTask != null
                    && !downloadVoiceMessageAsyncTask.isCancelled()) {
                downloadVoiceMessageAsyncTask.cancel(true);
            }
        } catch (Exception e) {
        }

        if (isRestartActivity) {
            isRestartActivity = false;
            BaseApplication.useActivityStateTracking = true;
        } else {
            BaseApplication.activityDestroyed();
        }

        ViewServer.get(this).removeWindow(this);
    }

    // ==============================================================================
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the action the settings menu returned. Clearing history, adding a contact and
        // changing one's profile restart the activity so everything is rebuilt from the database.
        // Blocking users refreshes the block flags in place.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SETTINGS_MENU:
                    int action = data.getIntExtra(SettingsMenuActivity.INTENT_ACTION, 0);
                    switch (action) {
                        case SettingsMenuActivity.INTENT_ACTION_SHOW_HELP:
                            IntentManager.goToUserGuideActivity(getContext(), null);
                            break;
                        case SettingsMenuActivity.INTENT_ACTION_CLEAR_HISTORY:
                            // History is cleared before the watch is told the recent list changed,
                            // so the watch reads the emptied data.
                            DatabaseQueryHelper.clearHistory(getContext(),
                                    contactDao, phoneNumberDao, newMessageDao,
                                    unplayedMessageDao);
                            // Update recent
                            BaseSmartWatchProvider
                                    .sendUpdateChangeRecentToWatch(getContext(),
                                            BaseSmartWatchProvider
                                                    .getCurrentBroadcastAction());
                            restartActivity();
                            break;
                        case SettingsMenuActivity.INTENT_ACTION_BLOCK_USERS:
                            refreshBlockList();

                            break;
                        case SettingsMenuActivity.INTENT_ACTION_ADD_CONTACT:
                            restartActivity();
                            break;
                        case SettingsMenuActivity.INTENT_ACTION_MY_PROFILE:
                            PopupUtils.showDebugLog(TAG, "update change myself photo");
                            restartActivity();
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Resets every contact's blocked flag; refreshBlockList then sets the flags again from the
     * stored list.
     */
    private void clearBlockList() {
        if (contactItemsArray != null) {
            for (ContactItem item : contactItemsArray) {
                item.setBlocked(false);
            }

        }
    }

    // Reload the block flags and refresh the tabs
    private void refreshBlockList() {
        // Worked example: stored block ids [7, 9] and a map {7→0, 9→3} mark the items at indexes 0
        // and 3 blocked. An id missing from the map throws on unboxing and is skipped by the empty
        // catch.
        ArrayList<Long> blockList = SharedPreferencesManager
                .getBlockContactIdList(getContext());
        clearBlockList();
        for (long item : blockList) {
            try {
                int position = contactItemsArrayMap.get(item);

                contactItemsArray.get(position).setBlocked(true);
                shouldNotifyDataSet = true;

            } catch (Exception ex) {
            }
        }

        // An empty block list still forces a rebuild, so contacts that were just unblocked
        // reappear.
        if (blockList.size() == 0)
            shouldNotifyDataSet = true;
        try {
            if (shouldNotifyDataSet) {
                shouldNotifyDataSet = false;
                // refresh the array list
                subContactItem.clear();
                for (ContactItem item : contactSyncHelper
                        .filterBlockUsers(contactItemsArray)) {
                    subContactItem.add(item);
                }
                // Update data
                setSearchText(false, "");

                // The world tab is rebuilt even when hidden, then the visible tab; the watch gets
                // both favorite and recent updates.
                if (currentTabPosition != TabNameList.WORLD.ordinal())
                    getWorldTab().setupPage();

                getCurrentTab().setupPage();

                BaseSmartWatchProvider.sendUpdateChangeFavoriteToWatch(
                        getContext(),
                        BaseSmartWatchProvider.getCurrentBroadcastAction());
                BaseSmartWatchProvider.sendUpdateChangeRecentToWatch(
                        getContext(),
                        BaseSmartWatchProvider.getCurrentBroadcastAction());
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Order matters: tracking is switched off and the restart flag raised before finish(). The old
     * instance's lifecycle callbacks then skip BaseApplication's counters while the new instance
     * starts.
     */
    private void restartActivity() {
        BaseApplication.useActivityStateTracking = false;
        isRestartActivity = true;
        finish();
        IntentManager.goToMainTabHostActivity(getContext(), null);
    }

    // ==============================================================================
    private void startMainService() {
        // The service start and the receiver registration are guarded together, so a repeated call
        // neither re-registers nor restarts the service.
        if (!isRegisterMainservices) {
            PopupUtils.showDebugLog(TAG, "!!!startMainService");
            // Register the receiver
            startService(mainServiceIntent);
            registerMainServiceBroadcastReceiver();
        }

    }

    private void stopMainService() {
        stopService(mainServiceIntent);
        unregisterMainServiceBroadcastReceiver();
    }

    // ==============================================================================
    private void registerMainServiceBroadcastReceiver() {
        // The Handler is created on the calling thread, here the main thread, so onReceive runs
        // there and may touch views.
        registerReceiver(
                mainServiceBroadcastReceiver,
                new IntentFilter(
                        MainService.BROADCAST_GET_RESULT_ACTION),
                null, new Handler());
        isRegisterMainservices = true;
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * the catch makes a second call harmless, and the flag then stays as it was.
     */
    private void unregisterMainServiceBroadcastReceiver() {
        try {
            unregisterReceiver(mainServiceBroadcastReceiver);
            isRegisterMainservices = false;

        } catch (Exception ex) {
        }
    }

    // ===================================================================
    private void registerContactChangedContentObserver() {
        // Watches the phone number table and its descendants; any change only raises
        // isContactChanged for the next resume.
        if (!isRegisterContactChangedContentObserver) {
            getContentResolver().registerContentObserver(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, true,
                    contactChangedContentObserver);
            isRegisterContactChangedContentObserver = true;
        }
    }

    private void unregisterContactChangedContentObserver() {
        try {
            getContentResolver().unregisterContentObserver(
                    contactChangedContentObserver);
            isRegisterContactChangedContentObserver = false;

        } catch (Exception ex) {
        }

    }

    // ==============================================================================
    private void registerPhoneCallBroadcastReceiver() {
        // CallReceiver rebroadcasts call events under its own action, and this registration
        // listens for that action.
        if (!isRegisterPhoneCallBroadcastReceiver) {
            registerReceiver(phoneCallBroadcastReceiver, new IntentFilter(
                    CallReceiver.BROADCAST_CALL_RECEIVER), null, new Handler());
            isRegisterPhoneCallBroadcastReceiver = true;
        }
    }

    private void unregisterPhoneCallBroadcastReceiver() {
        try {
            unregisterReceiver(phoneCallBroadcastReceiver);
            isRegisterPhoneCallBroadcastReceiver = false;

        } catch (Exception ex) {
        }
    }

    // ==============================================================================
    @Override
    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here; what it does depends on which dialog or mode is open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onKeyCodeBackPress();
            return true;
        }
        return false;
    }

    // ==============================================================================
    private void onKeyCodeBackPress() {
        // Back is handled in priority order. A visible status error dialog exits the app, while an
        // open loading dialog makes back do nothing. Otherwise the user guide, the sending error
        // dialog, the arrange page or the favorite mode is closed, in that order, and with none of
        // them open the activity finishes.
        if (dialogStatusError != null && dialogStatusError.isShowing()) {
            IntentManager.exitAllActivities(getContext());
            return;
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }

        if (dialogUserGuide != null && dialogUserGuide.isShowing()) {
            dialogUserGuide.dismiss();
        } else if (dialogSendingError != null && dialogSendingError.isShowing()) {
            hideSendErrorPage();
        } else if (isArrangePageShowed()) {
            setArrangeFavoriteState(false);
        } else if (isFavoriteAttrVisible()) {
            setFavoriteAttrState(false);
        } else {
            finish();
        }
    }

    // ==============================================================================
    public void showTopBar() {
        if (topBar.getVisibility() == View.GONE)
            topBar.setVisibility(View.VISIBLE);
    }

    public void hideTopBar() {
        if (topBar.getVisibility() == View.VISIBLE) {
            topBar.setVisibility(View.GONE);

        }
    }

    // ==============================================================================
    private void setupTabsPager() {
        // A new adapter is created on every call, but it hands back the cached fragments. The
        // offscreen limit of three keeps all tabs alive, so switching tabs does not rebuild them.
        PopupUtils.showDebugLog("START SETUP TAB PAGER", System.currentTimeMillis() + "");

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setPageTransformer(true, new ZoomOutPageTransformer());
        pager.setOffscreenPageLimit(TabNameList.values().length);
        pager.setOnPageChangeListener(this);
        PopupUtils.showDebugLog("STOP SETUP TAB PAGER", System.currentTimeMillis() + "");
    }

    // ==============================================================================
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    // ==============================================================================
    @Override
    public void onPageSelected(int position) {
        // Re-selecting the current page does nothing. A new page closes the favorite mode and
        // stores the tab id for the next launch. Favorite and recent then clear the search text,
        // and recent also stops the flashing light and forgets pending new messages. World
        // restores its own search text, and the top icons and modal button are updated.
        if (position != currentTabPosition) {
            // Hide favorite attr button
            if (isFavoriteAttrVisible()) {
                setFavoriteAttrState(false);
            }
            TabNameList tabNameList = TabNameList.values()[position];
            currentTabPosition = position;

            SharedPreferencesManager.storeLastTabID(getContext(), position);

            switch (tabNameList) {
                case FAVORITE:
                    setSearchText(false, "");
                    getFavoriteTab().filterFavoriteListOnOtherThread();

                    break;
                case RECENT:
                    setSearchText(false, "");
                    hideRecentFlashLight();

                    newMessageObjsList = new ArrayList<>();
                    getRecentTab().filterRecentListOnOtherThread();
                    break;
                case WORLD:
                    setSearchText(false, searchAllTab);

                    getWorldTab().notifyDataSetChange();
                    break;
            }
            // Update modal button
            updateTabUI();

            try {
                // Scrolls the new tab's list to the top; a tab whose list view is not created yet
                // throws and is skipped.
                getCurrentTab().getContactListFragment().showTop();
            } catch (Exception ex) {
            }
        }
    }

    // ==============================================================================
    @Override
    public void onPageScrollStateChanged(int state) {
        // Dragging or settling clears the touch and long-touch timers and the focus of the visible
        // list, so a swipe is not taken as a tap or long press. Once idle, the touch state is
        // cleared a single time.
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                if (isPagerScrolling) {
                    isPagerScrolling = false;
                    try {
                        getCurrentTab().getContactListFragment().clearTouchActionState();
                    } catch (Exception e) {
                    }
                }
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                isPagerScrolling = true;
                try {
                    getCurrentTab().getContactListFragment().clearTouchTimer();
                    getCurrentTab().getContactListFragment().clearLongTouchTimer();
                    getCurrentTab().getContactListFragment().getContactItemAdapter().setFocusing(false);
                } catch (Exception e) {
                }
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                // if pager is scrolling,
                // action touch must be reset to the idle state
                isPagerScrolling = true;
                try {
                    getCurrentTab().getContactListFragment().clearTouchTimer();
                    getCurrentTab().getContactListFragment().clearLongTouchTimer();
                    getCurrentTab().getContactListFragment().getContactItemAdapter().setFocusing(false);
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * Typing first closes the arrange page, then toggles the clear button and searches the visible
     * tab. setSearchText detaches this watcher when text is set without searching.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        // Runs before the text changes, so the arrange page is closed before the search runs.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {// Hide arrange page
            if (isArrangePageShowed()) {
                setArrangeFavoriteState(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            if (StringUtils.isStringEmpty(text)) {
                btnClearSearchText.setVisibility(View.INVISIBLE);
            } else {
                btnClearSearchText.setVisibility(View.VISIBLE);
            }
            searchContactBy(text);
        }
    };

    public boolean isPagerScrolling() {
        return isPagerScrolling;
    }

    public void setEnablePagerScrolling(boolean isEnabled) {
        pager.setPagingEnabled(isEnabled);
    }

    /**
     * Out-of-range positions fall back to the world tab. The pager starts at item 0, so selecting
     * 0 may raise no onPageSelected; the first selection of position 0 therefore sets the tab
     * state here.
     */
    private void setCurrentTab(int position, boolean smoothScroll) {
        if (position < 0 || position >= TabNameList.values().length) {
            position = DEFAULT_OPENNED_TAB_ID;
        }
        pager.setCurrentItem(position, smoothScroll);

        if (currentTabPosition == -1 && position == 0) {
            currentTabPosition = position;
            updateTabUI();
        }
    }

    /**
     * Returns null until a tab has been selected; callers that use it unguarded need a selected
     * tab.
     */
    private BaseTabFragment getCurrentTab() {
        if (currentTabPosition != -1) {
            TabNameList tabNameList = TabNameList.values()[currentTabPosition];
            switch (tabNameList) {
                case FAVORITE:
                    return getFavoriteTab();
                case RECENT:
                    return getRecentTab();
                case WORLD:
                    return getWorldTab();
            }
        }
        return null;
    }

    /**
     * Fragments are created once, on first request, and each receives the shared filtered contact
     * list at creation.
     */
    private RecentFragment getRecentTab() {
        if (recentFragment == null) {
            recentFragment = RecentFragment.newInstance(this, topBar, getContactItemsArray());
        }
        return recentFragment;
    }

    private FavoriteFragment getFavoriteTab() {
        if (favoriteFragment == null) {
            favoriteFragment = FavoriteFragment.newInstance(this, topBar, getContactItemsArray());
        }
        return favoriteFragment;
    }

    private WorldFragment getWorldTab() {
        if (worldFragment == null) {
            worldFragment = WorldFragment.newInstance(this, topBar, getContactItemsArray());
        }
        return worldFragment;
    }

    /**
     * Example: stored last receive time 1500, remembered time 1000 and two rows in the new message
     * table force the recent tab. The remembered time becomes 1500, so later resumes do not force
     * it again until a newer message arrives. On first load any waiting message forces the recent
     * tab.
     */
    private void startShowPageTab() {
        forceShowTabID = -1;
        setupTabsPager();
        boolean isFirstLoad = SharedPreferencesManager
                .isMainPageFirstLoad(getContext());
        long lastReceiveNewMessageTime = SharedPreferencesManager
                .getLastReceiveNewMessageTime(getContext());

        // Show the recent tab when new messages arrived since the last open
        if (newMessageDao.count() > 0
                && (lastReceiveNewMessageTime > currentLastReceiveNewMessageTime
                || isFirstLoad)) {
            forceShowTabID = TabNameList.RECENT.ordinal();
            currentLastReceiveNewMessageTime = lastReceiveNewMessageTime;
            SharedPreferencesManager.storeLastReceiveNewMessageTimeWhenAppOpen(
                    getContext(), lastReceiveNewMessageTime);
        }

        // The forced tab wins over the stored last tab, which wins over the default world tab.
        int tabID = SharedPreferencesManager.getLastTabID(getContext());
        // Fall back to the default tab when no tab was stored
        if (tabID == -1)
            tabID = DEFAULT_OPENNED_TAB_ID;
        if (forceShowTabID != -1)
            tabID = forceShowTabID;
        setCurrentTab(tabID, true);
    }

    // ==============================================================================
    public ArrayList<ContactItem> getContactItemsArray() {
        // Rebuilds the filtered list in place and returns that same instance, so every caller
        // shares one list. Calling this refills the list the fragments already hold.
        if (subContactItem == null) {
            subContactItem = new ArrayList<>();
        }
        subContactItem.clear();
        for (ContactItem item : contactSyncHelper
                .filterBlockUsers(contactItemsArray)) {
            subContactItem.add(item);
        }
        return subContactItem;
    }

    // ==============================================================================
    public void notifyDataSetChangeForContactItemArray() {
        // Run on current page
        getCurrentTab().notifyDataSetChange();
    }

    // ==============================================================================
    private BroadcastReceiver mainServiceBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra holds a MainService.ResultType ordinal; a missing extra reads as 0, the
            // first result type.
            int resultTypeID = intent.getIntExtra(
                    MainService.INTENT_KEY_RESULT_TYPE_ID, 0);
            MainService.ResultType type = MainService.ResultType.values()[resultTypeID];
            switch (type) {
                case CHECK_PLAY_PREFETCH:
                    // The service reports the id of a finished prefetch under "value" and its
                    // outcome under "result".
                    playMessageAfterPrefetchFinish(
                            intent.getStringExtra("value"),
                            intent.getStringExtra("result"));
                    break;
                // HELLO carries new messages and played-message updates. Both are stored into the
                // shared list and the visible tab is refreshed. When new messages arrived, the
                // recent light flashes unless that tab is open and the messages join the pending
                // list. The recent list is refreshed only when no recording is running.
                case HELLO: {
                    String result = intent.getStringExtra(MainService.INTENT_KEY_RESULT_STRING);
                    HelloObj helloObj = (HelloObj) intent.getParcelableExtra(MainService.INTENT_KEY_HELLO_DATA);

                    PopupUtils.showDebugLog(TAG, "hello from activity: " + result);

                    // Check for new message
                    if (helloObj != null) {
                        messageSyncHelper.storeNewMessage(true,
                                helloObj.getNewMessages(), contactItemsArray,
                                contactItemsArrayMap, getRecentTab(), gcmManager);
                        messageSyncHelper.storePlayedMessageSince(
                                helloObj.getPlayedMessagesSince(),
                                contactItemsArray, contactItemsArrayMap);

                        // Check for outside contacts
                        messageSyncHelper
                                .storeOutsideMessage(getOutsideContactProfileProgressListener);

                        notifyDataSetChangeForContactItemArray();


                        if (helloObj.getNewMessages() != null && helloObj.getNewMessages().size() > 0) {
                            //Show flash light
                            if (currentTabPosition != TabNameList.RECENT.ordinal()) {
                                showRecentFlashLight();
                            } else {
                                hideRecentFlashLight();
                            }
                            // Appends at the end, so the pending list keeps arrival order; entries
                            // leave it in removeNewMessageFromNewMessageObjList.
                            newMessageObjsList.addAll(newMessageObjsList.size(), helloObj.getNewMessages());
                            PopupUtils.showDebugLog(TAG, "refresh contact for recent tab");
                            // A refresh during a recording is skipped; a later status update or
                            // recording end refreshes the list.
                            if (getRecentTab() != null && getRecentTab().isAlreadyStopRecord()) {
                                PopupUtils.showDebugLog(TAG, "record already stop");
                                checkNotSortRecentTab();
                                // Refresh contact list
                                getRecentTab().refreshContactList();
                            }
                        }
                    }
                    break;
                }
                // Dispatches one watch request. A missing contact id reads as -1, which the helper
                // methods treat as nothing to do.
                case SMART_WATCH: {
                    String broadcastAction = BaseSmartWatchProvider
                            .getCurrentBroadcastAction();
                    String smartWatchAction = intent
                            .getStringExtra(BaseSmartWatchProvider.INTENT_ACTION);
                    if (!StringUtils.isStringEmpty(smartWatchAction)) {


                        long contactId = intent.getLongExtra(
                                BaseSmartWatchProvider.INTENT_VALUE_CONTACT_ID, -1);
                        String voiceMessageID = intent
                                .getStringExtra(BaseSmartWatchProvider.INTENT_VALUE_VOICE_MESSAGE_ID);

                        switch (smartWatchAction) {
                            case BaseSmartWatchProvider.INTENT_ACTION_GET_VOICE_MESSAGE: {
                                boolean isPlayNew = intent
                                        .getBooleanExtra(
                                                BaseSmartWatchProvider.INTENT_VALUE_SHOULD_PLAY_MESSAGE,
                                                false);
                                // When asked to play, the phone plays the message and mirrors the
                                // result to the watch. Otherwise only the file is fetched and
                                // sent, and notifications are cleared first.
                                if (isPlayNew) {
                                    shouldUpdateContactStatusWhenPlayMessageForWatch = true;
                                    startPlayVoiceMessage(contactId, true);
                                } else {
                                    GcmManager.cancelAllNotification();
                                    getVoiceMessage(getContext(), contactId,
                                            broadcastAction);
                                }
                                break;
                            }
                            case BaseSmartWatchProvider.INTENT_ACTION_GET_PLAY_BACK_VOICE_MESSAGE: {
                                boolean shouldPlay = intent
                                        .getBooleanExtra(
                                                BaseSmartWatchProvider.INTENT_VALUE_SHOULD_PLAY_MESSAGE,
                                                false);
                                if (shouldPlay) {
                                    shouldUpdateContactStatusWhenPlayMessageForWatch = true;
                                    startPlayVoiceMessage(contactId, false);
                                } else {
                                    getPlaybackVoiceMessage(getContext(),
                                            contactId, broadcastAction);
                                }
                                break;
                            }
                            case BaseSmartWatchProvider.INTENT_ACTION_DELETE_VOICE_MESSAGE:
                                deleteVoiceMessage(getContext(), voiceMessageID,
                                        broadcastAction);
                                break;
                            case BaseSmartWatchProvider.INTENT_ACTION_STOP_PLAYING_VOICE_MESSAGE:
                                stopPlayVoiceMessage();
                                break;
                            // Pushes a contact's current counts back to the phone list, for
                            // example after the watch consumed a message.
                            case BaseSmartWatchProvider.INTENT_ACTION_UPDATE_CONTACT_UI:
                                updateContactUI(getContext(), contactId,
                                        broadcastAction);

                                break;
                            case BaseSmartWatchProvider.INTENT_ACTION_STOP_PLAYING_MESSAGE_PHOTO:
                                stopPlayVoiceMessage();
                                hideMessageDialog();
                                break;
                            // Works only after a photo dialog was created on the phone, since it
                            // reuses that dialog and the stored audio path.
                            case BaseSmartWatchProvider.INTENT_ACTION_REPLAY_MESSAGE_PHOTO:
                                replayMessagePhotofromWatch();
                                break;

                        }
                    }
                    break;
                }
            }
        }
    };

    // ==============================================================================
    // -----------------------------------------------------------------------------------------------------
    public WebServerConnection.RequestProgressListener sendAddressBookListRequestProgressListener = new WebServerConnection.RequestProgressListener() {

        @Override
        public void onStart() {
            PopupUtils
                    .showDebugLog(TAG, "START ==Send address book to server");

        }

        // A rejected auth code wipes the database and sends the user to registration. Any other
        // error schedules a resend in 5 s through showUpdatedAddressbookErrorDialog.
        @Override
        public void onError(String error, int errorCode) {

            if (WebServerConnection.checkInvalidAuthCodeMessage(
                    getContext(), error)) {
                DatabaseQueryHelper.clearAllDatabase(getContext());
                IntentManager.exitAllActivities(getContext());
                IntentManager.goToRegisterActivity(getContext(), null);
            } else {
                try {
                    PopupUtils.showDebugLog(TAG, "addressbook updated error: "
                            + error);

                    showUpdatedAddressbookErrorDialog();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }

        // After a successful upload the steps run in a required order. The hash result is stored,
        // new contacts are inserted, new numbers of changed contacts are added, and every number
        // is mapped to its hash. Then the latest versions are copied as the current versions and
        // the status is requested. Numbers must be inserted before mapping so they have row ids.
        @Override
        public void onCompleted(String result) {

            PopupUtils.showDebugLog(TAG,
                    "END ==Send address book to server");
            try {

                Runtime.getRuntime().gc();
                if (WebServerConnection
                        .isRequestSuccess(result, getContext())) {
                    PopupUtils.showDebugLog("justtesst", "addressbook updated: "
                            + result);

                    PopupUtils.showDebugLog(
                            TAG,
                            "START == Map phone hash and update database");

                    // Store hash code first
                    SharedPreferencesManager.storeAddressBookData(
                            getContext(), result);

                    String addressBookHash = SharedPreferencesManager
                            .getAddressBookHash(getContext());

                    // Without a stored hash the method returns before touching the database, and
                    // no status request follows.
                    if (StringUtils.isStringEmpty(addressBookHash)) {
                        return;
                    }

                    // Add insert phone number into database
                    insertContactToDatabase();

                    // Then update the database
                    updateContactOnDatabase();

                    // Now we will map contact + phone with hash code
                    DatabaseQueryHelper.mapPhoneNumberWithHash(
                            phoneNumberDao,
                            WebServerJSONParser
                                    .getMapFromAddressBookResult(result),
                            updatePhoneNumberList);

                    // Now we will create current contact version from
                    // latest contact version
                    List<LatestContactVersion> latestContactVersions = DatabaseQueryHelper
                            .getLatestContactVersions(latestContactVersionDao);

                    // Copying the latest versions makes them the baseline, so the next device
                    // check reports only changes made after this upload.
                    ArrayList<CurrentContactVersion> currentContactVersions = new ArrayList<>();

                    int length = latestContactVersions.size();
                    for (int i = 0; i < length; i++) {
                        LatestContactVersion latestContactVersion = latestContactVersions
                                .get(i);
                        currentContactVersions
                                .add(new CurrentContactVersion(
                                        latestContactVersion
                                                .getContactDeviceID(),
                                        latestContactVersion.getVersion()));
                    }

                    // Now insert into database
                    DatabaseQueryHelper.createNewCurrentContactVersion(
                            currentContactVersionDao, currentContactVersions);
                    PopupUtils.showDebugLog(TAG,
                            "END ==Map phone hash and update database");

                    // Status is requested only after the address book is stored, so the server's
                    // answer can refer to the uploaded numbers.
                    getStatusFromServer();

                } else {
                    showUpdatedAddressbookErrorDialog();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                showUpdatedAddressbookErrorDialog();
            }

        }
    };

    // --------------------------------------------------------------------------------------------------------------------------------------------
    private void showStatusErrorDialog() {
        // Shown only on a live activity and only once at a time.
        if (!isFinishing() && dialogStatusError != null
                && !dialogStatusError.isShowing()) {
            dialogStatusError.show();
        }
    }

    private void hideStatusErrorDialog() {
        if (dialogStatusError != null && dialogStatusError.isShowing()) {
            dialogStatusError.dismiss();
        }
    }

    // -----------------------------------------------------------------------------------------------
    public TimerTask retryCallStatus() {
        // Timer runs the task on its own background thread, so getStatusFromServer is started from
        // that thread.
        return new TimerTask() {
            @Override
            public void run() {
                PopupUtils.showDebugLog(TAG, "----------->retryCallStatus");
                getStatusFromServer();

            }
        };
    }

    /**
     * One-shot: the status request is repeated once, 5 s later, and the next error schedules
     * another.
     */
    public void startRetryCallStatus() {
        retryCallStatusTimer = new Timer();
        retryCallStatusTimer.schedule(retryCallStatus(), 5000);
    }

    Timer retryCallStatusTimer;

    public void stopRetryCallStatus() {

        if (retryCallStatusTimer != null) {

            PopupUtils.showDebugLog(TAG, "----------->stopRetryCallStatus");
            retryCallStatusTimer.cancel();
            retryCallStatusTimer = null;
        }
    }

    // -----------------------------------------------------------------------------------------------
    public TimerTask retrySendAddressbookHash() {
        // Resends the same JSON built by the last device check, with the same listener, so success
        // continues into the database update and status request.
        return new TimerTask() {
            @Override
            public void run() {
                PopupUtils.showDebugLog(TAG, "----------->retrySendAddressbookHash");
                WebServerConnection.sendAddressBook(getContext(), authCode,
                        sendAddressBookJSONArray.toString(),
                        sendAddressBookListRequestProgressListener);
            }
        };
    }

    /**
     * One-shot resend 5 s later; stopRetrySendAddressbookHash cancels the timer stored here.
     */
    public void startRetrySendAddressbookHash() {
        retrySendAddressbookHashTimer = new Timer();
        retrySendAddressbookHashTimer.schedule(retrySendAddressbookHash(), 5000);
    }

    Timer retrySendAddressbookHashTimer;

    public void stopRetrySendAddressbookHash() {
        if (retrySendAddressbookHashTimer != null) {

            PopupUtils.showDebugLog(TAG, "----------->stopRetrySendAddressbookHash");
            retrySendAddressbookHashTimer.cancel();
            retrySendAddressbookHashTimer = null;
        }
    }

    // -----------------------------------------------------------------------------------------------
    public TimerTask playMesseageFromServerForTimeOutPrefetch() {
        // Fallback when a prefetch never reports back. If nothing is playing and the contact's
        // first new message is still the one being waited for, its downloading mark is dropped and
        // the message is downloaded directly. Example: waiting on "A" with "A" still first starts
        // the download; if "A" was already consumed, nothing happens.
        return new TimerTask() {
            @Override
            public void run() {
                if (!audioPlayer.isPlaying()) {
                    NewMessage firstNewMessage = DatabaseQueryHelper
                            .getFirstNewMessage(newMessageDao,
                                    currentPlayedContactID);
                    if (currentPlayedMessageID.equals(firstNewMessage
                            .getServerID())) {
                        SharedPreferencesManager.removeMessageToPrefetchDownloading(
                                getContext(), firstNewMessage.getServerID());
                        PopupUtils.showDebugLog(TAG, "----------->playMesseageFromServerForTimeOutPrefetch");
                        playVoiceMessageFromServer(currentPlayedContactID,
                                authCode, firstNewMessage);
                    }
                }

            }
        };
    }

    /**
     * Waits 10 s for the prefetch before the fallback above runs; stopPlayVoiceMessage cancels it.
     */
    public void startTimeOutWaitingPrefetch() {
        PopupUtils.showDebugLog(TAG, "----------->StartTimeOutWaitingPrefetch");
        timeOutWaitingPrefetch = new Timer();
        timeOutWaitingPrefetch.schedule(playMesseageFromServerForTimeOutPrefetch(), 10 * 1000);
    }

    Timer timeOutWaitingPrefetch;

    public void stopTimeOutWaitingPrefetch() {
        if (timeOutWaitingPrefetch != null) {
            PopupUtils.showDebugLog(TAG, "----------->stopTimeOutWaitingPrefetch");
            timeOutWaitingPrefetch.cancel();
            timeOutWaitingPrefetch = null;
        }
    }

    // -----------------------------------------------------------------------------------------------
    // Call status
    private void getStatusFromServer() {
        // Sends the auth code and stored address book hash. A rejected auth code wipes the
        // database and leads to registration. Other errors hide the loading dialog and retry in 5
        // s. On success the first notice, if any, is shown. A fatal notice stops the update here,
        // and otherwise the stored data is refreshed on a background task.
        final Context context = getContext();
        String addressBookHash = SharedPreferencesManager
                .getAddressBookHash(context);
        WebServerConnection.getStatus(context, authCode, addressBookHash,
                new WebServerConnection.RequestProgressListener() {

                    @Override
                    public void onStart() {
                        PopupUtils.showDebugLog(TAG, "START ==Get status from server");
                        if (!isFinishing() && loadingDialog != null
                                && !loadingDialog.isShowing()) {
                        }
                    }

                    @Override
                    public void onError(String error, int code) {

                        PopupUtils.showDebugLog("On get status from server", error + "=========Code============" + code);

                        if (WebServerConnection.checkInvalidAuthCodeMessage(
                                context, error)) {
                            DatabaseQueryHelper.clearAllDatabase(getContext());
                            IntentManager.exitAllActivities(getContext());
                            IntentManager.goToRegisterActivity(getContext(),
                                    null);
                        } else {
                            if (loadingDialog != null
                                    && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }

                            startRetryCallStatus();
                        }
                    }

                    @Override
                    public void onCompleted(String result) {
                        PopupUtils.showDebugLog(TAG, "END ==Get status from server");
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        if (WebServerConnection.isRequestSuccess(result, getContext())) {
                            PopupUtils.showDebugLog(TAG, "status: " + result);

                            Gson gson = new Gson();
                            StatusObj statusObj = gson.fromJson(result,
                                    StatusObj.class);

                            if (statusObj.getNotices() != null
                                    && statusObj.getNotices().size() > 0) {

                                // Only the first notice of the list is shown.
                                final NoticesObj notice = statusObj.getNotices().get(0);
                                Dialog dialog = PopupUtils.createCommonSingleOKDialog(context,
                                        notice.getMessage(), new PopupUtils.CommonSingleOKDialog() {

                                            // The fatal flag is read when OK is tapped. By then
                                            // the value stored just below, after the dialog was
                                            // shown, is already in place, so OK finishes the
                                            // activity for a fatal notice.
                                            @Override
                                            public void onClick() {
                                                if (SharedPreferencesManager
                                                        .getNoticeIsFatal(context)) {
                                                    finish();
                                                }
                                            }
                                        });
                                // The notice cannot be dismissed with back or outside taps; only
                                // OK closes it.
                                dialog.setCancelable(false);
                                if (!isFinishing())
                                    dialog.show();

                                SharedPreferencesManager.setNoticeIsFatal(
                                        context, notice.isFatal());

                                // A fatal notice leaves the stored contacts and messages as they
                                // were.
                                if (notice.isFatal()) {
                                    return;
                                }
                            } else {
                                // Without notices the stored fatal flag is reset, so an older
                                // fatal notice no longer closes the page.
                                SharedPreferencesManager.setNoticeIsFatal(
                                        context, false);
                            }

                            // Database work runs in doInBackground; onPostExecute rebuilds the
                            // lists on the main thread.
                            new updateContactFromStatusTask().execute(statusObj);
                        }
                    }
                });
    }

    private class updateContactFromStatusTask extends
            AsyncTask<StatusObj, Void, Void> {

        /**
         * Store order: the since cursor and recording limit first, then one's own profile, Voz
         * users, new messages, unplayed messages and outside contacts. The recent tab is passed to
         * the new message store only when it is the visible tab.
         */
        @Override
        protected Void doInBackground(StatusObj... params) {
            StatusObj statusObj = params[0];

            DatabaseQueryHelper.setSystemUpdateSince(getContext(),
                    systemSettingDao, statusObj.getMeta().getUntil());
            // The server's until value becomes the since value of later requests, so they ask only
            // for changes after this status.
            WebServerConnection.setSince(statusObj.getMeta().getUntil());

            PopupUtils.showDebugLog(TAG, "(since)!!!!statusObj.getMeta().getUntil() :"
                    + statusObj.getMeta().getUntil());

            SharedPreferencesManager.storeMaxRecordingSeconds(getContext(),
                    statusObj.getConfigs().getMaxSeconds());

            // Store own profile
            contactSyncHelper.storeSelfContact(statusObj.getMyProfile());

            // begin store userinvoz
            PopupUtils.showDebugLog(TAG, "begin store userinvoz");
            contactSyncHelper.storeUserInVoz(statusObj
                    .getUsersInVozProfiles());

            // begin store newmessage
            PopupUtils.showDebugLog(TAG, "begin store newmessage");
            // Messages whose server delete is still pending are filtered out, so a message already
            // played and deleted locally does not come back as new.
            messageSyncHelper.storeNewMessage(
                    false,
                    checkInPrefetchQueue(statusObj.getNewMessages()),
                    contactItemsArray,
                    contactItemsArrayMap,
                    currentTabPosition == TabNameList.RECENT.ordinal() ? getRecentTab()
                            : null, gcmManager);
            // begin store unplayedmessage
            PopupUtils.showDebugLog(TAG, "begin store unplayedmessage");
            messageSyncHelper.storeUnplayedMessage(statusObj
                    .getUnplayedMessages());

            // begin store outsidemessage if have
            PopupUtils.showDebugLog(TAG, "begin store outsidemessage if have");
            messageSyncHelper
                    .storeOutsideMessage(getOutsideContactProfileProgressListener);

            PopupUtils.showDebugLog(TAG, "begin load contact item list to UI");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The lists the tabs and their grids read are rebuilt here, on the main thread.
            if (contactItemsArray != null) {
                contactItemsArray.clear();
                subContactItem.clear();
            } else {
                contactItemsArray = new ArrayList<>();
            }

            // begin create contact item list
            PopupUtils.showDebugLog(TAG, "begin create contact item list");
            // List and map are rebuilt together so every index in the map points into the new
            // list.
            contactItemsArrayMap = contactSyncHelper
                    .createContactItemListFromDatabase(contactItemsArray);

            // Notify data set
            if (getCurrentTab() != null) {
                PopupUtils.showDebugLog(TAG, "----->notifyDataSetChangeForContactItemArray");
                for (ContactItem item : contactSyncHelper
                        .filterBlockUsers(contactItemsArray)) {
                    subContactItem.add(item);
                }

                // A rebuild now would interrupt the user, so while audio plays, a recording runs
                // or an item is loading it is deferred. checkSetupPageAfterGetStatus performs it
                // later.
                if ((!audioPlayer.isPlaying())
                        && getCurrentTab() != null
                        && getCurrentTab().isAlreadyStopRecord()
                        && !ContactItemAdapter.isLoading) {
                    // force to setup page
                    setupPageAfterGetStatus();
                    shouldReloadUIAfterGetStatus = false;
                } else {
                    shouldReloadUIAfterGetStatus = true;
                }
            }
            PopupUtils.showDebugLog(TAG, "=====>shouldReloadUIAfterGetStatus ="
                    + shouldReloadUIAfterGetStatus);
            PopupUtils.showDebugLog(TAG, "----->end load contact item list to UI");

            if (!shouldCallStatusOnResume || shouldStartLongPoolingFirstTime) {
                shouldStartLongPoolingFirstTime = false;
            }

            // Clicks come back, and clearing shouldCallStatusOnResume lets the next onStart
            // register the service and observers again.
            setDisableOnClickEvent(false);
            shouldCallStatusOnResume = false;

            // Every status update also retries the server deletes left in the prefetch queue.
            reSendDeletePrefetchMessage();
        }
    }

    /**
     * Schedules a resend of the address book 5 s later, provided the activity is not finishing and
     * the dialog exists and is hidden.
     */
    private void showUpdatedAddressbookErrorDialog() {
        if (!isFinishing() && dialogUpdateAddressbookError != null
                && !dialogUpdateAddressbookError.isShowing()) {
            startRetrySendAddressbookHash();
        }
    }

    private void hideUpdatedAddressbookErrorDialog() {
        if (dialogUpdateAddressbookError != null
                && dialogUpdateAddressbookError.isShowing()) {
            dialogUpdateAddressbookError.dismiss();
        }
    }

    /**
     * These lists are filled by the contact compare and consumed by the address book upload
     * callback. updatePhoneNumberList gathers every inserted number so it can be mapped to its
     * hash, phoneNumberListToInsert holds new numbers of changed contacts, and insertVersionList
     * names the new device contacts.
     */
    private ArrayList<PhoneNumber> updatePhoneNumberList;
    private List<CurrentContactVersion> updateVersionList;
    private List<LatestContactVersion> insertVersionList;
    ArrayList<PhoneNumber> phoneNumberListToInsert;

    // Returns how many kinds of change were found between the device contacts
    // (latest version) and the current contact version
    private int compareLatestContactVersionWithCurrentContactVersion(
            boolean shouldUpdate) {

        // Three diffs between the versions: contacts now gone from the device, contacts whose
        // version changed, and new device contacts. Deletions and new contacts add 1 each when
        // present. Without shouldUpdate the first changed non-Voz contact adds 1 and stops the
        // scan. Example: one gone, two changed and one new gives 3. Callers only test for
        // non-zero.
        int result = 0;

        updatePhoneNumberList = new ArrayList<>();
        phoneNumberListToInsert = new ArrayList<>();

        // Now start check information
        String tableCurrent = "CURRENT_CONTACT_VERSION";
        // The raw SQL below needs these table names to match the generated tables.
        String column1Current = CurrentContactVersionDao.Properties.ContactDeviceID.columnName;
        String column2Current = CurrentContactVersionDao.Properties.Version.columnName;

        String tableLatest = "LATEST_CONTACT_VERSION";
        String column1Latest = LatestContactVersionDao.Properties.ContactDeviceID.columnName;
        String column2Latest = LatestContactVersionDao.Properties.Version.columnName;

        // First: get the deleted contacts, ie: have contact id in current but
        // doesn't have in latest
        WhereCondition deleteWhereCondition = new WhereCondition.StringCondition(
                " "
                        + column1Current
                        + " <> -1 AND "
                        + column1Current
                        + " NOT IN (SELECT "
                        + column1Latest
                        + " FROM "
                        + tableLatest + ")");
        List<CurrentContactVersion> array = currentContactVersionDao
                .queryBuilder().where(deleteWhereCondition).build().list();
        if (array != null && array.size() > 0) {
            // Mark the status as delete
            result++;
            int length = array.size();
            PopupUtils.showDebugLog(TAG, "delete version list size: " + length);
            // Only with shouldUpdate is anything deleted; the contact goes together with its
            // numbers and messages.
            if (shouldUpdate) {
                for (int j = 0; j < length; j++) {
                    try {
                        Contact contact = DatabaseQueryHelper
                                .getContactByDeviceID(contactDao, array.get(j)
                                        .getContactDeviceID());
                        if (contact != null) {
                            long contactID = contact.getId();
                            DatabaseQueryHelper.deleteContactByContactID(
                                    contactDao, contactID, phoneNumberDao,
                                    newMessageDao, unplayedMessageDao);
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        } else {
            PopupUtils.showDebugLog(TAG, "delete version list null");
        }

        // Now we will check for updated contacts
        String updateSQL = " , " + tableLatest + " L WHERE L."
                + column1Latest + " = T." + column1Current + " AND L."
                + column2Latest + " <> T." + column2Current;
        updateVersionList = currentContactVersionDao.queryRawCreate(updateSQL)
                .list();

        if (updateVersionList != null && updateVersionList.size() > 0) {
            int length = updateVersionList.size();
            PopupUtils.showDebugLog(TAG, "update version list size: " + length);

            long contactDeviceID;

            for (int i = 0; i < length; i++) {

                try {

                    contactDeviceID = updateVersionList.get(i)
                            .getContactDeviceID();
                    Contact contact = DatabaseQueryHelper
                            .getContactByDeviceID(contactDao, contactDeviceID);
                    // Voz contacts are skipped. A device id with no stored contact makes this
                    // throw, and the catch below skips that id.
                    if (contact.getIsVozContact()) {
                        continue;
                    }
                    if (!shouldUpdate) {
                        result++;
                        break;
                    }
                    DeviceContact deviceContact = deviceContactArray
                            .get(deviceContactArrayMap.get(contactDeviceID));
                    // Changed contacts take the device name, but keep an existing photo URL and
                    // get the device photo only when they have none.
                    contact.setLocalName(deviceContact.getName());
                    if (StringUtils.isStringEmpty(contact.getPhotoURL())) {
                        contact.setPhotoURL(deviceContact.getPhotoURI());
                    }
                    contactDao.update(contact);
                    List<ContactPhoneNumber> contactPhoneNumbers = deviceContact
                            .getContactPhoneNumbersList();
                    List<PhoneNumber> phoneNumberList = DatabaseQueryHelper
                            .getPhoneNumbersByContactID(phoneNumberDao,
                                    contact.getId());
                    // Check for new phonenumbers
                    int numberLength = contactPhoneNumbers.size();
                    for (int j = 0; j < numberLength; j++) {
                        ContactPhoneNumber phoneNumber = contactPhoneNumbers
                                .get(j);

                        // Compare with current phone numbers
                        boolean canInsert = true;
                        int length2 = phoneNumberList.size();
                        // Each stored number that matches a device number is removed, so the
                        // numbers left over are no longer on the device. Example: device [A, B]
                        // and stored [B, C] insert A and delete C.
                        for (int k = 0; k < length2; k++) {
                            if (phoneNumber.getPhoneNumber().equals(
                                    phoneNumberList.get(k).getNumber())) {
                                canInsert = false;
                                phoneNumberList.remove(k);
                                k--;
                                length2--;
                                break;
                            }
                        }
                        if (canInsert) {
                            PhoneNumber number = new PhoneNumber();
                            number.setContactID(contact.getId());
                            number.setNumber(phoneNumber.getPhoneNumber());
                            number.setType(phoneNumber.getPhoneType());
                            phoneNumberListToInsert.add(number);
                            updatePhoneNumberList.add(number);
                        }
                    }

                    // The insert list accumulates across contacts, so once it holds numbers every
                    // later contact adds 1 here.
                    if (phoneNumberListToInsert != null
                            && phoneNumberListToInsert.size() > 0) {
                        result++;
                    }

                    // The rest of phonenumberList is no longer used
                    // delete database for this
                    if (phoneNumberList != null && phoneNumberList.size() > 0) {
                        // First we need to delete unplayed messages and
                        // new messages of this contact
                        List<NewMessage> messageList = DatabaseQueryHelper
                                .getNewMessagesByContactID(newMessageDao,
                                        contact.getId());
                        // Removing any number clears all new and unplayed messages of that
                        // contact; the counts are then recomputed from the emptied tables.
                        List<UnplayedMessage> unplayedMessageList = DatabaseQueryHelper.getUnplayedMessagesByContactID(unplayedMessageDao, contact.getId());


                        if (messageList != null) {
                            newMessageDao.deleteInTx(messageList);
                        }
                        if (unplayedMessageList != null) {
                            unplayedMessageDao.deleteInTx(unplayedMessageList);
                        }

                        result++;
                        // Update message count
                        DatabaseQueryHelper.updateContactNewMessageCount(contactDao,
                                newMessageDao, contact.getId());
                        DatabaseQueryHelper.updateContactUnplayedMessageCount(contactDao, unplayedMessageDao, contact.getId());
                        // Now we can delete phone number information
                        phoneNumberDao.deleteInTx(phoneNumberList);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        } else {
            PopupUtils.showDebugLog(TAG, "update version list null");
        }

        // Now we will check for insert contact
        WhereCondition insertWhereCondition = new WhereCondition.StringCondition(
                " " + column1Latest + " NOT IN (SELECT " + column1Current
                        + " FROM " + tableCurrent + ")");
        // New contacts are only found here; they are inserted later, after a successful upload, by
        // insertContactToDatabase.
        insertVersionList = latestContactVersionDao.queryBuilder()
                .where(insertWhereCondition).build().list();
        if (insertVersionList != null && insertVersionList.size() > 0) {
            // Mark the status
            result++;
            int length = insertVersionList.size();
            PopupUtils.showDebugLog(TAG, "insert version list size: " + length);
        } else {
            PopupUtils.showDebugLog(TAG, "insert version list null");
        }

        return result;
    }

    /**
     * Adds the new numbers of changed contacts collected by the compare; called after the upload
     * succeeded.
     */
    private void updateContactOnDatabase() {
        if (phoneNumberListToInsert != null
                && phoneNumberListToInsert.size() > 0) {
            phoneNumberDao.insertInTx(phoneNumberListToInsert);
        }
    }

    /**
     * Creates a contact row and its numbers for each new device contact. greenDAO's insert gives
     * the entity its row id, which the numbers then reference. Each inserted number also joins the
     * hash mapping list. A device id missing from the map throws and that contact is skipped.
     */
    private void insertContactToDatabase() {
        if (insertVersionList != null) {
            int length = insertVersionList.size();
            for (int i = 0; i < length; i++) {
                try {
                    long contactDeviceID = insertVersionList.get(i)
                            .getContactDeviceID();
                    DeviceContact deviceContact = deviceContactArray
                            .get(deviceContactArrayMap.get(contactDeviceID));
                    Contact contact = new Contact();
                    contact.setContactDeviceID(contactDeviceID);
                    contact.setLocalName(deviceContact.getName());
                    contact.setPhotoURL(deviceContact.getPhotoURI());
                    contact.setIsOutsideContact(false);
                    contact.setIsVozContact(false);
                    contact.setIsRecent(false);
                    contact.setIsFavorite(false);
                    contactDao.insert(contact);

                    List<ContactPhoneNumber> contactPhoneNumbers = deviceContact
                            .getContactPhoneNumbersList();
                    int phoneNumberLength = contactPhoneNumbers.size();
                    for (int j = 0; j < phoneNumberLength; j++) {
                        ContactPhoneNumber phoneNumber = contactPhoneNumbers
                                .get(j);
                        PhoneNumber number = new PhoneNumber();
                        number.setContactID(contact.getId());
                        number.setNumber(phoneNumber.getPhoneNumber());
                        number.setType(phoneNumber.getPhoneType());

                        phoneNumberDao.insert(number);

                        updatePhoneNumberList.add(number);
                    }

                } catch (Exception ex) {
                }
            }

        }
    }

    // -----------------------------------------------------------------------------------------
    @SuppressLint("UseSparseArrays")
    private boolean checkDeviceContact(boolean shouldUpdate) {

        // Reads every phone row ordered by contact id, so the rows of one contact are adjacent,
        // and groups them into device contacts and {name, numbers} JSON objects. Then the version
        // tables are refreshed and compared. Returns false when changes were found, uploading
        // first when shouldUpdate is set. Returns true when nothing changed, or when an exception
        // ended the scan before the compare.
        PopupUtils.showDebugLog(TAG, "\n================================================");
        PopupUtils.showDebugLog(TAG, "START ==Check device contact");
        boolean needRefreshAddressBook = true;

        ArrayList<LatestContactVersion> latestContactVersions = new ArrayList<>();

        Cursor phones = null;
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.STARRED, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.PHOTO_URI};

        ContentResolver cr = getContentResolver();

        // Get cursor from data table
        phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID);

        // Example: rows (5, "111"), (5, "222"), (8, "333") give two JSON objects, the first with
        // both numbers, because a new id closes the previous group.
        long lastContactDeviceID = -1;
        sendAddressBookJSONArray = new JSONArray();
        JSONArray arrayCurrent = new JSONArray();
        JSONObject currentJSONObject = new JSONObject();

        deviceContactArray = new ArrayList<>();
        deviceContactArrayMap = new HashMap<>();
        try {
            long contactDeviceID;
            String number;

            int sortIndex = 0;

            while (phones.moveToNext()) {

                // Spaces are removed from numbers, and rows with an empty number are skipped
                // before grouping.
                number = phones.getString(phones
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace(" ", "");
                if (StringUtils.isStringEmpty(number)) {
                    continue;
                }
                contactDeviceID = phones.getLong(phones
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

                int typeColumn = phones
                        .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE);

                // The type becomes the localized label, such as Mobile, with " " as the custom
                // label.
                String type = typeColumn != -1 ? ContactsContract.CommonDataKinds.Phone
                        .getTypeLabel(getResources(),
                                phones.getInt(typeColumn), " ").toString()
                        : " ";

                if (lastContactDeviceID != contactDeviceID) {
                    // A new contact starts: the previous one joins the address book with all its numbers
                    if (arrayCurrent != null && arrayCurrent.length() > 0) {
                        currentJSONObject.put("numbers", arrayCurrent);
                        sendAddressBookJSONArray.put(currentJSONObject);
                        arrayCurrent = new JSONArray();
                    }
                    currentJSONObject = new JSONObject();
                    lastContactDeviceID = contactDeviceID;

                    String name = phones.getString(phones
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
                            .trim();
                    // A contact without a display name is named after its first number.
                    if (StringUtils.isStringEmpty(name)) {
                        name = number;
                    }
                    String photoURI = phones.getString(phones
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));

                    DeviceContact deviceContact = new DeviceContact();
                    deviceContact.setContactDeviceID(lastContactDeviceID);
                    deviceContact
                            .setContactPhoneNumbersList(new ArrayList<ContactPhoneNumber>());
                    deviceContact.getContactPhoneNumbersList().add(
                            new ContactPhoneNumber(0L, number, type, ""));
                    deviceContact.setName(name);
                    deviceContact.setPhotoURI(photoURI);

                    deviceContactArray.add(deviceContact);
                    deviceContactArrayMap
                            .put(lastContactDeviceID, sortIndex++);

                    currentJSONObject.put("name", name);
                    // Each device contact starts at version 0 before the database helper refreshes
                    // the versions.
                    latestContactVersions.add(new LatestContactVersion(
                            lastContactDeviceID, 0));
                } else {
                    // Further rows of the same contact only add numbers to the last device
                    // contact.
                    deviceContactArray
                            .get(deviceContactArray.size() - 1)
                            .getContactPhoneNumbersList()
                            .add(new ContactPhoneNumber(0L, number, type, ""));
                }
                arrayCurrent.put(parseToContactNumberJSONObject(type, number));
            }
            // The last group is closed here, since no later id change closes it.
            if (arrayCurrent != null && arrayCurrent.length() > 0) {
                currentJSONObject.put("numbers", arrayCurrent);
                sendAddressBookJSONArray.put(currentJSONObject);
            }

            if (latestContactVersions != null && latestContactVersions.size() >= 0) {
                DatabaseQueryHelper.createNewLatestContactVersion(latestContactVersionDao, latestContactVersions);
                PopupUtils.showDebugLog(TAG, "latest contact version database created");
                // Now we will insert into newest version database

                DatabaseQueryHelper.updateLatestContactVersionOnDatabase(getContext(), latestContactVersionDao);
                // Now we will compare with current version

                int resultCompare = compareLatestContactVersionWithCurrentContactVersion(shouldUpdate);
                // A changed address book is uploaded only when shouldUpdate is set; the upload
                // callback continues with the database update and the status request.
                if (resultCompare != 0) {
                    // Update new data
                    needRefreshAddressBook = false;
                    if (shouldUpdate) {
                        WebServerConnection.sendAddressBook(getContext(),
                                authCode, sendAddressBookJSONArray.toString(),
                                sendAddressBookListRequestProgressListener);
                    }
                }
            }


            PopupUtils.showDebugLog(TAG, "END ==Check device contact");
            PopupUtils.showDebugLog(TAG, "get contact from device success");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Check for null, then close it
        if (phones != null) {
            // The cursor is closed on success and after caught exceptions.
            phones.close();
        }
        return needRefreshAddressBook;
    }

    /**
     * Builds one {type, number} entry of a contact's numbers array.
     */
    private JSONObject parseToContactNumberJSONObject(String type, String number) {
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
            object.put("number", number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    // ==============================================================================
    public void removeNewMessageFromNewMessageObjList(String serverID) {
        // Removes every pending entry whose trimmed id equals the trimmed server id. Example:
        // pending [a, b, a] and id "a" leave [b]. The flashing light stops once nothing is
        // pending.
        PopupUtils.showDebugLog(TAG, "new message count ==== turning of flash: "
                + newMessageObjsList.size());
        if (newMessageObjsList != null && newMessageObjsList.size() > 0) {
            int length = newMessageObjsList.size();
            for (int i = 0; i < length; i++) {
                if (newMessageObjsList.get(i).getId().trim()
                        .equals(serverID.trim())) {
                    newMessageObjsList.remove(i);
                    length--;
                    i--;
                }
            }
            if (newMessageObjsList.size() <= 0 || newMessageObjsList == null) {
                hideRecentFlashLight();

            }
        } else {
            hideRecentFlashLight();
        }
    }

    // ==============================================================================
    private void showRecentFlashLight() {
        // Starting only from GONE keeps repeated HELLO broadcasts from restarting the blink.
        if (recentFlashLight.getVisibility() == View.GONE) {
            recentFlashLight.setVisibility(View.VISIBLE);
            recentFlashLight.startAnimation(flashLightAnimation);
        }
    }

    // ==============================================================================
    private void setupFlashLightAnimation() {
        // Fades from opaque to clear in 300 ms, then back, forever, so one blink lasts 600 ms.
        flashLightAnimation = new AlphaAnimation(1.0f, 0.0f);
        flashLightAnimation.setDuration(300);
        flashLightAnimation.setInterpolator(new LinearInterpolator());
        flashLightAnimation.setRepeatCount(Animation.INFINITE);
        flashLightAnimation.setRepeatMode(Animation.REVERSE);
    }

    // ==============================================================================
    private void hideRecentFlashLight() {
        // Clearing the animation before hiding stops the infinite repeat.
        if (recentFlashLight.getVisibility() != View.GONE) {
            recentFlashLight.clearAnimation();
            recentFlashLight.setVisibility(View.GONE);
        }
    }

    // ==============================================================================
    private void hideAllTabsTopIcons() {
        setViewVisible(ivFavoriteTabTopIcon, false);
        setViewVisible(ivRecentTabTopIcon, false);
        setViewVisible(ivWorldTabTopIcon, false);
    }

    // ==============================================================================
    private void clearSelectedStateAllButton() {
        setViewSelected(btnFavoriteTab, false);
        setViewSelected(btnRecentTab, false);
        setViewSelected(btnWorldTab, false);
        setViewSelected(btnShowFavorite, false);
        setViewSelected(btnArrange, false);
    }

    // ==============================================================================
    private void setViewSelected(View v, boolean val) {
        v.setSelected(val);
    }

    // ==============================================================================
    private void setViewVisible(View v, boolean val) {
        if (!val) {
            v.setVisibility(View.GONE);
        } else {
            v.setVisibility(View.VISIBLE);
        }
    }

    // ==============================================================================
    private void updateTabUI() {
        // Needs a selected tab. The favorite tab gets the arrange button, and recent and world get
        // the show favorite button.
        hideAllTabsTopIcons();
        clearSelectedStateAllButton();
        TabNameList tabNameList = TabNameList.values()[currentTabPosition];
        switch (tabNameList) {
            case FAVORITE:
                setViewSelected(btnFavoriteTab, true);
                setViewVisible(ivFavoriteTabTopIcon, true);
                showButtonArrange();
                break;
            case RECENT:
                setViewSelected(btnRecentTab, true);
                setViewVisible(ivRecentTabTopIcon, true);
                showButtonShowFavorite();
                break;
            case WORLD:
                setViewSelected(btnWorldTab, true);
                setViewVisible(ivWorldTabTopIcon, true);
                showButtonShowFavorite();
                break;
        }
    }

    // ==============================================================================
    private void showButtonArrange() {
        setViewVisible(btnArrange, true);
        setViewVisible(btnShowFavorite, false);

    }

    // ==============================================================================
    private void showButtonShowFavorite() {
        setViewVisible(btnArrange, false);
        setViewVisible(btnShowFavorite, true);
    }

    // ==============================================================================
    public void searchContactBy(String text) {
        // The text is remembered for the visible tab and searched only there; other tabs keep
        // their own text.
        TabNameList tabNameList = TabNameList.values()[currentTabPosition];
        switch (tabNameList) {
            case FAVORITE:
                searchFavoriteTab = text;
                getFavoriteTab().searchContactBy(text);
                break;
            case RECENT:
                searchRecentTab = text;
                getRecentTab().searchContactBy(text);
                break;
            case WORLD:
                searchAllTab = text;
                getWorldTab().searchContactBy(text);
                break;
        }
    }

    // ==============================================================================
    public boolean isFavoriteAttrVisible() {
        // As a side effect an unset tab position becomes 0, FAVORITE. The favorite tab has no
        // favorite mode and always answers false.
        boolean result = false;
        // Validate for current tab id before add functions
        if (currentTabPosition == -1) {
            currentTabPosition = 0;
        }

        TabNameList tabNameList = TabNameList.values()[currentTabPosition];
        switch (tabNameList) {
            case RECENT:
                result = getRecentTab().isFavoriteAttrVisible();
                break;
            case WORLD:
                result = getWorldTab().isFavoriteAttrVisible();
                break;
            default:
                break;
        }
        return result;
    }

    // ==============================================================================
    public void setFavoriteAttr(boolean val) {
        // Only recent and world have a favorite mode; on the favorite tab this does nothing.
        TabNameList tabNameList = TabNameList.values()[currentTabPosition];
        switch (tabNameList) {
            case RECENT:
                getRecentTab().setFavoriteAttr(val);
                break;
            case WORLD:
                getWorldTab().setFavoriteAttr(val);
                break;
            default:
                break;
        }
    }

    // ==============================================================================
    private void setArrangeFavoriteState(boolean val) {
        // Keeps the arrange button's selected look in step with the arrange page.
        setViewSelected(btnArrange, val);
        setArrangeFavoritePageVisible(val);
    }

    // ==============================================================================
    private void setFavoriteAttrState(boolean val) {
        // Keeps the show favorite button's selected look in step with the favorite mode.
        setViewSelected(btnShowFavorite, val);
        setFavoriteAttr(val);
    }

    // ==============================================================================
    public void setArrangeFavoritePageVisible(boolean val) {
        // The arrange page exists only on the favorite tab; elsewhere this does nothing.
        if (TabNameList.FAVORITE.ordinal() == currentTabPosition) {
            getFavoriteTab().setArrangePageVisible(val);
        }
    }

    // ==============================================================================
    public boolean isArrangePageShowed() {
        // False on every tab except favorite.
        return currentTabPosition == TabNameList.FAVORITE.ordinal() ? getFavoriteTab()
                .isArrangePageShowed() : false;
    }

    // ==============================================================================
    public void hideSendErrorPage() {
        if (dialogSendingError != null && dialogSendingError.isShowing()) {
            dialogSendingError.dismiss();
        }
    }

    // ==============================================================================
    public void showSendErrorPage() {
        // Not shown on a finishing activity, and not shown twice.
        if (!isFinishing() && (dialogSendingError != null)
                && !dialogSendingError.isShowing()) {
            dialogSendingError.show();
        }
    }

    // ==============================================================================
    @Override
    public void onRetryButtonClick() {
        // Retry repeats the failed action: PLAY_MESSAGE plays the last contact again in the last
        // mode, and SEND_RECORD re-sends the last recording with its saved duration.
        switch (whichError) {
            case PLAY_MESSAGE:
                startPlayVoiceMessage(currentPlayedContactID,
                        isPlayNewMessage);
                hideSendErrorPage();
                break;
            case SEND_RECORD:
                onStopRecordWithoutIssue(currentRecordContactID, currentRecordDuration);

                hideSendErrorPage();

                break;
            default:
                break;
        }
    }

    // ==============================================================================
    @Override
    public void onCancelButtonClick() {
        // Cancel returns the list items from loading to idle.
        notifyDataSetChangeForContactItemArrayForIdleStatus();
        hideSendErrorPage();
    }

    // ==============================================================================
    private void clearSearchText(boolean useTextChangeListener) {
        setSearchText(useTextChangeListener, "");
    }

    // ==============================================================================
    private void setSearchText(boolean useTextChangeListener, String s) {
        // With the listener on, the search runs through the watcher. Otherwise the watcher is
        // detached while the text is set, so no search runs. The keyboard and focus are dropped
        // and the clear button updated, then the watcher is attached again.
        if (useTextChangeListener) {
            // when reload UI, searching text will do too
            searchView.setText(s);
        } else {
            // this case we don't need to do searching
            // just clear the old text, and set
            // text to empty
            // so we should remove listener
            searchView.removeTextChangedListener(searchTextWatcher);
            searchView.setText(s);
            CommonUtilities.hideSoftKeyboard(searchView.getWindowToken(),
                    getContext());
            searchView.clearFocus();
            if (StringUtils.isStringEmpty(s)) {
                btnClearSearchText.setVisibility(View.INVISIBLE);
            } else {
                btnClearSearchText.setVisibility(View.VISIBLE);
            }
            searchView.addTextChangedListener(searchTextWatcher);
        }
    }

    // ==============================================================================
    @Override
    public void onOneClick(View v) {
        // Nothing reacts while clicks are disabled. Settings, arrange and show favorite are also
        // ignored during playback or while an item is loading.
        super.onOneClick(v);

        if (!disableOnClickEvent) {
            switch (v.getId()) {
                case R.id.activity_main_tabhost_tabbutton_recent: {
                    setSearchText(false, searchRecentTab);
                    setCurrentTab(TabNameList.RECENT.ordinal(), true);
                    break;
                }
                case R.id.activity_main_tabhost_tabbutton_favorite: {
                    setSearchText(false, searchFavoriteTab);
                    setCurrentTab(TabNameList.FAVORITE.ordinal(), true);
                    break;
                }
                case R.id.activity_main_tabhost_tabbutton_world: {
                    setSearchText(false, searchAllTab);
                    setCurrentTab(TabNameList.WORLD.ordinal(), true);
                    break;
                }
                case R.id.activity_main_tabhost_button_show_favorite: {
                    if (isPlayingVoiceMessage() || ContactItemAdapter.isLoading)
                        return;
                    setFavoriteAttrState(isFavoriteAttrVisible() ? false : true);
                    break;
                }
                case R.id.activity_main_tabhost_button_settings: {
                    if (isPlayingVoiceMessage() || ContactItemAdapter.isLoading)
                        return;
                    IntentManager
                            .goToSettingsMenuActivity(getContext(), null, REQUEST_CODE_SETTINGS_MENU);
                    break;
                }
                case R.id.activity_main_tabhost_button_arrange: {
                    if (isPlayingVoiceMessage() || ContactItemAdapter.isLoading)
                        return;
                    setArrangeFavoriteState(isArrangePageShowed() ? false : true);
                    break;
                }
                case R.id.activity_main_tabhost_button_clearseachtext: {
                    clearSearchText(true);
                    break;
                }
            }
        }
        getOnOneClickListener().reset();
    }

    // ==============================================================================
    public boolean isDisableOnClickEvent() {
        return disableOnClickEvent;
    }

    // ==============================================================================
    public void setDisableOnClickEvent(boolean disableOnClickEvent) {
        // The search box follows the same switch, so typing is blocked whenever clicks are.
        this.disableOnClickEvent = disableOnClickEvent;
        searchView.setEnabled(!disableOnClickEvent);
    }

    // ==============================================================================
    public ContactItem getContactItemByContactId(long contactID) {
        // Returns null for an empty list or an unmapped id; the unboxing error of a missing id is
        // caught.
        if (contactItemsArray != null && contactItemsArray.size() > 0) {
            try {
                return contactItemsArray.get(contactItemsArrayMap
                        .get(contactID));
            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }
        return null;
    }

    // ==============================================================================
    public void notifyDataSetChangeForContactItemArrayForIdleStatus() {
        // Run on current page
        getCurrentTab().notifyDataSetChange(ContactItem.ContactItemStatus.IDLE.ordinal());
    }

    // ==============================================================================
    public void notifyDataSetChangeForContactItemArrayForLoadingStatus() {
        // Run on current page
        getCurrentTab().notifyDataSetChange(
                ContactItem.ContactItemStatus.LOADING.ordinal());
    }

    // ==============================================================================
    public void notifyDataSetChangeForContactItemArrayForPlayPhotoStatus() {
        // Each notify variant passes a ContactItemStatus ordinal to the visible tab; the static
        // ContactItemAdapter fields say which contact shows that status.
        getCurrentTab().notifyDataSetChange(
                ContactItem.ContactItemStatus.PLAYPHOTO.ordinal());
    }

    // ==============================================================================
    public void notifyDataSetChangeForContactItemArrayForPlayingStatus() {
        // Run on current page
        getCurrentTab()
                .notifyDataSetChange(
                        ContactItem.ContactItemStatus.PLAYING.ordinal());
    }

    // ==============================================================================
    public void notifyDataSetChangeForContactItemArrayForRePlayingStatus() {
        // Run on current page
        getCurrentTab()
                .notifyDataSetChange(
                        ContactItem.ContactItemStatus.REPLAYING.ordinal());
    }

    // ==============================================================================
    public void onStartRecord() {

        // Requests lasting audio focus on the music stream before recording, so other apps holding
        // focus receive a focus loss. The listener stops a player it owns if that one is playing.
        try {
            final AudioManager mAudioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
            final MediaPlayer mp = new MediaPlayer();
            mAudioManager.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    if (mAudioManager.isMusicActive())

                    {
                        Log.d("ON AUDIO FOCUS CHANGE", focusChange + "");
                        try {
                            if (mp != null && mp.isPlaying()) {
                                mp.stop();
                            }

                        } catch (IllegalStateException ex) {

                        }
                    }
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_LOSS:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        case AudioManager.AUDIOFOCUS_GAIN:
                            try {
                                if (mp != null && mp.isPlaying()) {
                                    mp.stop();
                                }
                            } catch (IllegalStateException ex) {

                            }
                            break;
                    }
                }
            }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // During a recording the pager cannot be swiped, clicks are blocked and the screen stays
        // on; onAlreadyStopRecord undoes all three.
        setEnablePagerScrolling(false);
        setDisableOnClickEvent(true);
        bodyContent.setKeepScreenOn(true);
    }

    // ==============================================================================
    public void onAlreadyStopRecord() {
        // Undoes onStartRecord and refreshes the recent list, whose refreshes are skipped while
        // recording.
        PopupUtils.showDebugLog(TAG, "onAlreadyStopRecord==========");
        bodyContent.setKeepScreenOn(false);
        getRecentTab().refreshContactList();
        setEnablePagerScrolling(true);
        setDisableOnClickEvent(false);
    }

    // ==============================================================================
    public void onStopRecordWithoutIssue(long contactID, long duration) {
        // Sends the recording for a contact and records the result. Recipients are the default
        // number alone, or every number when there is no default. Voz contacts are addressed by
        // phone hash, others by raw number. Contact id and duration are kept for Retry, the item
        // shows loading, and the upload starts. An unknown contact id sends nothing.
        PopupUtils.showDebugLog(TAG, "(Send Record)================================");
        PopupUtils.showDebugLog(TAG, "(Send Record)START ==Prepare for sending message,file duration:"
                + duration + "s");
        final ContactItem contactItem = getContactItemByContactId(contactID);
        if (contactItem != null) {
            currentRecordContactID = contactID;
            currentRecordDuration = duration;

            // Get array of recipient
            final ArrayList<String> recipientArray = new ArrayList<>();

            String phoneNumber;

            if (contactItem.getDefaultPhoneNumber() != null) {
                if (contactItem.isVozContact()) {
                    phoneNumber = contactItem.getDefaultPhoneNumber()
                            .getPhoneHash();
                } else {
                    phoneNumber = contactItem.getDefaultPhoneNumber()
                            .getPhoneNumber();
                }
                recipientArray.add(phoneNumber);

                PopupUtils.showDebugLog(TAG, "phone hash: " + phoneNumber);
            } else {
                int length = contactItem.getPhoneNumbersList().size();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        if (contactItem.isVozContact()) {
                            phoneNumber = contactItem.getPhoneNumbersList()
                                    .get(i).getPhoneHash();
                        } else {
                            phoneNumber = contactItem.getPhoneNumbersList()
                                    .get(i).getPhoneNumber();
                        }
                        recipientArray.add(phoneNumber);
                        PopupUtils.showDebugLog(TAG, "phone hash: " + phoneNumber);
                    }
                }
            }

            // The recorded file is found by the contact id, so a recording belongs to exactly one
            // contact.
            String voiceMessageFilePath = Recorder.getRecordFilePath(
                    getContext(), String.valueOf(contactID));
            WebServerConnection.RequestProgressListener requestProgressListener = new WebServerConnection.RequestProgressListener() {
                @Override
                public void onStart() {
                    PopupUtils.showDebugLog(TAG, "(send record)START ==call send API:");
                }

                @Override
                public void onError(final String error, int errorCode) {
                    PopupUtils.showDebugLog(TAG, "(send record)(send message error) totalTime:"
                            + totalSendTime + "s message:" + error);
                    PopupUtils.showDebugLog(TAG, "(send message error)code:" + errorCode);
                    try {
                        // Runs on the main thread whatever thread delivers the callback, since it
                        // updates the list and shows a dialog.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChangeForContactItemArrayForIdleStatus();

                                whichError = WhichError.SEND_RECORD;
                                showSendErrorPage();
                            }
                        });


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCompleted(final String result) {

                    PopupUtils.showDebugLog(TAG, "(send record)(send to server)END ==call send API| totalTime :"
                            + totalSendTime + "s");
                    try {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // For each message in the server's "messages" array, its recipient
                                // hash is matched to the stored numbers. Each number's contact
                                // gets an unplayed message row, a new count, a place in recent and
                                // a watch update.
                                if (WebServerConnection.isSendMessageResultSuccess(result)) {

                                    PopupUtils.showDebugLog(TAG, "START ==update database and UI");
                                    // Update message to params + UI
                                    ContactItemAdapter.isLoading = false;
                                    try {
                                        Gson gson = new Gson();
                                        JSONObject receiptObject = new JSONObject(
                                                result);
                                        JSONArray messagesArray = receiptObject
                                                .getJSONArray("messages");
                                        int messagesArrayLength = messagesArray
                                                .length();
                                        for (int i = 0; i < messagesArrayLength; i++) {
                                            SentMessageObject sentMessageObject = gson
                                                    .fromJson(
                                                            messagesArray.get(i)
                                                                    .toString(),
                                                            SentMessageObject.class);
                                            String phoneHash = sentMessageObject
                                                    .getRecipient();
                                            List<PhoneNumber> phoneNumberList = DatabaseQueryHelper
                                                    .getPhoneNumbersByPhoneHash(
                                                            phoneNumberDao,
                                                            phoneHash);
                                            if (phoneNumberList != null) {
                                                int length = phoneNumberList
                                                        .size();
                                                for (int j = 0; j < length; j++) {
                                                    PhoneNumber number = phoneNumberList
                                                            .get(j);
                                                    // Insert message for that
                                                    // contact id
                                                    UnplayedMessage exitMessage = DatabaseQueryHelper
                                                            .getUnplayedMessageByServerID(unplayedMessageDao,
                                                                    sentMessageObject.getServerID(), number.getContactID());

                                                    // A row already stored for the same server id and
                                                    // contact is not inserted again, so a repeated
                                                    // response cannot double the count.
                                                    if (exitMessage == null) {
                                                        UnplayedMessage message = new UnplayedMessage();
                                                        message.setContactID(number
                                                                .getContactID());
                                                        message.setServerID(sentMessageObject
                                                                .getServerID());
                                                        message.setPhoneHash(number
                                                                .getHash());
                                                        // This message is
                                                        // completely sent to
                                                        // server
                                                        message.setIsCompletedSend(true);
                                                        unplayedMessageDao.insert(message);

                                                        // Update contact
                                                        // inform
                                                        int unreadCount = DatabaseQueryHelper.updateContactUnplayedMessageCount(
                                                                contactDao,
                                                                unplayedMessageDao,
                                                                number.getContactID());

                                                        SharedPreferencesManager
                                                                .storeRecentContactItemID(
                                                                        getContext(),
                                                                        getContactItemByContactId(
                                                                                number.getContactID())
                                                                                .getId());
                                                        DatabaseQueryHelper.updateContactRecent(contactDao, getContactItemByContactId(number.getContactID()).getId(), true);
                                                        getRecentTab().addMoreContactToContactList(contactItem);
                                                        // Update data on UI and
                                                        // Watch
                                                        getContactItemByContactId(
                                                                number.getContactID())
                                                                .setUnreadSentMessageCount(
                                                                        unreadCount);

                                                        BaseSmartWatchProvider
                                                                .sendUpdateContactToWatch(
                                                                        getContext(),
                                                                        getContactItemByContactId(
                                                                                number.getContactID())
                                                                                .getId(),
                                                                        BaseSmartWatchProvider
                                                                                .getCurrentBroadcastAction());

                                                    }

                                                }
                                            }

                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    BaseSmartWatchProvider
                                            .sendUpdateChangeRecentToWatch(
                                                    getContext(),
                                                    BaseSmartWatchProvider
                                                            .getCurrentBroadcastAction());

                                    notifyDataSetChangeForContactItemArrayForIdleStatus();
                                    PopupUtils.showDebugLog(TAG, "END ==update database and UI");
                                    // A status update deferred during the send is applied now.
                                    checkSetupPageAfterGetStatus();
                                } else {

                                    // A response that does not report success is handled like a
                                    // network error.
                                    whichError = WhichError.SEND_RECORD;
                                    showSendErrorPage();
                                }
                            }
                        });


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // The item shows loading from here until the send callback sets it back to idle.
            ContactItemAdapter.currentLoadingContactItemID = contactItem.getId();
            PopupUtils.showDebugLog("On stop record", "loading");
            notifyDataSetChangeForContactItemArrayForLoadingStatus();

            PopupUtils.showDebugLog(TAG, "END ==Prepare for sending message");

            // The duration is passed as whole units cast to int.
            WebServerConnection.sendVoiceMessage(this, authCode, recipientArray,
                    voiceMessageFilePath, null, (int) duration,
                    requestProgressListener, false);

        }
    }

    // ==============================================================================
    public boolean isPlayingVoiceMessage() {
        // Playback state comes from audioPlayer, which must already exist.
        return audioPlayer.isPlaying();
    }

    // ==============================================================================
    @Override
    public void onStartPlaying(final MediaPlayer mp) {

        // Requests lasting focus on the music stream when playback starts. Focus changes,
        // including a regain, stop the given player, and so does any change while music is active.
        try {
            final AudioManager mAudioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
            mAudioManager.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    if (mAudioManager.isMusicActive())

                    {
                        Log.d("ON AUDIO FOCUS CHANGE", focusChange + "");
                        try {
                            if (mp != null && mp.isPlaying()) {
                                mp.stop();
                            }

                        } catch (IllegalStateException ex) {

                        }
                    }
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_LOSS:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        case AudioManager.AUDIOFOCUS_GAIN:
                            try {
                                if (mp != null && mp.isPlaying()) {
                                    mp.stop();
                                }
                            } catch (IllegalStateException ex) {

                            }
                            break;
                    }
                }
            }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // ==============================================================================
    @Override
    public void onStopPlaying() {
        // The player's own stop reports through here, so a message ending on its own runs the same
        // cleanup as a manual stop.
        stopPlayVoiceMessage();
    }

    // ==============================================================================
    public void startPlayVoiceMessage(final long contactId, boolean isPlayNewMessage) {
        // Plays the first new message, or the replay buffer when there is none or replay mode is
        // asked for. For a new message with a prefetched file, the item shows loading at once and
        // plays 4 s later. A message still downloading or missing locally is downloaded. When
        // nothing can be played and the request came from the watch, the watch is told it is out
        // of sync.
        PopupUtils.showDebugLog("STARTPLAYVOICEMESSAGE", contactId + "");
        GcmManager.cancelAllNotification();
        hideSendErrorPage();
        PopupUtils.showDebugLog(TAG, "=============================");
        ContactItem item = getContactItemByContactId(contactId);

        this.isPlayNewMessage = isPlayNewMessage;

        currentPlayedContactID = contactId;

        // Check to ensure the UI is updated as the setup
        if ((audioPlayer == null || audioPlayer.isPlaying() || item == null || (isPlayNewMessage && item
                .getIncomingVoiceMessageCount() <= 0))
                && shouldUpdateContactStatusWhenPlayMessageForWatch) {
            // Clearing the watch flag here keeps the final check of this method from sending the
            // notice twice.
            shouldUpdateContactStatusWhenPlayMessageForWatch = false;
            BaseSmartWatchProvider.noticeWatchOutOfSyncWithPhone();
        }

        Contact contact = DatabaseQueryHelper.getContactByContactID(
                contactDao, contactId);

        if (contact != null) {
            if (this.isPlayNewMessage) {
                NewMessage message = DatabaseQueryHelper.getFirstNewMessage(newMessageDao, contactId);
                if (message != null) {

                    PopupUtils.showDebugLog("STARTPLAYVOICEMESSAGE", "=========1 tap : play");
                    PopupUtils.showDebugLog("APP IS REFETCH", "REFETCH");
                    String filePath = FileUtils.getMessagePath(getContext(), message.getServerID());
                    final String photoPath = FileUtils.getPhotoMessagePath(getContext(), message.getServerID());
                    PopupUtils.showDebugLog("STARTPLAYVOICEMESSAGE", "...............newMessage.getServerID():" + message.getServerID());
                    // The prefetched copy is used only once its download finished; a message still
                    // downloading takes the server path below.
                    if (!StringUtils.isStringEmpty(filePath) && !SharedPreferencesManager.messageIsDownloading(getContext(), message.getServerID())) {
                        final File voiceMessageFile = new File(filePath);

                        if (voiceMessageFile.exists()) {
                            PopupUtils.showDebugLog("prefect", "...............play message prefetch");

                            // Both runnables use a Handler on the main thread: loading shows at
                            // once and playback starts 4000 ms later. currentPlayedMessageID
                            // records the message being waited on.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Handler h = new Handler();
                                    h.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            playVoiceMessageFromPath(voiceMessageFile.getAbsolutePath(), message.getServerTime(), contactId, message);
                                        }
                                    }, 4000);
                                    h.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ContactItemAdapter.currentLoadingContactItemID = currentPlayedContactID;
                                            notifyDataSetChangeForContactItemArrayForLoadingStatus();
                                            currentPlayedMessageID = message.getServerID();

                                        }
                                    });
                                }
                            });

                            return;
                        }
                    } else {

                        // Both branches behave the same: the waited-for id is cleared and the
                        // message is downloaded straight from the server.
                        if (SharedPreferencesManager.messageIsDownloading(getContext(), message.getServerID())) {
                            PopupUtils.showDebugLog("STARTPLAYVOICEMESSAGE", "...............messageIsDownloading");
                            ContactItemAdapter.currentLoadingContactItemID = currentPlayedContactID;
                            notifyDataSetChangeForContactItemArrayForLoadingStatus();
                            currentPlayedMessageID = message.getServerID();

                            File file1 = new File(filePath);
                            File photofile = new File(photoPath);

                            if (message.getIsPhoto()) {
                                PopupUtils.showDebugLog("STARTPLAYVOICEMESSAGE=========message is downloading", currentPlayedMessageID);
                                currentPlayedMessageID = "";
                                playVoiceMessageFromServer(contactId, authCode, message);
                                return;
                            } else {
                                currentPlayedMessageID = "";
                                playVoiceMessageFromServer(contactId, authCode, message);
                                return;
                            }

                        }
                    }

                    // Reached when the prefetch path is empty or its file is gone.
                    playVoiceMessageFromServer(contactId, authCode, message);
                    return;

                } else {
                    // play replay buffer and set flag that this is the replay
                    // buffer
                    PopupUtils.showDebugLog(TAG, "=========1 tap : replay");
                    // With no new message, the mode switches to replay, so the played buffer is
                    // not deleted.
                    this.isPlayNewMessage = false;

                    String filePath = contact.getReplayBufferPath();

                    if (!StringUtils.isStringEmpty(filePath)) {

                        File voiceMessageFile = new File(filePath);

                        if (voiceMessageFile.exists()) {
                            playVoiceMessageFromPath(voiceMessageFile.getAbsolutePath(), contact.getReplayBufferServerTime(), contactId, null);
                            return;
                        }
                    }

                }
            } else {
                PopupUtils.showDebugLog(TAG, "=========2 tap : replay");
                // Replay mode plays only an existing buffer file; otherwise it falls through to
                // the watch notice.
                String filePath = contact.getReplayBufferPath();
                if (!StringUtils.isStringEmpty(filePath)) {

                    File voiceMessageFile = new File(filePath);

                    if (voiceMessageFile.exists()) {
                        playVoiceMessageFromPath(voiceMessageFile.getAbsolutePath(), contact.getReplayBufferServerTime(), contactId, null);

                        return;
                    }
                }
            }
        }

        // Reached only when nothing was played, so a watch that asked is told the phone cannot
        // follow.
        if (shouldUpdateContactStatusWhenPlayMessageForWatch) {
            shouldUpdateContactStatusWhenPlayMessageForWatch = false;
            BaseSmartWatchProvider.noticeWatchOutOfSyncWithPhone();
        }
    }

    /**
     * Plays a local file and updates everything around it. The photo dialog opens when a photo
     * file exists, the watch is mirrored, and a new message is deleted. The adapter's playing
     * fields are set before the visible tab is notified, and then the audio starts.
     */
    public void playVoiceMessageFromPath(String filePath, long serverTime, long contactId, NewMessage newMessage) {
        PopupUtils.showDebugLog("PLAY FROM PATH ", filePath);
        if (!StringUtils.isStringEmpty(filePath)) {

            // Default duration when the clip cannot be read
            long clipDuration = 2000;

            try {

                MediaPlayer mp = MediaPlayer.create(getContext(),
                        Uri.parse(filePath));
                clipDuration = mp.getDuration();
                mp.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            String photoPath;
            // A replay buffer's photo sits beside its audio: the last four characters are swapped
            // for ".jpg", so "/m/123.amr" becomes "/m/123.jpg". A new message uses its server id's
            // photo path.
            if (newMessage == null) {
                photoPath = filePath.substring(0, filePath.length() - 4)
                        + ".jpg";
            } else {
                photoPath = FileUtils.getPhotoMessagePath(getContext(),
                        newMessage.getServerID());
            }

            String timestamp = CommonUtilities.calculateTimeAgo(getContext(), serverTime);
            if (new File(photoPath).exists()) {
                showMessagePhotoDialog(filePath, photoPath, clipDuration, timestamp);
            }
            if (shouldUpdateContactStatusWhenPlayMessageForWatch) {
                if (newMessage == null) {
                    BaseSmartWatchProvider
                            .sendPlaybackVoiceMessageToWatch(getContext(),
                                    filePath, contactId, timestamp,
                                    BaseSmartWatchProvider
                                            .getCurrentBroadcastAction());
                } else {

                    BaseSmartWatchProvider.sendVoiceMessageToWatch(
                            getContext(), filePath, newMessage.getServerID(),
                            contactId, timestamp,
                            BaseSmartWatchProvider
                                    .getCurrentBroadcastAction());

                }
            }

            // A new message is consumed as playback starts; the try keeps a failed delete from
            // stopping playback.
            if (isPlayNewMessage) {
                // Delete on server
                try {

                    deleteVoiceMessage(getContext(), newMessage.getServerID(), BaseSmartWatchProvider
                            .getCurrentBroadcastAction());

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            // The adapter reads these statics to mark the playing contact and show the time-ago
            // label.
            ContactItemAdapter.currentPlayingVoiceMessageContactItemID = contactId;
            ContactItemAdapter.itemLabel = timestamp;
            if (isPlayNewMessage) {
                notifyDataSetChangeForContactItemArrayForPlayingStatus();
            } else {
                notifyDataSetChangeForContactItemArrayForRePlayingStatus();
            }

            PopupUtils.showDebugLog(TAG, "END ==Update database and UI");
            PopupUtils.showDebugLog(TAG, "PLAYING!");
            audioPlayer.play(filePath);
        }

    }

    /**
     * Downloads a new message into its message path and plays it. The task is kept so onDestroy
     * can cancel it. A 404 means the server no longer has the message, so it is deleted locally.
     * An empty path shows the error dialog, and a photo message goes on to fetch its photo.
     * Otherwise the file plays.
     */
    public void playVoiceMessageFromServer(final long contactId,
                                           final String authCode, final NewMessage newMessage) {

        PopupUtils.showDebugLog("Play from server", "...............playVoiceMessageFromServer");
        PopupUtils.showDebugLog(TAG, "START ==Get voice message API");
        // Update to UI
        ContactItemAdapter.currentLoadingContactItemID = contactId;
        PopupUtils.showDebugLog("On play voice message from server", "loading");
        notifyDataSetChangeForContactItemArrayForLoadingStatus();

        // Download for playing
        String filePath = FileUtils.getMessagePath(getContext(),
                newMessage.getServerID());
        downloadVoiceMessageAsyncTask = WebServerConnection.playVoiceMessage(
                getContext(), authCode, newMessage.getServerID(), filePath,
                new WebServerConnection.VoiceMessageDownloadProgressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(long progress) {
                    }

                    @Override
                    public void onCompleted(String serverID, String filePath,
                                            Exception error) {

                        PopupUtils.showDebugLog(TAG, "END ==Get voice message API");

                        PopupUtils.showDebugLog(TAG, "START ==Update database and UI");
                        try {

                            // Message no longer on the server: drop it locally
                            if (error != null
                                    && error.getMessage().equals(
                                    String.valueOf(HttpURLConnection.HTTP_NOT_FOUND))) {

                                // The 404 test compares the error's message to the text "404"; the
                                // sending error dialog is hidden only when it belongs to playback.
                                if (whichError == WhichError.PLAY_MESSAGE)
                                    hideSendErrorPage();
                                deleteVoiceMessage(getContext(), newMessage.getServerID(),
                                        BaseSmartWatchProvider
                                                .getCurrentBroadcastAction());
                            } else {
                                if (StringUtils.isStringEmpty(filePath)) {
                                    notifyDataSetChangeForContactItemArrayForIdleStatus();
                                    whichError = WhichError.PLAY_MESSAGE;

                                    showSendErrorPage();

                                    if (shouldUpdateContactStatusWhenPlayMessageForWatch) {
                                        BaseSmartWatchProvider
                                                .sendVoiceMessageToWatch(
                                                        getContext(), " ",
                                                        " ", contactId,
                                                        " ",
                                                        BaseSmartWatchProvider
                                                                .getCurrentBroadcastAction());
                                    }
                                } else {
                                    // Play
                                    if (whichError == WhichError.PLAY_MESSAGE)
                                        hideSendErrorPage();
                                    // A photo message plays only after its photo has arrived.
                                    if (newMessage.getIsPhoto()) {
                                        downloadPhoto(contactId, authCode, newMessage);
                                    } else {
                                        playVoiceMessageFromPath(filePath, newMessage.getServerTime(), contactId, newMessage);
                                        removeNewMessageFromNewMessageObjList(serverID);
                                    }
                                }
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            notifyDataSetChangeForContactItemArrayForIdleStatus();
                            whichError = WhichError.PLAY_MESSAGE;
                            showSendErrorPage();

                            if (shouldUpdateContactStatusWhenPlayMessageForWatch) {
                                BaseSmartWatchProvider.sendVoiceMessageToWatch(
                                        getContext(), " ", " ", contactId, " ",
                                        BaseSmartWatchProvider
                                                .getCurrentBroadcastAction());
                            }
                        }
                    }
                });
    }

    /**
     * Downloads the photo of a new message and then plays its voice file from the message path.
     * The 404 and failure handling match playVoiceMessageFromServer. A missing photo file after
     * the download also counts as a failure.
     */
    public void downloadPhoto(final long contactId, final String authCode, final NewMessage newMessage) {

        PopupUtils.showDebugLog("DOWNLOADPHOTO", "START DOWNLOAD PHOTO");

        String filePath = FileUtils.getPhotoMessagePath(getContext(), newMessage.getServerID());
        downloadPhotoMessage = WebServerConnection.downloadMessagePhoto(getContext(),
                authCode, newMessage.getServerID(),
                filePath,
                new WebServerConnection.VoiceMessageDownloadProgressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(long progress) {
                    }

                    @Override
                    public void onCompleted(String serverID, String filePath,
                                            Exception error) {

                        PopupUtils.showDebugLog("Complete download photo", "END ==Get voice message API");

                        PopupUtils.showDebugLog("Complete download photo", "START ==Update database and UI");
                        try {

                            // Message no longer on the server: drop it locally
                            if (error != null
                                    && error.getMessage().equals(
                                    String.valueOf(HttpURLConnection.HTTP_NOT_FOUND))) {

                                if (whichError == WhichError.PLAY_MESSAGE)
                                    hideSendErrorPage();
                                deleteVoiceMessage(getContext(), newMessage.getServerID(),
                                        BaseSmartWatchProvider
                                                .getCurrentBroadcastAction());
                            } else {
                                if (StringUtils.isStringEmpty(filePath) || !new File(filePath).exists()) {
                                    notifyDataSetChangeForContactItemArrayForIdleStatus();
                                    whichError = WhichError.PLAY_MESSAGE;

                                    showSendErrorPage();

                                    if (shouldUpdateContactStatusWhenPlayMessageForWatch) {
                                        BaseSmartWatchProvider
                                                .sendVoiceMessageToWatch(
                                                        getContext(), " ",
                                                        " ", contactId,
                                                        " ",
                                                        BaseSmartWatchProvider
                                                                .getCurrentBroadcastAction());
                                    }
                                } else {

                                    // Play
                                    if (whichError == WhichError.PLAY_MESSAGE)
                                        hideSendErrorPage();

                                    // The callback's path is the photo path, so the voice path is
                                    // rebuilt from the server id.
                                    playVoiceMessageFromPath(FileUtils.getMessagePath(getContext(), newMessage.getServerID()), newMessage.getServerTime(), contactId, newMessage);

                                    removeNewMessageFromNewMessageObjList(serverID);
                                }
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            notifyDataSetChangeForContactItemArrayForIdleStatus();
                            whichError = WhichError.PLAY_MESSAGE;
                            showSendErrorPage();

                            if (shouldUpdateContactStatusWhenPlayMessageForWatch) {
                                BaseSmartWatchProvider.sendVoiceMessageToWatch(
                                        getContext(), " ", " ", contactId, " ",
                                        BaseSmartWatchProvider
                                                .getCurrentBroadcastAction());
                            }
                        }
                    }
                });
    }

    // ==============================================================================
    public void stopPlayVoiceMessage() {
        // Stops only after something was played. The prefetch timeout is cancelled, the player
        // stopped and the item set idle. The watch is told 2 s later, and a status rebuild
        // deferred during playback is applied.
        if (currentPlayedContactID >= 0) {
            PopupUtils.showDebugLog(TAG, "stopPlayVoiceMessage");
            stopTimeOutWaitingPrefetch();

            try {
                if (audioPlayer != null && audioPlayer.isPlaying()) {
                    audioPlayer.stop();
                }
            } catch (IllegalStateException ec) {
                // If the isPlaying check throws IllegalStateException, stop is still attempted.
                audioPlayer.stop();
            }

            notifyDataSetChangeForContactItemArrayForIdleStatus();
            if (shouldUpdateContactStatusWhenPlayMessageForWatch) {
                shouldUpdateContactStatusWhenPlayMessageForWatch = false;

                // Tell the watch after a short delay
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BaseSmartWatchProvider.sendStopPlayingVoiceMessageToWatch();
                    }
                }, 2000);


            }
            checkSetupPageAfterGetStatus();
        }
    }

    // ================= Voz user=================//
    public void addVozUsersToFavorite() {

        // Builds the favorite id list with one's own id first. Next come Voz contacts marked
        // favorite, then earlier favorites not yet included, and each Voz contact's favorite flag
        // is written. Example: own id 1, Voz contacts 4 (favorite) and 6 (not), earlier favorites
        // [1, 9, 4] give [1, 4, 9]. Nothing is stored when there are no Voz contacts.
        List<Contact> userInVozContactList = DatabaseQueryHelper
                .getVozContactList(contactDao);
        ArrayList<Contact> voziniContactList = new ArrayList<>();
        ArrayList<Long> favoriteList = SharedPreferencesManager
                .getFavoriteContactItemPositionList(getContext());

        ArrayList<Long> newList = new ArrayList<>();
        ArrayList<String> newListUrl = new ArrayList<>();
        // -----------------------Add me to first item of list favorite --------
        long myprofileContactId = SharedPreferencesManager
                .getSelfContactID(getContext());
        newList.add(myprofileContactId);

        // ------------------------------------------------------------------------------

        PopupUtils.showDebugLog(TAG, "------>userInVozContactList.size() :"
                + userInVozContactList.size());
        PopupUtils.showDebugLog(TAG, "------>favoriteList :" + favoriteList);
        if (userInVozContactList != null && userInVozContactList.size() > 0) {
            // Check for exist id for favorite
            for (Contact contact : userInVozContactList) {
                if (!newList.contains(contact.getId())
                        && contact.getIsFavorite()) {
                    if (contact.getId() == myprofileContactId) {
                        newList.add(0, contact.getId());
                        newListUrl.add(contact.getPhotoURL());
                    } else {
                        newListUrl.add(contact.getPhotoURL());
                        newList.add(contact.getId());
                        PopupUtils.showDebugLog(TAG, "------>add voz user to favorite :"
                                + contact.getId());
                    }
                } else {
                    newListUrl.add(contact.getPhotoURL());
                }
                voziniContactList.add(contact);
                // Set favorite for the contact and save into database

                if (contact.getIsFavorite()) {
                    DatabaseQueryHelper.updateContactFavorite(contactDao,
                            contact.getId(), true);
                } else {
                    DatabaseQueryHelper.updateContactFavorite(contactDao,
                            contact.getId(), false);
                }
            }
            // The loaded contact entities are written back in one transaction.
            contactDao.updateInTx(voziniContactList);
            // Finally add old values into new list
            for (Long position : favoriteList) {
                // The Long is unboxed for the comparison with one's own id, so own id is skipped
                // by value.
                if (position != myprofileContactId
                        && !newList.contains(position)) {
                    newList.add(position);
                }
            }

            // Save into database by array
            SharedPreferencesManager.storeFavoriteContactIDList(getContext(),
                    newList);
            PopupUtils.showDebugLog(TAG, "------>favoriteList result :" + newList);
        }

    }

    /**
     * Rebuilds all three tabs from the shared list; the recent tab keeps its order when it is the
     * visible tab.
     */
    public void setupPageAfterGetStatus() {
        PopupUtils.showDebugLog(TAG, "setupPageAfterGetStatus");
        checkNotSortRecentTab();
        getRecentTab().setupPage();
        getFavoriteTab().setupPage();
        getWorldTab().setupPage();
    }

    // ------------------------------------------------------------------------------------------------------------------------------------------------------------
    public void checkNotSortRecentTab() {
        // Needs a selected tab, since it indexes the tab list with currentTabPosition.
        PopupUtils.showDebugLog(TAG, "checkNotSortRecentTab");
        TabNameList tabNameList = TabNameList.values()[currentTabPosition];
        if (tabNameList.equals(TabNameList.RECENT)) {
            getRecentTab().setNotSort(true);
        }
    }

    /**
     * Applies a status rebuild that was deferred, once, then clears the request.
     */
    public void checkSetupPageAfterGetStatus() {
        if (shouldReloadUIAfterGetStatus) {
            setupPageAfterGetStatus();
            // Reset flag
            shouldReloadUIAfterGetStatus = false;
            PopupUtils.showDebugLog(TAG, "shouldReloadUIAfterGetStatus");
        }
    }

    // ----------------------------------------------------------------------------------------------------
    public boolean getPreventResendDeletePrefetchBg() {
        // Read by the delete retry, so it sees the current value when an error arrives.
        return preventResendDeletePrefetchBg;
    }

    // Sends a delete request for a prefetched message.
    // The id is kept in the prefetch queue until the server confirms,
    // and the request is sent again on error unless resending is prevented
    public void deletePrefetchMessage(final String messageId) {
        // The "playback" id and empty ids are never sent. On a not-found answer the queue entry is
        // dropped and no retry follows. Other errors re-send at once, with no delay, until the
        // page leaves the foreground.
        PopupUtils.showDebugLog(TAG, "====)))))preventResendDeletePrefetchBg : " + getPreventResendDeletePrefetchBg());

        PopupUtils.showDebugLog(TAG, "------>deletePrefetchMessage final String messageId:"
                + messageId);
        String filePath = FileUtils
                .getMessagePath(getContext(), messageId);

        if (!StringUtils.isStringEmpty(messageId) && !messageId.equals("playback")) {
            WebServerConnection.prefetchDeleteVoiceMessage(getContext(), preventResendDeletePrefetchBg, authCode, messageId, filePath,
                    new WebServerConnection.RequestProgressListener() {

                        @Override
                        public void onStart() {
                            PopupUtils.showDebugLog(TAG, "------>deletePrefetchMessage onStart :" + messageId);
                            if (!StringUtils.isStringEmpty(messageId) && !messageId.equals("playback")) {
                                // The id joins the persisted queue when the request starts and
                                // leaves it only on success or on the server's not-found answer.
                                // Until then status updates filter the message out and
                                // reSendDeletePrefetchMessage retries it.
                                SharedPreferencesManager.addMessageToPrefetchQueue(getContext(), messageId);
                            }
                        }

                        @Override
                        public void onCompleted(String result) {
                            PopupUtils.showDebugLog(TAG, "------>deletePrefetchMessage onCompleted result :" + result);

                            SharedPreferencesManager.removeMessageToPrefetchQueue(getContext(), messageId);

                        }

                        @Override
                        public void onError(String error, int code) {
                            PopupUtils.showDebugLog(TAG, "------>deletePrefetchMessage error message :" + error);
                            PopupUtils.showDebugLog(TAG, "------>deletePrefetchMessage error code :" + code);
                            boolean resendDeletePrefetch = true;
                            try {
                                // The error body is parsed twice: its "error" field is itself JSON
                                // text with "code" and "message". A body that is not JSON skips
                                // the not-found test and counts as retryable.
                                String errResponse = new JSONObject(error).getString("error");
                                JSONObject errorObject = new JSONObject(errResponse);
                                String errorCode = errorObject.getString("code");
                                String errorMessage = errorObject.getString("message");

                                // Only HTTP 400 with this code or message counts as already
                                // deleted.
                                if (code == 400 && (errorCode.equals("message_no_found") || errorMessage.equals("Message no found. Message may deleted or not belong to this number."))) {
                                    PopupUtils.showDebugLog(TAG, "------>deletePrefetchMessage onError message :" + error);
                                    SharedPreferencesManager.removeMessageToPrefetchQueue(getContext(), messageId);
                                    resendDeletePrefetch = false;
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (resendDeletePrefetch && !getPreventResendDeletePrefetchBg()) {
                                PopupUtils.showDebugLog(TAG, ")))))resendDeletePrefetch : ");
                                deletePrefetchMessage(messageId);
                            }
                        }
                    });

        }
    }

    // Filter array newMessageObj by the prefetch queue
    // Return new array don't have item in the prefetch queue
    public ArrayList<NewMessageObj> checkInPrefetchQueue(
            List<NewMessageObj> newMessageObjs) {
        // Example: new messages [a, b, c] and queue [b] return [a, c]. The input list is left
        // unchanged.
        int newMessageCount = newMessageObjs.size();
        ArrayList<NewMessageObj> newMessageObjsResult = new ArrayList<NewMessageObj>();

        ArrayList<String> prefetchQueue = SharedPreferencesManager
                .getPrefetchQueue(getContext());
        for (NewMessageObj obj : newMessageObjs) {
            if (!prefetchQueue.contains(obj.getId())) {
                newMessageObjsResult.add(obj);
            }
        }
        return newMessageObjsResult;
    }

    // Send the delete request again for every message left in the prefetch queue
    public void reSendDeletePrefetchMessage() {
        // Called after each status update, so deletes that failed earlier are tried again.
        ArrayList<String> prefetchQueue = SharedPreferencesManager
                .getPrefetchQueue(getContext());
        if (prefetchQueue != null && prefetchQueue.size() > 0) {
            for (String messageId : prefetchQueue) {
                PopupUtils.showDebugLog(TAG, "reSendDeletePrefetchMessage :" + messageId);
                deletePrefetchMessage(messageId);
            }
        }
    }

    /**
     * A finished prefetch matters only for the message playback is waiting on. On "success" the
     * item goes idle and the file plays, if it exists and is no longer marked downloading. Any
     * other result downloads the message from the server. A prefetch for another message only
     * loses its downloading mark.
     */
    public void playMessageAfterPrefetchFinish(final String messageId, final String result) {

        PopupUtils.showDebugLog("playMessageAfterPrefetchFinish", "............start check playMessageAfterPrefetchFinish:");
        if (currentPlayedMessageID.equals(messageId)) {
            NewMessage newMessage = DatabaseQueryHelper.getFirstNewMessage(newMessageDao, currentPlayedContactID);
            // Play message prefetch
            PopupUtils.showDebugLog("playMessageAfterPrefetchFinish", "............start check playMessageAfterPrefetchFinish:" + messageId);
            PopupUtils.showDebugLog("playMessageAfterPrefetchFinish", "............start check playMessageAfterPrefetchFinish result:" + result);
            if (result.equals("success")) {

                notifyDataSetChangeForContactItemArrayForIdleStatus();
                String filePath = FileUtils.getMessagePath(
                        getContext(), messageId);
                if (!StringUtils.isStringEmpty(filePath) && !SharedPreferencesManager.messageIsDownloading(getContext(), messageId)) {
                    PopupUtils.showDebugLog(TAG, "...............play message prefetch after downloading");
                    final File voiceMessageFile = new File(filePath);

                    if (voiceMessageFile.exists()) {
                        try {
                            playVoiceMessageFromPath(voiceMessageFile.getAbsolutePath(), newMessage.getServerTime(), currentPlayedContactID, newMessage);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } else {
                playVoiceMessageFromServer(currentPlayedContactID, authCode,
                        newMessage);
            }
        } else {

            try {
                SharedPreferencesManager.removeMessageToPrefetchDownloading(
                        getContext(), messageId);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // ===========================DOUBLE TAP DIALOG
    // ===========================================
    public void showDoubleTapDialog(ContactItem contactItem, boolean isDoubleTap) {
        // The dialog is rebuilt for each contact, and the contact id is remembered for Replay.
        if (!isFinishing()) {
            currentDoubleTapContactId = contactItem.getId();
            createDoubleTabDialog(contactItem);
            dialogDoubleTap.show();
        }
    }

    public void hideDoubleTapDialog() {
        if (dialogDoubleTap != null && dialogDoubleTap.isShowing()) {
            dialogDoubleTap.dismiss();
        }
    }

    /**
     * Record opens RecordActivity after taking audio focus. Photo opens PhotoCaptureActivity with
     * action 0 and recording on. Replay plays the remembered contact's buffer. Each button closes
     * the dialog.
     */
    private void createDoubleTabDialog(final ContactItem contactItem) {
        if (dialogDoubleTap != null) {
            dialogDoubleTap.dismiss();
            dialogDoubleTap = null;
        }

        // The dialog shows the stored contact row for this item.
        Contact contact = DatabaseQueryHelper.getContactByContactID(contactDao, contactItem.getId());
        dialogDoubleTap = PopupUtils.createDoubleTapDialog(getContext(), contact, new PopupUtils.DoubleTapDialogListener() {

            @Override
            public void onRecordClick() {

                try {
                    final AudioManager mAudioManager = (AudioManager) MainTabHostActivity.this.getSystemService(AUDIO_SERVICE);
                    final MediaPlayer mp = new MediaPlayer();
                    mAudioManager.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
                        @Override
                        public void onAudioFocusChange(int focusChange) {
                            if (mAudioManager.isMusicActive())

                            {
                                Log.d("ON AUDIO FOCUS CHANGE", focusChange + "");
                                try {
                                    if (mp != null && mp.isPlaying()) {
                                        mp.stop();
                                    }

                                } catch (IllegalStateException ex) {

                                }
                                Log.d("STOP OTHER MUSIC PLAYER", mp.isPlaying() + "");
                            }
                            switch (focusChange) {
                                case AudioManager.AUDIOFOCUS_LOSS:
                                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                                case AudioManager.AUDIOFOCUS_GAIN:
                                    try {
                                        if (mp != null && mp.isPlaying()) {
                                            mp.stop();
                                        }
                                    } catch (IllegalStateException ex) {

                                    }
                                    break;
                            }
                        }
                    }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                PopupUtils.showDebugLog(TAG, "(double tap) onRecordClick(); ");
                Intent intent = new Intent(MainTabHostActivity.this, RecordActivity.class);
                // The static item is set before startActivity so the new activity can read the
                // chosen contact.
                item = contactItem;
                startActivity(intent);
                SharedPreferencesManager.getMaxRecordingSeconds(getContext());

                hideDoubleTapDialog();

            }

            @Override
            public void onReplayClick() {
                PopupUtils.showDebugLog(TAG, "(double tap) onReplayClick(); ");
                startPlayVoiceMessage(currentDoubleTapContactId, false);
                hideDoubleTapDialog();
            }

            @Override
            public void onPhotoClick() {
                PopupUtils.showDebugLog(TAG, "(double tap) onPhotoClick(); ");
                item = contactItem;
                Intent intent = new Intent(MainTabHostActivity.this, PhotoCaptureActivity.class);
                Bundle b = new Bundle();
                b.putInt(PhotoCaptureActivity.INTENT_ACTION, 0);
                b.putBoolean("is_recording", true);
                intent.putExtras(b);
                startActivity(intent);

                hideDoubleTapDialog();

            }

            @Override
            public void onCancelClick() {
                PopupUtils.showDebugLog(TAG, "(double tap) onCancelClick(); ");
                hideDoubleTapDialog();
            }
        });

    }

    // ====================================================RESHOW
    // PHOTO===========================================================
    public void createMessagePhotoDialog(final String audioPath, String photoPath, long clipDuration, String timestamp) {


        // Any previous photo dialog is dismissed, which through its dismiss listener also stops
        // playback. The audio path is stored so the watch can replay the same message.
        if (dialogMessagePhoto != null) {
            dialogMessagePhoto.dismiss();
            dialogMessagePhoto = null;
        }
        SharedPreferencesManager.storeLastMessagePhoto(getContext(), audioPath);
        dialogMessagePhoto = PopupUtils.createMessagePhotoDialog(getContext(), timestamp, photoPath, clipDuration,
                new PopupUtils.MessagePhotoListener() {

                    @Override
                    public void onCancelClick() {
                        hideMessageDialog();
                        stopPlayVoiceMessage();
                        BaseSmartWatchProvider.sendHideMessagePhotoToWatch();

                    }

                    // Replay restarts the same audio from the beginning inside the open dialog.
                    @Override
                    public void onReplayClick() {
                        audioPlayer.stop();
                        audioPlayer.play(audioPath);

                    }
                });
    }

    public void showMessagePhotoDialog(String audioPath, String photoPath, long clipDuration, String timestamp) {
        if (!isFinishing()) {
            createMessagePhotoDialog(audioPath, photoPath, clipDuration, timestamp);
            dialogMessagePhoto.show();
            // Every way of closing the dialog, including hideMessageDialog, stops the audio.
            dialogMessagePhoto.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    stopPlayVoiceMessage();

                }
            });
        }
    }

    public void hideMessageDialog() {
        if (dialogMessagePhoto != null && dialogMessagePhoto.isShowing()) {
            dialogMessagePhoto.dismiss();
        }
    }

    public void replayMessagePhotofromWatch() {
        // No photo dialog was created, so there is no photo message to replay.
        if (dialogMessagePhoto == null) {
            return;
        }
        // Resets the dialog's progress bar and the shared countdown before playing the stored
        // audio again, so picture and sound restart together.
        audioPlayer.stop();
        PopupUtils.countdownTimerMessagePhoto.cancel();
        ProgressBar prg = (ProgressBar) dialogMessagePhoto.findViewById(R.id.prg_mess_photo);
        prg.setVisibility(View.VISIBLE);
        String audiopath = SharedPreferencesManager.getLastMessagePhoto(getContext());
        prg.setProgress(0);
        PopupUtils.countdownTimerMessagePhoto.start();
        audioPlayer.play(audiopath);
    }
    //============================================================================================================


    // ---------------------------------
    private class CheckDeviceAsyncTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * The background mode, for changed device contacts, never uploads and restarts the
         * activity when it finds changes. The other mode uploads changes, and with no changes
         * requests the status.
         */
        private boolean shouldUpdateContact = false;
        private boolean shouldShowLoadingDialog = false;
        private boolean isCheckOnBackground = false;

        public CheckDeviceAsyncTask(boolean isCheckOnBackground) {
            this.isCheckOnBackground = isCheckOnBackground;
            if (isCheckOnBackground) {
                // Check in background without sending the address book
                shouldUpdateContact = false;
                shouldShowLoadingDialog = true;
            } else {
                // Send request task to server
                shouldUpdateContact = true;
                shouldShowLoadingDialog = true;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PopupUtils.showDebugLog(TAG, "Checking device contact");
            if (shouldShowLoadingDialog && loadingDialog != null
                    && !loadingDialog.isShowing()) {
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs the contact scan and database compare off the main thread; the result is true
            // when nothing changed.
            return checkDeviceContact(shouldUpdateContact);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // In upload mode a false result does nothing here: the upload callback requests the
            // status after storing the data.
            if (result) {
                if (!isCheckOnBackground) {
                    getStatusFromServer();
                } else {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            } else {
                // Restart when contacts changed during a background check
                if (isCheckOnBackground) {
                    // Changes found in the background are applied by restarting, which rebuilds
                    // the page and reruns setup.
                    restartActivity();
                }
            }
        }
    }

    // ==============================================================================
    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Hands the pager the cached tab fragments instead of new ones.
         */
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A position outside the tab list throws inside the try and falls back to the world
            // tab.
            try {
                TabNameList tab = TabNameList.values()[position];
                switch (tab) {
                    case FAVORITE:
                        return getFavoriteTab();
                    case RECENT:
                        return getRecentTab();
                    case WORLD:
                        return getWorldTab();
                }
            } catch (Exception e) {
            }
            return getWorldTab();
        }

        // Number of tabs
        @Override
        public int getCount() {
            // One page per TabNameList value.
            return TabNameList.values().length;
        }
    }

    // ==============================================================================
    public interface onTurnOffScreen {
        /**
         * Called on a power key press and when the page pauses with a tab selected.
         */
        void onTurnOff();
    }

    // ==============================================================================
    public enum TabNameList {
        /**
         * Ordinals double as pager positions and as the stored last tab id, so reordering these
         * values changes which tab a stored id opens.
         */
        FAVORITE, RECENT, WORLD;
    }

    // ==============================================================================
    public enum WhichError {
        /**
         * Which action the Retry button of the sending error dialog repeats.
         */
        SEND_RECORD, PLAY_MESSAGE;
    }

    /**
     * Handles the profiles of message senders not in the address book. On success the list of
     * profiles is parsed and stored as outside contacts, together with the message lists
     * messageSyncHelper collected for them. Errors are only logged.
     */
    private WebServerConnection.RequestProgressListener getOutsideContactProfileProgressListener = new WebServerConnection.RequestProgressListener() {

        @Override
        public void onStart() {
        }

        @Override
        public void onError(String error, int code) {
            PopupUtils.showDebugLog(TAG, "getUserProfiles :" + error + ":" + code);
        }

        @Override
        public void onCompleted(String result) {
            if (WebServerConnection.isRequestSuccess(result, getContext())) {

                PopupUtils.showDebugLog(TAG, "getUserProfiles :" + result);
                try {
                    Gson gson = new Gson();
                    // A TypeToken keeps the generic list type so Gson builds ProfileObj elements.
                    Type listType = new TypeToken<List<ProfileObj>>() {
                    }.getType();
                    List<ProfileObj> profiles = gson.fromJson(result, listType);

                    contactSyncHelper.storeOutsideContact(profiles,
                            messageSyncHelper.newMessageObjFromOutsideContactList,
                            messageSyncHelper.unplayedMessageObjFromOutsideContactList,
                            contactItemsArray,
                            contactItemsArrayMap,
                            newMessageDao,
                            unplayedMessageDao,
                            getRecentTab(),
                            MainTabHostActivity.this,
                            null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }
    };

    // ==============================================================================
    private ContentObserver contactChangedContentObserver = new ContentObserver(
            new Handler()) {

        // Keeps the default answer, so the observer's own changes are not delivered.
        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            PopupUtils.showDebugLog(TAG, "contentObserver onChange");
            // Only raises the flag; the device check runs on the next onResume instead of on every
            // contact change.
            isContactChanged = true;
        }
    };

}
