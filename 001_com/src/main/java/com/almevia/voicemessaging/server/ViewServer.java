package com.almevia.voicemessaging.server;

import android.app.Activity;
import android.content.Context;

/**
 * Hook for inspecting the view hierarchy of the open windows while debugging. This build carries
 * no inspection server, so the calls do nothing.
 */
public class ViewServer {

	private static ViewServer instance;

	private ViewServer() {
	}

	public static synchronized ViewServer get(Context context) {
		if (instance == null) {
			instance = new ViewServer();
		}
		return instance;
	}

	public void addWindow(Activity activity) {
	}

	public void removeWindow(Activity activity) {
	}

	public void setFocusedWindow(Activity activity) {
	}
}
