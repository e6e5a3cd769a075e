package com.almevia.voicemessaging.host;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.almevia.voicemessaging.R;

/** The main screen as a finger meets it: the contact cells of the tab on show, touched where they are. */
public class MainScreen {

	/** The cell of the named contact in the grid on show, or null. */
	public static View cell(Activity main, String name) {
		return find(main.getWindow().getDecorView(), name, main.getWindow().getDecorView().getWidth());
	}

	private static View find(View view, String name, int width) {
		if (view instanceof GridView) {
			int[] at = new int[2];
			view.getLocationInWindow(at);
			if (at[0] < 0 || at[0] >= width || !view.isShown()) {
				return null;
			}
			ViewGroup grid = (ViewGroup) view;
			for (int i = 0; i < grid.getChildCount(); i++) {
				TextView label = (TextView) grid.getChildAt(i).findViewById(R.id.griditem_contacts_textview_contactname);
				if (label != null && name.contentEquals(label.getText())) {
					return grid.getChildAt(i);
				}
			}
			return null;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), name, width);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A finger goes down on (DOWN) or leaves (UP) the middle of the view. */
	public static void touch(Activity main, View view, int action) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
		main.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A short tap, then the time the grid waits to tell it from a double tap. */
	public static void tap(Device device, Activity main, View view) {
		touch(main, view, MotionEvent.ACTION_DOWN);
		device.run(50);
		touch(main, view, MotionEvent.ACTION_UP);
		device.run(700);
	}

	/** Two quick taps, then the time the grid waits for them. */
	public static void doubleTap(Device device, Activity main, View view) {
		for (int i = 0; i < 2; i++) {
			touch(main, view, MotionEvent.ACTION_DOWN);
			device.run(30);
			touch(main, view, MotionEvent.ACTION_UP);
			device.run(30);
		}
		device.run(700);
	}

	/** The count of new messages the named contact's cell shows ("" for none). */
	public static String count(Activity main, String name) {
		View cell = cell(main, name);
		View container = cell.findViewById(R.id.griditem_contacts_incomingvoicemessage_container);
		return container.getVisibility() == View.VISIBLE
				? ((TextView) cell.findViewById(R.id.griditem_contacts_incomingvoicemessage_count)).getText().toString() : "";
	}
}
