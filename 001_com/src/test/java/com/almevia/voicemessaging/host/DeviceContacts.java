package com.almevia.voicemessaging.host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * The device's address book (Android's contacts provider, which Robolectric lacks): a test puts its contacts here
 * with add(...) before the app reads them; the contacts the app adds (AddContactActivity) land here too. It answers
 * the queries the app makes: phone rows
 * (ContactsContract.CommonDataKinds.Phone) and raw contacts with their versions (ContactsContract.RawContacts),
 * both ordered by contact id, a fresh cursor per query.
 */
public class DeviceContacts extends ContentProvider {

	private final List<Object[]> phones = new ArrayList<Object[]>();
	private final Map<Long, String> names = new HashMap<Long, String>();
	private long lastContactId;

	/** The provider of the running test, installed (empty) on first use. */
	public static DeviceContacts get() {
		ContentProvider provider = ShadowContentResolver.getProvider(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		if (provider instanceof DeviceContacts) {
			return (DeviceContacts) provider;
		}
		return Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
	}

	/** Adds a contact with its numbers (mobile) and returns its contact id. */
	public static long add(String name, String... numbers) {
		DeviceContacts contacts = get();
		long id = ++contacts.lastContactId;
		for (String number : numbers) {
			contacts.phones.add(new Object[] { id, name, number });
		}
		return id;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		boolean raw = uri.getPath().startsWith("/raw_contacts");
		MatrixCursor cursor = new MatrixCursor(projection);
		long lastId = -1;
		for (Object[] phone : phones) {
			if (raw && phone[0].equals(lastId)) {
				continue;
			}
			lastId = (Long) phone[0];
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				row[i] = value(projection[i], phone);
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	private static Object value(String column, Object[] phone) {
		if (column.equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)) {
			return phone[0];
		} else if (column.equals(ContactsContract.Data.DISPLAY_NAME)) {
			return phone[1];
		} else if (column.equals(ContactsContract.CommonDataKinds.Phone.NUMBER)) {
			return phone[2];
		} else if (column.equals(ContactsContract.CommonDataKinds.Phone.TYPE)) {
			return ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
		} else if (column.equals(ContactsContract.RawContacts.VERSION)) {
			return 1;
		} else if (column.equals(ContactsContract.Contacts.STARRED)) {
			return 0;
		}
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** A contact the app adds (AddContactActivity): a raw contact, then its name row and its phone row. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (uri.getPath().startsWith("/raw_contacts")) {
			return ContentUris.withAppendedId(uri, ++lastContactId);
		}
		long id = values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID);
		String type = values.getAsString(ContactsContract.Data.MIMETYPE);
		if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(type)) {
			names.put(id, values.getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
		} else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(type)) {
			phones.add(new Object[] { id, names.get(id), values.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER) });
			getContext().getContentResolver().notifyChange(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null);
		}
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("delete " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("update " + uri);
	}
}
