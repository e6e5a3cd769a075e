/*
 * Base for the app's pages. onCreate puts the page on AppManager's stack, takes the DAOs from
 * DatabaseHelper and then runs the subclass hooks. onDestroy takes the page off the stack again.
 * Key presses pass through onPageKeyDown before the default handling, and clicks can be routed
 * through one shared OnOneClickListener to onOneClick.
 */
package com.almevia.voicemessaging.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.almevia.voicemessaging.customview.OnOneClickListener;
import com.almevia.voicemessaging.database.ContactDao;
import com.almevia.voicemessaging.database.CurrentContactVersionDao;
import com.almevia.voicemessaging.database.LatestContactVersionDao;
import com.almevia.voicemessaging.database.NewMessageDao;
import com.almevia.voicemessaging.database.PhoneNumberDao;
import com.almevia.voicemessaging.database.ProfileDao;
import com.almevia.voicemessaging.database.SystemSettingDao;
import com.almevia.voicemessaging.database.UnplayedMessageDao;
import com.almevia.voicemessaging.database.helper.DatabaseHelper;

/**
 * Every page builds itself in the same order: getResourceLayout, onActivityCreate,
 * getReferencesToViews, setListener, setupPage. Back and other keys go to onPageKeyDown first.
 */
public abstract class BaseActivity extends FragmentActivity {

	/**
	 * These are set in onCreate before any subclass hook runs, so every hook can use them.
	 * DatabaseHelper is initialised by BaseApplication when the process starts.
	 */
	protected ContactDao contactDao;
	protected PhoneNumberDao phoneNumberDao;
	protected NewMessageDao newMessageDao;
	protected UnplayedMessageDao unplayedMessageDao;
	protected ProfileDao profileDao;
	protected SystemSettingDao systemSettingDao;
	protected CurrentContactVersionDao currentContactVersionDao;
	protected LatestContactVersionDao latestContactVersionDao;

	/**
	 * Created lazily by getOnOneClickListener and reused after that; it stays null if the page
	 * never asks for it.
	 */
	private OnOneClickListener onOneClickListener;

	public abstract int getResourceLayout();

	public abstract void onActivityCreate();

	public abstract void getReferencesToViews();

	public abstract void setListener();

	public abstract void setupPage();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added here and removed in onDestroy, so AppManager's stack holds the page between those
		// two calls and finishAllActivity can close it.
		AppManager.getAppManager().addActivity(this);

		contactDao = DatabaseHelper.getContactDao();
		phoneNumberDao = DatabaseHelper.getPhoneNumberDao();
		newMessageDao = DatabaseHelper.getNewMessageDao();
		unplayedMessageDao = DatabaseHelper.getUnplayedMessageDao();
		profileDao = DatabaseHelper.getProfileDao();
		systemSettingDao = DatabaseHelper.getSystemSettingDao();
		currentContactVersionDao = DatabaseHelper.getCurrentContactVersionDao();
		latestContactVersionDao = DatabaseHelper.getLatestContactVersionDao();

		// The layout is set before any hook, so getReferencesToViews can already find its views
		// with findViewById.
		setContentView(getResourceLayout());
		onActivityCreate();
		getReferencesToViews();
		setListener();
		setupPage();
	}

	@Override
	protected void onDestroy() {
		// A page finished by finishAllActivity has already left the cleared stack, and this remove
		// then finds nothing to take out.
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A page that returns true keeps the key, for example Back, from reaching the default
		// handling in FragmentActivity.
		if (onPageKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns true when the page has handled the key.
	 */
	public boolean onPageKeyDown(int keyCode, KeyEvent event) {
		// Default: no key is handled, so every key goes on to the default handling.
		return false;
	}

	/**
	 * Clicks that pass getOnOneClickListener() arrive here.
	 */
	public void onOneClick(View v) {
	}

	/**
	 * The same listener for every view of this page, so a click on one view also holds off clicks
	 * on the others for a moment.
	 */
	public OnOneClickListener getOnOneClickListener() {
		if (onOneClickListener == null) {
			onOneClickListener = new OnOneClickListener() {

				@Override
				public void onOneClick(View v) {
					// Forwards to this page's onOneClick, which subclasses override to react to
					// clicks.
					BaseActivity.this.onOneClick(v);
				}
			};
		}
		return onOneClickListener;
	}

	public Context getContext() {
		return this;
	}
}
