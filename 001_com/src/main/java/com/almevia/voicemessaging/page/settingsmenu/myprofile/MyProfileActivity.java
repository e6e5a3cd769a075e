/*
 * Shows and edits the user's own profile: setup loads the stored profile row and any saved photo
 * into the phone number and name fields. Tapping the photo opens PhotoCaptureActivity for a
 * result, whose returned bytes are displayed and whose temp file path is remembered. Accept sends
 * the trimmed name and that path through WebServerConnection.updateProfile; on a successful
 * response the profile row is updated, the temp file is copied over profile_photo.jpg and the page
 * closes with RESULT_OK. A failed request opens a retry/cancel dialog, and retry sends the request
 * again.
 */
package com.almevia.voicemessaging.page.settingsmenu.myprofile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.BaseActivity;
import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.database.Profile;
import com.almevia.voicemessaging.database.helper.DatabaseQueryHelper;
import com.almevia.voicemessaging.model.myprofile.MyProfileObj;
import com.almevia.voicemessaging.page.photocapture.PhotoCaptureActivity;
import com.almevia.voicemessaging.server.WebServerConnection;

import common.utils.FileUtils;
import common.utils.ImageConvertUtil;
import common.utils.PopupUtils;
import common.utils.StringUtils;

import java.io.File;
import java.io.IOException;

public class MyProfileActivity extends BaseActivity implements PopupUtils.SendingErrorDialogListener {

    /**
     * Request code given to startActivityForResult for the photo page and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_PHOTO_PAGE = 1;

    private ImageButton btnAccept, btnBack;
    private ImageView ivPhoto;
    private EditText edtUserName;
    private TextView tvPhoneNumber;

    /**
     * Local profile row loaded in setupPage; its name is the baseline for deciding whether
     * anything changed, and it is updated and written back after a successful server update.
     */
    private Profile profile;
    /**
     * Set true only after a successful update; goToSettingMenu turns it into RESULT_OK, otherwise
     * RESULT_CANCELED.
     */
    private boolean isChange;

    private Dialog errorDialog;
    private Dialog loadingDialog;

    /**
     * Null until a photo comes back from the capture page; a non-empty value means a new photo is
     * pending, is sent to the server and is copied to profile_photo.jpg on success.
     */
    private String photoFilePath;

    @Override
    public int getResourceLayout() {
        return R.layout.activity_my_profile;
    }

    @Override
    public void onActivityCreate() {
    }

    @Override
    public void getReferencesToViews() {
        ivPhoto = (ImageView) findViewById(R.id.activity_my_profile_imageview_photo);
        tvPhoneNumber = (TextView) findViewById(R.id.activity_my_profile_textview_phonenumber);
        edtUserName = (EditText) findViewById(R.id.activity_my_profile_edittext_username);
        btnAccept = (ImageButton) findViewById(R.id.activity_my_profile_button_accept);
        btnBack = (ImageButton) findViewById(R.id.activity_my_profile_button_goback);
    }

    @Override
    public void setListener() {
        // All three views share the one-click listener, which routes taps to onOneClick by view
        // id.
        ivPhoto.setOnClickListener(getOnOneClickListener());
        btnAccept.setOnClickListener(getOnOneClickListener());
        btnBack.setOnClickListener(getOnOneClickListener());
    }

    @Override
    public void setupPage() {
        isChange = false;

        // Both dialogs are created once here and reused; this activity is the error dialog's
        // listener, so its buttons land in onRetryButtonClick and onCancelButtonClick.
        errorDialog = PopupUtils.createSendingErrorDialog(this, MyProfileActivity.this);
        loadingDialog = PopupUtils.createLoadingDialog(MyProfileActivity.this);

        profile = DatabaseQueryHelper.getMyProfile(profileDao);
        
        // Loads the saved photo scaled to 360x360; when there is no such file the bitmap is null
        // and the layout's default image stays.
        Bitmap profilePhotoBitmap = FileUtils.getImageBitmapFromInternalStorage(this, "profile_photo.jpg",
                                        360, 360);
        if (profilePhotoBitmap != null) {
        	ivPhoto.setImageBitmap(profilePhotoBitmap);
        }
        
        PopupUtils.showDebugLog("justtest", "Profilename:" + profileDao.count());
        // Assumes getMyProfile returned a row, since its getters are called directly.
        tvPhoneNumber.setText(profile.getRegisteredPhoneNumber());
        edtUserName.setText(profile.getName());
    }

    @Override
    public boolean onPageKeyDown(int keyCode, KeyEvent event) {

        boolean isKeyDown = true;

        // Only the back key is consumed; every other key returns false so default key handling
        // continues.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // While the loading dialog shows, back is swallowed (still returning true) so the
                // page cannot be left mid-request; otherwise back first closes an open error
                // dialog, and only a later back leaves the page.
                if (!loadingDialog.isShowing()) {
                    if (errorDialog != null && errorDialog.isShowing()) {
                        hideErrorDialog();
                    } else {
                        goToSettingMenu();
                    }
                }
                break;

            default:
                isKeyDown = false;
                break;
        }
        return isKeyDown;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dialogs still showing are dismissed as the activity is destroyed, so none outlives its
        // window.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        hideErrorDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled capture leaves both the shown photo and photoFilePath unchanged.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case REQUEST_CODE_PHOTO_PAGE:
                	
                	//Reading the bitmap as byte array
                	byte[] tempBitmapByteArray = data.getByteArrayExtra("capture.bitmap.bytearray");
                	// A missing extra or an array that does not decode leaves the previous photo
                	// and path as they were.
                	if (tempBitmapByteArray != null) {
                		Bitmap photoBmp = ImageConvertUtil.convertByteArrayToBitmap(tempBitmapByteArray,
                														360,
                														360);
                		if (photoBmp != null) {
                			ivPhoto.setImageBitmap(photoBmp);
                			// Only the path of temp_photo.jpg in the app files directory is
                			// recorded here; setting it is what marks the photo as changed for the
                			// accept check.
                			File tempPhotoFile = new File(getFilesDir(), "temp_photo.jpg");
                			photoFilePath = tempPhotoFile.getAbsolutePath();
                		}
                	}
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onOneClick(View v) {
        super.onOneClick(v);

        switch (v.getId()) {
            case R.id.activity_my_profile_imageview_photo:
                Intent in = new Intent(MyProfileActivity.this, PhotoCaptureActivity.class);
                Bundle bundle = new Bundle();
                // Tells the capture page it was started for a result, so it returns the bytes read
                // back in onActivityResult.
                bundle.putInt(PhotoCaptureActivity.INTENT_ACTION, PhotoCaptureActivity.INTENT_START_PHOTO_PAGE_FOR_RESULT);
                in.putExtras(bundle);
                startActivityForResult(in, REQUEST_CODE_PHOTO_PAGE);
                break;

            case R.id.activity_my_profile_button_goback:
                goToSettingMenu();
                break;

            case R.id.activity_my_profile_button_accept:
                onButtonRegisterProfileAccept();
                break;
        }

    }

    private void onButtonRegisterProfileAccept() {

        // Trimmed so that, for example, typing "Ann " when the stored name is "Ann" counts as no
        // change.
        String userName = edtUserName.getText().toString().trim();

        // No server call when neither the name nor the photo changed; the page just closes with
        // RESULT_CANCELED because isChange is still false.
        if (userName.equals(profile.getName()) && StringUtils.isStringEmpty(photoFilePath)) {
            goToSettingMenu();
        } else {

            // The stored authentication code is sent with the update request.
            String authenticationCode = SharedPreferencesManager.getAuthenticationCode(MyProfileActivity.this);

            WebServerConnection.updateProfile(MyProfileActivity.this,
                                                authenticationCode,
                                                userName,
                                                photoFilePath,
                                                new WebServerConnection.RequestProgressListener() {

                @Override
                public void onStart() {
                    // Skips showing when the activity is finishing or the dialog is already up.
                    if (!isFinishing() &&
                            loadingDialog != null &&
                            !loadingDialog.isShowing()) {

                        loadingDialog.show();
                    }
                }

                @Override
                public void onError(String errorType, int statusCode) {
                    PopupUtils.showDebugLog("justtest", "updateProfile error");

                    // Dialog work is posted with runOnUiThread so it runs on the UI thread
                    // whichever thread delivers onError.
                    runOnUiThread(
                            new Runnable() {

                                @Override
                                public void run() {
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                    showErrorDialog();
                                }
                            });
                }

                @Override
                public void onCompleted(String response) {
                    PopupUtils.showDebugLog("justtest", "updateProfile completed");

                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    // A response the server marks as failed is handled like a network error: the
                    // error dialog offers retry.
                    boolean isSuccess = WebServerConnection.isRequestSuccess(response, MyProfileActivity.this);
                    if (isSuccess) {

                        Gson gson = new Gson();
                        MyProfileObj profileObj = gson.fromJson(response, MyProfileObj.class);

                        if (profileObj != null) {
                            // The locally stored name is the one the server returned, not the
                            // typed text.
                            profile.setName(profileObj.getNameOnServer());
                            
                            String photoURL = profileObj.getPhotoURL();
                            // An empty photo URL in the response keeps the URL already stored.
                            if (!StringUtils.isStringEmpty(photoURL)) {
                                profile.setPhotoURL(photoURL);
                            }
                            
                            // The row is written before the photo copy, so a failed copy still
                            // leaves the new name and URL saved.
                            profileDao.update(profile);
                            
                            if (!StringUtils.isStringEmpty(photoFilePath)) {
                            	
                            	//Saving the temp photo file as the new profile photo
                            	File photoFile = new File(photoFilePath);
                            	File profilePhotoFile = new File(getFilesDir(), "profile_photo.jpg");
                            	
                            	PopupUtils.showDebugLog("justtest", "photoFilePath: " + photoFile.getAbsolutePath() + " profilePhotoPath: " + profilePhotoFile.getAbsolutePath());
                            	// A failed copy is only printed; the update still counts as
                            	// successful and the page closes with RESULT_OK.
                            	try {
									FileUtils.copyFile(photoFile, profilePhotoFile);
								} catch (IOException e) {
									e.printStackTrace();
								}
                            }
                        }
                        // Set even when the response parsed to null, because the server already
                        // reported success.
                        isChange = true;
                        goToSettingMenu();

                    } else {
                        showErrorDialog();
                    }
                }
            });
        }

    }

    @Override
    public void onRetryButtonClick() {
        hideErrorDialog();
        // Retry re-reads the name field and photoFilePath, so edits made since the failure are
        // sent.
        onButtonRegisterProfileAccept();
    }

    @Override
    public void onCancelButtonClick() {
        hideErrorDialog();
    }

    /**
     * Does nothing when the dialog is null or already hidden, so callers need not check first.
     */
    private void hideErrorDialog() {
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    private void showErrorDialog() {
        if (!isFinishing() &&
                errorDialog != null &&
                !errorDialog.isShowing()) {

            errorDialog.show();
        }
    }

    /**
     * The result is set before finish so the caller sees whether the profile was updated.
     */
    public void goToSettingMenu() {
        if (isChange) {
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }
}
