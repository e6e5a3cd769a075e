/*
 * Shows the user's photo, name and phone number from the launching intent's bundle, and on accept
 * sends an authentication request with that phone number and a device id. The request listener
 * drives two dialogs. A loading dialog shows when the request starts and closes on error or
 * completion. An error dialog's retry button sends the same request again. On success the photo
 * bytes, user info, phone number and device id are bundled for the PIN code validation screen.
 * setupPage fills phoneNumberString and uuid, which the request reads.
 */
package com.almevia.voicemessaging.page.register.profile;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.BaseActivity;
import com.almevia.voicemessaging.base.IntentManager;
import com.almevia.voicemessaging.model.UserInfo;
import com.almevia.voicemessaging.server.WebServerConnection;

import common.utils.DeviceUtils;
import common.utils.ImageConvertUtil;
import common.utils.PopupUtils;
import common.utils.StringUtils;

public class RegisterProfileActivity extends BaseActivity implements PopupUtils.SendingErrorDialogListener {

	private ImageView ivPhoto;
	private TextView tvUserName;
	private TextView tvPhoneNumber;
	private ImageButton btnGoBack;
	private ImageButton btnAccept;
	private Dialog errorDialog;
	private Dialog loadingDialog;

	/**
	 * Built in setupPage as "+", country code, then number, e.g. code 34 and number 600111222 give
	 * "+34600111222"; stays null when the bundle carried no user info.
	 */
	private String phoneNumberString;
	private UserInfo userInfo;
	private byte[] photoByteArray;
	private Bitmap bmpPhoto;
	/**
	 * Device id sent with the auth request and forwarded to the next screen.
	 */
	private String uuid;

	@Override
	public int getResourceLayout() {
		return R.layout.activity_register_profile;
	}

	@Override
	public void onActivityCreate() {

	}

	@Override
	public void getReferencesToViews() {
		ivPhoto = (ImageView) findViewById(R.id.activity_register_profile_imageview_photo);

		tvUserName = (TextView) findViewById(R.id.activity_register_profile_textview_username);
		tvPhoneNumber = (TextView) findViewById(R.id.activity_register_profile_textview_phonenumber);

		btnGoBack = (ImageButton) findViewById(R.id.activity_register_profile_button_goback);
		btnAccept = (ImageButton) findViewById(R.id.activity_register_profile_button_accept);
	}

	@Override
	public void setListener() {
		btnGoBack.setOnClickListener(getOnOneClickListener());
		btnAccept.setOnClickListener(getOnOneClickListener());
	}

	@Override
	public void setupPage() {
		// This activity is also the dialog's listener, so the dialog's retry and cancel buttons
		// arrive in onRetryButtonClick and onCancelButtonClick.
		errorDialog = PopupUtils.createSendingErrorDialog(this, this);
		loadingDialog = PopupUtils.createLoadingDialog(this);

		Bundle bundle = IntentManager.getBundleValue(getIntent());
		userInfo = bundle.getParcelable("user.info");
		photoByteArray = bundle.getByteArray("capture.bitmap.bytearray");
		// The bitmap is only for display; the raw bytes stay in photoByteArray so they can be
		// forwarded unchanged.
		bmpPhoto = ImageConvertUtil.convertByteArrayToBitmap(photoByteArray);

		// With no decodable photo the image view keeps whatever the layout gives it.
		if (bmpPhoto != null)
			ivPhoto.setImageBitmap(bmpPhoto);

		if (userInfo != null) {
			phoneNumberString = "+" + String.valueOf(userInfo.getCountryCode())
					+ String.valueOf(userInfo.getPhoneNumber());

			tvUserName.setText(userInfo.getName());
			tvPhoneNumber.setText(phoneNumberString);
		}

		try {
			// A device without a readable id answers null (API 29+ for this target): the placeholder then.
			uuid = StringUtils.getSafeString(DeviceUtils.getUUID(this), "UUID_NOT_AVAILABLE");
		} catch (Exception ex) {
			ex.printStackTrace();
			// A thrown lookup gets the same placeholder, so the request still has a value to send.
			uuid = "UUID_NOT_AVAILABLE";
		}
	}

	@Override
	public boolean onPageKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				// back is ignored while a request is in progress
			} else if (errorDialog != null && errorDialog.isShowing())
				hideErrorDialog();
			else
				finish();
			// Every back press is reported as handled: it is swallowed while loading, only closes
			// the error dialog when that is up, and otherwise closes the screen.
			isExit = true;
		}
		return isExit;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dialogs still showing are closed when the activity is destroyed, so they do not outlive
		// its window.
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
		hideErrorDialog();
	}

	@Override
	public void onOneClick(View v) {
		super.onOneClick(v);
		switch (v.getId()) {
		case R.id.activity_register_profile_button_goback:
			onBackPressed();
			break;
		case R.id.activity_register_profile_button_accept:
			onButtonRegisterProfileAccept();
			break;
		default:
			break;
		}
	}

	private void onButtonRegisterProfileAccept() {
		// Each call starts a new request with the current phone number and uuid.
		WebServerConnection.makeAuthRequest(this, phoneNumberString, uuid,
				new WebServerConnection.RequestProgressListener() {

					@Override
					public void onStart() {
						// Skips showing the loader when the activity is closing or the loader is
						// already up, so a retry cannot stack a second one.
						if (!RegisterProfileActivity.this.isFinishing()
								&& loadingDialog != null
								&& !loadingDialog.isShowing()) {
							loadingDialog.show();
						}
					}

					@Override
					public void onError(final String message, int id) {
						// Dialog work is posted to the UI thread because this callback may arrive
						// on another thread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (loadingDialog != null
										&& loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								PopupUtils.showDebugLog("justtest",
										"(auth_request) errpr :" + message);
								showErrorDialog();
							}
						});
					}

					@Override
					public void onCompleted(String result) {

						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}

						// Success is decided by WebServerConnection.isRequestSuccess on the raw
						// result string, not by the callback having been reached.
						if (WebServerConnection.isRequestSuccess(result,
								RegisterProfileActivity.this)) {
							doAfterAuthRequest(true, result);
						} else
							doAfterAuthRequest(false, result);
					}
				});
	}

	private void doAfterAuthRequest(boolean isSuccess, String result) {
		if (isSuccess) {
			PopupUtils.showDebugLog("justtest", "success result: " + result);
			try {
				// Reuses the same keys that setupPage reads, so the next screen can unpack photo
				// and user info the same way.
				Bundle bundle = new Bundle();
				bundle.putString("phone.number", phoneNumberString);
				bundle.putString("device.uuid", uuid);
				bundle.putByteArray("capture.bitmap.bytearray", photoByteArray);
				bundle.putParcelable("user.info", userInfo);
				IntentManager.goToRegisterPINCodeValidationActivity(this,
						bundle);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			showErrorDialog();
			PopupUtils.showDebugLog("justtest", "fail result: " + result);
		}
	}

	@Override
	public void onRetryButtonClick() {
		hideErrorDialog();
		// Retry sends the request again with the unchanged phone number and uuid.
		onButtonRegisterProfileAccept();
	}

	@Override
	public void onCancelButtonClick() {
		hideErrorDialog();
	}

	private void hideErrorDialog() {
		if (errorDialog != null && errorDialog.isShowing()) {
			errorDialog.dismiss();
		}
	}

	private void showErrorDialog() {
		// Does nothing while finishing or already showing, so repeated failures do not open a
		// second error dialog.
		if (!isFinishing() && errorDialog != null && !errorDialog.isShowing()) {
			errorDialog.show();
		}
	}
}
