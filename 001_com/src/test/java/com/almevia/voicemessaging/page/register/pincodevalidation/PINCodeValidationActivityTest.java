package com.almevia.voicemessaging.page.register.pincodevalidation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.SharedPreferencesManager;
import com.almevia.voicemessaging.host.Device;
import com.almevia.voicemessaging.host.DeviceSms;
import com.almevia.voicemessaging.host.OtherUser;
import com.almevia.voicemessaging.host.TestPhone;
import com.almevia.voicemessaging.model.UserInfo;
import com.baidu.android.pushservice.PushManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** The PIN page: the server's PIN (typed or from the SMS) passes, anything else is refused; push goes by country. */
@RunWith(RobolectricTestRunner.class)
public class PINCodeValidationActivityTest {

	private static final int[] PIN_FIELDS = { R.id.activity_pincodevalidation_edtPIN1, R.id.activity_pincodevalidation_edtPIN2,
			R.id.activity_pincodevalidation_edtPIN3, R.id.activity_pincodevalidation_edtPIN4, R.id.activity_pincodevalidation_edtPIN5,
			R.id.activity_pincodevalidation_edtPIN6 };

	private final Context context = RuntimeEnvironment.getApplication();
	private final Device device = new Device();

	/** The page as the confirmation page opens it, after the server was asked to send the number a PIN. */
	private Activity pinPage(int countryCode, String iso, long national) throws Exception {
		String number = "+" + countryCode + national;
		OtherUser.call("POST", "/1.0/auth_request", "number", number, "device_id", "d1");
		FileOutputStream photo = new FileOutputStream(new File(context.getFilesDir(), "temp_photo.jpg"));
		photo.write(new byte[] { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9 });
		photo.close();
		Bundle bundle = new Bundle();
		bundle.putString("phone.number", number);
		bundle.putString("device.uuid", "d1");
		bundle.putParcelable("user.info", new UserInfo("", "Ana", iso, countryCode, national, ""));
		bundle.putByteArray("capture.bitmap.bytearray", new byte[] { 1 });
		return device.start(new Intent(context, PINCodeValidationActivity.class).putExtras(bundle), null, -1);
	}

	private static void type(Activity page, String digits) {
		for (int i = 0; i < digits.length(); i++) {
			((EditText) page.findViewById(PIN_FIELDS[i])).setText(digits.substring(i, i + 1));
		}
	}

	private static String fields(Activity page) {
		StringBuilder text = new StringBuilder();
		for (int id : PIN_FIELDS) {
			text.append(((EditText) page.findViewById(id)).getText());
		}
		return text.toString();
	}

	@Test
	public void aWrongPinIsRefusedAndTheRightOneThenPassesWithGcm() throws Exception {
		Activity page = pinPage(34, "ES", 622000111L);
		String pin = TestPhone.server().pinFor("+34622000111");
		String wrong = (pin.charAt(0) == '9' ? "0" : "9") + pin.substring(1);

		type(page, wrong);
		refused(page);
		assertTrue(device.top() == page);
		assertEquals("", fields(page));
		assertTrue(page.findViewById(R.id.activity_pincodevalidation_button_accept).isEnabled());
		assertEquals("", SharedPreferencesManager.getAuthenticationCode(context));

		type(page, pin.substring(0, 5));
		page.findViewById(R.id.activity_pincodevalidation_button_accept).performClick();
		refused(page);
		assertEquals("", fields(page));
		assertTrue(device.top() == page);

		type(page, pin);
		authenticated();
		// Outside China push goes through GCM: its token is the notify token.
		JsonObject me = me();
		assertEquals("gcm_a", me.get("type").getAsString());
		assertEquals(SharedPreferencesManager.getGCMRegistrationId(context), me.get("notify_token").getAsString());
		assertFalse(SharedPreferencesManager.getBAIDUstatus(context));
	}

	@Test
	public void onlyAnSmsWithVozPinFillsThePin() throws Exception {
		Activity page = pinPage(34, "ES", 622000222L);
		String pin = TestPhone.server().pinFor("+34622000222");

		DeviceSms.receive(context, "34600000000", "Your code is " + pin);
		device.run(500);
		assertEquals("", fields(page));

		DeviceSms.receive(context, "34600000000", "VOZ PIN " + pin);
		authenticated();
	}

	/** An SMS PIN that comes while a typed PIN is checked is tried when that one is refused; refused too, it is not tried again. */
	@Test
	public void anSmsPinThatCameDuringACheckIsTriedOnce() throws Exception {
		Activity page = pinPage(34, "ES", 622000333L);
		String pin = TestPhone.server().pinFor("+34622000333");
		String wrong = (pin.charAt(0) == '9' ? "0" : "9") + pin.substring(1);
		String old = pin.charAt(0) + (pin.charAt(1) == '9' ? "0" : "9") + pin.substring(2);

		type(page, wrong);
		DeviceSms.receive(context, "34600000000", "VOZ PIN " + old);
		refused(page);
		assertEquals("", fields(page));
		device.run(1000);
		assertEquals("", fields(page));
		assertTrue(page.findViewById(R.id.activity_pincodevalidation_button_accept).isEnabled());
	}

	/** The server takes the PIN but the photo the profile needs is gone: the page gives its buttons back. */
	@Test
	public void aPassedPinWithThePhotoGoneGivesTheButtonsBack() throws Exception {
		Activity page = pinPage(34, "ES", 622000444L);
		assertTrue(new File(context.getFilesDir(), "temp_photo.jpg").delete());
		type(page, TestPhone.server().pinFor("+34622000444"));
		for (int i = 0; i < 100 && !page.findViewById(R.id.activity_pincodevalidation_button_back).isEnabled(); i++) {
			device.run(100);
		}
		assertTrue(page.findViewById(R.id.activity_pincodevalidation_button_back).isEnabled());
		assertTrue(page.findViewById(R.id.activity_pincodevalidation_button_accept).isEnabled());
		assertTrue(device.top() == page);
		assertEquals("", SharedPreferencesManager.getAuthenticationCode(context));
	}

	@Test
	public void chinaRegistersPushWithBaidu() throws Exception {
		// The register page has bound Baidu push by then (it starts it when it opens).
		PushManager.startWork(context, 0, "key");
		Activity page = pinPage(86, "CN", 13912345678L);
		type(page, TestPhone.server().pinFor("+8613912345678"));
		authenticated();
		JsonObject me = me();
		assertEquals("baidu", me.get("type").getAsString());
		JsonObject token = JsonParser.parseString(me.get("notify_token").getAsString()).getAsJsonObject();
		assertFalse(SharedPreferencesManager.getBAIDUuserId(context).isEmpty());
		assertEquals(SharedPreferencesManager.getBAIDUuserId(context), token.get("userId").getAsString());
		assertEquals(SharedPreferencesManager.getBAIDUchannelId(context), token.get("channelId").getAsString());
		assertTrue(SharedPreferencesManager.getBAIDUstatus(context));
	}

	/** Turns the app until the refused PIN's wobble has ended, which empties the fields. */
	private void refused(Activity page) {
		for (int i = 0; i < 50 && !fields(page).isEmpty(); i++) {
			device.run(100);
		}
	}

	/** Turns the app until the PIN page has stored the auth code and the app has moved on (to the contact sync). */
	private void authenticated() {
		for (int i = 0; i < 100 && SharedPreferencesManager.getAuthenticationCode(context).isEmpty(); i++) {
			device.run(100);
		}
		assertFalse(SharedPreferencesManager.getAuthenticationCode(context).isEmpty());
		device.run(200);
		assertFalse(device.top() instanceof PINCodeValidationActivity);
	}

	private JsonObject me() {
		String authCode = SharedPreferencesManager.getAuthenticationCode(context);
		return JsonParser.parseString(OtherUser.call("GET", "/1.0/me", "auth_code", authCode)).getAsJsonObject();
	}
}
