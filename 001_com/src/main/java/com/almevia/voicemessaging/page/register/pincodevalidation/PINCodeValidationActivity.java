/*
 * Runs the six-box PIN step of registration. Digits typed by the user, or taken from an incoming
 * SMS, move focus from box to box, and a digit in the sixth box submits the code. Submitting shows
 * a loading dialog and disables both buttons. It then gets a push registration id, through the
 * baidu path when the user's country code is 86 and through GcmManager.register otherwise, and
 * authenticates the phone number, uuid and PIN with the server. On success it uploads the profile,
 * then on a background thread stores the profile, photo and credentials and opens contact sync.
 * Each failure on this path ends in doPINCodeCheckedFailResult, whose wobble animation clears the
 * boxes when it ends and may refill them from an SMS that arrived meanwhile.
 */
package com.almevia.voicemessaging.page.register.pincodevalidation;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.BaseActivity;
import com.almevia.voicemessaging.base.IntentManager;
import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.broadcastreceiver.IncomingSmsBroadcastReceiver;
import com.almevia.voicemessaging.customview.ZanyEditText;
import com.almevia.voicemessaging.database.Profile;
import com.almevia.voicemessaging.database.helper.DatabaseQueryHelper;
import com.almevia.voicemessaging.gcm.GcmManager;
import com.almevia.voicemessaging.gcm.standalone.OldGCMIntentService;
import com.almevia.voicemessaging.model.UserInfo;
import com.almevia.voicemessaging.model.authenticate.AuthenticateObj;
import com.almevia.voicemessaging.model.myprofile.MyProfileObj;
import com.almevia.voicemessaging.server.WebServerConnection;

import common.utils.CommonUtilities;
import common.utils.FileUtils;
import common.utils.PopupUtils;
import common.utils.StringUtils;

import java.io.File;

/**
 * Implements the SMS listener so that onMessageIncomming receives message bodies once setupPage
 * has registered this activity with IncomingSmsBroadcastReceiver.
 */
public class PINCodeValidationActivity extends BaseActivity implements IncomingSmsBroadcastReceiver.IncomingSmsBroadcastReceiverListener {
    private ZanyEditText edtPIN1;
    private ZanyEditText edtPIN2;
    private ZanyEditText edtPIN3;
    private ZanyEditText edtPIN4;
    private ZanyEditText edtPIN5;
    private ZanyEditText edtPIN6;
    private ImageButton btnBack;
    private ImageButton btnAccept;
    private Dialog loadingDialog;
    /**
     * Each of the first five watchers forwards to moveToNext with its own box and the next one.
     * The sixth box has its own watcher, pinTextWatcher6, which submits instead of moving focus.
     */
    private TextWatcher pinTextWatcher1 = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            moveToNext(edtPIN1, edtPIN2, s, start, before, count);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };
    private TextWatcher pinTextWatcher2 = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            moveToNext(edtPIN2, edtPIN3, s, start, before, count);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };
    private TextWatcher pinTextWatcher3 = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            moveToNext(edtPIN3, edtPIN4, s, start, before, count);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };
    private TextWatcher pinTextWatcher4 = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            moveToNext(edtPIN4, edtPIN5, s, start, before, count);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };
    private TextWatcher pinTextWatcher5 = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            moveToNext(edtPIN5, edtPIN6, s, start, before, count);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * Loaded in setupPage. Its end listener resets the boxes, and while it is running
     * checkPINEdittextIsAvailableToSet refuses to fill a PIN from SMS.
     */
    private Animation inputFailAnimation;
    private View inputCodeContainer;

    /**
     * Captured by checkPINCode and read later by doAuthenticate, so the server receives the digits
     * as they were when the submission started.
     */
    private String pincodeString;

    //Store for authentication
    private String phoneNumberString;
    private String uuid;
    private UserInfo userInfo;
    private byte[] photoByteArray;
    private AuthenticateObj authenticate;

    /**
     * Last code taken from an SMS. willSetPINTextLater is set when that code could not be shown
     * straight away, and it is consumed at the end of the fail animation.
     */
    private String currentPINText;
    private boolean willSetPINTextLater = false;

    //BAIDU
    private String baiduUserId;
    /**
     * Read from SharedPreferences in checkPINCode. When both values are non-empty, registration is
     * skipped and baiduUserId is sent as the registration id.
     */
    private String baiduChannelId;

    @Override
    public void onMessageIncomming(String senderNum, String message) {
        // Example: "VOZ PIN 123456" loses its spaces to become "VOZPIN123456", then loses "VOZPIN"
        // to become "123456". A message such as "PIN VOZ 123456" passes the contains check but
        // leaves "PINVOZ123456", which setPINText rejects because its length is not 6.
        if (!StringUtils.isStringEmpty(message) && (message.contains("VOZ") && message.contains("PIN"))) {
            currentPINText = message.replace(" ", "").trim().replace("VOZPIN", "");

            // While a submission is in flight or the fail animation runs, filling the boxes now
            // would be wiped by clearAllPINCode at the animation's end, so the fill is deferred.
            if (checkPINEdittextIsAvailableToSet()) {
                setPINText(currentPINText);
            } else {
                willSetPINTextLater = true;
            }
        }
    }

    @Override
    public int getResourceLayout() {
        return R.layout.activity_register_pincodevalidation;
    }

    @Override
    public void onActivityCreate() {
        // The window stays awake while the user waits for the SMS and the server round trips.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void getReferencesToViews() {
        edtPIN1 = (ZanyEditText) findViewById(R.id.activity_pincodevalidation_edtPIN1);
        edtPIN2 = (ZanyEditText) findViewById(R.id.activity_pincodevalidation_edtPIN2);
        edtPIN3 = (ZanyEditText) findViewById(R.id.activity_pincodevalidation_edtPIN3);
        edtPIN4 = (ZanyEditText) findViewById(R.id.activity_pincodevalidation_edtPIN4);
        edtPIN5 = (ZanyEditText) findViewById(R.id.activity_pincodevalidation_edtPIN5);
        edtPIN6 = (ZanyEditText) findViewById(R.id.activity_pincodevalidation_edtPIN6);
        btnBack = (ImageButton) findViewById(R.id.activity_pincodevalidation_button_back);
        btnAccept = (ImageButton) findViewById(R.id.activity_pincodevalidation_button_accept);
        inputCodeContainer = findViewById(R.id.activity_pincodevalidation_inputcode_container);
    }

    @Override
    public void setListener() {
        // Both buttons use the base class's one-click listener, which routes clicks to onOneClick.
        btnBack.setOnClickListener(getOnOneClickListener());
        btnAccept.setOnClickListener(getOnOneClickListener());

        edtPIN1.addTextChangedListener(pinTextWatcher1);
        edtPIN2.addTextChangedListener(pinTextWatcher2);
        edtPIN3.addTextChangedListener(pinTextWatcher3);
        edtPIN4.addTextChangedListener(pinTextWatcher4);
        edtPIN5.addTextChangedListener(pinTextWatcher5);
        // Attaching this watcher means that any code path that fills the sixth box, including
        // setPINText, starts a submission.
        edtPIN6.addTextChangedListener(pinTextWatcher6);

        setKeyDelListener();
    }

    @Override
    public void setupPage() {
        loadingDialog = PopupUtils.createLoadingDialog(this);

        // Without a bundle all four fields stay null. doAuthenticate then sends "0" in place of a
        // null phone number or uuid.
        Bundle bundle = IntentManager.getBundleValue(getIntent());
        if (bundle != null) {
            phoneNumberString = bundle.getString("phone.number");
            uuid = bundle.getString("device.uuid");
            userInfo = bundle.getParcelable("user.info");
            photoByteArray = bundle.getByteArray("capture.bitmap.bytearray");
        }

        inputFailAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_wobble);
        inputFailAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the boxes fires their watchers with length 0. moveToNext does not move
                // focus and pinTextWatcher6 does not submit, so the reset stays quiet.
                clearAllPINCode();

                //clear edtPin6 focus
                edtPIN6.clearFocus();

                // Filling the deferred SMS PIN here re-enters the auto-submit path through the
                // sixth field's watcher, once.
                if (willSetPINTextLater) {
                    willSetPINTextLater = false;
                    setPINText(currentPINText);
                } else {
                    // With no deferred SMS code, the user starts over at the first box.
                    edtPIN1.requestFocus();
                    edtPIN1.setCursorVisible(true);
                }
            }
        });

        //Register receiver
        registerBroadcastReceiver();
        // Registered on the class rather than on an instance, so SMS bodies reach this activity
        // through onMessageIncomming.
        IncomingSmsBroadcastReceiver.setListener(this);
    }

    private void registerBroadcastReceiver() {
        IntentFilter tokenFilter = new IntentFilter(
                OldGCMIntentService.BROADCASE_ACTION);
        // From Android 13 (TIRAMISU) the flagged overload is used. RECEIVER_NOT_EXPORTED stops the
        // receiver from getting broadcasts sent by other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(registerTokenBroadcastReceiver, tokenFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(registerTokenBroadcastReceiver, tokenFilter);
        }
    }

    private void unregisterBroadcastReceiver() {
        // unregisterReceiver throws IllegalArgumentException when the receiver was never
        // registered, for example if setupPage did not run. The exception is printed and ignored
        // so that onDestroy completes.
        try {
            unregisterReceiver(registerTokenBroadcastReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void storedReceivedGCMToken(String receivedToken) {
        // Every "bb-" in the token is removed before storing. For example, "bb-abc" is stored as
        // "abc".
        SharedPreferencesManager.storeGCMRegistrationId(this, receivedToken
                .replace("bb-", ""));
    }

    private BroadcastReceiver registerTokenBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A non-empty id is stored and then passed unchanged to doAuthenticate, so the server
            // sees any "bb-" prefix while the stored copy has none. An empty or missing id counts
            // as a failed submission.
            String registeredKey = intent.getStringExtra(OldGCMIntentService.INTENT_KEY_REG_ID);

            if (!StringUtils.isStringEmpty(registeredKey)) {
                storedReceivedGCMToken(registeredKey);
                doAuthenticate(false, registeredKey);
            } else {
                doPINCodeCheckedFailResult();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing keeps it from outliving its destroyed activity
        // window.
        super.onDestroy();

        unregisterBroadcastReceiver();

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = false;

        // btnBack is disabled during a submission, so the hardware back key is only consumed and
        // finishes the screen when no check is running. Otherwise false is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK && btnBack.isEnabled()) {
            finish();

            returnValue = true;
        }

        return returnValue;
    }

    @Override
    public void onOneClick(View v) {
        super.onOneClick(v);

        switch (v.getId()) {
            case R.id.activity_pincodevalidation_button_back:
                // This click cannot arrive while a submission has the button disabled.
                onBackPressed();
                break;
            case R.id.activity_pincodevalidation_button_accept:
                checkPINCode();
                break;
        }
    }

    private void setKeyDelListener() {
        // The first box has no box before it, so the IME back key only clears it.
        edtPIN1.setOnEditTextImeBackListener(new ZanyEditText.EditTextImeBackListener() {
            @Override
            public void onImeBack() {
                edtPIN1.setText("");
            }
        });
        edtPIN2.setOnEditTextImeBackListener(new ZanyEditText.EditTextImeBackListener() {
            @Override
            public void onImeBack() {
                backToPrevious(edtPIN1, edtPIN2);
            }
        });
        edtPIN3.setOnEditTextImeBackListener(new ZanyEditText.EditTextImeBackListener() {
            @Override
            public void onImeBack() {
                backToPrevious(edtPIN2, edtPIN3);
            }
        });
        edtPIN4.setOnEditTextImeBackListener(new ZanyEditText.EditTextImeBackListener() {
            @Override
            public void onImeBack() {
                backToPrevious(edtPIN3, edtPIN4);
            }
        });
        edtPIN5.setOnEditTextImeBackListener(new ZanyEditText.EditTextImeBackListener() {
            @Override
            public void onImeBack() {
                backToPrevious(edtPIN4, edtPIN5);
            }
        });
        edtPIN6.setOnEditTextImeBackListener(new ZanyEditText.EditTextImeBackListener() {
            @Override
            public void onImeBack() {
                backToPrevious(edtPIN5, edtPIN6);
            }
        });
    }

    /**
     * Deletes one digit per back press. If the current box holds a digit, only that box is cleared
     * and focus stays. If it is already empty, focus moves back and the previous box is cleared.
     * Example: with "1" and "2" entered and box 3 empty, back clears box 2 and focuses it.
     */
    private void backToPrevious(EditText previous, EditText input) {
        if (input.getText().toString().length() > 0) {
            input.setText("");
        } else {
            input.clearFocus();
            previous.setText("");
            previous.requestFocus();
            previous.setCursorVisible(true);
        }
    }

    //move focus to the next PIN field once a digit is entered
    private void moveToNext(EditText input, EditText nextEdt, CharSequence s, int start, int before, int count) {
        // Focus moves only when the box holds exactly one character. Clearing a box (length 0)
        // leaves focus where it is.
        if (input.getText().length() == 1) {
            input.clearFocus();
            nextEdt.requestFocus();
            nextEdt.setCursorVisible(true);
        }
    }

    //check input pincode
    private String getPINCodeInputString() {
        // Empty boxes contribute "", so the result has fewer than six characters when any box is
        // blank. checkPINCode relies on that length.
        return StringUtils.getSafeString(edtPIN1.getText().toString(),
                "") + StringUtils.getSafeString(edtPIN2.getText().toString(),
                "") + StringUtils.getSafeString(edtPIN3.getText().toString(),
                "") + StringUtils.getSafeString(edtPIN4.getText().toString(),
                "") + StringUtils.getSafeString(edtPIN5.getText().toString(),
                "") + StringUtils.getSafeString(edtPIN6.getText().toString(),
                "");
    }

    private boolean setPINText(String pinCode) {
        boolean returnResult = true;

        // Only a six-character string is accepted. parseInt runs before any box is touched, so a
        // code such as "12a456" throws, returns false and leaves the boxes unchanged.
        if (pinCode != null && pinCode.trim().length() == 6) {
            try {
                pinCode = pinCode.trim();

                Integer passCode = Integer.parseInt(pinCode);

                // Each setText fires that box's watcher, so focus walks forward. Setting the sixth
                // box fires pinTextWatcher6, which means a successful fill ends in checkPINCode.
                edtPIN1.setText(pinCode.subSequence(0, 1));
                edtPIN2.setText(pinCode.subSequence(1, 2));
                edtPIN3.setText(pinCode.subSequence(2, 3));
                edtPIN4.setText(pinCode.subSequence(3, 4));
                edtPIN5.setText(pinCode.subSequence(4, 5));
                edtPIN6.setText(pinCode.subSequence(5, 6));
            } catch (Exception ex) {
                ex.printStackTrace();

                returnResult = false;
            }
        } else {
            returnResult = false;
        }

        return returnResult;
    }

    /**
     * Submits as soon as the sixth box holds one character, whether typed or set by setPINText.
     * Clearing the box does not submit.
     */
    private TextWatcher pinTextWatcher6 = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //check code
            if (edtPIN6.length() == 1) {
                checkPINCode();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private boolean checkPINEdittextIsAvailableToSet() {
        boolean returnResult;

        // A PIN may be filled only when no loading dialog is showing and the fail animation has
        // finished, as reported by CommonUtilities.isAnimationEnd.
        if (loadingDialog != null && loadingDialog.isShowing() || !CommonUtilities.isAnimationEnd(inputFailAnimation)) {
            returnResult = false;
        } else {
            returnResult = true;
        }

        return returnResult;
    }

    private void checkPINCode() {
        // A showing dialog marks a submission in flight, so a second trigger, such as the accept
        // button after the sixth box, is ignored.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }

        if (!isFinishing() && loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        // Disabling both buttons also blocks the back key through onPageKeyDown. Only
        // doPINCodeCheckedFailResult enables them again.
        btnAccept.setEnabled(false);
        btnBack.setEnabled(false);

        pincodeString = getPINCodeInputString();

        // Fewer than six characters across the boxes fails at once, which plays the wobble and
        // clears the input.
        if (!StringUtils.isStringEmpty(pincodeString) && pincodeString.length() >= 6) {
            // Country code 86 takes the baidu branch. Every other code registers through
            // GcmManager.register.
            if (userInfo.getCountryCode() != 86) {
                GcmManager gcmRegister = new GcmManager(PINCodeValidationActivity.this,
                        new GcmManager.GcmRegisterCallback() {

                            @Override
                            public void onError() {
                                PopupUtils.showDebugLog("justtest", "onError GCM");

                                //fail
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        doPINCodeCheckedFailResult();
                                    }
                                });
                            }

                            @Override
                            public void onCompleted(String registrationId) {
                                PopupUtils.showDebugLog("justtest", "onCompletedRegister: " + registrationId);

                                doAuthenticate(false, registrationId);
                            }
                        });
                gcmRegister.register();
            } else {
                baiduUserId = SharedPreferencesManager.getBAIDUuserId(getContext());
                baiduChannelId = SharedPreferencesManager.getBAIDUchannelId(getContext());

                // Cached baidu ids from an earlier run are reused, and no new registration is
                // made.
                if (!baiduUserId.isEmpty() && !baiduChannelId.isEmpty()) {
                    doAuthenticate(true, baiduUserId);
                } else {
                    GcmManager gcmRegisterBaidu = new GcmManager(PINCodeValidationActivity.this, new GcmManager.GcmRegisterCallback() {

                        @Override
                        public void onError() {
                            PopupUtils.showDebugLog("justtest", "onError BAIDU");
                            //fail
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    doPINCodeCheckedFailResult();
                                }
                            });
                        }

                        @Override
                        public void onCompleted(String registrationId) {
                            PopupUtils.showDebugLog("justtest", "onCompletedRegister baidu: " + registrationId);

                            // Authenticates with baiduUserId as read from preferences before
                            // registration started, not with the registrationId passed to this
                            // callback.
                            doAuthenticate(true, baiduUserId);
                        }
                    });
                    // baiduRegister is used here, whereas the other branch calls register.
                    gcmRegisterBaidu.baiduRegister();
                }
            }
        } else {
            doPINCodeCheckedFailResult();
        }
    }

    private void doAuthenticate(boolean isBaidu, String gcmRegistrationID) {
        // The PIN sent is pincodeString as captured in checkPINCode. isBaidu tells the server
        // which kind of id gcmRegistrationID is.
        WebServerConnection.doAuthenticate(PINCodeValidationActivity.this, isBaidu, StringUtils.getSafeString(phoneNumberString,
                "0"), StringUtils.getSafeString(uuid, "0"), pincodeString,
                new WebServerConnection.RequestProgressListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onError(String errorMessage, int statusCode) {
                        PopupUtils.showDebugLog("justtest", "authenticate: " + errorMessage + ": " + statusCode);
                        //fail
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                doPINCodeCheckedFailResult();
                            }
                        });
                    }

                    @Override
                    public void onCompleted(String result) {

                        // A request that fails isRequestSuccess, or a result that parses to null,
                        // falls through to the shared failure handling below.
                        if (WebServerConnection.isRequestSuccess(result, PINCodeValidationActivity.this)) {
                            PopupUtils.showDebugLog("justtest", "authenticate: " + result);

                            Gson gson = new Gson();
                            authenticate = gson.fromJson(result, AuthenticateObj.class);

                            //store BAIDU info
                            if (userInfo.getCountryCode() != 86) {
                                SharedPreferencesManager.storeBAIDUstatus(getContext(), false);
                                PopupUtils.showDebugLog("justtest", "save isBaidu = false");
                            } else {
                                SharedPreferencesManager.storeBAIDUstatus(getContext(), true);
                                PopupUtils.showDebugLog("justtest", "save isBaidu = true");
                            }

                            // Returning here skips the failure path, so the dialog stays up and
                            // the buttons stay disabled during the profile update.
                            if (authenticate != null) {
                                updateProfileAndGoToMainPage(authenticate
                                        .getAuthCode());

                                return;
                            }
                        }

                        //fail
                        doPINCodeCheckedFailResult();
                    }
                });
    }

    /**
     * Single reset point for all failures. It must run on the UI thread, and its animation is what
     * eventually clears the boxes.
     */
    private void doPINCodeCheckedFailResult() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        btnAccept.setEnabled(true);
        btnBack.setEnabled(true);

        //fail
        startPINCodeFailAnimation();
    }

    private void startPINCodeFailAnimation() {
        // Clearing first restarts the wobble from the beginning when failures come one after
        // another.
        inputCodeContainer.clearAnimation();
        inputCodeContainer.startAnimation(inputFailAnimation);
    }

    /**
     * Each setText fires the box watchers with an empty box, and none of them moves focus or
     * submits.
     */
    private void clearAllPINCode() {
        edtPIN1.setText("");
        edtPIN2.setText("");
        edtPIN3.setText("");
        edtPIN4.setText("");
        edtPIN5.setText("");
        edtPIN6.setText("");
    }

    private void updateProfileAndGoToMainPage(final String authCode) {
        // The upload reads temp_photo.jpg from internal storage. If that file is missing, the step
        // is treated as a failure even though authentication has already succeeded.
        File photoFile = new File(getFilesDir(), "temp_photo.jpg");
        if (photoFile.exists()) {

            // Sends the new auth code together with the name from userInfo and the photo path.
            WebServerConnection.updateProfile(PINCodeValidationActivity.this, authCode, userInfo.getName(),
                    photoFile.getAbsolutePath(), new WebServerConnection.RequestProgressListener() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onError(String errorMessage, int statusCode) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    doPINCodeCheckedFailResult();
                                }
                            });
                        }

                        @Override
                        public void onCompleted(String result) {
                            PopupUtils.showDebugLog("justtest", "result: " + result);

                            //check success
                            if (WebServerConnection.isRequestSuccess(result, PINCodeValidationActivity.this)) {
                                try {
                                    Gson gson = new Gson();
                                    // Parse errors are caught below and end in the failure
                                    // handling after the try block.
                                    final MyProfileObj myProfileObj = gson.fromJson(result, MyProfileObj.class);

                                    if (myProfileObj != null) {
                                        // Database and file writes run on a new thread, and that
                                        // same thread opens the contact sync screen when they
                                        // finish.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                //store user profile
                                                final Profile profileObj = new Profile();
                                                profileObj.setName(userInfo.getName());
                                                profileObj.setCountryCode(userInfo
                                                        .getCountryISOCode());
                                                profileObj.setPhotoURL(myProfileObj
                                                        .getPhotoURL());
                                                profileObj
                                                        .setPreferredLanguage(myProfileObj
                                                                .getPreferredLanguage());
                                                profileObj
                                                        .setRegisteredPhoneHash(myProfileObj
                                                                .getPhoneHash());
                                                profileObj
                                                        .setRegisteredPhoneNumber(phoneNumberString);

                                                //clear all profile row
                                                if (profileDao.count() > 0) {
                                                    profileDao.deleteAll();
                                                }

                                                profileDao.insert(profileObj);

                                                //store profile photo
                                                FileUtils.saveFile(PINCodeValidationActivity.this, "profile_photo.jpg", photoByteArray);

                                                //store authToken to database
                                                DatabaseQueryHelper.setSystemAuthCode(systemSettingDao, authCode);

                                                //save authenticate to shared preference
                                                SharedPreferencesManager.storeAuthenticationData(PINCodeValidationActivity.this, gson.toJson(authenticate));

                                                //go to contact sync page
                                                IntentManager.goToSyncContactActivity(PINCodeValidationActivity.this, null);
                                            }
                                        }).start();

                                        return;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            //fail
                            doPINCodeCheckedFailResult();
                        }
                    });
        } else {
            doPINCodeCheckedFailResult();
        }
    }
}
