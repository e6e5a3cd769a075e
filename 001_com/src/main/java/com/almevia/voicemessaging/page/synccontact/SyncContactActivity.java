/*
 * Copies the device's phone contacts into the local database, uploads them to the server as JSON,
 * then fetches account status and stores profiles and messages before handing off to the load
 * activity. setupPage runs createDatabaseContactFromDeviceContact inside one DAO-session
 * transaction, which fills sendAddressBookJSONArray, and then starts the address-book upload from
 * the same runnable. A successful upload stores the response, maps local numbers to server hashes
 * and calls getStatusFromServer. The status handler stores the data through the two sync helpers
 * and goes to the main page, either directly or after the outside-contact profile request
 * completes. Each network error either shows a retry/cancel dialog or, when the auth code is
 * reported invalid, wipes the database and restarts at the load activity.
 */
package com.almevia.voicemessaging.page.synccontact;

import android.app.Dialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.BaseActivity;
import com.almevia.voicemessaging.base.IntentManager;
import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.database.Contact;
import com.almevia.voicemessaging.database.CurrentContactVersion;
import com.almevia.voicemessaging.database.PhoneNumber;
import com.almevia.voicemessaging.database.Profile;
import com.almevia.voicemessaging.database.helper.ContactSyncHelper;
import com.almevia.voicemessaging.database.helper.DatabaseHelper;
import com.almevia.voicemessaging.database.helper.DatabaseQueryHelper;
import com.almevia.voicemessaging.database.helper.MessageSyncHelper;
import com.almevia.voicemessaging.model.profile.ProfileObj;
import com.almevia.voicemessaging.model.status.StatusObj;
import com.almevia.voicemessaging.server.WebServerConnection;
import com.almevia.voicemessaging.server.WebServerJSONParser;

import common.utils.PopupUtils;
import common.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity passes itself as the listener for the sending-error dialog, so that dialog's retry
 * and cancel buttons call onRetryButtonClick and onCancelButtonClick.
 */
public class SyncContactActivity extends BaseActivity implements PopupUtils.SendingErrorDialogListener {

    private ImageView ivTransferData;
    private ContactSyncHelper contactSyncHelper;
    private MessageSyncHelper messageSyncHelper;
    /**
     * Reset to a new array at the start of each import, holding one object per device contact with
     * a "name" and a "numbers" array; setupPage serializes it once for the upload.
     */
    private JSONArray sendAddressBookJSONArray;
    /**
     * Taken from the image view's background in setupPage, then started in onResume and stopped in
     * onPause so the transfer animation runs only while the page is in the foreground.
     */
    private AnimationDrawable animationFileTransfer;

    /**
     * Created once in setupPage; showErrorDialog and hideErrorDialog check it for null before
     * using it.
     */
    private Dialog errorDialog;

    @Override
    public int getResourceLayout() {
        return R.layout.activity_sync_contact;
    }

    @Override
    public void onActivityCreate() {
        // Keeps the display awake while the import and network requests run on this page.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Both helpers share the activity's DAOs and are used only when the status response is
        // stored.
        contactSyncHelper = new ContactSyncHelper(this,contactDao,phoneNumberDao,newMessageDao,unplayedMessageDao);
        messageSyncHelper = new MessageSyncHelper(this,contactDao,unplayedMessageDao,newMessageDao,phoneNumberDao);
    }

    @Override
    public void getReferencesToViews() {
        ivTransferData = (ImageView) findViewById(R.id.activity_sync_contact_image_transfer_animation);
    }

    @Override
    public void setListener() {

    }

    @Override
    public void setupPage() {

        errorDialog = PopupUtils.createSendingErrorDialog(this, this);


        ivTransferData.setBackgroundResource(R.drawable.animation_file_transfer);
        // The cast works because the background was just set to the animation drawable resource on
        // the line above.
        animationFileTransfer = (AnimationDrawable)ivTransferData.getBackground();

        // runInTx groups every insert and update made by the import into one database transaction,
        // and the upload request is only started after the import returns.
        DatabaseHelper.getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                createDatabaseContactFromDeviceContact();
                if(sendAddressBookJSONArray != null){
                    String parsedString = sendAddressBookJSONArray.toString();
                    // An empty JSONArray still serializes to "[]", so the upload is sent even when
                    // no contact had a non-empty number.
                    if(!StringUtils.isStringEmpty(parsedString)){
                        String authenticationCode = SharedPreferencesManager.getAuthenticationCode(SyncContactActivity.this);
                        WebServerConnection.sendAddressBook(SyncContactActivity.this, authenticationCode, parsedString, sendAddressBookRequestProgressListener);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        animationFileTransfer.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        animationFileTransfer.stop();
    }

    @Override
    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        return false;
    }



    /**
     * Reads every phone row on the device, inserts a self contact first, then turns each run of
     * rows sharing one CONTACT_ID into one Contact row, its PhoneNumber rows and one JSON entry.
     * The results are held in sendAddressBookJSONArray and in the database.
     */
    private void createDatabaseContactFromDeviceContact(){

        ArrayList<CurrentContactVersion> currentContactVersionsList = new ArrayList<>();

        sendAddressBookJSONArray = new JSONArray();
        JSONArray phoneNumbersJSONArray = new JSONArray();
        JSONObject contactJSONObject = new JSONObject();

        List<PhoneNumber> phoneNumberArray = new ArrayList<>();

        final String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.Contacts.STARRED,
                ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.Data.PHOTO_URI
        };

        ContentResolver cr = getContentResolver();
        // Sorting by CONTACT_ID makes all rows of one device contact consecutive, which the loop
        // relies on: a new contact is detected only when the ID differs from the previous row's.
        final Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID);

        // currentContactID is the local database ID of the contact being filled and
        // currentDeviceID is its device CONTACT_ID; -1 means no contact has been started yet.
        long currentContactID = -1;
        long currentDeviceID = -1;

        // Score rules: +1 for a non-empty display name, +3 for a photo, +2 per non-empty number. A
        // named contact with a photo and two numbers scores 1 + 3 + 2 + 2 = 8.
        int currentFavoriteScore = 0;
        // The starred flag only feeds a one-time debug log of the first starred contact; every
        // device contact is still stored with isFavorite false.
        boolean isAlreadyHasFavoriteContact = false;

        // The self contact is a favorite with a fixed score of 99999 and device ID -1, so it
        // matches no device CONTACT_ID.
        Contact selfContact = new Contact();
        Profile profile = DatabaseQueryHelper.getMyProfile(profileDao);
        profile.getRegisteredPhoneNumber();

        selfContact.setLocalName(profile.getName());
        selfContact.setIsFavorite(true);
        selfContact.setIsSelfContact(true);
        selfContact.setContactDeviceID(-1L);
        selfContact.setFavoriteScore(99999);
        selfContact.setIsOutsideContact(false);
        selfContact.setIsVozContact(true);
        // Inserting assigns the generated ID, which is then stored in preferences and used as the
        // owner of the self phone number.
        contactDao.insert(selfContact);
        SharedPreferencesManager.storeSelfContactID(this,selfContact.getId());

        // The self number takes its number and hash from the stored profile and the type "self".
        PhoneNumber selfPhoneNumber = new PhoneNumber();
        selfPhoneNumber.setNumber(profile.getRegisteredPhoneNumber());
        selfPhoneNumber.setHash(profile.getRegisteredPhoneHash());
        selfPhoneNumber.setType("self");
        selfPhoneNumber.setContactID(selfContact.getId());
        phoneNumberDao.insert(selfPhoneNumber);

        // The contact is updated only after the number is inserted, because the number's ID exists
        // only from that point.
        selfContact.setDefaultPhoneNumberID(selfPhoneNumber.getId());
        contactDao.update(selfContact);

        try{
            while (phones.moveToNext()) {
                // Only spaces are removed; dashes, brackets and a leading plus are kept in both
                // the stored number and the uploaded JSON.
                String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace(" ", "");

                if (!StringUtils.isStringEmpty(number)) {

                    long id = phones.getLong(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    String type;
                    int index = phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE);
                    if (index != -1){
                        // getTypeLabel turns the numeric phone type into a localized label, using
                        // " " as the label for a custom type.
                        type = ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(), phones.getInt(index), " ").toString();
                    } else {
                        type = " ";
                    }

                    if (currentDeviceID != id) {

                        // Before switching contacts, the finished score of the previous contact is
                        // written back to its row.
                        if(currentContactID != -1){
                            DatabaseQueryHelper.updateContactFavoriteScore(contactDao,currentContactID, currentFavoriteScore);
                        }

                        // Likewise the numbers collected from the previous contact's rows are
                        // attached to its pending JSON object and appended before a fresh object is
                        // started for this contact.
                        if(phoneNumbersJSONArray.length() > 0){
                            contactJSONObject.put("numbers", phoneNumbersJSONArray);
                            sendAddressBookJSONArray.put(contactJSONObject);
                            phoneNumbersJSONArray = new JSONArray();
                        }

                        contactJSONObject = new JSONObject();

                        currentDeviceID = id;
                        currentFavoriteScore = 0;
                        // A contact with a blank display name takes the number of its first row as
                        // its name and gets no +1 name bonus, e.g. "+15550100" becomes both name
                        // and number.
                        String name = phones.getString(phones.getColumnIndex(ContactsContract.Data.DISPLAY_NAME)).trim();

                        if(StringUtils.isStringEmpty(name)){
                            name = number;
                        }else{
                            currentFavoriteScore += 1;
                        }

                        String photoURI = phones.getString(phones.getColumnIndex(ContactsContract.Data.PHOTO_URI));
                        if(!StringUtils.isStringEmpty(photoURI)){
                            currentFavoriteScore += 3;
                        }

                        boolean isStarredFavorite = phones.getInt(phones.getColumnIndex(ContactsContract.Contacts.STARRED)) != 0;

                        if(!isAlreadyHasFavoriteContact && isStarredFavorite){
                            PopupUtils.showDebugLog("justtest", "favorite contact: "+name);
                            isAlreadyHasFavoriteContact = true;
                        }

                        // The contact is inserted at once so its generated ID can be set on every
                        // number row of this group.
                        Contact contact = new Contact();
                        contact.setLocalName(name);
                        contact.setPhotoURL(photoURI);
                        contact.setIsFavorite(false);
                        contact.setContactDeviceID(currentDeviceID);
                        contact.setIsOutsideContact(false);
                        contact.setIsVozContact(false);
                        contactDao.insert(contact);
                        currentContactID = contact.getId();

                        contactJSONObject.put("name", name);

                        // Each imported device contact is recorded with version 0, and the list is
                        // written once after the loop.
                        CurrentContactVersion currentContactVersion = new CurrentContactVersion(currentDeviceID,0);
                        currentContactVersionsList.add(currentContactVersion);
                    }

                    // Numbers are only collected here and inserted together after the loop, each
                    // pointing at the contact whose group is open.
                    PhoneNumber phoneNumber = new PhoneNumber();
                    phoneNumber.setNumber(number);
                    phoneNumber.setType(type);
                    phoneNumber.setContactID(currentContactID);

                    phoneNumberArray.add(phoneNumber);

                    // Every non-empty number is also added to the open contact's pending JSON
                    // numbers array.
                    JSONObject phoneNumberObject = parseToContactNumberJSONObject(type, number);
                    phoneNumbersJSONArray.put(phoneNumberObject);

                    currentFavoriteScore += 2;
                }
            }

            // After the loop the last pending object still holds numbers that no later contact
            // flushed, so it is appended here, and the last contact's score is written.
            if(phoneNumbersJSONArray != null && phoneNumbersJSONArray.length() > 0){
                contactJSONObject.put("numbers", phoneNumbersJSONArray);
                sendAddressBookJSONArray.put(contactJSONObject);
            }
            if(currentContactID != -1){
                DatabaseQueryHelper.updateContactFavoriteScore(contactDao,currentContactID, currentFavoriteScore);
            }

            if(phoneNumberArray != null && phoneNumberArray.size() > 0){
                // insertInTx writes all collected numbers in one batch.
                phoneNumberDao.insertInTx(phoneNumberArray);
            }

            if(currentContactVersionsList!= null && currentContactVersionsList.size() > 0){
                // The version rows are created first and then passed to
                // updateCurrentContactVersionOnDatabase together with the activity.
                DatabaseQueryHelper.createNewCurrentContactVersion(currentContactVersionDao,currentContactVersionsList);
                PopupUtils.showDebugLog("justtest", "current contact version database created");

                DatabaseQueryHelper.updateCurrentContactVersionOnDatabase(this,currentContactVersionDao);
            }

            // The self contact's ID is also stored as the favorite contact item ID.
            SharedPreferencesManager.storeFavoriteContactItemID(getContext(),selfContact.getId());
            PopupUtils.showDebugLog("justtest", "insert database success");


        }catch (JSONException jsonException){
            jsonException.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

        // The cursor is closed after both the normal and the caught-exception paths.
        if (phones != null) {
            phones.close();
        }
    }

    /**
     * Builds one {"type", "number"} object; if a put throws, the object is returned with whatever
     * keys were set.
     */
    private JSONObject parseToContactNumberJSONObject(String type, String number){
        JSONObject contactNumberJSONObject = new JSONObject();

        try{
            contactNumberJSONObject.put("type", type);
            contactNumberJSONObject.put("number", number);
        }catch (JSONException jsonException){
            jsonException.printStackTrace();
        }

        return contactNumberJSONObject;
    }

    /**
     * Handles the result of the address-book upload started in setupPage.
     */
    private WebServerConnection.RequestProgressListener sendAddressBookRequestProgressListener = new WebServerConnection.RequestProgressListener() {

        @Override
        public void onStart() {

        }

        @Override
        public void onError(String error, int statusCode) {

            // A normal error shows the retry dialog on the UI thread; an invalid auth code instead
            // clears all data, closes every activity and restarts at the load activity.
            if(!WebServerConnection.checkInvalidAuthCodeMessage(SyncContactActivity.this, error)){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDialog();
                    }
                });
            }else{
                DatabaseQueryHelper.clearAllDatabase(SyncContactActivity.this);
                IntentManager.exitAllActivities(SyncContactActivity.this);
                IntentManager.goToLoadActivity(SyncContactActivity.this, null);
            }
        }

        @Override
        public void onCompleted(String result) {

            if(WebServerConnection.isRequestSuccess(result,SyncContactActivity.this)){

                // The raw response is stored first and the hash is then read back from
                // preferences; if that hash is empty, no further step runs and the page stays
                // open.
                SharedPreferencesManager.storeAddressBookData(SyncContactActivity.this,result);

                String responseHash = SharedPreferencesManager.getAddressBookHash(SyncContactActivity.this);

                if (!StringUtils.isStringEmpty(responseHash)) {
                    // Links local phone numbers to the server hashes in the map parsed from the
                    // upload response.
                    DatabaseQueryHelper.mapPhoneNumberWithHash(phoneNumberDao, WebServerJSONParser.getMapFromAddressBookResult(result), null);

                    SharedPreferencesManager.storeCurrentVersion(SyncContactActivity.this);

                    getStatusFromServer();
                }
            }

        }
    };

    /**
     * Requests account status using the stored auth code and address-book hash, then stores the
     * response through the two sync helpers.
     */
    private void getStatusFromServer(){
        String authenticationCode = SharedPreferencesManager.getAuthenticationCode(SyncContactActivity.this);
        String addressBookHash = SharedPreferencesManager.getAddressBookHash(SyncContactActivity.this);
        WebServerConnection.getStatus(SyncContactActivity.this, authenticationCode, addressBookHash, new WebServerConnection.RequestProgressListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(String error, int statusCode) {

                if(!WebServerConnection.checkInvalidAuthCodeMessage(SyncContactActivity.this, error)){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorDialog();
                        }
                    });
                }else{
                    DatabaseQueryHelper.clearAllDatabase(SyncContactActivity.this);
                    IntentManager.exitAllActivities(SyncContactActivity.this);
                    IntentManager.goToLoadActivity(SyncContactActivity.this, null);
                }
            }

            @Override
            public void onCompleted(String result) {
                if(WebServerConnection.isRequestSuccess(result, SyncContactActivity.this)){
                    Gson gson = new Gson();
                    StatusObj statusObj = gson.fromJson(result, StatusObj.class);

                    // Order: self profile, app users, new messages, unplayed messages, then
                    // outside-contact messages.
                    contactSyncHelper.storeSelfContact(statusObj.getMyProfile());
                    contactSyncHelper.storeUserInVoz(statusObj.getUsersInVozProfiles());

                    messageSyncHelper.storeNewMessage(false, statusObj.getNewMessages(),null,null,null, null);
                    messageSyncHelper.storeUnplayedMessage(statusObj.getUnplayedMessages());

                    // storeOutsideMessage receives the outside-contact profile listener; when it
                    // returns true, navigation is left to that listener's onCompleted.
                    boolean hasStoredOutsideMessage = messageSyncHelper.storeOutsideMessage(getOutsideContactProfileProgressListener);

                    // Records the response's "until" time as the point from which later updates
                    // are requested.
                    DatabaseQueryHelper.setSystemUpdateSince(SyncContactActivity.this,systemSettingDao,statusObj.getMeta().getUntil());
                    SharedPreferencesManager.storeMaxRecordingSeconds(SyncContactActivity.this,statusObj.getConfigs().getMaxSeconds());

                    // Marks the main page for its first-load path before leaving this page.
                    SharedPreferencesManager.setMainPageFirstLoad(SyncContactActivity.this, true);

                    if(!hasStoredOutsideMessage){
                        goToMainPage();
                    }

                }
            }
        });
    }

    /**
     * Handles the profile request for outside contacts that appear in stored messages.
     */
    private WebServerConnection.RequestProgressListener getOutsideContactProfileProgressListener = new WebServerConnection.RequestProgressListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onError(String error, int statusCode) {

            if(!WebServerConnection.checkInvalidAuthCodeMessage(SyncContactActivity.this, error)){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDialog();
                    }
                });
            }else{
                DatabaseQueryHelper.clearAllDatabase(SyncContactActivity.this);
                IntentManager.exitAllActivities(SyncContactActivity.this);
                IntentManager.goToLoadActivity(SyncContactActivity.this, null);
            }
        }

        @Override
        public void onCompleted(String result) {

            if(WebServerConnection.isRequestSuccess(result, getApplicationContext())){
                PopupUtils.showDebugLog("justtest", "getUserProfiles :"+result);
                try{
                    Gson gson = new Gson();
                    // A TypeToken is needed because Gson cannot recover the generic List element
                    // type from a plain class.
                    Type listType = new TypeToken<List<ProfileObj>>(){}.getType();
                    List<ProfileObj> outsideContactProfileObjList = gson.fromJson(result, listType);

                    // Passes the new and unplayed message lists held by messageSyncHelper so the
                    // outside contacts can be stored with their messages.
                    contactSyncHelper.storeOutsideContact(outsideContactProfileObjList,
                            messageSyncHelper.newMessageObjFromOutsideContactList,
                            messageSyncHelper.unplayedMessageObjFromOutsideContactList,
                            null,
                            null,
                            newMessageDao,
                            unplayedMessageDao,
                            null,
                            null,
                            null);

                    // Navigation happens only if parsing and storing succeed; an exception is only
                    // printed, and no dialog is shown.
                    goToMainPage();

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Retry clears the partly synced data, closes every activity and opens this sync page again
     * from the start.
     */
    @Override
    public void onRetryButtonClick() {
        hideErrorDialog();
        DatabaseQueryHelper.clearDataForSyncNotSuccess(this);
        IntentManager.exitAllActivities(SyncContactActivity.this);
        IntentManager.goToSyncContactActivity(SyncContactActivity.this, null);
    }

    /**
     * Cancel clears the whole database and closes every activity without opening another page.
     */
    @Override
    public void onCancelButtonClick() {
        hideErrorDialog();
        DatabaseQueryHelper.clearAllDatabase(SyncContactActivity.this);
        IntentManager.exitAllActivities(SyncContactActivity.this);
    }

    /**
     * The sync-success flag is saved before the activity stack is cleared and the load activity is
     * opened.
     */
    private void goToMainPage(){
        SharedPreferencesManager.setIsSyncContactSuccess(SyncContactActivity.this, true);

        IntentManager.exitAllActivities(SyncContactActivity.this);

        IntentManager.goToLoadActivity(SyncContactActivity.this, null);
    }

    private void showErrorDialog() {
        // Shows the dialog only while the activity is not finishing and the dialog exists and is
        // not already showing, so repeated errors do not stack dialogs.
        if (!isFinishing() && errorDialog != null && !errorDialog.isShowing()) {
            errorDialog.show();
        }
    }

    private void hideErrorDialog() {
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }
}
