/*
 * Stand-in for Samsung's accessory SDK com.samsung.android.sdk.accessory.SAAuthenticationToken (no registry serves
 * it): what SAAgent.authenticatePeerAgent reports about a peer. A loopback peer shows no certificate.
 */
package com.samsung.android.sdk.accessory;

public class SAAuthenticationToken {
	/** The peer shows no certificate. */
	static final int CERT_TYPE_NONE = 1547;

	private final int authenticationType;
	private final byte[] key;

	SAAuthenticationToken(int authenticationType, byte[] key) {
		this.authenticationType = authenticationType;
		this.key = key;
	}

	public int getAuthenticationType() {
		return authenticationType;
	}

	public byte[] getKey() {
		return key;
	}
}
