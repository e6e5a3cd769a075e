package com.almevia.voicemessaging.smartwatch;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.almevia.voicemessaging.host.Device;
import com.samsung.android.helloaccessoryprovider.service.HelloAccessoryProviderService;

/**
 * Plays a watch on a socket, in a stand-in's wire format: Wear (the Wearable stand-in: writeUTF(path), writeInt(length),
 * bytes; the watch dials the phone's wearable.listen port) or Tizen (the accessory stand-in: writeInt(channel),
 * writeInt(length), bytes; the watch listens where accessory.peer points). Each message is {"action":..,"data":..} with
 * data a string, as the watch app writes it.
 */
class WatchPeer extends Thread {
	/** The port the phone's Wearable node listens on, one for the test JVM (the node keeps listening). */
	private static int wearPort;
	private final boolean tizen;
	private final ServerSocket server;
	private volatile Socket socket;
	private Device device;
	private Service service;
	private volatile DataOutputStream out;
	final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();

	private WatchPeer(boolean tizen, ServerSocket server, Socket socket) throws IOException {
		this.tizen = tizen;
		this.server = server;
		this.socket = socket;
		if (socket != null) {
			out = new DataOutputStream(socket.getOutputStream());
		}
		setDaemon(true);
		start();
	}

	/**
	 * Starts the phone's declared Wear listener service as Play services would, its node listening on wearable.listen,
	 * and links a Wear watch to it.
	 */
	static WatchPeer wear(Device device) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		if (wearPort == 0) {
			ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
			wearPort = free.getLocalPort();
			free.close();
			System.setProperty("wearable.listen", String.valueOf(wearPort));
		}
		Intent filter = new Intent("com.google.android.gms.wearable.MESSAGE_RECEIVED", Uri.parse("wear://node/message")).setPackage(app.getPackageName());
		ResolveInfo declared = app.getPackageManager().queryIntentServices(filter, 0).get(0);
		Service service = device.startService(new Intent().setClassName(app, declared.serviceInfo.name));
		Socket socket = null;
		for (long end = System.currentTimeMillis() + 5000; socket == null; device.run(50)) {
			try {
				socket = new Socket(InetAddress.getLoopbackAddress(), wearPort);
			} catch (IOException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
			}
		}
		return new WatchPeer(false, null, socket).on(device, service);
	}

	/**
	 * A Tizen watch listening where accessory.peer points; the accessory framework starts the phone's provider service
	 * and the watch asks it to find its peer, which links them.
	 */
	static WatchPeer tizen(Device device) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		WatchPeer watch = new WatchPeer(true, new ServerSocket(0, 1, InetAddress.getLoopbackAddress()), null);
		System.setProperty("accessory.peer", String.valueOf(watch.server.getLocalPort()));
		Service service = device.startService(new Intent(app, HelloAccessoryProviderService.class));
		app.sendBroadcast(new Intent(HelloAccessoryProviderService.BROADCAST_RECEIVER));
		for (long end = System.currentTimeMillis() + 5000; watch.out == null && System.currentTimeMillis() < end;) {
			device.run(50);
		}
		device.run(200);
		return watch.on(device, service);
	}

	private WatchPeer on(Device device, Service service) {
		this.device = device;
		this.service = service;
		return this;
	}

	@Override
	public void run() {
		try {
			if (socket == null) {
				socket = server.accept();
				out = new DataOutputStream(socket.getOutputStream());
			}
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			while (true) {
				String route = tizen ? String.valueOf(in.readInt()) : in.readUTF();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				// Only what comes on the watch app's channel (104) or path counts.
				if (route.equals(tizen ? "104" : "/message")) {
					received.add(new JSONObject(new String(data, "UTF-8")));
				}
			}
		} catch (Exception e) {
			// the link closed
		}
	}

	void send(String action, String data) throws Exception {
		byte[] body = new JSONObject().put("action", action).put("data", data).toString().getBytes("UTF-8");
		synchronized (this) {
			if (tizen) {
				out.writeInt(104);
			} else {
				out.writeUTF("/message");
			}
			out.writeInt(body.length);
			out.write(body);
			out.flush();
		}
	}

	/** Runs the phone until a message with this action comes, takes it out and returns its data. */
	String await(String action, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			for (JSONObject message : received) {
				if (message.getString("action").equals(action)) {
					received.remove(message);
					return message.getString("data");
				}
			}
			device.run(50);
		}
		throw new AssertionError("no " + action + " from the phone; got " + received);
	}

	/** Ends the link and stops the phone's service, as the system does when the watch goes. */
	void close() throws IOException {
		if (socket != null) {
			socket.close();
		}
		if (server != null) {
			server.close();
		}
		service.stopService(new Intent(service, service.getClass()));
		device.run(300);
	}
}
