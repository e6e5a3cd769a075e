/*
 * Checks the register page's validation of the name and phone number, and the data it passes on to
 * the photo page. The next helper starts a fresh page, types the name, chooses Spain, types the
 * number and taps next. It keeps the page and the two wobble flags in fields, so each test reads
 * them right after the call that set them. It then returns the new top activity, or null if the
 * register page is still on top.
 */
package com.almevia.voicemessaging.page.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.host.Device;
import com.almevia.voicemessaging.model.UserInfo;
import com.almevia.voicemessaging.page.photocapture.PhotoCaptureActivity;

/** The register page checks the name and the number before it moves on; a field that fails wobbles. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	private final Device device = new Device();
	/**
	 * Holds the page from the latest next call, so the last assertion can read its zip field.
	 */
	private Activity page;
	/**
	 * Set from the animations right after the click, before the device runs on.
	 */
	private boolean nameWobbles, numberWobbles;

	/** Fills the page (Spain chosen) and taps next; returns the page it went on to, or null. */
	private Activity next(String name, String number) {
		// A new page each call, so a failed attempt leaves nothing behind for the next one.
		page = device.start(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class), null, -1);
		((EditText) page.findViewById(R.id.activity_register_edittext_username)).setText(name);
		Spinner countries = (Spinner) page.findViewById(R.id.activity_register_dropdownlist_countrieslist);
		// The loop has no break, so if several items had the ISO code "ES" the last one would be
		// selected.
		for (int i = 0; i < countries.getCount(); i++) {
			if (((CountryItem) countries.getItemAtPosition(i)).getIsoCode().equals("ES")) {
				countries.setSelection(i);
			}
		}
		// Lets the selection's callbacks run before the number is typed. The last test expects the
		// zip field to read 34 by then.
		device.run(100);
		((EditText) page.findViewById(R.id.activity_register_edittext_phonenumber)).setText(number);
		page.findViewById(R.id.activity_register_button_gonextpage).performClick();
		// Read right after performClick, while any wobble the click started is still attached to
		// the container.
		nameWobbles = page.findViewById(R.id.activity_register_edittext_username_container).getAnimation() != null;
		numberWobbles = page.findViewById(R.id.activity_register_edittext_phonenumber_container).getAnimation() != null;
		device.run(100);
		// Identity comparison: any other activity on top counts as moving on.
		return device.top() == page ? null : device.top();
	}

	@Test
	public void anEmptyOrInvalidFieldWobblesAndStays() {
		assertNull(next("", "612345678"));
		assertTrue(nameWobbles);
		// An empty name wobbles only the name field.
		assertTrue(!numberWobbles);

		assertNull(next("Ana", ""));
		assertTrue(numberWobbles);

		// Five digits are refused as a Spanish number, and the number field wobbles.
		assertNull(next("Ana", "12345"));
		assertTrue(numberWobbles);
	}

	@Test
	public void aValidNumberGoesOnWithCountryAndNationalNumber() {
		// Spaces in both fields must be removed: " Ana " becomes "Ana" and "612 34 56 78" becomes
		// 612345678.
		Activity photo = next(" Ana ", "612 34 56 78");
		assertTrue(photo instanceof PhotoCaptureActivity);
		assertTrue(!numberWobbles);
		UserInfo user = photo.getIntent().getExtras().getParcelable("user.info");
		assertNotNull(user);
		assertEquals("Ana", user.getName());
		assertEquals(34, user.getCountryCode());
		assertEquals("ES", user.getCountryISOCode());
		assertEquals(612345678L, user.getPhoneNumber());
		assertEquals("34", ((EditText) page.findViewById(R.id.activity_register_edittext_zipcode)).getText().toString());
	}
}
