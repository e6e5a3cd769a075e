package com.almevia.voicemessaging.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.view.View;

import com.almevia.voicemessaging.customview.OnOneClickListener;

import java.util.ArrayList;

/**
 * Base of the watch's activities. onCreate sets the layout, calls onActivityCreate, then
 * getReferencesToViews, setListener and setupPage: at once when the page has no WatchViewStub
 * (getViewStubResID returns 0), or once the stub has inflated its rect or round layout, so that
 * getLayoutActivity already tells SQUARE from ROUND when setupPage runs.
 */
public abstract class BaseActivity extends Activity {

	public enum LayoutActivityList {
		SQUARE, ROUND
	}

	/**
	 * The activities created and not yet destroyed, so that IntentManager.exitAllActivities can
	 * close them all.
	 */
	private static final ArrayList<BaseActivity> openActivities = new ArrayList<BaseActivity>();

	private LayoutActivityList layoutActivity = LayoutActivityList.SQUARE;

	private OnOneClickListener onOneClickListener;

	/**
	 * @return the id of the page's WatchViewStub, or 0 when the page has none
	 */
	public abstract int getViewStubResID();

	public abstract int getResourceLayout();

	public abstract void onActivityCreate();

	public abstract void getReferencesToViews();

	public abstract void setListener();

	public abstract void setupPage();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		openActivities.add(this);

		setContentView(getResourceLayout());
		onActivityCreate();

		if (getViewStubResID() != 0) {
			WatchViewStub stub = (WatchViewStub) findViewById(getViewStubResID());
			stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {

				@Override
				public void onLayoutInflated(WatchViewStub stub) {
					// The stub inflates its round layout on a round screen, so the same test picks
					// the page's variant.
					boolean isRound = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
							&& getResources().getConfiguration().isScreenRound();
					layoutActivity = isRound ? LayoutActivityList.ROUND : LayoutActivityList.SQUARE;
					startPage();
				}
			});
		} else {
			startPage();
		}
	}

	private void startPage() {
		getReferencesToViews();
		setListener();
		setupPage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		openActivities.remove(this);
	}

	/**
	 * Finishes every activity still open.
	 */
	static void finishAllActivities() {
		for (BaseActivity activity : new ArrayList<BaseActivity>(openActivities)) {
			activity.finish();
		}
	}

	/**
	 * Called by the shared listener for a click it lets through; pages override it.
	 */
	public void onOneClick(View v) {
	}

	public OnOneClickListener getOnOneClickListener() {
		if (onOneClickListener == null) {
			onOneClickListener = new OnOneClickListener() {

				@Override
				public void onOneClick(View v) {
					BaseActivity.this.onOneClick(v);
				}
			};
		}
		return onOneClickListener;
	}

	public LayoutActivityList getLayoutActivity() {
		return layoutActivity;
	}
}
