/*
 * Static helpers that start the app's pages and a few system pages. Each goTo method builds an
 * explicit intent for one page class through goToActivity or goToActivityForResult. The ForResult
 * variants need the context to be an Activity, and the result returns to that activity's
 * onActivityResult with the given request code. The other helpers start a plain-text share, the
 * crop page and the gallery picker, and read the crop result's path.
 */
package com.almevia.voicemessaging.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.almevia.voicemessaging.customview.cropimage.CropImage;
import com.almevia.voicemessaging.page.about.AboutActivity;
import com.almevia.voicemessaging.page.load.LoadActivity;
import com.almevia.voicemessaging.page.maintabhost.MainTabHostActivity;
import com.almevia.voicemessaging.page.photocapture.PhotoCaptureActivity;
import com.almevia.voicemessaging.page.register.RegisterActivity;
import com.almevia.voicemessaging.page.register.pincodevalidation.PINCodeValidationActivity;
import com.almevia.voicemessaging.page.register.profile.RegisterProfileActivity;
import com.almevia.voicemessaging.page.settingsmenu.SettingsMenuActivity;
import com.almevia.voicemessaging.page.settingsmenu.addcontact.AddContactActivity;
import com.almevia.voicemessaging.page.settingsmenu.addsound.AddRecordActivity;
import com.almevia.voicemessaging.page.settingsmenu.addsound.AddSoundActivity;
import com.almevia.voicemessaging.page.settingsmenu.blockusers.BlockUsersActivity;
import com.almevia.voicemessaging.page.settingsmenu.myprofile.MyProfileActivity;
import com.almevia.voicemessaging.page.synccontact.SyncContactActivity;
import com.almevia.voicemessaging.page.webbrowser.UserGuideActivity;
import com.almevia.voicemessaging.page.webbrowser.WebBrowserActivity;

/**
 * Opens the pages. A bundle given to a goTo method travels as the intent's extras, and the page
 * reads it back with getBundleValue.
 */
public class IntentManager {

	/**
	 * No instances: every member is static.
	 */
	private IntentManager() {
	}

	/**
	 * Returns null when the intent carries no extras, for example when the page was opened with a
	 * null bundle.
	 */
	public static Bundle getBundleValue(Intent intent) {
		return intent.getExtras();
	}

	/**
	 * The context is not used: every page on AppManager's stack is finished, including the caller
	 * if it is on the stack.
	 */
	public static void exitAllActivities(Context context) {
		AppManager.getAppManager().finishAllActivity();
	}

	/**
	 * Without a bundle the intent gets no extras, so the page's getBundleValue returns null.
	 */
	private static void goToActivity(Context context, Class<?> activityClass, Bundle bundle) {
		Intent intent = new Intent(context, activityClass);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}

	/**
	 * The cast throws ClassCastException unless context is an Activity. The result comes back to
	 * that activity's onActivityResult carrying requestCode.
	 */
	private static void goToActivityForResult(Context context, Class<?> activityClass, Bundle bundle, int requestCode) {
		Intent intent = new Intent(context, activityClass);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	public static void goToLoadActivity(Context context, Bundle bundle) {
		goToActivity(context, LoadActivity.class, bundle);
	}

	public static void goToRegisterActivity(Context context, Bundle bundle) {
		goToActivity(context, RegisterActivity.class, bundle);
	}

	public static void goToPhotoCaptureActivity(Context context, Bundle bundle) {
		goToActivity(context, PhotoCaptureActivity.class, bundle);
	}

	public static void goToRegisterProfileActivity(Context context, Bundle bundle) {
		goToActivity(context, RegisterProfileActivity.class, bundle);
	}

	public static void goToRegisterPINCodeValidationActivity(Context context, Bundle bundle) {
		goToActivity(context, PINCodeValidationActivity.class, bundle);
	}

	public static void goToSyncContactActivity(Context context, Bundle bundle) {
		goToActivity(context, SyncContactActivity.class, bundle);
	}

	public static void goToMainTabHostActivity(Context context, Bundle bundle) {
		goToActivity(context, MainTabHostActivity.class, bundle);
	}

	public static void goToUserGuideActivity(Context context, Bundle bundle) {
		goToActivity(context, UserGuideActivity.class, bundle);
	}

	public static void goToAboutActivity(Context context, Bundle bundle) {
		goToActivity(context, AboutActivity.class, bundle);
	}

	public static void goToWebBrowserActivity(Context context, Bundle bundle) {
		goToActivity(context, WebBrowserActivity.class, bundle);
	}

	/**
	 * Opened for a result, so the caller's onActivityResult learns when the settings page closes.
	 */
	public static void goToSettingsMenuActivity(Context context, Bundle bundle, int requestCode) {
		goToActivityForResult(context, SettingsMenuActivity.class, bundle, requestCode);
	}

	public static void goToMyProfileActivity(Context context, Bundle bundle, int requestCode) {
		goToActivityForResult(context, MyProfileActivity.class, bundle, requestCode);
	}

	public static void goToAddContactActivity(Context context, Bundle bundle, int requestCode) {
		goToActivityForResult(context, AddContactActivity.class, bundle, requestCode);
	}

	public static void goToBlockUsersActivity(Context context, Bundle bundle, int requestCode) {
		goToActivityForResult(context, BlockUsersActivity.class, bundle, requestCode);
	}

	public static void goToAddSoundActivity(Context context, Bundle bundle, int requestCode) {
		goToActivityForResult(context, AddSoundActivity.class, bundle, requestCode);
	}

	/**
	 * Unlike AddSoundActivity, the record page is opened without a request code, so no result
	 * comes back from it.
	 */
	public static void goToAddRecordActivity(Context context, Bundle bundle) {
		goToActivity(context, AddRecordActivity.class, bundle);
	}

	/**
	 * Hands the link to another app to share. Throws ActivityNotFoundException when no app takes it.
	 */
	public static void sendShareIntentWithURL(Context context, String url) {
		// ACTION_SEND with type text/plain lets an app that takes plain text receive the link as
		// EXTRA_TEXT.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, url);
		context.startActivity(intent);
	}

	/**
	 * Opens the crop page on the image at imagePath; its result carries the path of the cropped
	 * image (getCropImageResultFilePath).
	 */
	public static void sendIntentToCropImage(Activity activity, int requestCode, String imagePath, boolean scale,
			int aspectX, int aspectY) {
		Intent intent = new Intent(activity, CropImage.class);
		// The crop page reads the image from EXTRA_PATH, the same key that
		// getCropImageResultFilePath reads from its result.
		intent.putExtra(CropImage.EXTRA_PATH, imagePath);
		// "scale" is a plain string key, not one of CropImage's constants.
		intent.putExtra("scale", scale);
		intent.putExtra(CropImage.EXTRA_ASPECT_X, aspectX);
		intent.putExtra(CropImage.EXTRA_ASPECT_Y, aspectY);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * data must not be null; the method returns null when data has no path extra.
	 */
	public static String getCropImageResultFilePath(Intent data) {
		return data.getStringExtra(CropImage.EXTRA_PATH);
	}

	/**
	 * Lets the user pick an image from the gallery; the result's getData() is its content URI.
	 */
	public static void sendIntentToPickImage(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}
}
