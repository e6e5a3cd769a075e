/*
 * Stand-in for Samsung's accessory SDK com.samsung.android.sdk.accessory.SAAgent (no registry serves it), with the
 * members HelloAccessoryProviderService calls and overrides. The Tizen watch is reached over TCP.
 *
 * Setting (JVM system property): accessory.peer=<port>|<host>:<port> (host 127.0.0.1 by default), where the Tizen
 * peer listens.
 *   findPeerAgents() connects there on a background thread and reports through SAAgent$4, on the main looper: a
 *     connection gives one onFindPeerAgentResponse(peer, 0); no setting or no connection one
 *     onFindPeerAgentResponse(null, 1). A search asked for while one runs is not started again.
 *   requestServiceConnection(peer) / acceptServiceConnectionRequest(peer) give, on the main looper,
 *     onServiceConnectionResponse(peer, socket, 0) with a new instance of the socket class given to the constructor
 *     (an inner class is created with this agent as its enclosing instance), or (peer, null, 1029) when the peer
 *     already has one. authenticatePeerAgent(peer) gives onAuthenticationResponse(peer, token, 0); a loopback peer's
 *     token shows no certificate (type 1547, no key).
 *   When the link closes, the socket gets onServiceConnectionLost(1) on the main looper and the agent
 *     onPeerAgentUpdated(peer, 2) through SAAgent$4.
 *
 * Wire format, the same in both directions, with no handshake: each frame is written with java.io.DataOutputStream
 * as writeInt(channelId), writeInt(data.length), write(data). SASocket.send(channelId, data) writes one; each frame
 * read calls the socket's onReceive(channelId, data) on the main looper.
 */
package com.samsung.android.sdk.accessory;

import android.app.Service;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.samsung.accessory.api.SAAdapter;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class SAAgent extends Service {
	/** Log tag, read by SAAgent$4. */
	static final String a_4 = "SAAgent";
	private static final int PEER_AGENT_NOT_FOUND = 1;
	private static final int CONNECTION_ALREADY_EXIST = 1029;

	/** Posts the callbacks on the main looper, between onCreate and onDestroy; SAAgent$4 drops results without it. */
	volatile Handler c_3;
	private final SAAdapter.c peerCallback = new SAAgent$4(this);
	private final String name;
	private final Class<? extends SASocket> socketClass;
	private final List<SASocket> sockets = new CopyOnWriteArrayList<SASocket>();
	private volatile boolean searching;

	protected SAAgent(String name, Class<? extends SASocket> socketClass) {
		this.name = name;
		this.socketClass = socketClass;
	}

	/** Ends a peer search; SAAgent$4 calls it before it reports the result. */
	static void access$4700(SAAgent agent) {
		agent.searching = false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		c_3 = new Handler(Looper.getMainLooper());
	}

	@Override
	public void onDestroy() {
		c_3 = null;
		for (SASocket socket : sockets) {
			socket.close();
		}
		super.onDestroy();
	}

	protected void findPeerAgents() {
		if (searching) {
			return;
		}
		searching = true;
		Thread search = new Thread(this::searchPeer, name + " findPeerAgents");
		search.setDaemon(true);
		search.start();
	}

	private void searchPeer() {
		String setting = System.getProperty("accessory.peer");
		List<SAPeerAgent> peers = new ArrayList<SAPeerAgent>();
		if (setting != null) {
			try {
				int colon = setting.lastIndexOf(':');
				String host = colon < 0 ? "127.0.0.1" : setting.substring(0, colon);
				Socket link = new Socket();
				link.connect(new InetSocketAddress(host, Integer.parseInt(setting.substring(colon + 1).trim())), 2000);
				link.setTcpNoDelay(true);
				peers.add(new SAPeerAgent(link));
			} catch (IOException | RuntimeException e) {
				Log.w(a_4, "accessory.peer=" + setting + ": " + e);
			}
		}
		peerCallback.a(peers.isEmpty() ? PEER_AGENT_NOT_FOUND : 0, peers);
	}

	protected void authenticatePeerAgent(final SAPeerAgent peerAgent) {
		post(() -> onAuthenticationResponse(peerAgent,
				new SAAuthenticationToken(SAAuthenticationToken.CERT_TYPE_NONE, null), 0));
	}

	protected void acceptServiceConnectionRequest(SAPeerAgent peerAgent) {
		connectService(peerAgent);
	}

	protected void requestServiceConnection(SAPeerAgent peerAgent) {
		connectService(peerAgent);
	}

	private void connectService(final SAPeerAgent peer) {
		if (peer == null) {
			throw new IllegalArgumentException("peerAgent is null");
		}
		if (peer.socket != null) {
			post(() -> onServiceConnectionResponse(peer, null, CONNECTION_ALREADY_EXIST));
			return;
		}
		final SASocket socket = newSocket();
		peer.socket = socket;
		sockets.add(socket);
		post(() -> {
			onServiceConnectionResponse(peer, socket, 0);
			socket.open(this, peer);
		});
	}

	private SASocket newSocket() {
		try {
			Class<?> outer = socketClass.getEnclosingClass();
			if (outer != null && !Modifier.isStatic(socketClass.getModifiers())) {
				Constructor<? extends SASocket> inner = socketClass.getDeclaredConstructor(outer);
				inner.setAccessible(true);
				return inner.newInstance(this);
			}
			Constructor<? extends SASocket> plain = socketClass.getDeclaredConstructor();
			plain.setAccessible(true);
			return plain.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("can't create " + socketClass.getName(), e);
		}
	}

	/** Called by a socket whose link closed. */
	void lost(SASocket socket, SAPeerAgent peer) {
		sockets.remove(socket);
		peerCallback.b(2, Collections.singletonList(peer));
	}

	private void post(Runnable callback) {
		Handler handler = c_3;
		if (handler == null) {
			throw new IllegalStateException(name + " is not created");
		}
		handler.post(callback);
	}

	protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
		acceptServiceConnectionRequest(peerAgent);
	}

	protected void onAuthenticationResponse(SAPeerAgent peerAgent, SAAuthenticationToken authToken, int error) {
	}

	protected abstract void onFindPeerAgentResponse(SAPeerAgent peerAgent, int result);

	protected abstract void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result);

	protected void onPeerAgentUpdated(SAPeerAgent peerAgent, int result) {
	}
}
