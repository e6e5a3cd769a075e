package com.almevia.voicemessaging.page.load;

import android.view.KeyEvent;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.BaseActivity;
import com.almevia.voicemessaging.base.IntentManager;
import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.database.helper.DatabaseQueryHelper;

import common.utils.StringUtils;

/**
 * The launcher. Opens the page the stored state calls for, then closes: registration when there
 * is no auth code, the contact sync (from a clean contact table) when the last one didn't finish,
 * the main page otherwise.
 */
public class LoadActivity extends BaseActivity {

	@Override
	public int getResourceLayout() {
		return R.layout.activity_load;
	}

	@Override
	public void onActivityCreate() {

	}

	@Override
	public void getReferencesToViews() {

	}

	@Override
	public void setListener() {

	}

	@Override
	public void setupPage() {
		if (StringUtils.isStringEmpty(SharedPreferencesManager.getAuthenticationCode(getContext()))) {
			IntentManager.goToRegisterActivity(getContext(), null);
		} else if (!SharedPreferencesManager.getIsSyncContactSuccess(getContext())) {
			DatabaseQueryHelper.clearDataForSyncNotSuccess(getContext());
			IntentManager.goToSyncContactActivity(getContext(), null);
		} else {
			IntentManager.goToMainTabHostActivity(getContext(), null);
		}
		finish();
	}

	@Override
	public boolean onPageKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

}
