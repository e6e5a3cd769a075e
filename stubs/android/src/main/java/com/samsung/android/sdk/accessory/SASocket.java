/*
 * Stand-in for Samsung's accessory SDK com.samsung.android.sdk.accessory.SASocket (no registry serves it): a service
 * connection to a Tizen peer, made by SAAgent. Frames are DataOutputStream writeInt(channelId), writeInt(length),
 * write(data) both ways (see SAAgent); received ones reach onReceive on the main looper, and a closed link
 * onServiceConnectionLost(1).
 */
package com.samsung.android.sdk.accessory;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public abstract class SASocket {
	private static final int CONNECTION_LOST = 1;

	private final String name;
	private volatile SAPeerAgent peer;

	protected SASocket(String name) {
		this.name = name;
	}

	public void send(int channelId, byte[] data) throws IOException {
		SAPeerAgent p = peer;
		if (p == null || p.link.isClosed()) {
			throw new IOException(name + " is not connected");
		}
		synchronized (p.out) {
			p.out.writeInt(channelId);
			p.out.writeInt(data.length);
			p.out.write(data);
			p.out.flush();
		}
	}

	public abstract void onError(int channelId, String errorMessage, int errorCode);

	public abstract void onReceive(int channelId, byte[] data);

	protected abstract void onServiceConnectionLost(int errorCode);

	/** Starts carrying the peer's link for this connection. */
	void open(final SAAgent agent, final SAPeerAgent peerAgent) {
		peer = peerAgent;
		Thread reader = new Thread(() -> read(agent, peerAgent), name + " " + peerAgent);
		reader.setDaemon(true);
		reader.start();
	}

	private void read(SAAgent agent, SAPeerAgent peerAgent) {
		Handler main = new Handler(Looper.getMainLooper());
		try {
			while (true) {
				final int channelId = peerAgent.in.readInt();
				int length = peerAgent.in.readInt();
				if (length < 0) {
					throw new IOException("bad frame length " + length);
				}
				final byte[] data = new byte[length];
				peerAgent.in.readFully(data);
				main.post(() -> onReceive(channelId, data));
			}
		} catch (IOException e) {
			// the link closed
		}
		close();
		agent.lost(this, peerAgent);
		main.post(() -> onServiceConnectionLost(CONNECTION_LOST));
	}

	void close() {
		SAPeerAgent p = peer;
		if (p != null) {
			try {
				p.link.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
