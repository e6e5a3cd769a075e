/*
 * Stand-in for Samsung's accessory SDK com.samsung.android.sdk.accessory.SA (no registry serves it). The stand-in's
 * accessory framework is part of the app, so initialize only needs a context.
 */
package com.samsung.android.sdk.accessory;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class SA {

	public void initialize(Context context) throws SsdkUnsupportedException {
		if (context == null) {
			throw new SsdkUnsupportedException("no context");
		}
	}
}
