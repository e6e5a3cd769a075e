/*
 * Stand-in for Samsung's accessory SDK com.samsung.accessory.api.SAAdapter (no registry serves it): only its
 * callback interface c, which SAAgent$4 implements: a(result, peers) reports a peer search, b(status, peers) peers
 * becoming available (1) or unavailable (2).
 */
package com.samsung.accessory.api;

import com.samsung.android.sdk.accessory.SAPeerAgent;

import java.util.List;

public final class SAAdapter {
	private SAAdapter() {
	}

	public interface c {
		void a(int result, List<SAPeerAgent> peerAgents);

		void b(int status, List<SAPeerAgent> peerAgents);
	}
}
