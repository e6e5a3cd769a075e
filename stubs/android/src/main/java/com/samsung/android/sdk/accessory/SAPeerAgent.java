/*
 * Stand-in for Samsung's accessory SDK com.samsung.android.sdk.accessory.SAPeerAgent (no registry serves it): a
 * watch found by SAAgent.findPeerAgents, holding the TCP link to it (see SAAgent for the setting and format).
 */
package com.samsung.android.sdk.accessory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class SAPeerAgent {
	final Socket link;
	final DataInputStream in;
	final DataOutputStream out;
	/** The service connection on this link, once one is made. */
	SASocket socket;

	SAPeerAgent(Socket link) throws IOException {
		this.link = link;
		in = new DataInputStream(new BufferedInputStream(link.getInputStream()));
		out = new DataOutputStream(new BufferedOutputStream(link.getOutputStream()));
	}

	@Override
	public String toString() {
		return "SAPeerAgent{" + link.getRemoteSocketAddress() + "}";
	}
}
