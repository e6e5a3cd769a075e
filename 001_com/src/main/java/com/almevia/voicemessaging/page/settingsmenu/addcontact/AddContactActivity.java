/*
 * Takes a contact name and phone number from two text fields and, when done is pressed, inserts
 * them into the device contacts provider as one new raw contact in a single batch. The back key
 * and the back button both finish with RESULT_CANCELED, and a successful insert finishes with
 * RESULT_OK, so the caller learns the outcome from the activity result. Empty fields or a failed
 * insert keep the screen open and play a wobble animation on the affected field containers
 * instead.
 */
package com.almevia.voicemessaging.page.settingsmenu.addcontact;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;

import com.almevia.voicemessaging.R;
import com.almevia.voicemessaging.base.BaseActivity;

import common.utils.StringUtils;

import java.util.ArrayList;

public class AddContactActivity extends BaseActivity {

	private ImageButton btnBack;
	private ImageButton btnDone;
	private EditText edtContactName;
	private EditText edtPhoneNumber;
	private View contactNameContainer;
	private View phoneNumberContainer;

	private Animation wobbleAnimation;

	/**
	 * Holds the text read in onEditDone; doEmptyFieldEffect reads these fields rather than the
	 * EditTexts, so it depends on onEditDone storing them first.
	 */
	private String contactName = "";
	private String phoneNumber = "";

	@Override
	public int getResourceLayout() {
		return R.layout.activity_add_contact;
	}

	@Override
	public void onActivityCreate() {

	}

	@Override
	public void getReferencesToViews() {
		btnBack = (ImageButton) findViewById(R.id.activity_add_contact_button_back);
		btnDone = (ImageButton) findViewById(R.id.activity_add_contact_button_done);

		edtContactName = (EditText) findViewById(R.id.activity_add_contact_edittext_contactname);
		edtPhoneNumber = (EditText) findViewById(R.id.activity_add_contact_edittext_phonenumber);

		contactNameContainer = findViewById(R.id.activity_add_contact_edittext_contactname_container);
		phoneNumberContainer = findViewById(R.id.activity_add_contact_edittext_phonenumber_container);
	}

	@Override
	public void setListener() {
		btnBack.setOnClickListener(getOnOneClickListener());
		btnDone.setOnClickListener(getOnOneClickListener());
	}

	@Override
	public void setupPage() {
		// Until this runs, wobbleAnimation is null and startViewAnimation does nothing.
		wobbleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_wobble);

	}

	@Override
	public boolean onPageKeyDown(int keyCode, KeyEvent event) {
		boolean consume = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Consuming the back key routes it through goBack so the caller receives
			// RESULT_CANCELED.
			goBack();
			consume = true;
			break;
		}

		return consume;
	}

	@Override
	public void onOneClick(View view) {
		super.onOneClick(view);
		switch (view.getId()) {
		case R.id.activity_add_contact_button_back:
			goBack();
			break;
		case R.id.activity_add_contact_button_done:
			onEditDone();
			break;
		}
	}

	/* ################################################## LOGIC METHODS ################################################## */

	private void goBack() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	private void onEditDone() {
		contactName = edtContactName.getText().toString();
		phoneNumber = edtPhoneNumber.getText().toString();

		// The insert is attempted only when neither value is empty according to
		// StringUtils.isStringEmpty.
		if (StringUtils.isStringEmpty(contactName) || StringUtils.isStringEmpty(phoneNumber)) {
			doEmptyFieldEffect();
		} else {
			boolean success = addContactToPhone(contactName, phoneNumber);
			if (!success) {
				onEditDoneFail();
			} else {
				onEditDoneSuccess();
			}
		}
	}

	private void onEditDoneSuccess() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	private void onEditDoneFail() {
		// Both containers wobble because a failed batch cannot be tied to one field.
		startViewAnimation(contactNameContainer);
		startViewAnimation(phoneNumberContainer);
	}

	private boolean addContactToPhone(String contactName, String phoneNumber) {
		boolean success = true;
		// The first operation creates a raw contact with a null account type and name. Each later
		// operation takes that contact's id through withValueBackReference(..., 0), which means
		// the result of ops[0], so the raw contact insert must stay first.
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		// Build insert operation for our new contact
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null).build());

		// Add name details
		if (contactName != null) {
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(StructuredName.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, contactName).build());
		}

		// Add phone number supplied for user as a mobile number
		if (phoneNumber != null) {
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE).withValue(CommonDataKinds.Phone.NUMBER, phoneNumber)
					.withValue(CommonDataKinds.Phone.TYPE, Phone.TYPE_MOBILE).build());
		}

		try {
			// applyBatch runs all queued inserts together. Any exception it throws is printed and
			// reported as false, which leaves the screen open.
			getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}

		return success;
	}

	private void doEmptyFieldEffect() {
		// Name is checked first, so when both fields are empty only the name container wobbles.
		if (StringUtils.isStringEmpty(contactName)) {
			startViewAnimation(contactNameContainer);
		} else if (StringUtils.isStringEmpty(phoneNumber)) {
			startViewAnimation(phoneNumberContainer);
		}
	}

	private void startViewAnimation(View view) {
		if (view != null && wobbleAnimation != null) {
			// Clearing first restarts the wobble from the beginning when done is tapped again
			// mid-animation.
			view.clearAnimation();
			view.startAnimation(wobbleAnimation);
		}
	}
}
