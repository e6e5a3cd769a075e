/*
 * Holds one address-book contact: its device id, name, photo URI and phone numbers, each set
 * through a setter after construction and null (0 for the id) until then.
 */
package com.almevia.voicemessaging.model;

import java.util.ArrayList;

/**
 * One contact read from the device address book, with all its numbers.
 */
public class DeviceContact {
	private long contactDeviceID;
	private String name;
	private String photoURI;
	/**
	 * Stored and returned as the same list object, so callers that change it change this contact.
	 */
	private ArrayList<ContactPhoneNumber> contactPhoneNumbersList;

	public void setContactDeviceID(long contactDeviceID) {
		this.contactDeviceID = contactDeviceID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhotoURI() {
		return photoURI;
	}

	public void setPhotoURI(String photoURI) {
		this.photoURI = photoURI;
	}

	public ArrayList<ContactPhoneNumber> getContactPhoneNumbersList() {
		return contactPhoneNumbersList;
	}

	public void setContactPhoneNumbersList(ArrayList<ContactPhoneNumber> contactPhoneNumbersList) {
		this.contactPhoneNumbersList = contactPhoneNumbersList;
	}
}
