/*
 * Static helpers, in a class that cannot be instantiated, that report on the device: the telephony
 * device ID, the OS release and SDK level, a fixed "android" type, the model, and whether the SDK
 * level is at least Gingerbread, Honeycomb, Honeycomb MR1 or ICS.
 */
package com.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceUtils {

	private DeviceUtils() {
	}

	public static String getUUID(Context mContext) {
		TelephonyManager tManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Needs the phone-state permission, and may be null on devices without telephony.
		String deviceId = tManager.getDeviceId();
		
		return deviceId;
	}

	public static String getOSVersion() {
		return String.valueOf(Build.VERSION.RELEASE);
	}

	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getOSType() {
		return "android";
	}

	public static boolean hasGingerbread() {
		return getSDKVersion() >= Build.VERSION_CODES.GINGERBREAD;
	}

	public static boolean hasHoneycomb() {
		return getSDKVersion() >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasHoneycombMR1() {
		return getSDKVersion() >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}

	public static boolean hasICS() {
		return getSDKVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static String getDeviceModel() {
		return android.os.Build.MODEL;
	}

}
