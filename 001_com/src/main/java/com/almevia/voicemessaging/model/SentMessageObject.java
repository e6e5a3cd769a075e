/*
 * Pairs a message id with its recipient; Gson reads and writes serverID under the JSON key "id"
 * and recipient under "recipient".
 */
package com.almevia.voicemessaging.model;

import com.google.gson.annotations.SerializedName;

public class SentMessageObject {
	/**
	 * Renaming the field leaves the JSON key "id" unchanged.
	 */
	@SerializedName("id")
	private String serverID;
	@SerializedName("recipient")
	private String recipient;
	
	public SentMessageObject(String serverID, String recipient) {
		this.serverID = serverID;
		this.recipient = recipient;	
	}
	
	public String getServerID() {
		return serverID;
	}
	
	public void setServerID(String serverID) {
		this.serverID = serverID;
	}
	
	public String getRecipient() {
		return recipient;
	}
	
	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}
}
