/*
 * Maps between ISO country codes, telephone calling codes, flag drawables and parsed phone
 * numbers, using libphonenumber's shared PhoneNumberUtil instance. Calling codes come from a
 * region lookup fed with the SIM or network country that TelephonyManager reports. Flag drawables
 * are found by reflection on R.drawable fields named "flag_" plus the lowercased ISO code, and -1
 * stands for "no drawable". Parsing returns null on failure, and isValidPhoneNumber counts null as
 * invalid, so the two can be chained without a separate null check.
 */
package com.almevia.voicemessaging.page.register;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.almevia.voicemessaging.R;

import common.utils.PopupUtils;
import common.utils.StringUtils;

import java.lang.reflect.Field;
import java.util.Locale;

public class CountryUtils {

	public static String[] getCountryISOCodeList(){
		return Locale.getISOCountries();
	}
	
	/**
	 * The ISO code is uppercased with Locale.ENGLISH so casing does not depend on the device
	 * language; e.g. "fr" becomes "FR", which maps to 33, while a region the library does not know
	 * maps to 0.
	 */
	public static int getCountryZipCodeOfSim(Context context) {
		TelephonyManager telephonyManager = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE));
		String countryISOCode = telephonyManager.getSimCountryIso()
				.toUpperCase(Locale.ENGLISH);

		int countryZipCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryISOCode);
		return countryZipCode;
	}

	/**
	 * Same lookup as getCountryZipCodeOfSim, but from the country of the network currently
	 * registered, which can differ from the SIM's country when roaming.
	 */
	public static int getCountryZipCodeOfNetwork(Context context) {
		TelephonyManager telephonyManager = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE));
		String countryISOCode = telephonyManager.getNetworkCountryIso()
				.toUpperCase(Locale.ENGLISH);
		
		int countryZipCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryISOCode);
		return countryZipCode;
	}

	/**
	 * Looks up a public static field of R.drawable by name and reads its int value; any failure,
	 * such as no field with that name, is caught, so callers get -1 rather than an exception.
	 */
	public static int getDrawableResId(String drawableName) {
		int resId = -1;
		try {
			Class<R.drawable> res = R.drawable.class;
			Field field = res.getField(drawableName);
			resId = field.getInt(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resId;
	}

	public static int getDrawableResIdByISOCountryCode(String isoCountryCode) {
		// E.g. "DE" becomes "flag_de"; countries without such a drawable yield -1.
		String drawableName = "flag_" + isoCountryCode.toLowerCase(Locale.ENGLISH);
		return getDrawableResId(drawableName);
	}

	public static boolean isValidPhoneNumber(Phonenumber.PhoneNumber phoneNumber) {
		boolean isValid = false;
		PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
		if (phoneNumber != null)
			isValid = phoneNumberUtil.isValidNumber(phoneNumber);
		return isValid;
	}
	
	/**
	 * The region is used only for numbers written without a leading "+". Returns null when parsing
	 * fails; an empty region falls back to "US".
	 */
	public static Phonenumber.PhoneNumber getPhoneNumber(String phoneNumberString, String countryISOcode) {
		PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
		Phonenumber.PhoneNumber phoneNumber = new Phonenumber.PhoneNumber();
		try {
			String countryISOCodeConfirmed = (!StringUtils.isStringEmpty(countryISOcode))
					? countryISOcode.toUpperCase(Locale.ENGLISH)
					: "US";
			// E.g. parsing "0612345678" with region "FR" gives country code 33 and national number
			// 612345678, with the national prefix 0 dropped.
			phoneNumber = phoneNumberUtil.parse(phoneNumberString,
					countryISOCodeConfirmed);
			PopupUtils.showDebugLog("justtest", "parse: " + phoneNumber.getNationalNumber());
			return phoneNumber;
		} catch (NumberParseException e) {
			e.printStackTrace();
		}
		return null;
	}

}
