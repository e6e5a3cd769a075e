package com.almevia.voicemessaging.page.maintabhost;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.host.Device;

/** The main screen as a finger meets it: the contact cells of the tab on show, touched where they are. */
class MainScreen {

	/** The cell of the named contact in the grid on show, or null. */
	static View cell(Activity main, String name) {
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
	static void touch(Activity main, View view, int action) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
		main.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A short tap, then the time the grid waits to tell it from a double tap. */
	static void tap(Device device, Activity main, View view) {
		touch(main, view, MotionEvent.ACTION_DOWN);
		device.run(50);
		touch(main, view, MotionEvent.ACTION_UP);
		device.run(700);
	}

	/** The count of new messages the named contact's cell shows ("" for none). */
	static String count(Activity main, String name) {
		View cell = cell(main, name);
		View container = cell.findViewById(R.id.griditem_contacts_incomingvoicemessage_container);
		return container.getVisibility() == View.VISIBLE
				? ((TextView) cell.findViewById(R.id.griditem_contacts_incomingvoicemessage_count)).getText().toString() : "";
	}
}
