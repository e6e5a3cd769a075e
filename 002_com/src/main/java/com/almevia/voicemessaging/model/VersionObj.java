package com.almevia.voicemessaging.model;

import com.google.gson.annotations.SerializedName;

/**
 * The contact list version the phone reported, stored after a full sync.
 */
public class VersionObj {

	@SerializedName("version")
	private String version;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
