/*
 * Settings hub that the caller opens for a result. Help and clear history hand a result back at
 * once by finishing with RESULT_OK and an "action" extra. Block users, add contact and my profile
 * open sub-screens with request codes. Their RESULT_OK answers set flags in onActivityResult. On
 * back, goToMain turns those flags into a single result for the caller. The static isCallWeb flag
 * together with BaseApplication.typeWeb asks this screen, on its next resume, to open the privacy
 * policy or technical support page.
 */
package com.almevia.voicemessaging.page.settingsmenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.BaseActivity;
import com.almevia.voicemessaging.base.BaseApplication;
import com.almevia.voicemessaging.base.IntentManager;
import com.almevia.voicemessaging.page.webbrowser.WebBrowserActivity;

public class SettingsMenuActivity extends BaseActivity {

	/**
	 * Key of the int extra carried by every result Intent this screen returns; the values are the
	 * constants below.
	 */
	public static final String INTENT_ACTION = "action";
	/**
	 * These values also serve as request codes: 3, 4, 5 and 7 are passed when opening sub-screens,
	 * and onActivityResult checks only 3, 4 and 5.
	 */
	public static final int INTENT_ACTION_SHOW_HELP = 1;
	public static final int INTENT_ACTION_CLEAR_HISTORY = 2;
	public static final int INTENT_ACTION_BLOCK_USERS = 3;
	public static final int INTENT_ACTION_ADD_CONTACT = 4;
	public static final int INTENT_ACTION_MY_PROFILE = 5;
	public static final int INTENT_ACTION_USER_GUIDE = 6;
	public static final int INTENT_ACTION_ADD_SOUND = 7;

	private ImageButton btnBack;
	private View btnAbout;
	private View btnHelp;
	private View btnTechnicalSupport;
	private View btnMyProfile;
	private View btnAddContact;
	private View btnClearHistory;
	private View btnBlockUsers;
	private View btnSystemStatus;
	private View btnPrivacyPolicy;
	private View btnAddSound;

	/**
	 * Set only from onActivityResult and read only by goToMain; once set, a flag stays set for the
	 * life of this instance.
	 */
	private boolean shouldRefreshBlockList;
	private boolean shouldCheckContactChange;
	private boolean shouldCheckProfileChange;
	
	/**
	 * Static so that it can be set without an instance and survive until the next resume, which
	 * clears it.
	 */
	public static boolean isCallWeb = false;

	public SettingsMenuActivity() {
		shouldRefreshBlockList = false;
		shouldCheckContactChange = false;
		shouldCheckProfileChange = false;
	}

	@Override
	public int getResourceLayout() {
		return R.layout.activity_settings_menu;
	}

	@Override
	public void onActivityCreate() {

	}

	@Override
	public void getReferencesToViews() {
		btnAbout = findViewById(R.id.activity_settings_menu_button_about);
		btnHelp = findViewById(R.id.activity_settings_menu_button_help);
		btnTechnicalSupport = findViewById(R.id.activity_settings_menu_button_technical_support);
		btnMyProfile = findViewById(R.id.activity_settings_menu_button_my_profile);
		btnAddContact = findViewById(R.id.activity_settings_menu_button_add_contact);
		btnClearHistory = findViewById(R.id.activity_settings_menu_button_clear_history);
		btnBlockUsers = findViewById(R.id.activity_settings_menu_button_block_users);
		btnSystemStatus = findViewById(R.id.activity_settings_menu_button_system_status);
		btnPrivacyPolicy = findViewById(R.id.activity_settings_menu_button_privacy_policy);
		btnAddSound = findViewById(R.id.activity_settings_menu_button_add_sound);
		
		btnBack = (ImageButton) findViewById(R.id.activity_settings_button_back);
		// The on-screen back button is hidden, so in practice leaving goes through the hardware
		// back key in onPageKeyDown.
		btnBack.setVisibility(View.GONE);
	}

	@Override
	public void setListener() {
		btnAbout.setOnClickListener(getOnOneClickListener());
		btnHelp.setOnClickListener(getOnOneClickListener());
		btnTechnicalSupport.setOnClickListener(getOnOneClickListener());
		btnMyProfile.setOnClickListener(getOnOneClickListener());
		btnAddContact.setOnClickListener(getOnOneClickListener());
		btnClearHistory.setOnClickListener(getOnOneClickListener());
		btnBlockUsers.setOnClickListener(getOnOneClickListener());
		btnSystemStatus.setOnClickListener(getOnOneClickListener());
		btnPrivacyPolicy.setOnClickListener(getOnOneClickListener());
		btnAddSound.setOnClickListener(getOnOneClickListener());
		
		btnBack.setOnClickListener(getOnOneClickListener());
	}

	@Override
	public void setupPage() {

	}

	@Override
	public boolean onPageKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always ends in goToMain and is reported handled, so pending flags become a
			// result before the screen closes.
			goToMain();
			isExit = true;
		}
		return isExit;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result other than RESULT_OK leaves the flags untouched.
		if (requestCode == INTENT_ACTION_BLOCK_USERS) {
			if (resultCode == Activity.RESULT_OK) {
				shouldRefreshBlockList = true;
			}
		} else if (requestCode == INTENT_ACTION_ADD_CONTACT) {
			if (resultCode == Activity.RESULT_OK) {
				shouldCheckContactChange = true;
			}
		} else if (requestCode == INTENT_ACTION_MY_PROFILE) {
			if (resultCode == Activity.RESULT_OK) {
				shouldCheckProfileChange = true;
			}
		}
	}

	@Override
	public void onOneClick(View v) {
		super.onOneClick(v);
		switch (v.getId()) {
		case R.id.activity_settings_button_back:
			goToMain();
			break;
		case R.id.activity_settings_menu_button_about:
			IntentManager.goToAboutActivity(this, null);
			break;
		case R.id.activity_settings_menu_button_help:
			// Help and clear history are carried out by the caller, which reads the action extra
			// after this screen finishes.
			Intent helpResultIntent = new Intent();
			helpResultIntent.putExtra(INTENT_ACTION, INTENT_ACTION_SHOW_HELP);
			setResult(Activity.RESULT_OK, helpResultIntent);
			finish();
			break;
		case R.id.activity_settings_menu_button_technical_support:
			// The language string is appended to the base URL with no separator, so the resources
			// must supply any slash between them.
			String technicalSupportURL = getString(R.string.settings_menu_technical_support_url)
					+ getString(R.string.localize_language);
			Bundle technicalSupportWebBrowserBundle = new Bundle();
			technicalSupportWebBrowserBundle.putString(WebBrowserActivity.INTENT_URL,
					technicalSupportURL);
			IntentManager.goToWebBrowserActivity(this,
					technicalSupportWebBrowserBundle);
			break;
		case R.id.activity_settings_menu_button_my_profile:
			IntentManager.goToMyProfileActivity(this, null,
					INTENT_ACTION_MY_PROFILE);
			break;
		case R.id.activity_settings_menu_button_add_contact:
			// Unlike the other launches, this one passes getContext() rather than this.
			IntentManager.goToAddContactActivity(getContext(), null,
					INTENT_ACTION_ADD_CONTACT);
			break;
		case R.id.activity_settings_menu_button_clear_history:
			Intent clearHistoryResultIntent = new Intent();
			clearHistoryResultIntent.putExtra(INTENT_ACTION,
					INTENT_ACTION_CLEAR_HISTORY);
			setResult(Activity.RESULT_OK, clearHistoryResultIntent);
			finish();
			break;
		case R.id.activity_settings_menu_button_block_users:
			IntentManager.goToBlockUsersActivity(this, null,
					INTENT_ACTION_BLOCK_USERS);
			break;
		case R.id.activity_settings_menu_button_system_status:
			String statusURL = getString(R.string.settings_menu_voz_status_url);
			// System status is handed to a share intent rather than the in-app browser.
			IntentManager.sendShareIntentWithURL(this, statusURL);
			break;
		case R.id.activity_settings_menu_button_privacy_policy:
			// The privacy policy URL gets ".htm" after the language part, which the technical
			// support URL does not.
			String privacyPolicyURL = getString(R.string.settings_menu_privacy_policy_url)
					+ getString(R.string.localize_language) + ".htm";
			Bundle privacyPolicyWebBrowserBundle = new Bundle();
			privacyPolicyWebBrowserBundle.putString(WebBrowserActivity.INTENT_URL, privacyPolicyURL);
			IntentManager.goToWebBrowserActivity(this,
					privacyPolicyWebBrowserBundle);
			break;
		case R.id.activity_settings_menu_button_add_sound:
			IntentManager.goToAddSoundActivity(this, null, INTENT_ACTION_ADD_SOUND);
			break;
		default:
			break;
		}
	}

	private void goToMain() {

		// Add contact and block list share one result: with both flags set only the add contact
		// value is set, because of the else-if.
		if (shouldCheckContactChange) {
			Intent addContactResultIntent = new Intent();
			addContactResultIntent.putExtra(INTENT_ACTION,
					INTENT_ACTION_ADD_CONTACT);
			setResult(Activity.RESULT_OK, addContactResultIntent);
		} else if (shouldRefreshBlockList) {
			Intent blockUsersResultIntent = new Intent();
			blockUsersResultIntent.putExtra(INTENT_ACTION,
					INTENT_ACTION_BLOCK_USERS);
			setResult(Activity.RESULT_OK, blockUsersResultIntent);
		}

		// Set after the block above, so it replaces any earlier result; with all three flags set
		// the caller receives only 5.
		if (shouldCheckProfileChange) {
			Intent profileResultIntent = new Intent();
			profileResultIntent.putExtra(INTENT_ACTION,
					INTENT_ACTION_MY_PROFILE);
			setResult(Activity.RESULT_OK, profileResultIntent);
		}

		// When no flag is set, nothing is passed to setResult here, so the caller gets the result
		// already set, by default RESULT_CANCELED.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isCallWeb) {
			// Cleared before the checks, so one request opens at most one page.
			isCallWeb = false;
			// A substring match: any typeWeb containing "mobile_policy" matches and is tested
			// first, and typeWeb is cleared only when one of the two branches matches.
			if (BaseApplication.typeWeb.contains("mobile_policy")) {
				BaseApplication.typeWeb = "";
				String privacyPolicyURL = getString(R.string.settings_menu_privacy_policy_url)
						+ getString(R.string.localize_language) + ".htm";
				Bundle privacyPolicyWebBrowserBundle = new Bundle();
				privacyPolicyWebBrowserBundle.putString(WebBrowserActivity.INTENT_URL, privacyPolicyURL);
				IntentManager.goToWebBrowserActivity(this,
						privacyPolicyWebBrowserBundle);
			} else if (BaseApplication.typeWeb.contains("tech_support")) {
				BaseApplication.typeWeb = "";
				String technicalSupportURL = getString(R.string.settings_menu_technical_support_url)
						+ getString(R.string.localize_language);
				Bundle technicalSupportWebBrowserBundle = new Bundle();
				technicalSupportWebBrowserBundle.putString(WebBrowserActivity.INTENT_URL,
						technicalSupportURL);
				IntentManager.goToWebBrowserActivity(this,
						technicalSupportWebBrowserBundle);
			}
		}
	}
}
