/*
 * Static helpers for UI and date work: building a user-agent string, showing and hiding the soft
 * keyboard, parsing ISO-8601 and month/day/year strings into Calendar objects, saving and
 * restoring a GridView's scroll position, and testing animations, touch points and the current
 * thread.
 */
package com.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.net.ParseException;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.almevia.voicemessaging.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CommonUtilities {

	public static String getUserAgentString(Context context, WebView webView) {
		// If either argument is null, a single space is returned. Otherwise the WebView's agent
		// gets " vozapp_android/" and the app version name appended.
		String userAgentString = " ";

		if (webView != null && context != null) {
			userAgentString = webView.getSettings()
					.getUserAgentString()
					+ " vozapp_android/"
					+ PackageManagerUtils.getAppVersionName(context);
		}

		return userAgentString;
	}

	public static void hideSoftKeyboard(IBinder windowToken, Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The hide request is made only while the input method is accepting text.
		if (imm.isAcceptingText()) {
			imm.hideSoftInputFromWindow(windowToken, 0);
		}
	}

	public static void showSoftKeyboard(View view, Context context) {

		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void showSoftKeyboard(final EditText edt, final Context context) {
		edt.requestFocus();
		// Focus is requested first. The 200 ms delay gives that focus change time to take effect
		// before the keyboard is asked for.
		edt.postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager keyboard = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(edt, 0);
			}
		}, 200);

	}

	@SuppressLint("SimpleDateFormat")
	public static Calendar toCalendar(final String iso8601string) throws ParseException {
		Calendar calendar = GregorianCalendar.getInstance();
		// The character at index 22 is removed. Example: "2013-12-31T10:20:30Z" becomes
		// "...30+00:00", then "...30+0000", the offset the pattern below reads. Strings too short
		// for this are left as they are.
		String s = iso8601string.replace("Z", "+00:00");
		try {
			s = s.substring(0, 22) + s.substring(23); // to get rid of the ":"
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();

		}

		// A parse failure is only printed, so the caller then gets a calendar still set to the
		// current time.
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
			Date date = sdf.parse(s);
			calendar.setTime(date);
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		return calendar;
	}

	public static String getDateStringFromMillis(long millis) {
		Calendar cal = convertMillisToTime(millis);

		int year = cal.get(Calendar.YEAR);
		// Calendar months count from 0, hence the +1. Fields are not zero-padded, so 5 January
		// 2014 gives "2014/1/5". The default time zone is used.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DATE);

		return String.valueOf(year) + "/" + String.valueOf(month) + "/" + String.valueOf(day);
	}

	public static long getMillisTimeNow() {
		Calendar calendar = Calendar.getInstance();
		return calendar.getTimeInMillis();
	}

	public static Calendar convertMillisToTime(long millisecond) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millisecond);
		return calendar;
	}

	/**
	 * 
	 * @param gv
	 * @return [0] means top position, [1] means y offset
	 */
	public static int[] getGridViewScrollingPositionAndYOffset(GridView gv) {

		int i_topPosition = gv.getFirstVisiblePosition();

		int i_y_offset = 0;

		// The y offset is the pixel top of the first child relative to the grid, usually zero or
		// negative. It stays 0 when the grid has no children.
		View firstVisibleView = gv.getChildAt(0);
		if (firstVisibleView != null) {
			i_y_offset = firstVisibleView.getTop();
		}

		int[] i_position_offset = { i_topPosition, i_y_offset };

		return i_position_offset;
	}

	@SuppressLint("NewApi")
	public static void setGridViewScrollingPositionAndYOffset(GridView gv,
			int topPosition, int y_offset) {

		int i_numColumn = gv.getContext().getResources()
				.getInteger(R.integer.numColumn);
		// setSelection jumps straight to the row. The smooth scroll then settles over 250 ms with
		// topPosition y_offset pixels below the top.
		gv.setSelection(topPosition);

		gv.smoothScrollToPositionFromTop(topPosition, y_offset, 250);
	}

	@SuppressLint("NewApi")
	public static void setGridViewScrollingPositionAndYOffsetWithPaddingTopBarHeight(GridView gv,
			int topPosition, int y_offset) {

		// Position 0 goes straight to the top. Any other position moves one row further and
		// ignores the passed y_offset, using the top-bar height instead. For example, with 3
		// columns, position 6 becomes 9.
		if (topPosition == 0) {
			gv.setSelection(topPosition);
		} else {
			int i_numColumn = gv.getContext().getResources().getInteger(R.integer.numColumn);
			topPosition += (i_numColumn);
			y_offset = (int) gv.getContext().getResources().getDimension(R.dimen.activity_main_tabhost_topbar_height);
			gv.setSelection(topPosition);

			gv.smoothScrollToPositionFromTop(topPosition, y_offset, 250);
		}
	}
	
	public static void setGridViewScrollingPositionAndYOffsetForArrangePage(GridView gv,
			int topPosition, int y_offset) {

		// The y_offset parameter is not used here. Only the selection is set.
		gv.setSelection(topPosition);
		
	}

	public static boolean isAnimationEnd(Animation animation) {
		// Also true for an animation that never started, so a caller sees "not running" either
		// way.
		return (animation.hasStarted() == false) || (animation.hasEnded() == true);
	}

	public static boolean inViewBounds(View view, int x, int y) {
		if (view != null) {
			Rect outRect = new Rect();
			int[] location = new int[2];
			view.getDrawingRect(outRect);
			view.getLocationOnScreen(location);
			// The drawing rect is in the view's own coordinates. Offsetting it by the on-screen
			// location means x and y must be screen coordinates, such as raw touch positions.
			outRect.offset(location[0], location[1]);
			return outRect.contains(x, y);
		}
		return false;
	}

	public static boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/**
	 * return object if it is not null, otherwise return anotherObject
	 * 
	 * @param object
	 * @param anotherObject
	 */
	public static Object getSafeObject(Object object, Object anotherObject) {
		return (object != null) ? object : anotherObject;
	}

	
	/**
	 * Convert a facebook date "mm/dd/yyyy" to "yyyy/mm/dd"
	 * fb : 12/31/2013
	 * result : 2013/12/31
	 * 
	 * @param formatDate
	 */
	public String convertDateFormatFromFacebookDateFormat(String formatDate) {
		if (formatDate == null || formatDate.length() < 6) {
			throw new IllegalArgumentException("argument is not valid : " + formatDate);
		}

		// For "12/31/2013", substring(6) is "2013" and substring(0, 5) is "12/31", giving
		// "2013/12/31". This is an instance method, so it needs an object to call.
		String mmdd = formatDate.substring(6) + "/" + formatDate.substring(0, 5);

		return mmdd;
	}

	/**
	 * convert "12/31/2013" to Calendar object
	 * 
	 * @param mmddyyyy format mm/dd/yyyy as described in facebook format
	 */
	public Calendar parseDateToCalendar(String mmddyyyy) {
		if (mmddyyyy == null || mmddyyyy.length() < 6) {
			throw new IllegalArgumentException("argument is not valid : " + mmddyyyy);
		}

		Calendar calendar = Calendar.getInstance();

		try {
			// Only year, month and day are set, so the time of day stays at the current time. If
			// any number fails to parse, the calendar keeps the current date as well.
			calendar.set(Integer.parseInt(mmddyyyy.substring(6)), // year
					Integer.parseInt(mmddyyyy.substring(0, 2)) - 1, // month
					Integer.parseInt(mmddyyyy.substring(3, 5)) // dayOfMonth
					);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return calendar;
	}

}
