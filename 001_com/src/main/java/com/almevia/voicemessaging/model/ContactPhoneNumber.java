/*
 * Holds one contact phone number with its type and hash and converts it to and from org.json
 * objects under the keys phoneNumber, phoneType and phoneHash. The array helpers map each element
 * through the single-object methods. The id field is set only through the constructor or setId and
 * never appears in JSON.
 */
package com.almevia.voicemessaging.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactPhoneNumber {	
	private static final String TAG_PHONE_NUMBER = "phoneNumber";
	private static final String TAG_PHONE_TYPE = "phoneType";
	private static final String TAG_PHONE_HASH = "phoneHash";	
	
	private String phoneNumber;
	private String phoneType;
	private String phoneHash;
	private long id;
	
	public ContactPhoneNumber()
	{
		
	}
	
	public ContactPhoneNumber(String phoneNumber, String phoneType) {
		this.phoneNumber = phoneNumber;
		this.phoneType = phoneType;
	}
	
	public ContactPhoneNumber(String phoneNumber, String phoneType, String phoneHash) {
		this.phoneNumber = phoneNumber;
		this.phoneType = phoneType;
		this.phoneHash = phoneHash;
	}
	
	public ContactPhoneNumber(long id, String phoneNumber, String phoneType, String phoneHash) {
		this.id = id;
		this.phoneNumber = phoneNumber;
		this.phoneType = phoneType;
		this.phoneHash = phoneHash;
	}
	
	public static ContactPhoneNumber fromJSONObject(JSONObject item) {
		// Returned as is, with every field null, when item is null or any of the three keys is
		// missing, since getString throws JSONException and the partly read values are dropped.
		ContactPhoneNumber cpn = new ContactPhoneNumber();
		
		try {
			if (item != null) {
				String phoneNumber = item.getString(TAG_PHONE_NUMBER);
				String phoneType = item.getString(TAG_PHONE_TYPE);
				String phoneHash = item.getString(TAG_PHONE_HASH);
				
				cpn = new ContactPhoneNumber(phoneNumber, phoneType, phoneHash);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return cpn;
	}
	
	public static ArrayList<ContactPhoneNumber> fromJSONArray(JSONArray phoneNumbers) {
		ArrayList<ContactPhoneNumber> contactPhoneNumberArrayList = new ArrayList<ContactPhoneNumber>();
		
		if (phoneNumbers != null) {
			ContactPhoneNumber cpn;
			
			int length = phoneNumbers.length();
			
			// An element that is not a JSON object is logged and skipped, so [{...}, "x", {...}]
			// yields two entries; an object missing a key still adds an empty instance.
			for (int i = 0; i < length; i++) {
				try {
					cpn = ContactPhoneNumber.fromJSONObject(phoneNumbers.getJSONObject(i));
					contactPhoneNumberArrayList.add(cpn);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}			
		
		return contactPhoneNumberArrayList;
	}
	
	public static JSONArray toJSONArray(ArrayList <ContactPhoneNumber> cpns) {
		JSONArray jsonArray = new JSONArray();
		
		// cpns must not be null; its size is read directly.
		int size = cpns.size();
		for (int i = 0; i < size; i++) {
			jsonArray.put(cpns.get(i).toJSONObject());
		}
		
		return jsonArray;
	}
	
	public String getPhoneNumber() {
		return phoneNumber;
	}
	
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	
	public String getPhoneType() {
		return phoneType;
	}
	
	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}
	
	public String getPhoneHash() {
		return phoneHash;
	}
	
	public void setPhoneHash(String phoneHash) {
		this.phoneHash = phoneHash;
	}
	
	public JSONObject toJSONObject() {
		JSONObject jsonObject = new JSONObject();
		
		try {
			// JSONObject.put with a null value removes the key, so a null field is left out, and
			// reading that object back yields an all-null instance.
			jsonObject.put(TAG_PHONE_NUMBER, getPhoneNumber());
			jsonObject.put(TAG_PHONE_TYPE, getPhoneType());
			jsonObject.put(TAG_PHONE_HASH, getPhoneHash());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObject;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
