package com.almevia.voicemessaging.host;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The phone app's side of the Wearable link, for the watch's tests, in the Wearable stand-in's wire format: each
 * message is writeUTF(path), writeInt(length), then the bytes; the body is {"action":..,"data":..} with data a
 * string. It answers each watch request as the phone's BaseSmartWatchProvider does, with the same payloads and " " as
 * the empty marker, from the contacts, lists and photos it holds; push sends what the phone sends unasked.
 */
public class PhonePeer extends Thread {
	/** Each message the watch sent, as {"action":..,"data":..}. */
	public final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();
	public volatile String version = "v7";
	/** The phone's contacts, as its updateContactList lists them (see contact). */
	public volatile JSONArray contacts = new JSONArray();
	/** The id lists as the phone sends them: "[1,2]", or " " for none. */
	public volatile String favorite = " ";
	public volatile String recent = " ";
	/** The photo (base64) the phone gets for a contact; one it can't get is answered with size "1". */
	public final Map<Long, String> photos = new ConcurrentHashMap<Long, String>();
	/** The "receive" answer to sendVoiceMessage: "true" once the upload succeeded, else "false". */
	public volatile String sendReceive = "true";
	/** The message the phone pushes back on getVoiceMessage / getPlaybackMessage, its "id" set to the contact's. */
	public volatile JSONObject voiceMessage;

	private final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
	private volatile Socket socket;
	private DataOutputStream out;

	public PhonePeer() throws IOException {
		setDaemon(true);
		start();
	}

	public int port() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
		if (socket != null) {
			socket.close();
		}
	}

	/** A contact as the phone lists it; one with a photo has a URL and the photo hash "true". */
	public static JSONObject contact(long id, String name, boolean hasPhoto, int newMessages) throws Exception {
		return new JSONObject().put("id", id).put("photoUrl", hasPhoto ? "http://127.0.0.1/photos/" + id + ".jpg" : " ")
				.put("photoHash", hasPhoto ? "true" : "false").put("name", name).put("totalUnplayedMessages", 0)
				.put("totalNewMessages", newMessages).put("ReplayBufferPath", " ").put("isPhoto", "false");
	}

	public static JSONObject contact(long id, String name) throws Exception {
		return contact(id, name, false, 0);
	}

	/** The actions the watch sent, in order. */
	public List<String> actions() {
		List<String> actions = new ArrayList<String>();
		for (JSONObject message : received) {
			actions.add(message.optString("action"));
		}
		return actions;
	}

	/** The data of the last message the watch sent with this action, or null. */
	public String last(String action) {
		String data = null;
		for (JSONObject message : received) {
			if (action.equals(message.optString("action"))) {
				data = message.optString("data");
			}
		}
		return data;
	}

	public int count(String action) {
		int count = 0;
		for (String sent : actions()) {
			count += sent.equals(action) ? 1 : 0;
		}
		return count;
	}

	/** Sends a message to the watch as the phone's sendResultToWatch does. */
	public void push(String action, String data) throws Exception {
		byte[] body = new JSONObject().put("action", action).put("data", data).toString().getBytes("UTF-8");
		synchronized (this) {
			out.writeUTF("/message");
			out.writeInt(body.length);
			out.write(body);
			out.flush();
		}
	}

	@Override
	public void run() {
		try {
			socket = server.accept();
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			synchronized (this) {
				out = new DataOutputStream(socket.getOutputStream());
			}
			while (true) {
				String path = in.readUTF();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				JSONObject message = new JSONObject(new String(data, "UTF-8"));
				received.add(message);
				if ("/message".equals(path)) {
					answer(message.getString("action"), message.optString("data"));
				}
			}
		} catch (Exception e) {
			// the link closed
		}
	}

	private void answer(String action, String data) throws Exception {
		switch (action) {
		case "checkVersion":
			// its contact list holds the favourites and recents only
			JSONArray shown = new JSONArray();
			for (int i = 0; i < contacts.length(); i++) {
				long id = contacts.getJSONObject(i).getLong("id");
				if (listed(favorite, id) || listed(recent, id)) {
					shown.put(contacts.get(i));
				}
			}
			push(action, new JSONObject().put("version", version).put("contactList", shown).put("favorite", favorite)
					.put("recent", recent).put("MAX_RECORDING_TIME", 30).toString());
			break;
		case "updateContactList":
			push(action, contacts.length() > 0 ? contacts.toString() : " ");
			break;
		case "updateFavorite":
			push(action, favorite);
			break;
		case "updateRecent":
			push(action, recent);
			break;
		case "getPhoto": {
			long id = new JSONObject(data).getLong("id");
			String photo = photos.get(id);
			push(action, new JSONObject().put("photo", photo == null ? " " : photo).put("photoUrl", url(id))
					.put("size", photo == null ? "1" : String.valueOf(photo.length())).put("id", id).toString());
			break;
		}
		case "getVoiceMessage":
		case "getPlaybackMessage":
			// the phone plays it and then sends it on under the same action
			if (voiceMessage != null) {
				push(action, new JSONObject(voiceMessage.toString()).put("id", new JSONObject(data).getLong("id")).toString());
			}
			break;
		case "sendVoiceMessage": {
			JSONObject sent = new JSONObject(data);
			push(action, new JSONObject().put("receive", sendReceive).put("path", sent.getString("path"))
					.put("id", sent.getLong("id")).toString());
			break;
		}
		default:
			break;
		}
	}

	private String url(long id) throws Exception {
		for (int i = 0; i < contacts.length(); i++) {
			if (contacts.getJSONObject(i).getLong("id") == id) {
				return contacts.getJSONObject(i).getString("photoUrl");
			}
		}
		return " ";
	}

	private static boolean listed(String ids, long id) throws Exception {
		if (ids.trim().isEmpty()) {
			return false;
		}
		JSONArray array = new JSONArray(ids);
		for (int i = 0; i < array.length(); i++) {
			if (array.getLong(i) == id) {
				return true;
			}
		}
		return false;
	}
}
