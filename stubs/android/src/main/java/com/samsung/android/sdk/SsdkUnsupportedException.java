/*
 * Stand-in for Samsung's SDK com.samsung.android.sdk.SsdkUnsupportedException (no registry serves it): thrown by
 * SA.initialize when the accessory framework can't be used.
 */
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {
	public SsdkUnsupportedException(String message) {
		super(message);
	}
}
