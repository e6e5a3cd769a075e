/*
 * Builds the app's toasts and dialogs from layout resources and connects their buttons to the
 * small callback interfaces declared here. Most dialogs start from
 * createDialogFullscreenAndTransparent, which sets the theme, removes the title, and applies the
 * animation, content view and transparent background. Each builder then looks up its views by id,
 * sets colours and visibility, and sends clicks through one OnOneClickListener that switches on
 * the view id and calls the caller's listener. Three static fields hold shared state: the
 * debug-log flag, the message-photo countdown timer, and the Picasso instance reused by the
 * double-tap dialogs. Builders return dialogs without showing them, and the caller's show() fires
 * the OnShowListeners that start spinners and timers.
 */
package common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnShowListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.customview.OnOneClickListener;
import com.almevia.voicemessaging.customview.ProgressWheel;
import com.almevia.voicemessaging.customview.gestureimg.TouchImageView;
import com.almevia.voicemessaging.database.Contact;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * All popup utility functions
 * 
 */
public class PopupUtils {
	/**
	 * Read only by showDebugLog; while false nothing is logged. It is public and mutable, so any
	 * caller can switch logging on at runtime.
	 */
	public static boolean isShowDebugLog = false;
	/**
	 * Timer of the most recently built message-photo dialog. Each createMessagePhotoDialog call
	 * overwrites it, and that dialog's show listener and replay button read this field instead of
	 * a local, so they act on whichever timer was built last.
	 */
	public static CountDownTimer countdownTimerMessagePhoto;
	/**
	 * Built by the first double-tap dialog and used by every later one.
	 */
	private static Picasso doubleTapPicasso;
	
	/**
	 * Callback run from the OK button of createCommonSingleOKDialog; the AlertDialog dismisses
	 * itself after the call.
	 */
	public interface CommonSingleOKDialog {
		public void onClick();
	}
	
	/**
	 * Callback type taken by createUserGuideDialog; its method receives the dialog itself.
	 */
	public interface UserGuideDialogListener {
		public void onClick(Dialog dialog);
	}
	
	/**
	 * Retry and cancel callbacks for createSendingErrorDialog. That dialog is not cancelable and
	 * does not dismiss itself, so the caller must dismiss it from inside these methods.
	 */
	public interface SendingErrorDialogListener {
		public void onRetryButtonClick();
		public void onCancelButtonClick();
	}
	
	/**
	 * Callbacks from the message-photo dialog. onReplayClick runs after the countdown timer has
	 * already been restarted.
	 */
	public interface MessagePhotoListener {
		public void onCancelClick();
		public void onReplayClick();
	}
	
	/**
	 * One method per tappable region of the double-tap dialog. onCancelClick fires both for the
	 * cancel region and for taps on the root view.
	 */
	public interface DoubleTapDialogListener {
		public void onRecordClick();
		public void onReplayClick();
		public void onPhotoClick();
		public void onCancelClick();
	}
	
	public static void showToast(Context context, String strToastMessage) {
		Toast toast = createCustomToast(context, strToastMessage, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Resolves the string resource before building the toast, so an id that does not exist throws
	 * Resources.NotFoundException before anything is shown.
	 */
	public static void showToast(Context context, int iToastMessageResource) {
		Toast toast = createCustomToast(context, context.getString(iToastMessageResource), Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * Same toast as showToast, but with Toast.LENGTH_LONG.
	 */
	public static void showToastWithLongTime(Context context, String strToastMessage) {
		Toast toast = createCustomToast(context, strToastMessage, Toast.LENGTH_LONG);
		toast.show();
	}

	@SuppressLint("InflateParams")
	public static Toast createCustomToast(Context context, String strToastMessage, int toastLength) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null root with attachToRoot false returns the inflated layout itself, with no parent,
		// which is what Toast.setView needs; that is why the InflateParams lint warning is
		// suppressed.
		View layout = inflater.inflate(R.layout.common_toast_layout, null, false);

		TextView text = (TextView) layout.findViewById(R.id.toast_custom_tvText);
		text.setText(strToastMessage);

		// create toast and set location
		Toast toast = new Toast(context);

		// 100 dp to pixel
		int yOffset = (int)ScreenManagerUtils.convertDpToPixel(100f, context);
		// An x offset of 0 keeps the toast at its gravity position, and the y offset moves it up
		// from the bottom edge by the 100 dp converted above.
		toast.setGravity(Gravity.BOTTOM, 0, yOffset);
		toast.setDuration(toastLength);
		toast.setView(layout);

		// Returned unshown, so callers can change duration or position before calling show().
		return toast;
	}

	/**
	 * Create dialog with style: transparent background, is full screen automatically
	 * @param context
	 * @param resID
	 * @return
	 */
	public static Dialog createDialogFullscreenAndTransparent(Context context, int resID) {

		// android.R.style.Theme is a full-window theme rather than a dialog theme, so the dialog
		// covers the screen. createDialogTransparent uses the default dialog theme instead.
		Dialog dialog = new Dialog(context, android.R.style.Theme);

		// requestWindowFeature(FEATURE_NO_TITLE) must call before setContentView
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Set here as a default; the message-photo and double-tap builders later replace it with
		// DialogNoTransaction.
		dialog.getWindow().getAttributes().windowAnimations = R.style.CommonDialogAnimation;
		dialog.setContentView(resID);
		// With a transparent window background, only the layout's own drawing is visible behind
		// and around the content.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		return dialog;
	}

	/**
	 * Create dialog with style: transparent background
	 * @param context
	 * @param resID
	 * @return
	 */
	public static Dialog createDialogTransparent(Context context, int resID) {

		// The default dialog theme sizes the window to its content instead of filling the screen.
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getAttributes().windowAnimations = R.style.CommonDialogAnimation;
		dialog.setContentView(resID);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		return dialog;
	}

	/**
	 * Create loading dialog has spinning wheel as a progress bar
	 * Dialog will be support 2 type: 
	 * + setOnShowListener: start spin wheel progress
	 * + setOnCancelListener: stop spin wheel progress
	 */
	public static Dialog createLoadingDialog(Context context) {

		// Reuses the internet-dropped layout only for its progress wheel.
		Dialog dialog = PopupUtils.createDialogFullscreenAndTransparent(context, R.layout.dialog_internet_dropped);

		final ProgressWheel progressWheel = (ProgressWheel) dialog.findViewById(R.id.dialog_internet_dropped_circle_progress);
		progressWheel.setBarColor(context.getResources().getColor(R.color.common_blue));
		progressWheel.setCircleRadius((int) context.getResources().getDimension(R.dimen.dialog_internet_dropped_circle_progress_radius));

		// Back press will not cancel the dialog, so the cancel listener below runs only when the
		// caller calls cancel(). Calling dismiss() does not fire OnCancelListener, so the wheel
		// keeps its spinning state in that case.
		dialog.setCancelable(false);

		// start spinning once the dialog is shown
		dialog.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface arg0) {
				// start spin wheel
				if(progressWheel != null) progressWheel.spin();
			}
		});

		// isSpinning is checked so stopSpinning runs only when the wheel is actually turning.
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				// stop spin wheel
				if(progressWheel != null && progressWheel.isSpinning()) progressWheel.stopSpinning();
			}
		});

		return dialog;
	}
	

	public static Dialog createUserGuideDialog(Context context, final UserGuideDialogListener userGuideDialogListener) {

		// Returns the full-screen transparent user-guide dialog with no further setup.
		final Dialog dialog = PopupUtils.createDialogFullscreenAndTransparent(context, R.layout.dialog_userguide);

		return dialog;
	}
	
	/**
	 * The context must be an Activity because it is cast for runOnUiThread below. timeToLive is in
	 * milliseconds and drives both the countdown and the progress bar's max.
	 */
	public static Dialog createMessagePhotoDialog (Context context, String timeStamp, final String photoPath, long timeToLive, final MessagePhotoListener messagePhotoListener) {
		
		final Dialog dialog = PopupUtils.createDialogFullscreenAndTransparent(context, R.layout.dialog_message_photo);

		// full screen, hide action bar
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogNoTransaction;
		
		
		Handler handler = new Handler();

		((Activity)context).runOnUiThread(new Runnable() {
            public void run() {

				// clear the previous image before loading the photo
				final TouchImageView img = (TouchImageView) dialog.findViewById(R.id.img_message_photo);
				img.setImageDrawable(null);
				
				// post queues the decode on the view's UI message queue, so the photo loads after
				// this setup has finished. decodeFile returns null for an unreadable path, which
				// leaves the image empty.
				img.post(new Runnable() {
					@Override
					public void run() {
						final Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
						img.setImageBitmap(bitmap);
						img.invalidate();
						// CENTER_CROP fills the view and crops whatever overflows.
						img.setScaleType(ScaleType.CENTER_CROP);
						img.setZoom(1);
					}
				});
		            }
		        });
				

	    
		// dialog cancel button
		ImageButton btnCancel = (ImageButton) dialog.findViewById(R.id.img_btn_exit_mess_photo);
		
		ProgressWheel circleProgress = (ProgressWheel) dialog.findViewById(R.id.griditem_contacts_circle_progress_message_photo);
		// Unlike the loading dialogs, this wheel starts spinning while the dialog is built, not
		// from an OnShowListener.
		circleProgress.setVisibility(View.VISIBLE);
		
		int spinBarColor = context.getResources().getColor (R.color.common_blue);
		int spinCircleRadius = (int)context.getResources().getDimension(R.dimen.griditem_contacts_loading_circle_radius);
		circleProgress.setBarColor(spinBarColor);
		circleProgress.setCircleRadius(spinCircleRadius);
		// start progress wheel
		circleProgress.spin();
		
		ImageButton btnReplay = (ImageButton) dialog.findViewById(R.id.img_btn_replay);
		TextView tvTime = (TextView) dialog.findViewById(R.id.tv_time_stamp);
		final ProgressBar prgMessagePhotoBar = (ProgressBar) dialog.findViewById(R.id.prg_mess_photo);
		
		// do not set max progress to 100
		prgMessagePhotoBar.setMax(((int)timeToLive / 100) - 5);
		
		tvTime.setText(timeStamp);
		
		// time will be counted as millisecond
		countdownTimerMessagePhoto = new CountDownTimer (timeToLive, 100) {
			// report every 100 milliseconds
			@Override
			public void onTick(long millisUntilFinished) {
				// update progression bar percent because is mill second
				prgMessagePhotoBar.setProgress(prgMessagePhotoBar.getProgress() + 1);
			}

			@Override
			public void onFinish() {
				// Hides the bar and resets it to 0, so a later replay starts from empty.
				prgMessagePhotoBar.setVisibility(View.INVISIBLE);
				prgMessagePhotoBar.setProgress(0);
			}
		};
		
		// Below 100 ms not even one tick fits, so the bar and the replay button are hidden.
		if (timeToLive < 100){
			prgMessagePhotoBar.setVisibility(View.INVISIBLE);
			btnReplay.setVisibility(View.INVISIBLE);
		}
		else {
			prgMessagePhotoBar.setVisibility(View.VISIBLE);
			btnReplay.setVisibility(View.VISIBLE);
		}

		// if false: touch outside will not be able to disappear the dialog
		dialog.setCancelable(true);

		OnOneClickListener onOneClickListener = new OnOneClickListener() {
			@Override
			public void onOneClick(View v) {
				switch (v.getId()) {
				case R.id.img_btn_exit_mess_photo:
					messagePhotoListener.onCancelClick();
					break;
				case R.id.img_btn_replay:
					// Order matters: show and zero the bar, then cancel before start so a
					// countdown already running restarts from the full timeToLive instead of
					// overlapping.
					prgMessagePhotoBar.setVisibility(View.VISIBLE);
					prgMessagePhotoBar.setProgress(0);
					countdownTimerMessagePhoto.cancel();
					countdownTimerMessagePhoto.start();
					messagePhotoListener.onReplayClick();
					break;
				}
			}
		};
		
		btnCancel.setOnClickListener(onOneClickListener);
		btnReplay.setOnClickListener(onOneClickListener);
		

		// Reads the static field, so the timer started is the one from the most recent
		// createMessagePhotoDialog call.
		dialog.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface arg0) {
				countdownTimerMessagePhoto.start();
			}
		});
		
		return dialog;
	}
	
	public static Dialog createDoubleTapDialog (Context context, Contact contact, final DoubleTapDialogListener doubleTapDialogListener) {
		final Dialog dialog = PopupUtils.createDialogFullscreenAndTransparent(context, R.layout.dialog_double_tap);

		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogNoTransaction;
		
		RelativeLayout btnRecord = (RelativeLayout) dialog.findViewById(R.id.dialog_doubletap_record);
        RelativeLayout btnReplay = (RelativeLayout) dialog.findViewById(R.id.dialog_doubletap_replay);
        RelativeLayout btnPhoto = (RelativeLayout) dialog.findViewById(R.id.dialog_doubletap_photo);
        RelativeLayout btnCancel = (RelativeLayout) dialog.findViewById(R.id.dialog_doubletap_cancel);
        RelativeLayout  root= (RelativeLayout) dialog.findViewById(R.id.root_view);
		
        ImageButton imgReplay = (ImageButton) dialog.findViewById(R.id.img_replay);
        ImageView imgAvatar = (ImageView) dialog.findViewById(R.id.img_avatar);
        TextView tvName = (TextView) dialog.findViewById(R.id.tv_name);
		
        // A null or empty replay path disables the replay region and dims its icon. Any other
        // value enables it at full opacity.
        String replayPath = contact.getReplayBufferPath();
        
        // mutate() gives this drawable its own state, so the setAlpha calls below do not change
        // other users of the same resource.
        Drawable img = context.getResources().getDrawable(R.drawable.ic_replay_2x).mutate();
        
		if (replayPath == null || replayPath.isEmpty()){
			btnReplay.setEnabled(false);
			// 50 out of 255 draws the icon at about 20% opacity.
			img.setAlpha(50);  
			imgReplay.setImageDrawable(img);
		}
		else {
			btnReplay.setEnabled(true);
			img.setAlpha(255);  
			imgReplay.setImageDrawable(img);
		}

		// create async client for picasso, once: each Picasso built holds a dispatcher thread and
		// an executor
		if (doubleTapPicasso == null) {
			OkHttpClient okHttpClient = new OkHttpClient();
			
			// init picasso
			doubleTapPicasso = new Picasso.Builder(context).downloader(new OkHttpDownloader(okHttpClient)).build();
		}

		// use the name on server if there is one, otherwise the local name
		String name;
		String nameOnServer = contact.getNameOnServer();
		// Only null falls back to the local name; an empty server name is still shown as is.
		if (nameOnServer != null) {
			name = nameOnServer;
		}
		else{
			name = contact.getLocalName();
		}

		tvName.setText(name);
		
		// A contact with a photo URL loads it over the network; otherwise the bundled no-avatar
		// drawable goes into the same view.
		if (!StringUtils.isStringEmpty(contact.getPhotoURL())){
            doubleTapPicasso.load(contact.getPhotoURL()).into(imgAvatar);
		}
		else{
            doubleTapPicasso.load(R.drawable.ic_no_avatar).into(imgAvatar);
		}
        
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
	
		// change size of image programatically to see final result
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				(int) (width*0.3), (int) (width*0.3));
		

		
		imgAvatar.setLayoutParams(layoutParams);
        
        // if false: touch outside will not be able to disappear the dialog
     	dialog.setCancelable(true);

        
        // None of these cases dismisses the dialog; the listener methods must do it.
        OnOneClickListener onOneClickListener = new OnOneClickListener() {
			@Override
			public void onOneClick(View v) {
				switch (v.getId()) {
        		case R.id.root_view:
        			doubleTapDialogListener.onCancelClick();
        			break;
        		case R.id.dialog_doubletap_record:
        			doubleTapDialogListener.onRecordClick();
        			break;
        		case R.id.dialog_doubletap_replay:
        			doubleTapDialogListener.onReplayClick();
        			break;
        		case R.id.dialog_doubletap_photo:
        			doubleTapDialogListener.onPhotoClick();
        			break;
        		case R.id.dialog_doubletap_cancel:
        			doubleTapDialogListener.onCancelClick();
        			break;
        		}
			}
		};

        btnRecord.setOnClickListener(onOneClickListener);
        btnReplay.setOnClickListener(onOneClickListener);
        btnPhoto.setOnClickListener(onOneClickListener);
        btnCancel.setOnClickListener(onOneClickListener);
        // Root taps count as cancel. The button regions have their own listeners, so taps on them
        // are handled there and do not also reach the root.
        root.setOnClickListener(onOneClickListener);
		
		return dialog;
	}

	public static Dialog createSendingErrorDialog (Context context, final SendingErrorDialogListener sendingErrorDialogListener) {
		final Dialog dialog = PopupUtils.createDialogFullscreenAndTransparent(context, R.layout.dialog_sending_error);
		
		ImageButton btnRetry = (ImageButton) dialog.findViewById(R.id.dialog_sending_error_button_retry);
		ImageButton btnCancel = (ImageButton) dialog.findViewById(R.id.dialog_sending_error_button_cancel);
		// set can not cancel dialog when touch outside
		dialog.setCancelable(false);
		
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
				}
			}
		};
		
		btnRetry.setOnClickListener(onOneClickListener);
		btnCancel.setOnClickListener(onOneClickListener);
		
		return dialog;
	}

	/**
	 * Create a default progress dialog
	 * @param context
	 * @return A ProgressDialog
	 */
	public static ProgressDialog createDefaultProgressDialog(Context context) {

		ProgressDialog progressDialog = new ProgressDialog(context);
		// Back press cannot close it, so the caller must dismiss it. No message is set.
		progressDialog.setCancelable(false);

		return progressDialog;
	}

	public static Dialog createCommonSingleOKDialog(Context context, String message, final CommonSingleOKDialog commonSingleOKDialog) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The message is shown as given, with a fixed "OK" label on the single button.
		builder.setMessage(message);

		// Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		commonSingleOKDialog.onClick();
        	}
        });

        // Created unshown. The dialog stays cancelable, and closing it by back press does not call
        // commonSingleOKDialog.
        return builder.create();
	}

	/**
	 * Debug mode must be activated to show debug
	 */
	public static void showDebugLog(String TAG, String strDebugString) {

		if(isShowDebugLog) {
			// Written at error level whatever its purpose; a null message is skipped instead of
			// being passed to Log.e.
			if(strDebugString != null) Log.e(TAG, strDebugString);
		}
	}
	
	/**
	 * 
	 * Create Dialog for loading appear in full screen
	 * 
	 * @param context
	 * @return
	 */
	public static Dialog createLoadingDialogFullScreen(Context context) {

		Dialog dialog = PopupUtils.createDialogFullscreenAndTransparent(context, R.layout.dialog_internet_dropped);

		// full screen
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		final ProgressWheel progressWheel = (ProgressWheel) dialog.findViewById(R.id.dialog_internet_dropped_circle_progress);
		progressWheel.setBarColor(context.getResources().getColor(R.color.common_blue));
		progressWheel.setCircleRadius((int) context.getResources().getDimension(R.dimen.dialog_internet_dropped_circle_progress_radius));

		// Not cancelable by back press; as in createLoadingDialog, the wheel stops only when the
		// caller calls cancel().
		dialog.setCancelable(false);

		// start spinning once the dialog is shown
		dialog.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface arg0) {
				// start spin wheel
				if(progressWheel != null) progressWheel.spin();
			}
		});

		// bind OnCancelListener
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				// stop spin wheel
				if(progressWheel != null && progressWheel.isSpinning()) progressWheel.stopSpinning();
			}
		});

		return dialog;
	}
	
	private static class WorkerTask extends AsyncTask <String, Void, String> {
		Context context;
		String PhotoPath;
		TouchImageView img;
		public WorkerTask (Context context, TouchImageView img, String photoPath){
			this.context = context;
			this.img = img;
			this.PhotoPath = photoPath;
		}
	    @Override
	    protected String doInBackground(String... arg0) {

	    	File img=new File(PhotoPath);
	    	if(img.exists()){
	    	}
	        return "";
	    }

	    @Override
	    protected void onPostExecute(String result) {
	        
	    }

	    @Override
	    protected void onPreExecute() {   	
	       
	    }

	    @Override
	    protected void onProgressUpdate(Void... values) {	   
	       
	    }
	}

}
