package com.almevia.voicemessaging.page.about;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.BaseActivity;

import java.util.Calendar;

public class AboutActivity extends BaseActivity {

	private View background;
	private TextView tvCopyRight;

	@Override
	public int getResourceLayout() {
		return R.layout.activity_about;
	}

	@Override
	public void onActivityCreate() {

	}

	@Override
	public void getReferencesToViews() {
		background = findViewById(R.id.activity_about_background);
		tvCopyRight = (TextView) findViewById(R.id.activity_about_textview_copyright);
	}

	@Override
	public void setListener() {
		background.setOnClickListener(getOnOneClickListener());
	}

	@Override
	public void onOneClick(View v) {
		super.onOneClick(v);

		switch (v.getId()) {
		case R.id.activity_about_background:
			finish();

			break;

		default:
			break;
		}
	}

	@Override
	public void setupPage() {
		// The year comes from the device clock each time the page is set up, so the text follows
		// the device's current year.
		Calendar calendar = Calendar.getInstance();
		final int year = calendar.get(Calendar.YEAR);
		final String yearString = String.valueOf(year);
		// The year string is passed as the format argument of the app_copyright resource.
		final String copyRightString = getString(R.string.app_copyright, yearString);
		tvCopyRight.setText(copyRightString);
	}

	@Override
	public boolean onPageKeyDown(int keyCode, KeyEvent event) {

		// Only the back key is reported as handled, by returning true; every other key returns
		// false and is left to the caller.
		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();

			result = true;
		}

		return result;
	}

}
