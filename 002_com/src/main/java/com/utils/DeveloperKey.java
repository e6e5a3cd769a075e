/*
 * Holds a fixed API key, GCM device type and sender ID as public string constants.
 */
package com.utils;

public class DeveloperKey {
	public static final String APP_API_KEY = "YOUR_API_KEY";
	public static final String GCM_DEVICE_TYPE = "bb10";
	public static final String SENDER_ID = "YOUR_SENDER_ID";
}
