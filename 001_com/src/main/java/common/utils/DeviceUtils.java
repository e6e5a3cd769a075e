/*
 * Static readers of device and OS details from Build and TelephonyManager, with a private
 * constructor that prevents instances.
 */
package common.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceUtils {

	private DeviceUtils(){
		
	}
	
	public static String getUUID(Context context) {
	    final TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

	    // The value is whatever device ID TelephonyManager reports, and it may be null.
	    String deviceId = tManager.getDeviceId();

	    return deviceId;
	}
	
	
	public static String getOSVersion(){
		return String.valueOf(Build.VERSION.RELEASE);
	}
	
	public static int getSDKVersion(){
		return Build.VERSION.SDK_INT;
	}
	
	public static String getOSType(){
		return "android";
	}
	
	/**
	 * Each has* check compares SDK_INT with an API level: 9, 11, 12 and 14 in turn.
	 */
	public static boolean hasGingerbread(){
		return getSDKVersion() >= 9;
	}
	
	public static boolean hasHoneycomb(){
		return getSDKVersion() >= 11;
	}
	
	public static boolean hasHoneycombMR1(){
		return getSDKVersion() >= 12;
	}
	
	public static boolean hasICS(){
		return getSDKVersion() >= 14;
	}
	
	public static String getDeviceModel(){
		return android.os.Build.MODEL;
	}
	
}
