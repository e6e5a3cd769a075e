/*
 * Stand-in for Google Play services' com.google.android.gms.wearable.NodeApi (no registry serves it), with the
 * members the two apps call: the nodes are the live links of this process's LoopbackNode.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.List;

public final class NodeApi {

	public interface NodeListener {
		void onPeerConnected(Node peer);

		void onPeerDisconnected(Node peer);
	}

	public interface GetConnectedNodesResult {
		List<Node> getNodes();
	}

	NodeApi() {
	}

	/** Lists the other side while the client is connected and the link is up; empty otherwise. */
	public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
		final List<Node> nodes = client.isConnected() ? LoopbackNode.nodes() : new ArrayList<Node>();
		final GetConnectedNodesResult result = new GetConnectedNodesResult() {
			@Override
			public List<Node> getNodes() {
				return nodes;
			}
		};
		return new PendingResult<GetConnectedNodesResult>() {
			@Override
			public GetConnectedNodesResult await() {
				return result;
			}
		};
	}

	/** The listener hears, on the main looper, each link coming up or going down. */
	public void addListener(GoogleApiClient client, NodeListener listener) {
		LoopbackNode.nodeListeners.add(listener);
	}
}
