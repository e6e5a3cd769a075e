/*
 * Builds the app's toasts and dialogs and gates debug logging. All three toast helpers go through
 * createCustomToast, which inflates a one-text layout and places the toast near the bottom of the
 * screen. Three of the dialog builders start from createDialogFullscreenAndTransparent, then find
 * views in the inflated layout and route button clicks to listener interfaces declared here. The
 * dialogs are returned unshown, so callers must call show() and dismiss them. showDebugLog reads
 * the shared static flag isShowDebugLog on every call.
 */
package com.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.customview.OnOneClickListener;
import com.almevia.voicemessaging.customview.ProgressWheel;
import com.almevia.voicemessaging.customview.TouchImageView;

public class PopupUtils {

	/**
	 * Public and mutable, so any caller can switch logging off for the whole process.
	 */
	public static boolean isShowDebugLog = true;

	public static void showToast(Context context, final String strToastMessage) {
		createCustomToast(context, strToastMessage, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The string is resolved before delegating, so an unknown resource id throws from getString
	 * rather than showing an empty toast.
	 */
	public static void showToast(Context context, final int iToastMessageResource) {
		createCustomToast(context, context.getString(iToastMessageResource), Toast.LENGTH_SHORT).show();
	}

	public static void showToastWithLongTime(Context context, final String strToastMessage) {
		createCustomToast(context, strToastMessage, Toast.LENGTH_LONG).show();
	}

	/**
	 * The layout is inflated with a null parent because a toast view is not attached to any
	 * parent; the toast is returned unshown so callers can adjust it first.
	 */
	@SuppressLint("InflateParams")
	public static Toast createCustomToast(Context context, final String strToastMessage, final int iToastDuration) {
		LayoutInflater lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewCustomToast = lInflater.inflate(R.layout.common_toast_layout, null, false);

		TextView tvToastMessage = (TextView) viewCustomToast.findViewById(R.id.toast_custom_tvText);
		tvToastMessage.setText(strToastMessage);

		Toast commonToast = new Toast(context);
		// The vertical offset of 100 goes through ScreenManagerUtils.convertDpToPixel and is then
		// cast to int, dropping any fraction.
		commonToast.setGravity(Gravity.BOTTOM, 0, (int) ScreenManagerUtils.convertDpToPixel(100, context));
		commonToast.setDuration(iToastDuration);
		commonToast.setView(viewCustomToast);

		return commonToast;
	}

	public static Dialog createDialogFullscreenAndTransparent(Context context, int resID) {
		// The base android Theme is not a dialog theme, so the window fills the screen, unlike
		// createDialogTransparent.
		Dialog dialog = new Dialog(context, android.R.style.Theme);
		// Must come before setContentView; Android throws if a window feature is requested after
		// content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getAttributes().windowAnimations = R.style.CommonDialogAnimation;
		dialog.setContentView(resID);
		// Clears the window background so only the layout's own drawing is visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}

	public static Dialog createDialogTransparent(Context context, int resID) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getAttributes().windowAnimations = R.style.CommonDialogAnimation;
		dialog.setContentView(resID);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}

	public static Dialog createLoadingDialog(Context context) {
		Dialog dialog = createDialogFullscreenAndTransparent(context, R.layout.dialog_internet_dropped);
		final ProgressWheel progressWheel = (ProgressWheel) dialog.findViewById(R.id.dialog_internet_dropped_circle_progress);
		progressWheel.setBarColor(context.getResources().getColor(R.color.common_blue));

		progressWheel.setCircleRadius((int) context.getResources().getDimension(R.dimen.dialog_internet_dropped_circle_progress_radius));

		// Back presses and outside touches will not close it; the cancel listener below runs only
		// when code calls cancel().
		dialog.setCancelable(false);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				if (progressWheel != null) {
					// Spinning starts on show, so a dialog that is built but never shown does not
					// animate.
					progressWheel.spin();
				}
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (progressWheel != null && progressWheel.isSpinning()) {
					progressWheel.stopSpinning();
				}
			}
		});

		return dialog;
	}

	public interface SendingErrorDialogListener {
		public void onCancelButtonClick();

		public void onRetryButtonClick();
	}

	public static Dialog createSendingErrorDialog(Context context, final SendingErrorDialogListener sendingErrorDialogListener) {
		Dialog dialog = createDialogFullscreenAndTransparent(context, R.layout.dialog_sending_error);

		ImageButton btnRetry = (ImageButton) dialog.findViewById(R.id.dialog_sending_error_button_retry);
		ImageButton btnCancel = (ImageButton) dialog.findViewById(R.id.dialog_sending_error_button_cancel);

		// The dialog never dismisses itself; the listener's retry or cancel handler must do it.
		dialog.setCancelable(false);

		// One listener serves both buttons and dispatches on view id; clicks from any other view
		// are ignored.
		OnOneClickListener onOneClickListener = new OnOneClickListener() {

			@Override
			public void onOneClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_sending_error_button_retry:
					sendingErrorDialogListener.onRetryButtonClick();
					break;

				case R.id.dialog_sending_error_button_cancel:
					sendingErrorDialogListener.onCancelButtonClick();
					break;

				default:
					break;
				}

			}
		};

		btnRetry.setOnClickListener(onOneClickListener);
		btnCancel.setOnClickListener(onOneClickListener);

		return dialog;
	}

	public static ProgressDialog createDefaultProgressDialog(Context context) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		// Non-cancelable, so the caller must dismiss it and set any message before showing.
		progressDialog.setCancelable(false);

		return progressDialog;
	}

	public interface CommonSingleOKDialog {
		public void onClick();
	}

	public static Dialog createCommonSingleOKDialog(Context context, final String message,
	        final CommonSingleOKDialog commonSingleOKDialog) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage(message);
		// Android dismisses an AlertDialog after its positive button is pressed, then the callback
		// runs.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				commonSingleOKDialog.onClick();
			}
		});
		return builder.create();
	}

	public static void showDebugLog(final String tag, final String message) {

		// Null messages are skipped entirely, even when logging is on.
		if (isShowDebugLog && message != null) {
			Log.d(tag, message);
		}
	}

	public static Dialog createMessagePhotoDialog(Context context, final String photo, final String duration,
			final MessagePhotoListener messagePhotoListener) {
		Dialog dialog = createDialogFullscreenAndTransparent(context, R.layout.rect_dialog_message_photo);
		// Hides the status bar while the photo is displayed.
		dialog.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		ImageButton btnCancel = (ImageButton) dialog.findViewById(R.id.img_btn_exit_mess_photo);
		TouchImageView imgMessagePhoto = (TouchImageView) dialog.findViewById(R.id.img_message_photo);
		ImageButton btnReplay = (ImageButton) dialog.findViewById(R.id.img_btn_replay);

		// Base64.decode throws IllegalArgumentException on malformed text, and decodeByteArray
		// returns null when the bytes are not a decodable image; that null is then passed to the
		// view.
		byte[] bytes = Base64.decode(photo, Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		// Every 4 Base64 characters yield at most 3 bytes, so a 400-character photo string logs at
		// most 300 bytes.
		showDebugLog("Bitmap decode Byte", bytes.length + " bytes");
		imgMessagePhoto.setImageBitmap(bitmap);
		// Back press closes this dialog without calling onCancelClick, unlike the exit button.
		dialog.setCancelable(true);

		OnOneClickListener onOneClickListener = new OnOneClickListener() {

			@Override
			public void onOneClick(View v) {
				switch (v.getId()) {
				case R.id.img_btn_exit_mess_photo:
					messagePhotoListener.onCancelClick();
					break;

				case R.id.img_btn_replay:
					messagePhotoListener.onReplayClick();
					break;

				default:
					break;
				}

			}
		};

		btnCancel.setOnClickListener(onOneClickListener);
		btnReplay.setOnClickListener(onOneClickListener);
		return dialog;
	}
	
	public interface MessagePhotoListener {
		public void onCancelClick();

		public void onReplayClick();
	}
	
	public interface UserGuideDialogListener {
		/**
		 * The dialog is passed in so the handler can dismiss or reuse it.
		 */
		public void onClick(Dialog visitedDialog);
	}
}
