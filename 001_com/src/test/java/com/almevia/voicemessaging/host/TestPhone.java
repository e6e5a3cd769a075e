package com.almevia.voicemessaging.host;

import static org.robolectric.Shadows.shadowOf;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.apiserver.ApiServer;
import com.almevia.voicemessaging.database.helper.DatabaseQueryHelper;
import com.almevia.voicemessaging.page.maintabhost.MainTabHostActivity;
import com.almevia.voicemessaging.page.photocapture.PhotoCaptureActivity;
import com.almevia.voicemessaging.page.register.CountryItem;
import com.almevia.voicemessaging.page.register.RegisterActivity;
import com.almevia.voicemessaging.page.register.pincodevalidation.PINCodeValidationActivity;
import com.almevia.voicemessaging.page.register.profile.RegisterProfileActivity;
import com.almevia.voicemessaging.page.webbrowser.UserGuideActivity;
import com.almevia.voicemessaging.server.WebServerConnection;

/**
 * The shared fixture of the phone tests: one API server per test JVM, and a new user registered through the app's
 * own screens against it.
 */
public class TestPhone {

	private static ApiServer server;

	/**
	 * The one in-process ApiServer of this test JVM, on a free loopback port (or the port api.url names, which the
	 * build reserves, so the app can't read the setting before it is set).
	 */
	public static synchronized ApiServer server() {
		if (server == null) {
			String url = System.getProperty("api.url");
			int port = url == null ? 0 : Uri.parse(url).getPort();
			server = new ApiServer();
			try {
				server.start(Math.max(port, 0));
			} catch (IOException e) {
				throw new IllegalStateException("the API server can't start on " + url, e);
			}
			System.setProperty("api.url", "http://127.0.0.1:" + server.getPort());
		}
		if (!WebServerConnection.APP_DOMAIN_URL.equals(System.getProperty("api.url"))) {
			throw new IllegalStateException("the app read api.url before TestPhone.server() set it: " + WebServerConnection.APP_DOMAIN_URL);
		}
		return server;
	}

	/**
	 * A new user on a fresh install goes through the registration: name, Spain (+34) and the national number, a
	 * photo picked from the gallery and cropped, the confirmation, the PIN the server sent arriving by SMS, then the
	 * contact sync, until the main screen shows (the user guide it opens first closed with a tap).
	 */
	public static void register(Device device, String name, String number) {
		server();
		Application app = RuntimeEnvironment.getApplication();
		DeviceContacts.get();
		DatabaseQueryHelper.clearAllDatabase(app);

		device.launch();
		Activity register = device.waitFor(RegisterActivity.class, 10000);
		((EditText) register.findViewById(R.id.activity_register_edittext_username)).setText(name);
		selectCountry((Spinner) register.findViewById(R.id.activity_register_dropdownlist_countrieslist), "ES");
		device.run(100);
		((EditText) register.findViewById(R.id.activity_register_edittext_phonenumber)).setText(number);
		register.findViewById(R.id.activity_register_button_gonextpage).performClick();

		Activity photo = device.waitFor(PhotoCaptureActivity.class, 10000);
		pickFromGallery(device, photo);

		Activity profile = device.waitFor(RegisterProfileActivity.class, 20000);
		profile.findViewById(R.id.activity_register_profile_button_accept).performClick();

		device.waitFor(PINCodeValidationActivity.class, 20000);
		String pin = server.pinFor("+34" + number);
		DeviceSms.receive(app, "34600000000", "VOZ PIN " + pin);

		// The first main screen opens the user guide over it; a tap closes it.
		Activity guide = device.waitFor(UserGuideActivity.class, 30000);
		guide.findViewById(R.id.activity_user_guide).performClick();
		device.waitFor(MainTabHostActivity.class, 10000);
	}

	static void selectCountry(Spinner spinner, String isoCode) {
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			if (((CountryItem) spinner.getAdapter().getItem(i)).getIsoCode().equals(isoCode)) {
				spinner.setSelection(i);
				return;
			}
		}
		throw new AssertionError("no country " + isoCode);
	}

	/** Taps the gallery button; the device's gallery answers with a photo (a plain JPEG) as a content URI. */
	public static void pickFromGallery(Device device, Activity photoPage) {
		photoPage.findViewById(R.id.activity_photocapture_button_gotogallery).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(photoPage).getNextStartedActivityForResult();
		if (pick == null || !Intent.ACTION_PICK.equals(pick.intent.getAction())) {
			throw new AssertionError("the gallery was not asked for a photo");
		}
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		final byte[] jpeg = jpeg(480, 640, new Color(40, 120, 200));
		Uri uri = Uri.parse("content://media/external/images/media/1");
		shadowOf(photoPage.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg));
		shadowOf(photoPage).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	public static byte[] jpeg(int width, int height, Color color) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
