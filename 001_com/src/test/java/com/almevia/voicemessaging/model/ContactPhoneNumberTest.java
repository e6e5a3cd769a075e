/*
 * Checks that ContactPhoneNumber lists survive a trip through JSON text: two numbers go out, a
 * plain string is appended to the array, and what comes back is read again, so the test pins how
 * fromJSONArray treats stray and incomplete entries.
 */
package com.almevia.voicemessaging.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The phone numbers a contact carries to the watch travel as JSON; a partial entry comes back empty. */
@RunWith(RobolectricTestRunner.class)
public class ContactPhoneNumberTest {

	@Test
	public void numbersRoundTripAndPartialEntriesComeBackEmpty() throws Exception {
		ArrayList<ContactPhoneNumber> numbers = new ArrayList<ContactPhoneNumber>();
		numbers.add(new ContactPhoneNumber("600111222", "Mobile", "ab12"));
		numbers.add(new ContactPhoneNumber("600333444", "Home", null));

		JSONArray json = ContactPhoneNumber.toJSONArray(numbers);
		// A non-object element; the size check below expects it to yield no entry.
		json.put("not an object");
		ArrayList<ContactPhoneNumber> back = ContactPhoneNumber.fromJSONArray(new JSONArray(json.toString()));

		assertEquals(2, back.size());
		assertEquals("600111222", back.get(0).getPhoneNumber());
		assertEquals("Mobile", back.get(0).getPhoneType());
		assertEquals("ab12", back.get(0).getPhoneHash());
		// The second entry was built with a null hash, and the test expects its number to come
		// back null as well.
		assertNull(back.get(1).getPhoneNumber());
	}
}
