/*
 * Registration screen that collects a user name, a country calling code and a phone number, then
 * hands a UserInfo to the photo capture screen. setupPage fills the country list and guesses the
 * country from the SIM's line number, then the SIM country, then the network country, and, if no
 * ISO code is found, a geocoded location. Every source writes the shared fields
 * currentCountryCode, currentCountryISOCode and currentNationalPhoneNumber, and the updateUI
 * methods copy those into the views. setupPage relies on the views found in getReferencesToViews.
 * On the next button the name is checked first, then the number is parsed against the selected ISO
 * code, and a failure wobbles the offending field.
 */
package com.almevia.voicemessaging.page.register;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.baidu.android.pushservice.PushManager;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.BaseActivity;
import com.almevia.voicemessaging.base.IntentManager;
import com.almevia.voicemessaging.model.UserInfo;

import common.utils.NetworkConnectivityUtils;
import common.utils.PopupUtils;
import common.utils.ScreenManagerUtils;
import common.utils.StringUtils;

import example.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class RegisterActivity extends BaseActivity {

	// -- UI Components --//
	private Spinner dropdownCountriesList;
	/**
	 * edtZipcode shows the calling code only; setupPage removes its key listener so it cannot be
	 * typed into.
	 */
	private EditText edtZipcode, edtPhoneNumber, edtUserName;
	private ImageButton btnGoNextPage;
	private View userNameContainer, phoneNumberContainer;
	private LocationManager locationManager;

	// -- Data Members --//
	private CountryItemsListAdapter countryItemsListAdapter;
	private ArrayList<CountryItem> countryItemsArray;
	private PhoneNumberUtil phoneNumberUtil;
	private Animation wobbleAnimation;
	/**
	 * -1, "" and 0 mean "unknown" for the three fields; the update methods only write to the views
	 * when a value is positive or non-empty.
	 */
	private int currentCountryCode = -1;
	private String currentCountryISOCode = "";
	private long currentNationalPhoneNumber = 0;

	/**
	 * Set in onOneClick just before saveCurrentPageInfoAndGoNextPage reads it.
	 */
	private String userName;
	
	// ---- Functions ---- //

	@Override
	public int getResourceLayout() {
		try {
			// Screens shorter than 800 px get the square layout; if the size lookup throws, the
			// normal layout is used.
			int[] screenSize = ScreenManagerUtils.getRealScreenSize(this);
			@SuppressWarnings("unused")
			int screenWidthInPx = screenSize[0];
			int screenHeightInPx = screenSize[1];
			// ---- Square Screen -----
			if (screenHeightInPx < 800)
				return R.layout.activity_register_square_screen;
		} catch (Exception e) {
		}
		return R.layout.activity_register;
	}

	@Override
	public void onActivityCreate() {
		// Starts the push service with the "api_key" meta value read through Utils.getMetaValue.
		PushManager.startWork(getApplicationContext(), 0,
				Utils.getMetaValue(getContext(), "api_key"));
		PopupUtils.showDebugLog("justtest", "start work baidu");
	}

	@Override
	public void getReferencesToViews() {
		dropdownCountriesList = (Spinner) findViewById(R.id.activity_register_dropdownlist_countrieslist);
		edtZipcode = (EditText) findViewById(R.id.activity_register_edittext_zipcode);
		edtPhoneNumber = (EditText) findViewById(R.id.activity_register_edittext_phonenumber);
		edtUserName = (EditText) findViewById(R.id.activity_register_edittext_username);
		btnGoNextPage = (ImageButton) findViewById(R.id.activity_register_button_gonextpage);
		userNameContainer = findViewById(R.id.activity_register_edittext_username_container);
		phoneNumberContainer = findViewById(R.id.activity_register_edittext_phonenumber_container);
	}

	@Override
	public void setListener() {
		// The one-click listener routes taps to onOneClick, and its prepare time is set to 500
		// before it is attached to the next button.
		getOnOneClickListener().setPrepareTimeForNextTouch(500);
		btnGoNextPage.setOnClickListener(getOnOneClickListener());
	}

	@Override
	public void setupPage() {

		// --- Create Countries dropdownlist components --- //
		phoneNumberUtil = PhoneNumberUtil.getInstance();
		countryItemsArray = getCountryItemArray();
		countryItemsListAdapter = new CountryItemsListAdapter(this, R.layout.listitem_countries, countryItemsArray);
		dropdownCountriesList.setAdapter(countryItemsListAdapter);
		// Selecting a country, including a programmatic setSelection, copies its calling code and
		// ISO code into the shared fields and refreshes the code field.
		dropdownCountriesList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				CountryItem selectedCountryItem = countryItemsArray.get(position);
				currentCountryCode = selectedCountryItem.getCode();
				currentCountryISOCode = selectedCountryItem.getIsoCode();
				updateUIForCountryCode();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// --- Get Phone number and Country Code/ISO code from Sim card /
		// network--- //
		getPhoneNumberAndCountryCode();

		// --- Init UI Components --- //
		edtZipcode.setKeyListener(null);
		// The fields were filled by getPhoneNumberAndCountryCode just before. The dropdown update
		// runs last because it may replace currentCountryCode with the list entry's code for the
		// ISO code.
		updateUIForCountryCode();
		updateUIForNationalPhoneNumber();
		updateUIForCountryDropDownList();
		wobbleAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_wobble);

		// --- Location Service --- //
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The location fallback runs only when neither the SIM nor the network gave an ISO code.
		// When online, network-provider updates are requested and the listener removes itself
		// after the first fix; when offline, the last known fix is used. Exceptions, such as a
		// SecurityException when location permission is missing, are caught, and the page then
		// keeps its current selection.
		if (StringUtils.isStringEmpty(currentCountryISOCode) && locationManager != null)
		{
			try {
				if(NetworkConnectivityUtils.isConnectedToNetwork(RegisterActivity.this))
				{
					String locationProvider = LocationManager.NETWORK_PROVIDER;
					locationManager.requestLocationUpdates(locationProvider, 0, 0, locationListener);
				}
				else
				{
					Location location = getLastKnownLocation();
					if (location != null)
						getCountryISOCodeFromLocation(location);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A location update still awaited is not wanted once the page is gone.
		if (locationManager != null)
			locationManager.removeUpdates(locationListener);
	}

	@Override
	public boolean onPageKeyDown(int keyCode, KeyEvent event) {
		// Back sends the user to the home screen instead of finishing this page, and returns true
		// so the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			return true;
		} else
			return false;
	}

	/**
	 * A code of -1 or 0 leaves whatever the field already shows.
	 */
	private void updateUIForCountryCode() {
		if (currentCountryCode > 0)
			edtZipcode.setText(String.valueOf(currentCountryCode));
	}

	private void updateUIForNationalPhoneNumber() {
		if (currentNationalPhoneNumber > 0)
			edtPhoneNumber.setText(String.valueOf(currentNationalPhoneNumber));
	}

	/**
	 * Matching ignores case because the list holds uppercase ISO codes while the code may come
	 * from TelephonyManager in lowercase; e.g. "us" matches "US", sets the code to 1 and selects
	 * that row. With no match the selection is left unchanged; with no ISO code the first entry in
	 * alphabetical order is selected.
	 */
	private void updateUIForCountryDropDownList() {
		if (!StringUtils.isStringEmpty(currentCountryISOCode)) {
			int countryItemsArraySize = countryItemsArray.size();
			for (int i = 0; i < countryItemsArraySize; ++i) {
				if (countryItemsArray.get(i).getIsoCode().equalsIgnoreCase(currentCountryISOCode)) {
					currentCountryCode = countryItemsArray.get(i).getCode();
					dropdownCountriesList.setSelection(i);
					break;
				}
			}
		} else
			dropdownCountriesList.setSelection(0);
	}

	private void startUserNameFailAnimation() {
		// Clearing first makes a repeated failure restart the wobble from the beginning.
		userNameContainer.clearAnimation();
		userNameContainer.startAnimation(wobbleAnimation);
	}

	private void startPhoneNumberFailAnimation() {
		phoneNumberContainer.clearAnimation();
		phoneNumberContainer.startAnimation(wobbleAnimation);
	}

	/**
	 * Walks the enabled providers from last to first and returns the first non-null fix, or null
	 * if none has one.
	 */
	private Location getLastKnownLocation() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = lm.getProviders(true);
		Location location = null;
		for (int i = providers.size() - 1; i >= 0; i--) {
			location = lm.getLastKnownLocation(providers.get(i));
			if (location != null)
				break;
		}
		return location;
	}

	private void getCountryISOCodeFromLocation(Location location) {

		// Geocoding runs in doInBackground off the main thread. The coordinates are copied as
		// floats when the task is created, and onPostExecute updates the shared fields on the UI
		// thread.
		AsyncTask<Void, Void, String> countryCodeTask = new AsyncTask<Void, Void, String>() {

			final float latitude = (float) location.getLatitude();
			final float longitude = (float) location.getLongitude();

			@Override
			protected String doInBackground(Void... params) {
				Geocoder gcd = new Geocoder(RegisterActivity.this);
				String code = "";
				try {
					// Only the first address is read. An IOException or no address (e.g. at sea)
					// leaves the code empty, which onPostExecute ignores.
					List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);
					if (addresses != null && !addresses.isEmpty())
						code = addresses.get(0).getCountryCode();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return code;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (!StringUtils.isStringEmpty(result)) {
					currentCountryISOCode = result;
					// The dropdown is updated first so that the code field then shows the code of
					// the matched list entry.
					updateUIForCountryDropDownList();
					updateUIForCountryCode();
				}
			}

		};

		countryCodeTask.execute();

	}

	/**
	 * When the SIM reports a line number, the ISO code comes from the SIM and the code and
	 * national number come from parsing it; e.g. "+14155550123" gives 1 and 4155550123. Otherwise
	 * the SIM country's code is used.
	 */
	private void getPhoneNumberAndCountryCode() {
		TelephonyManager telemamanger = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String simPhoneNumber = telemamanger.getLine1Number();

		// --- Can get Sim Card Phone Number --- //
		if (!StringUtils.isStringEmpty(simPhoneNumber)) {
			currentCountryISOCode = telemamanger.getSimCountryIso();
			Phonenumber.PhoneNumber phoneNumber = CountryUtils.getPhoneNumber(simPhoneNumber, currentCountryISOCode);
			if (phoneNumber != null) {
				currentCountryCode = phoneNumber.getCountryCode();
				currentNationalPhoneNumber = phoneNumber.getNationalNumber();
			}
		}
		// --- Device Type (GSM, CDMA...) --- //
		else {
			currentCountryISOCode = telemamanger.getSimCountryIso();
			currentCountryCode = CountryUtils.getCountryZipCodeOfSim(RegisterActivity.this);
			// If the SIM gives no code (0), the network country supplies both the code and the ISO
			// code, except on CDMA phones, which keep the SIM result.
			if (currentCountryCode <= 0 && telemamanger.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
				currentCountryCode = CountryUtils.getCountryZipCodeOfNetwork(RegisterActivity.this);
				currentCountryISOCode = telemamanger.getNetworkCountryIso();
			}
		}
	}

	/**
	 * Builds an entry for each ISO country that has a calling code above 0, with its English name
	 * and its flag id (-1 if no flag drawable), sorted by name ignoring case. It needs
	 * phoneNumberUtil to be set first, as setupPage does.
	 */
	private ArrayList<CountryItem> getCountryItemArray() {
		ArrayList<CountryItem> resultCountryItemsArray = new ArrayList<CountryItem>();
		String[] locales = CountryUtils.getCountryISOCodeList();
		for (String countryISOCode : locales) {
			Locale locale = new Locale("", countryISOCode);
			String countryName = locale.getDisplayCountry(Locale.ENGLISH);
			int flagDrawableResID = CountryUtils.getDrawableResIdByISOCountryCode(countryISOCode);
			int countryCode = phoneNumberUtil.getCountryCodeForRegion(countryISOCode);
			if (countryCode > 0)
				resultCountryItemsArray.add(new CountryItem(countryName, countryISOCode, countryCode, flagDrawableResID));
		}
		Collections.sort(resultCountryItemsArray, new Comparator<CountryItem>() {
			@Override
			public int compare(CountryItem lhs, CountryItem rhs) {
				return lhs.getName().compareToIgnoreCase(rhs.getName());
			}
		}); 
		return resultCountryItemsArray;
	}

	private void saveCurrentPageInfoAndGoNextPage() {

		// -- Validate User Phone Number -- //
		String phoneNumberInputString = edtPhoneNumber.getText().toString().trim();
		Phonenumber.PhoneNumber phoneNumber = null;
		// Empty input, a parse failure or an invalid number all lead to the wobble. The calling
		// code is the parsed number's, so one typed with "+" and another country's code keeps it.
		if (!StringUtils.isStringEmpty(phoneNumberInputString))
			phoneNumber = CountryUtils.getPhoneNumber(phoneNumberInputString, currentCountryISOCode);

		// On success the stored code and national number are replaced by the parsed ones. The ISO
		// code sent is the dropdown's, and the UserInfo is passed to the photo capture screen
		// under the key "user.info".
		if (phoneNumber != null && CountryUtils.isValidPhoneNumber(phoneNumber)) {
			// -- Store UserName, CountryCode and PhoneNumber -- //
			currentCountryCode = phoneNumber.getCountryCode();
			currentNationalPhoneNumber = phoneNumber.getNationalNumber();
			UserInfo userInfo = new UserInfo("", userName, currentCountryISOCode , currentCountryCode,
					currentNationalPhoneNumber, "");
			Bundle bundleValue = new Bundle();
			bundleValue.putParcelable("user.info", userInfo);
			IntentManager.goToPhotoCaptureActivity(this, bundleValue);
		}
		// -- Invalid User Phone Number -- //
		else {
			startPhoneNumberFailAnimation();
		}
	}

	@Override
	public void onOneClick(View v) {
		super.onOneClick(v);
		// Only the next button is handled. The name is checked before the phone number, so an
		// empty name wobbles only the name field.
		switch (v.getId()) {
		case R.id.activity_register_button_gonextpage:
			userName = edtUserName.getText().toString().trim();
			if (!StringUtils.isStringEmpty(userName))
				saveCurrentPageInfoAndGoNextPage();
			else
				startUserNameFailAnimation();
			break;
		}
	}

	// ---- Listener & Callback ---- //

	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			if (location != null)
				getCountryISOCodeFromLocation(location);
			locationManager.removeUpdates(locationListener);
		}
	};

}
