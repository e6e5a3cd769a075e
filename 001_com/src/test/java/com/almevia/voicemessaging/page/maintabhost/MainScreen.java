package com.almevia.voicemessaging.page.maintabhost;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.host.Device;

/** Reads the main screen as a user sees it: the names each tab's contact grid shows, in order. */
public class MainScreen {

	public static int container(MainTabHostActivity.TabNameList tab) {
		switch (tab) {
			case FAVORITE:
				return R.id.tab_favorite_contactlistfragmentcontainer;
			case RECENT:
				return R.id.tab_recent_fragmentcontainer;
			default:
				return R.id.tab_world_fragmentcontainer;
		}
	}

	public static GridView grid(Activity main, MainTabHostActivity.TabNameList tab) {
		View container = main.findViewById(container(tab));
		return container == null ? null : (GridView) container.findViewById(R.id.fragment_contactlist_gridview_contacts);
	}

	/** The cells of the tab's grid as its adapter draws them (headers left out). */
	public static List<View> cells(Activity main, MainTabHostActivity.TabNameList tab) {
		List<View> cells = new ArrayList<View>();
		GridView grid = grid(main, tab);
		ListAdapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View cell = adapter.getView(i, null, grid);
			if (cell != null && cell.findViewById(R.id.griditem_contacts_textview_contactname) != null) {
				cells.add(cell);
			}
		}
		return cells;
	}

	public static List<String> names(Activity main, MainTabHostActivity.TabNameList tab) {
		List<String> names = new ArrayList<String>();
		for (View cell : cells(main, tab)) {
			names.add(((TextView) cell.findViewById(R.id.griditem_contacts_textview_contactname)).getText().toString());
		}
		return names;
	}

	/** The shown cell of the tab's grid that carries the name. */
	public static View shownCell(Activity main, MainTabHostActivity.TabNameList tab, String name) {
		GridView grid = grid(main, tab);
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView text = (TextView) grid.getChildAt(i).findViewById(R.id.griditem_contacts_textview_contactname);
			if (text != null && text.getText().toString().equals(name)) {
				return grid.getChildAt(i);
			}
		}
		throw new AssertionError(tab + " shows no " + name);
	}

	/** A finger taps the named contact in the tab's grid and lifts; the app's tap timer then runs. */
	public static void tap(Device device, Activity main, MainTabHostActivity.TabNameList tab, String name) {
		GridView grid = grid(main, tab);
		View cell = shownCell(main, tab, name);
		float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x, y, 0));
		device.run(1000);
	}

	/** A finger holds the named favourite in the arrange grid until it is picked up, drags it onto the other, lifts. */
	public static void drag(Device device, Activity main, String name, String onto) {
		GridView grid = (GridView) main.findViewById(R.id.fragment_contactlist_gridview_arrangecontacts);
		View from = null, to = null;
		for (int i = 0; i < grid.getChildCount(); i++) {
			String text = ((TextView) grid.getChildAt(i).findViewById(R.id.griditem_draggablecontacts_textview_contactname)).getText().toString();
			from = text.equals(name) ? grid.getChildAt(i) : from;
			to = text.equals(onto) ? grid.getChildAt(i) : to;
		}
		long now = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from.getLeft() + from.getWidth() / 2f, from.getTop() + from.getHeight() / 2f, 0));
		device.run(1500);
		float x = to.getLeft() + to.getWidth() / 2f, y = to.getTop() + to.getHeight() / 2f;
		now = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		device.run(300);
	}

	/** A finger goes down on (DOWN) or leaves (UP) the middle of the named contact's cell, through the window. */
	public static void touch(Activity main, MainTabHostActivity.TabNameList tab, String name, int action) {
		View cell = shownCell(main, tab, name);
		int[] at = new int[2];
		cell.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		main.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + cell.getWidth() / 2f, at[1] + cell.getHeight() / 2f, 0));
	}

	/** Two quick taps on the named contact; the app's tap timer then runs. */
	public static void doubleTap(Device device, Activity main, MainTabHostActivity.TabNameList tab, String name) {
		for (int i = 0; i < 2; i++) {
			touch(main, tab, name, MotionEvent.ACTION_DOWN);
			device.run(30);
			touch(main, tab, name, MotionEvent.ACTION_UP);
			device.run(30);
		}
		device.run(1000);
	}

	/** The count of new messages the named contact's cell shows ("" for none). */
	public static String count(Activity main, MainTabHostActivity.TabNameList tab, String name) {
		View cell = shownCell(main, tab, name);
		return cell.findViewById(R.id.griditem_contacts_incomingvoicemessage_container).getVisibility() == View.VISIBLE
				? ((TextView) cell.findViewById(R.id.griditem_contacts_incomingvoicemessage_count)).getText().toString() : "";
	}
}
