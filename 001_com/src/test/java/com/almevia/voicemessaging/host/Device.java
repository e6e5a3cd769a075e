package com.almevia.voicemessaging.host;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Runs the app inside Robolectric the way Android would: it starts the activities and services the app asks for,
 * hands activity results back, destroys what finishes, and keeps the main looper turning. Used by the host program
 * and by the tests that follow a job across screens.
 */
public class Device {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
	private final Map<Activity, Object[]> callers = new HashMap<Activity, Object[]>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private long lastStep = System.currentTimeMillis();

	/**
	 * The device has been up a while (the app's clicks wait for a moment after boot), and its clock follows real time.
	 * Its app runs in a new process: the hello long poll that an earlier test's app left running (its static state
	 * outlives a Robolectric test) is stopped, a hello of it still waiting at the server answered. (Only once api.url
	 * is set: the app reads it when its connection class first loads, so that class is left alone until then.)
	 */
	public Device() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		if (System.getProperty("api.url") == null) {
			return;
		}
		try {
			Class<?> connection = Class.forName("com.almevia.voicemessaging.server.WebServerConnection");
			connection.getField("useLongPollingForHello").setBoolean(null, false);
			Field task = connection.getDeclaredField("helloTask");
			Field request = connection.getDeclaredField("helloAsyncTask");
			task.setAccessible(true);
			request.setAccessible(true);
			if (task.get(null) != null) {
				((TimerTask) task.get(null)).cancel();
			}
			if (request.get(null) != null) {
				((AsyncTask<?, ?, ?>) request.get(null)).cancel(true);
			}
			// A hello already asked still waits at the server, and its answer would start the poll again once the
			// new app switches polling on: it is answered now, while polling is off.
			if (connection.getField("isLongPollingRunning").getBoolean(null)) {
				TestPhone.server().answerWaitingHellos();
				Thread.sleep(500);
				connection.getField("isLongPollingRunning").setBoolean(null, false);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Starts the app's launcher activity, as a tap on its icon does. */
	public Activity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent, null, -1);
	}

	@SuppressWarnings("unchecked")
	public Activity start(Intent intent, Activity caller, int requestCode) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
			activities.add(controller);
			controller.setup();
			if (requestCode >= 0 && caller != null) {
				callers.put(controller.get(), new Object[] { caller, requestCode, intent });
			}
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The user leaves the app with the Home key: the top screen pauses and stops. */
	public void home() {
		activities.get(activities.size() - 1).pause().stop();
		step();
	}

	/**
	 * Opens an intent, e.g. a notification's: a screen of that class still running comes back to the front with it
	 * (the app's main screen is singleTask), else a new one starts.
	 */
	public Activity open(Intent intent) {
		for (ActivityController<? extends Activity> controller : activities) {
			if (controller.get().getClass().getName().equals(intent.getComponent().getClassName())) {
				activities.remove(controller);
				activities.add(controller);
				controller.newIntent(intent).restart().resume();
				step();
				return controller.get();
			}
		}
		return start(intent, null, -1);
	}

	/** Starts a service the way the system does for a declared service (e.g. one Play services binds). */
	@SuppressWarnings("unchecked")
	public Service startService(Intent intent) {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> controller = services.get(name);
		try {
			if (controller == null) {
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				services.put(name, controller);
			}
			controller.withIntent(intent).startCommand(0, services.size());
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Turns the main looper for about ms milliseconds, following what the app starts and finishes. */
	public void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			step();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
		step();
	}

	/** Turns the looper until the top activity is of the given class, or the time runs out. */
	public Activity waitFor(Class<? extends Activity> cls, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			run(50);
			Activity top = top();
			if (cls.isInstance(top)) {
				return top;
			}
		}
		throw new AssertionError("waited for " + cls.getSimpleName() + ", on " + (top() == null ? "nothing" : top().getClass().getSimpleName()));
	}

	private void step() {
		long now = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - lastStep)));
		lastStep = now;
		Activity top = top();
		Intent started;
		while ((started = shadowOf(app).getNextStartedActivity()) != null) {
			ShadowActivity.IntentForResult forResult = top == null ? null : shadowOf(top).getNextStartedActivityForResult();
			if (started.getComponent() != null) {
				top = start(started, top, forResult == null ? -1 : forResult.requestCode);
			}
		}
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (started.getComponent() != null) {
				startService(started);
			}
		}
		while ((started = shadowOf(app).getNextStoppedService()) != null) {
			ServiceController<? extends Service> controller = started.getComponent() == null ? null : services.remove(started.getComponent().getClassName());
			if (controller != null) {
				controller.destroy();
			}
		}
		for (ActivityController<? extends Activity> controller : new ArrayList<ActivityController<? extends Activity>>(activities)) {
			Activity activity = controller.get();
			if (activity.isFinishing() || activity.isDestroyed()) {
				activities.remove(controller);
				if (!activity.isDestroyed()) {
					controller.pause().stop().destroy();
				}
				Object[] caller = callers.remove(activity);
				if (caller != null) {
					shadowOf((Activity) caller[0]).receiveResult((Intent) caller[2], shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
				}
				ActivityController<? extends Activity> below = activities.isEmpty() ? null : activities.get(activities.size() - 1);
				if (below != null && !below.get().isFinishing() && activity == top) {
					below.resume();
				}
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public Activity top() {
		return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
	}

	/** The texts the top screen shows, one line each. */
	public String texts() {
		StringBuilder out = new StringBuilder();
		Activity top = top();
		if (top != null) {
			collect(top.getWindow().getDecorView(), out);
		}
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				out.append(text.toString().trim()).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Draws the top screen at the given size into a PNG file. */
	public void screenshot(File file, int width, int height) throws Exception {
		View decor = top().getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream stream = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
	}
}
