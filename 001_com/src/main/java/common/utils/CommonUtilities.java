/*
 * Static helpers for an Android app cover user-agent text, vibration, the soft keyboard, date
 * parsing and display, grid scroll positions, animation and touch checks, and thread detection. No
 * state is kept between calls, and each method works only from its arguments, the Context it is
 * given or the current clock. Some helpers build on others: the relative-time text uses
 * formatDateAgo to pick singular or plural, the date string uses convertMillisToTime, and the
 * user-agent suffix takes the version name from PackageManagerUtils. The two date methods at the
 * end are instance methods, so unlike the rest they need an object.
 */
package common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.ParseException;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.almevia.voicemessaging.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class CommonUtilities {

	/**
	 * When either argument is null the result is a single space; otherwise it is the WebView's own
	 * agent string with " vozapp_android/" and the app's version name appended.
	 */
	public static String getUserAgentString(Context context, WebView webView) {
		String userAgent = " ";
		if(webView !=null && context !=null){
			userAgent = webView.getSettings().getUserAgentString() + " vozapp_android/" + PackageManagerUtils.getAppVersionName(context);
		}
		return userAgent;
	}

	/**
	 * Runs time rounds on a new background thread so the caller is not blocked. Each round
	 * vibrates once for 400 ms with no initial delay (pattern 0, 400, with repeat index -1 meaning
	 * no repeat), then sleeps 800 ms, so a time of 3 gives three pulses about 800 ms apart. A time
	 * of zero or less starts a thread that does nothing.
	 */
	public static void forceVibratime(Context context, final int time){
		final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		final long[] pattern = {0, 400};

		new Thread()
		{
			public void run() {
				for( int i = 0; i < time; i++){
					vibrator.vibrate(pattern, -1);
					try {
						// An interrupt is only printed, and the loop carries on with the next
						// round.
						Thread.sleep(800);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			};
		}.start();
	}

	/**
	 * The keyboard is hidden for the given window token only when the input method manager reports
	 * it is accepting text; otherwise nothing is done.
	 */
	public static void hideSoftKeyboard(IBinder windowToken, Context context){
		final InputMethodManager imm = (InputMethodManager)
	            context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    if(imm.isAcceptingText()) { // verify if the soft keyboard is open
	        imm.hideSoftInputFromWindow(windowToken, 0);
	    }
	}

	public static void showSoftKeyboard(View view, Context context){
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Unlike the EditText overload, this one does not request focus first, so the view should
		// already have focus.
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void showSoftKeyboard(final EditText edt, Context context) {
		edt.requestFocus();

		// Focus is requested at once, but the show call is posted to the EditText's queue 200 ms
		// later, so it runs on the view's thread after the focus request has been handled.
		edt.postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager keyboard =
						(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(edt, 0);
			}
		}, 200);
	}
	/**
	 * parse iso8601 string to calendar
	 **/
	@SuppressLint("SimpleDateFormat")
	public static Calendar toCalendar(String iso8601string) throws ParseException{
		// If parsing fails, this calendar is returned unchanged and holds the current time.
		Calendar calendar = GregorianCalendar.getInstance();
		String s = iso8601string.replace("Z", "+00:00");
		try {
			// For input shaped yyyy-MM-ddTHH:mm:ss+hh:mm (25 characters), index 22 is the colon
			// inside the offset. A trailing Z first becomes +00:00 and then +0000.
			s = s.substring(0, 22) + s.substring(23);  // to get rid of the ":"
		}catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		try {
			// The pattern ends with the offset as the lines above leave it, for example "+0000".
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
			Date date = format.parse(s);
			calendar.setTime(date);
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}

		return calendar;
	}

	/**
	 * returns date string formatted as <year>/<month>/<date>
	 **/
	public static String getDateStringFromMillis(long millis){
		Calendar cal = convertMillisToTime(millis);
		int year = cal.get(Calendar.YEAR);
		// Calendar months start at 0, so one is added. Nothing is zero-padded, so the ninth day of
		// the first month prints as year/1/9.
		int month = cal.get(Calendar.MONTH)+1;
		int date = cal.get(Calendar.DAY_OF_MONTH);
		
		return String.valueOf(year) + "/" + String.valueOf(month) + "/" + String.valueOf(date);
	}
	
	/**
	 * returns millis-time of now
	 **/	
	public static long getMillisTimeNow(){
		Calendar cal=Calendar.getInstance();
		return cal.getTimeInMillis();
	}
	/**
	 * convert millis to Calendar-time 
	 **/	
	public static Calendar convertMillisToTime(long millisecond){
		Calendar cal=Calendar.getInstance();
		cal.setTimeInMillis(millisecond);
		return cal;
	}
	
	/**
	 *   計算給定時間與現在差多久
	 *   @param context    留來取得當地資源(ex.strings.xml)
	 *   @param secondsInput   the time  計算的起始時間  單位是秒
	 **/
	public static String calculateTimeAgo(Context context, long secondsInput){
		Resources res=context.getResources();

		// Create a calendar object that will convert the date and time value in milliseconds to date
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// secondsInput counts seconds since the epoch and is scaled to milliseconds. Both
		// calendars hold the same instant, and only the local one is formatted later.
		calendar.setTimeInMillis(secondsInput*1000);
		Date d=calendar.getTime();
		
		Calendar localCalendar = Calendar.getInstance(TimeZone.getDefault());
		localCalendar.setTime(d);			

		long currentTime = System.currentTimeMillis()/1000L;

		long timeDiff = currentTime - secondsInput;
		long DAY = 60*60*24;

		String displayTime = "";
		// Whole days come from integer division: a difference of 90000 seconds gives 1 day and the
		// date branch, while 86399 gives 0.
		int numberOfDays   = (int)(timeDiff / DAY);
		
		// Holds the difference in seconds. A future time gives a negative value and falls through
		// to "now".
		int totalSeconds = (int) timeDiff;
		int minutes = totalSeconds / 60;
		int hours = minutes / 60;
		
		// Branches run from coarsest to finest. A difference of 5400 seconds gives 0 days, 90
		// minutes and 1 hour, so the hour branch runs with value 1 and the singular resource. For
		// 45 seconds, minutes is 0 and the seconds branch runs. A difference of 10 seconds or
		// less, or any future time, gives the "now" string.
		if(numberOfDays > 0){
			// The date and time formats follow the device's locale and clock settings.
			DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
			DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
			
			Date timeToDisplay = localCalendar.getTime();
			String dateToShow = dateFormat.format(timeToDisplay);
			String timeToShow = timeFormat.format(timeToDisplay);
			
			displayTime = dateToShow + " " + timeToShow;
		}else if (hours > 0){
			displayTime = formatDateAgo(context, hours , R.string.date_format_hour_ago, R.string.date_format_hours_ago);
		}else if (minutes > 0){
			displayTime = formatDateAgo(context, minutes , R.string.date_format_min_ago, R.string.date_format_mins_ago);
		}else if (totalSeconds > 10){
			// The same resource is passed for both cases, so the seconds text has no separate
			// singular form.
			displayTime = formatDateAgo(context, totalSeconds , R.string.date_format_seconds_ago, R.string.date_format_seconds_ago);
		}else if (totalSeconds <= 10){
			displayTime = res.getString(R.string.date_format_now);
		}
		
		return displayTime;
	}
	
	/**
	 * resForOne is chosen when value is 1 or less and resForMany otherwise. The value is passed as
	 * a String, so the chosen resource needs a string placeholder such as %s.
	 */
	public static String formatDateAgo(Context context, int value, int resForOne, int resForMany){
		Resources res=context.getResources();
		return String.format(res.getString( (value <= 1) ? 
							resForOne : resForMany), String.valueOf(value));
	}
	
	public static String getStringFromTwoDigitsNumber(int num){
		// One-digit values are padded to two characters: 7 gives "07" and 12 gives "12".
		return (num >= 10) ? String.valueOf(num) : "0"+String.valueOf(num);
	}


	/**
	 *   Scrolling position can be restore exactly by getting current position and the position of top item

	 *   @param gv    that you want to restore scrolling position
	 **/
	public static int[] getGridViewScrollingPositionAndYOffset(GridView gv){
		// Record the current scroll position.
		int position = gv.getFirstVisiblePosition();
		// The result is [first visible adapter position, top of the first visible child in
		// pixels]. The top is negative when that row is partly scrolled off, and it stays 0 when
		// the grid has no children.
		int top = 0;
		View v = gv.getChildAt(0);
		if(v != null) top = v.getTop();

		int[] ary = {position, top};
		return ary;
	}


	@SuppressLint("NewApi")
	public static void setGridViewScrollingPositionAndYOffset(GridView gv, int position, int top){

		// Positions at or below the column count from the integer resource are raised to it. With
		// 3 columns, position 2 selects 3 and position 5 selects 5.
		int numColumn = gv.getContext().getResources().getInteger(R.integer.numColumn);
		if(position > numColumn){
			gv.setSelection(position);
		}
		else{
			gv.setSelection(numColumn);
		}

	}
	
	
	@SuppressLint("NewApi")
	public static void setGridViewScrollingPositionAndYOffsetWithPaddingTopBarHeight(GridView gv, int position, int top){

		// Position 0 is selected as it is. Any other position is moved down one row: with 3
		// columns, 6 becomes 9. The selection jumps there first, then a 250 ms smooth scroll
		// leaves it topBarHeight pixels below the grid's top.
		if(position == 0){
			gv.setSelection(position);
		}else{
			
			// shift position by one row of columns
			int numColumn = gv.getContext().getResources().getInteger(R.integer.numColumn);
			position = position+numColumn;
			
			int topBarHeight = (int)gv.getContext().getResources().getDimension(R.dimen.activity_main_tabhost_topbar_height);
			gv.setSelection(position);
			gv.smoothScrollToPositionFromTop(position, topBarHeight, 250);
		}
	}
	
	public static void setGridViewScrollingPositionAndYOffsetForArrangePage(GridView gv, int position, int top){
		
		// The position is selected exactly as given, with no row shift.
		gv.setSelection(position);
		
	}
	


	public static boolean isAnimationEnd(Animation animation){
        // The ternary covers the whole || expression. A null animation, or one that has started
        // but not ended, gives false; one not yet started or already ended gives true.
        return animation == null || (animation.hasStarted() && !animation.hasEnded()) ? false : true;
	}
	
	
	/** 
     * Check if (x,y) is within bounds of 'view'. 
     */  
    public static boolean inViewBounds(View view, int x, int y){  
    	boolean isInView = false;
        if(view != null){  
            Rect outRect = new Rect();  
            int[] location = new int[2];  
            view.getDrawingRect(outRect);  
            view.getLocationOnScreen(location);  
            // getDrawingRect is in the view's own coordinates, and offsetting it by the on-screen
            // location turns it into screen coordinates. So x and y must be screen coordinates,
            // such as raw touch positions. A null view gives false.
            outRect.offset(location[0], location[1]);  
            isInView = outRect.contains(x, y);
        }  
        return isInView;  
    }
    
    
    /**
     * detect current thread is Ui thread or not
     */
    public static boolean isMainThread() {
    	// A thread with no Looper gets null from myLooper, which never equals the main looper, so
    	// it counts as not main.
    	return (Looper.myLooper() == Looper.getMainLooper());
    }
    
    /**
     * Returns object unless it is null, in which case defaultObj is returned, and that may itself
     * be null.
     */
    public static Object getSafeObject(Object object, Object defaultObj){
    	if(object != null){
    		return object;
    	}else{
    		return defaultObj;
    	}
    }
    
    /**
     * convert date string from MM/dd/yyyy format to yyyy/MM/dd format
     */
    public String convertDateFormatFromFacebookDateFormat(String date){
    	if(date == null || date.length() < 6){
    		throw new IllegalArgumentException("argument is not valid : " + date);
    	}else{
    		// For MM/dd/yyyy input, substring(6) is the year and substring(0, 5) is "MM/dd", so
    		// the result reads yyyy/MM/dd. Null or input shorter than 6 characters throws
    		// IllegalArgumentException.
    		String formatedString = date.substring(6) + "/" + date.substring(0, 5);
        	return formatedString;
    	}
    }

    /**
     * convert String to calendar
     */
    public Calendar parseDateToCalendar(String date){
    	if(date == null || date.length() < 6){
    		throw new IllegalArgumentException("argument is not valid : " + date);
    	}else{
    		Calendar cal = Calendar.getInstance();
    		
    		try {
    			// The day is read from characters 0-1, the month from 3-4 and the year from 6 on.
    			// The month is lowered by one because Calendar months start at 0. Only the date
    			// fields are set, so the time of day stays as it is now.
    			cal.set(Integer.parseInt(date.substring(6)), 
    					Integer.parseInt(date.substring(3, 5))-1, 
    					Integer.parseInt(date.substring(0, 2)));
    		} catch (Exception ex) {
    			// The arguments are evaluated before set is called, so a parse or substring
    			// failure is printed and the calendar comes back holding the current date.
    			ex.printStackTrace();
    		}
    		
    		return cal;
    	}
    }
}
