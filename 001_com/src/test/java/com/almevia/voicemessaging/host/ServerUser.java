package com.almevia.voicemessaging.host;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.almevia.voicemessaging.apiserver.ApiServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

/**
 * The other user in a messaging test: a second phone played by plain HTTP calls to the API server. It registers
 * (auth_request, the PIN from the server's SMS outbox, authenticate, update_profile, addressbook), sends, plays
 * and asks for its status the way the app's calls do.
 */
public class ServerUser {

	private final OkHttpClient client = new OkHttpClient();
	private final String api;
	/** Hashes of the numbers in this user's address book, by number as uploaded. */
	private final Map<String, String> book = new HashMap<String, String>();
	public final String authCode;
	public final String hash;

	/** Registers the E.164 number with a name and an address book of national numbers. */
	public ServerUser(ApiServer server, String e164, String name, String... bookNumbers) throws IOException {
		api = "http://127.0.0.1:" + server.getPort() + "/1.0/";
		post("auth_request", "number", e164, "device_id", "device-" + e164);
		JsonObject auth = post("authenticate", "number", e164, "device_id", "device-" + e164, "otp", server.pinFor(e164),
				"notify_token", " ", "type", "gcm_a", "client", "1.0").getAsJsonObject();
		authCode = auth.get("auth_code").getAsString();
		hash = auth.get("number").getAsString();
		post("update_profile", "auth_code", authCode, "name", name);
		JsonArray contacts = new JsonArray();
		for (String number : bookNumbers) {
			JsonObject entry = new JsonObject();
			entry.addProperty("type", "Mobile");
			entry.addProperty("number", number);
			JsonObject contact = new JsonObject();
			contact.addProperty("name", number);
			contact.add("numbers", new JsonArray());
			contact.getAsJsonArray("numbers").add(entry);
			contacts.add(contact);
		}
		for (JsonElement map : post("addressbook", "auth_code", authCode, "contact_list", contacts.toString())
				.getAsJsonObject().getAsJsonArray("maps")) {
			for (Map.Entry<String, JsonElement> pair : map.getAsJsonObject().entrySet()) {
				book.put(pair.getKey(), pair.getValue().getAsString());
			}
		}
	}

	/** The hash the server gave a number of this user's address book. */
	public String hashOf(String number) {
		return book.get(number);
	}

	/** Sends a recording (and a photo, or null) to the hash; returns the message id. */
	public String send(String recipientHash, byte[] audio, byte[] photo) throws IOException {
		MultipartBuilder body = new MultipartBuilder().type(MultipartBuilder.FORM).addFormDataPart("auth_code", authCode)
				.addFormDataPart("seconds", "2").addFormDataPart("recipient_number", recipientHash)
				.addFormDataPart("message", "message.aac", RequestBody.create(null, audio));
		if (photo != null) {
			body.addFormDataPart("photo", "photo.jpg", RequestBody.create(MediaType.parse("image/jpeg"), photo));
		}
		JsonObject result = call(new Request.Builder().url(api + "send").post(body.build())).getAsJsonObject();
		return result.getAsJsonArray("messages").get(0).getAsJsonObject().get("id").getAsString();
	}

	/** Plays a message sent to this user, which marks it played (play?type=delete). */
	public void markPlayed(String messageId) throws IOException {
		get("play", "auth_code", authCode, "message_id", messageId, "type", "delete");
	}

	public JsonObject status() throws IOException {
		return get("status", "auth_code", authCode).getAsJsonObject();
	}

	public JsonObject hello(long since) throws IOException {
		return get("hello", "auth_code", authCode, "since", String.valueOf(since)).getAsJsonObject();
	}

	private JsonElement post(String endpoint, String... params) throws IOException {
		FormEncodingBuilder form = new FormEncodingBuilder();
		for (int i = 0; i < params.length; i += 2) {
			form.add(params[i], params[i + 1]);
		}
		return call(new Request.Builder().url(api + endpoint).post(form.build()));
	}

	private JsonElement get(String endpoint, String... params) throws IOException {
		StringBuilder url = new StringBuilder(api + endpoint);
		for (int i = 0; i < params.length; i += 2) {
			url.append(i == 0 ? '?' : '&').append(params[i]).append('=').append(java.net.URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		return call(new Request.Builder().url(url.toString()));
	}

	private JsonElement call(Request.Builder request) throws IOException {
		Response response = client.newCall(request.build()).execute();
		String body = response.body().string();
		if (!response.isSuccessful()) {
			throw new IOException(response.code() + " " + body);
		}
		return JsonParser.parseString(body);
	}
}
