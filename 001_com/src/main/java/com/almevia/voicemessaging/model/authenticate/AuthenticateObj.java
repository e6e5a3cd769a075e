/*
 * Holds the fields of an authentication request that Gson maps to the JSON keys client, device_id,
 * auth_code, number, address_book_hash, notify_token and type. Neither constructor sets client,
 * and the four-argument one also leaves notifyToken and type null, so those stay unset until their
 * setters run.
 */
package com.almevia.voicemessaging.model.authenticate;

import com.google.gson.annotations.SerializedName;

public class AuthenticateObj {
        @SerializedName("client")
        private String client;
        @SerializedName("device_id")
        private String deviceID;
        @SerializedName("auth_code")
        private String authCode;
        /**
         * The phone hash travels under the key "number", not "phoneHash".
         */
        @SerializedName("number")
        private String phoneHash;
        @SerializedName("address_book_hash")
        private String addressBookHash;
        @SerializedName("notify_token")
        private String notifyToken;
        @SerializedName("type")
        private String type;

        /**
         * Gson uses this no-argument constructor when it builds an instance from JSON.
         */
        public AuthenticateObj() {
        }

		/**
		 * Under Gson's default settings null fields are left out, so a body built here carries at
		 * most device_id, auth_code, number and address_book_hash unless setters fill the rest.
		 */
		public AuthenticateObj(String deviceID,
				String authCode, String phoneHash, String addressBookHash) {
			super();
			this.deviceID = deviceID;
			this.authCode = authCode;
			this.phoneHash = phoneHash;
			this.addressBookHash = addressBookHash;
		}

		public AuthenticateObj(String deviceID, String authCode,
				String phoneHash, String addressBookHash, String notifyToken,
				String type) {
			super();
			this.deviceID = deviceID;
			this.authCode = authCode;
			this.phoneHash = phoneHash;
			this.addressBookHash = addressBookHash;
			this.notifyToken = notifyToken;
			this.type = type;
		}        
        
		public String getClient() {
			return client;
		}
		
		public void setClient(String client) {
			this.client = client;
		}
		
		public String getDeviceID() {
			return deviceID;
		}
		
		public void setDeviceID(String deviceID) {
			this.deviceID = deviceID;
		}
		
		public String getAuthCode() {
			return authCode;
		}
		
		public void setAuthCode(String authCode) {
			this.authCode = authCode;
		}
		
		public String getPhoneHash() {
			return phoneHash;
		}
		
		public void setPhoneHash(String phoneHash) {
			this.phoneHash = phoneHash;
		}
		
		public String getAddressBookHash() {
			return addressBookHash;
		}
		
		public void setAddressBookHash(String addressBookHash) {
			this.addressBookHash = addressBookHash;
		}
		
		public String getNotifyToken() {
			return notifyToken;
		}
		
		public void setNotifyToken(String notifyToken) {
			this.notifyToken = notifyToken;
		}
		
		public String getType() {
			return type;
		}
		
		public void setType(String type) {
			this.type = type;
		}
}
