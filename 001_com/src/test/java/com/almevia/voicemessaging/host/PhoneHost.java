package com.almevia.voicemessaging.host;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

/**
 * The phone app's host program (README, "Start"): runs the launcher activity in Robolectric with the API setting
 * (-Dapi.url) pointed at the running server, starts the declared Wear listener service as Play services would,
 * keeps the main looper running, prints the texts on screen and writes target/phone-screen.png.
 * Not part of the test run; -Dhost.seconds=N stops it after N seconds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneHost {

	@Test
	public void run() throws Exception {
		Device device = new Device();
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(
				new Intent("com.google.android.gms.wearable.MESSAGE_RECEIVED", Uri.parse("wear://node/message")).setPackage(RuntimeEnvironment.getApplication().getPackageName()), 0)) {
			device.startService(new Intent().setClassName(info.serviceInfo.packageName, info.serviceInfo.name));
		}
		device.launch();
		long seconds = Long.getLong("host.seconds", Long.MAX_VALUE / 1000);
		long end = System.currentTimeMillis() + seconds * 1000;
		String shown = "";
		Activity shownActivity = null;
		while (System.currentTimeMillis() < end) {
			device.run(500);
			Activity top = device.top();
			if (top == null) {
				System.out.println("[phone] the app has closed");
				return;
			}
			String texts = device.texts();
			if (top != shownActivity || !texts.equals(shown)) {
				shown = texts;
				shownActivity = top;
				System.out.println("[phone] " + top.getClass().getSimpleName() + ":\n" + texts);
				device.screenshot(new File("target/phone-screen.png"), 480, 800);
			}
		}
	}
}
