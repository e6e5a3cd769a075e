/*
 * Part of the stand-in for Google Play services' Wearable API (no registry serves it): this process's node, which
 * carries MessageApi messages to and from the other app's process over TCP.
 *
 * Settings (JVM system properties), read when the node starts (the first GoogleApiClient.connect() or
 * WearableListenerService.onCreate(); a setting changed later is started on the next of these):
 *   wearable.listen=<port>               the node accepts peers on 127.0.0.1:<port> (the phone app)
 *   wearable.connect=<port>|<host>:<port> the node connects to the peer there (host 127.0.0.1 by default), retrying
 *                                        every 500 ms until it is up and again after the link drops (the watch app);
 *                                        a client's onConnected waits until this link is up
 * Each live link is one Node; its id is the other end's address as seen from this side, "<ip>:<port>".
 *
 * Wire format, the same in both directions, with no handshake: each message is written with
 * java.io.DataOutputStream as writeUTF(path), writeInt(data.length), write(data). A received message goes, on the
 * main looper, to every MessageApi listener and every live WearableListenerService, one message a turn, in order.
 */
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

final class LoopbackNode {
	static final String TAG = "Wearable";
	static final Set<MessageApi.MessageListener> messageListeners = new CopyOnWriteArraySet<MessageApi.MessageListener>();
	static final Set<WearableListenerService> services = new CopyOnWriteArraySet<WearableListenerService>();
	static final Set<NodeApi.NodeListener> nodeListeners = new CopyOnWriteArraySet<NodeApi.NodeListener>();

	private static final Map<String, Link> links = new ConcurrentHashMap<String, Link>();
	private static final Set<String> startedSettings = new HashSet<String>();
	private static final List<Runnable> waitingForLink = new ArrayList<Runnable>();
	/** Received messages not yet delivered, the one being delivered first. */
	private static final Queue<MessageEvent> inbox = new ArrayDeque<MessageEvent>();

	private LoopbackNode() {
	}

	static synchronized void start() {
		final String listen = System.getProperty("wearable.listen");
		if (listen != null && startedSettings.add("listen " + listen)) {
			daemon("wearable.listen=" + listen, new Runnable() {
				@Override
				public void run() {
					accept(listen);
				}
			});
		}
		final String connect = System.getProperty("wearable.connect");
		if (connect != null && startedSettings.add("connect " + connect)) {
			daemon("wearable.connect=" + connect, new Runnable() {
				@Override
				public void run() {
					dial(connect);
				}
			});
		}
	}

	/** Runs the task on the main looper once the node can carry messages (see the settings above). */
	static synchronized void whenReady(Runnable task) {
		start();
		if (System.getProperty("wearable.connect") == null || !links.isEmpty()) {
			onMain(task);
		} else {
			waitingForLink.add(task);
		}
	}

	static List<Node> nodes() {
		return new ArrayList<Node>(links.values());
	}

	static void send(String nodeId, String path, byte[] data) throws IOException {
		Link link = links.get(nodeId);
		if (link == null) {
			throw new IOException("no such node");
		}
		link.write(path, data);
	}

	private static void accept(String port) {
		try {
			ServerSocket server = new ServerSocket(Integer.parseInt(port.trim()), 50, InetAddress.getLoopbackAddress());
			Log.i(TAG, "node listening on " + server.getLocalSocketAddress());
			while (true) {
				final Socket socket = server.accept();
				daemon("wearable link " + socket.getRemoteSocketAddress(), new Runnable() {
					@Override
					public void run() {
						carry(socket);
					}
				});
			}
		} catch (IOException | NumberFormatException e) {
			Log.e(TAG, "wearable.listen=" + port + ": " + e);
		}
	}

	private static void dial(String address) {
		int colon = address.lastIndexOf(':');
		String host = colon < 0 ? "127.0.0.1" : address.substring(0, colon);
		int port;
		try {
			port = Integer.parseInt(address.substring(colon + 1).trim());
		} catch (NumberFormatException e) {
			Log.e(TAG, "wearable.connect=" + address + ": " + e);
			return;
		}
		while (true) {
			try {
				carry(new Socket(host, port));
			} catch (IOException e) {
				// the peer is not up yet: try again
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Carries one link on the calling thread until it closes. */
	private static void carry(Socket socket) {
		Link link = null;
		try {
			socket.setTcpNoDelay(true);
			link = new Link(socket);
			up(link);
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			while (true) {
				String path = in.readUTF();
				int length = in.readInt();
				if (length < 0) {
					throw new IOException("bad message length " + length);
				}
				byte[] data = new byte[length];
				in.readFully(data);
				deliver(new Event(path, data));
			}
		} catch (IOException e) {
			// the link closed
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
			if (link != null) {
				down(link);
			}
		}
	}

	private static void up(final Link link) {
		synchronized (LoopbackNode.class) {
			links.put(link.id, link);
			for (Runnable task : waitingForLink) {
				onMain(task);
			}
			waitingForLink.clear();
		}
		Log.i(TAG, "peer connected: " + link);
		onMain(new Runnable() {
			@Override
			public void run() {
				for (NodeApi.NodeListener listener : nodeListeners) {
					listener.onPeerConnected(link);
				}
			}
		});
	}

	private static void down(final Link link) {
		links.remove(link.id);
		Log.i(TAG, "peer disconnected: " + link);
		onMain(new Runnable() {
			@Override
			public void run() {
				for (NodeApi.NodeListener listener : nodeListeners) {
					listener.onPeerDisconnected(link);
				}
			}
		});
	}

	/**
	 * Queues a received message. Each is delivered in its own main-looper turn, the next only after the previous
	 * one's delivery and what it posted (e.g. its broadcasts) have run, as on a device, where a sent broadcast is
	 * copied at once and a later change to the Intent can't reach it.
	 */
	private static void deliver(MessageEvent event) {
		synchronized (inbox) {
			inbox.add(event);
			if (inbox.size() > 1) {
				return; // the delivery under way posts this one
			}
		}
		onMain(DELIVER_NEXT);
	}

	private static final Runnable DELIVER_NEXT = new Runnable() {
		@Override
		public void run() {
			MessageEvent event;
			synchronized (inbox) {
				event = inbox.peek();
			}
			try {
				Set<MessageApi.MessageListener> targets = new LinkedHashSet<MessageApi.MessageListener>(messageListeners);
				targets.addAll(services);
				for (MessageApi.MessageListener target : targets) {
					target.onMessageReceived(event);
				}
			} finally {
				synchronized (inbox) {
					inbox.poll();
					if (!inbox.isEmpty()) {
						onMain(this);
					}
				}
			}
		}
	};

	private static void onMain(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}

	private static void daemon(String name, Runnable body) {
		Thread thread = new Thread(body, name);
		thread.setDaemon(true);
		thread.start();
	}

	private static final class Link implements Node {
		final String id;
		private final DataOutputStream out;

		Link(Socket socket) throws IOException {
			id = socket.getInetAddress().getHostAddress() + ":" + socket.getPort();
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		}

		void write(String path, byte[] data) throws IOException {
			synchronized (out) {
				out.writeUTF(path);
				out.writeInt(data.length);
				out.write(data);
				out.flush();
			}
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public String toString() {
			return "Node{" + id + "}";
		}
	}

	private static final class Event implements MessageEvent {
		private final String path;
		private final byte[] data;

		Event(String path, byte[] data) {
			this.path = path;
			this.data = data;
		}

		@Override
		public String getPath() {
			return path;
		}

		@Override
		public byte[] getData() {
			return data;
		}
	}
}
