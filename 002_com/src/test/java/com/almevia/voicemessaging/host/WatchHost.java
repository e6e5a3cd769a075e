package com.almevia.voicemessaging.host;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;

/**
 * The watch app's host program (README, "Start"): runs the launcher activity in Robolectric with the Wearable
 * setting (-Dwearable.connect=<port>) pointed at the running phone app, keeps the main looper running, prints the
 * texts on screen when they change and writes target/watch-screen.png. Not part of the test run;
 * -Dhost.seconds=N stops it after N seconds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchHost {

	@Test
	public void run() throws Exception {
		Device device = new Device();
		device.launch();
		long seconds = Long.getLong("host.seconds", Long.MAX_VALUE / 1000);
		long end = System.currentTimeMillis() + seconds * 1000;
		String shown = null;
		Activity shownActivity = null;
		while (System.currentTimeMillis() < end) {
			device.run(500);
			Activity top = device.top();
			if (top == null) {
				System.out.println("[watch] the app has closed");
				return;
			}
			String texts = device.texts();
			if (top != shownActivity || !texts.equals(shown)) {
				shown = texts;
				shownActivity = top;
				System.out.println("[watch] " + top.getClass().getSimpleName() + ":\n" + texts);
				device.screenshot(new File("target/watch-screen.png"), 320, 320);
			}
		}
	}
}
