/*
 * Carries the registration details as a Parcelable, so they can travel inside an Intent or Bundle
 * and be rebuilt on the other side.
 */
package com.almevia.voicemessaging.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the user entered on the register page, handed from page to page under the bundle key
 * "user.info". The national number is kept without its country calling code.
 */
public class UserInfo implements Parcelable {

	private String userID;
	private String name;
	private String countryISOCode;
	private int countryCode;
	/**
	 * As a long, the number keeps no leading zeros: 0912345 is held as 912345.
	 */
	private long phoneNumber;
	private String photoPath;

	/**
	 * The Android framework looks up this static CREATOR field to rebuild instances and arrays
	 * from a parcel.
	 */
	public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}

		public UserInfo createFromParcel(Parcel in) {
			return new UserInfo(in);
		}
	};

	public UserInfo(String userID, String name, String countryISOCode, int countryCode, long phoneNumber, String photoPath) {
		this.userID = userID;
		this.name = name;
		this.countryISOCode = countryISOCode;
		this.countryCode = countryCode;
		this.phoneNumber = phoneNumber;
		this.photoPath = photoPath;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; reordering or adding a field on
	 * one side only shifts every later value.
	 */
	private UserInfo(Parcel in) {
		userID = in.readString();
		name = in.readString();
		countryISOCode = in.readString();
		countryCode = in.readInt();
		phoneNumber = in.readLong();
		photoPath = in.readString();
	}

	public String getName() {
		return name;
	}

	public String getCountryISOCode() {
		return countryISOCode;
	}

	public int getCountryCode() {
		return countryCode;
	}

	public long getPhoneNumber() {
		return phoneNumber;
	}

	@Override
	public int describeContents() {
		// Zero: the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userID);
		dest.writeString(name);
		dest.writeString(countryISOCode);
		dest.writeInt(countryCode);
		dest.writeLong(phoneNumber);
		dest.writeString(photoPath);
	}
}
