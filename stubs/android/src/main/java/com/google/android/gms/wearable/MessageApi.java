/*
 * Stand-in for Google Play services' com.google.android.gms.wearable.MessageApi (no registry serves it), with the
 * members the two apps call. sendMessage writes the message to the link with the given node id (see LoopbackNode);
 * the other side hands it, on its main looper, to every listener added here and to every live
 * WearableListenerService.
 */
package com.google.android.gms.wearable;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.io.IOException;

public final class MessageApi {

	public interface MessageListener {
		void onMessageReceived(MessageEvent messageEvent);
	}

	public interface SendMessageResult {
	}

	MessageApi() {
	}

	/** Sends at once, on the calling thread; a message for a client not connected or a node not linked is dropped. */
	public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
		try {
			if (!client.isConnected()) {
				throw new IOException("client not connected");
			}
			LoopbackNode.send(nodeId, path, data);
		} catch (IOException e) {
			Log.w(LoopbackNode.TAG, "message " + path + " to " + nodeId + " not sent: " + e.getMessage());
		}
		final SendMessageResult result = new SendMessageResult() {
		};
		return new PendingResult<SendMessageResult>() {
			@Override
			public SendMessageResult await() {
				return result;
			}
		};
	}

	public void addListener(GoogleApiClient client, MessageListener listener) {
		LoopbackNode.messageListeners.add(listener);
	}

	public void removeListener(GoogleApiClient client, MessageListener listener) {
		LoopbackNode.messageListeners.remove(listener);
	}
}
