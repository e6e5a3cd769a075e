/*
 * Plays a file-transfer animation while MainService starts and this screen waits for its result
 * broadcasts. setupPage builds the error dialog, takes the animation from the image view found in
 * getReferencesToViews, then starts the service and registers the receiver. The animation runs
 * between onResume and onPause, and onDestroy unregisters the receiver. A callback asking for
 * registration on the phone shows a prompt. A version-check callback opens the main screen and
 * finishes this one. The error dialog's retry closes every activity and relaunches this screen,
 * while cancel only closes them.
 */
package com.almevia.voicemessaging.page.synccontact;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.widget.ImageView;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.BaseActivity;
import com.almevia.voicemessaging.base.IntentManager;
import com.almevia.voicemessaging.service.MainService;
import com.utils.PopupUtils;
import com.utils.StringUtils;

import org.json.JSONArray;

public class SyncContactActivity extends BaseActivity implements
		PopupUtils.SendingErrorDialogListener {

	private ImageView ivTransferData;
	private AnimationDrawable animationFileTransfer;

	private Intent mainServiceIntent;

	private JSONArray sendAddressBookJSONArray;

	private Dialog errorDialog;

	@Override
	public int getViewStubResID() {
		return 0;
	}

	@Override
	public int getResourceLayout() {
		return R.layout.activity_sync_contact;
	}

	@Override
	public void onActivityCreate() {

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

		errorDialog = PopupUtils.createSendingErrorDialog(
				SyncContactActivity.this, this);

		ivTransferData
				.setBackgroundResource(R.drawable.animation_file_transfer);
		// getBackground returns the drawable set just above. The cast only holds while that
		// resource is an animation drawable.
		animationFileTransfer = (AnimationDrawable) ivTransferData
				.getBackground();

		startMainService();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Depends on setupPage having assigned the drawable before the first resume.
		animationFileTransfer.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		animationFileTransfer.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver may already be gone through stopMainService, so the unregister call
		// swallows the resulting exception.
		unregisterMainServiceBroadcastReceiver();
	}



	@Override
	public void onRetryButtonClick() {
		hideErrorDialog();
		// Every activity, this one included, is closed before a fresh sync screen starts, so the
		// retry begins from a clean stack.
		IntentManager.exitAllActivities(SyncContactActivity.this);
		IntentManager.goToSyncContactActivity(SyncContactActivity.this, null);
	}

	@Override
	public void onCancelButtonClick() {
		hideErrorDialog();
		IntentManager.exitAllActivities(SyncContactActivity.this);
	}

	private void showErrorDialog() {

		// Shows the dialog only when it exists and is not already visible. hideErrorDialog applies
		// the mirror check before dismissing.
		if (errorDialog == null || errorDialog.isShowing()) {

		} else {
			errorDialog.show();
		}
	}

	private void hideErrorDialog() {
		if (errorDialog == null || !errorDialog.isShowing()) {

		} else {
			errorDialog.dismiss();
		}
	}

	private void startMainService() {
		mainServiceIntent = new Intent(this.getApplicationContext(),
				MainService.class);
		startService(mainServiceIntent);
		registerMainServiceBroadcastReceiver();
	}

	private void stopMainService() {
		stopService(mainServiceIntent);
		unregisterMainServiceBroadcastReceiver();
	}

	private void registerMainServiceBroadcastReceiver() {
		// Only senders holding the named permission can deliver to this receiver. The Handler is
		// created on the calling thread, so onReceive runs there.
		registerReceiver(mainServiceBroadcastReceiver, new IntentFilter(
				MainService.BROADCAST_GET_RESULT_ACTION), "com.almevia.voicemessaging.permission.RESULT", new Handler());
	}

	private void unregisterMainServiceBroadcastReceiver() {
		try {
			unregisterReceiver(mainServiceBroadcastReceiver);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private BroadcastReceiver mainServiceBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent
					.getStringExtra(MainService.INTENT_KEY_ACTION);

			// Broadcasts without an action extra are ignored.
			if (!StringUtils.isStringEmpty(action)) {
				switch (action) {

				case MainService.INTENT_ACTION_SERVICE_CALLBACK:
					final String watchAction = intent
							.getStringExtra(MainService.INTENT_KEY_WATCH_ACTION);

					switch (watchAction) {
					case MainService.WATCH_ACTION_REGISTER_PHONE_FIRST:
						showDialogRegisterOnPhoneFirst();
						
						break;
						
					case MainService.WATCH_ACTION_CHECK_VERSION:
						PopupUtils.showDebugLog("justtest", "Version checked");
						IntentManager.goToMainActivity(context, null);
						
						// Finishing keeps the back button from returning to this sync screen once
						// the main screen is open.
						SyncContactActivity.this.finish();
						
						break;

					default:
						break;
					}

					break;

				default:
					break;
				}
			}
		}

	};
	
	public void showDialogRegisterOnPhoneFirst(){
    	new AlertDialog.Builder(this)
	    .setTitle("")
	    .setMessage("Please open VOZ on your phone to register an account.")
	    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) { 
	        	// A HOME intent sends the user to the launcher. NEW_TASK lets it start outside
	        	// this activity's task.
	        	Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
	        }
	     })
	    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) { 
	            // do nothing
	        }
	     })
	    .setIcon(android.R.drawable.ic_dialog_alert)
	     .show();
    }

}
