package com.almevia.voicemessaging.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Parcel;

/** A contact update travels from the watch's MainService to its screen as a parcel. */
@RunWith(RobolectricTestRunner.class)
public class ContactObjTest {

	@Test
	public void contactSurvivesAParcel() {
		ContactObj sent = new ContactObj(7, "http://host/p.jpg", "true", "Ann", " ", 2, 3, "false");
		Parcel parcel = Parcel.obtain();
		sent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		ContactObj got = ContactObj.CREATOR.createFromParcel(parcel);

		assertEquals(7, got.getId());
		assertEquals("http://host/p.jpg", got.getPhotoUrl());
		assertEquals("true", got.getPhotoHash());
		assertEquals("Ann", got.getName());
		assertEquals(" ", got.getReplayBufferPath());
		assertEquals(2, got.getTotalUnplayedMessages());
		assertEquals(3, got.getTotalNewMessages());
		assertEquals("false", got.getIsPhoto());
	}
}
