package com.almevia.voicemessaging.host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

/**
 * Another user of the service, played by plain HTTP calls to the tests' server (TestPhone.server()): registers
 * with a number and name, then calls any endpoint with its auth code.
 */
public class OtherUser {

	public final String number;
	public final String authCode;
	/** The server's hash of the number, as the phone sees it in users_in_voz. */
	public final String hash;

	private OtherUser(String number, String authCode, String hash) {
		this.number = number;
		this.authCode = authCode;
		this.hash = hash;
	}

	/**
	 * Registers the E.164 number (e.g. +34611111111) with the PIN the server sends it, sets its name and uploads an
	 * address book of the given national numbers, if any.
	 */
	public static OtherUser register(String number, String name, String... bookNumbers) {
		call("POST", "/1.0/auth_request", "number", number, "device_id", "other");
		JsonObject auth = JsonParser.parseString(call("POST", "/1.0/authenticate", "number", number, "device_id", "other",
				"otp", TestPhone.server().pinFor(number), "notify_token", " ", "type", "gcm_a", "client", "1.0")).getAsJsonObject();
		OtherUser user = new OtherUser(number, auth.get("auth_code").getAsString(), auth.get("number").getAsString());
		user.post("/1.0/update_profile", "name", name);
		if (bookNumbers.length > 0) {
			JsonArray contacts = new JsonArray();
			for (String bookNumber : bookNumbers) {
				JsonObject entry = new JsonObject();
				entry.addProperty("type", "Mobile");
				entry.addProperty("number", bookNumber);
				JsonArray numbers = new JsonArray();
				numbers.add(entry);
				JsonObject contact = new JsonObject();
				contact.addProperty("name", bookNumber);
				contact.add("numbers", numbers);
				contacts.add(contact);
			}
			user.post("/1.0/addressbook", "contact_list", contacts.toString());
		}
		return user;
	}

	public String get(String path, String... params) {
		return call("GET", path, with(params));
	}

	public JsonObject status() {
		return JsonParser.parseString(get("/1.0/status")).getAsJsonObject();
	}

	public String post(String path, String... params) {
		return call("POST", path, with(params));
	}

	private String[] with(String[] params) {
		String[] all = new String[params.length + 2];
		all[0] = "auth_code";
		all[1] = authCode;
		System.arraycopy(params, 0, all, 2, params.length);
		return all;
	}

	/** A form request to the tests' server; answers the body, or throws with the status on an error. */
	public static String call(String method, String path, String... params) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < params.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			String base = "http://127.0.0.1:" + TestPhone.server().getPort();
			HttpURLConnection connection = (HttpURLConnection) new URL(base + path + (method.equals("GET") ? "?" + form : "")).openConnection();
			connection.setRequestMethod(method);
			if (method.equals("POST")) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			if (status >= 400) {
				throw new IllegalStateException(method + " " + path + " -> " + status + " " + body.toString("UTF-8"));
			}
			return body.toString("UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sends a recording (and a photo, or none) to a recipient's hash as the phone does (send, multipart); answers the message id. */
	public String send(String recipient, byte[] audio, byte[] photo) {
		MultipartBuilder body = new MultipartBuilder().type(MultipartBuilder.FORM).addFormDataPart("auth_code", authCode)
				.addFormDataPart("seconds", "2").addFormDataPart("recipient_number", recipient)
				.addFormDataPart("message", "message.aac", RequestBody.create(null, audio));
		if (photo != null) {
			body.addFormDataPart("photo", "photo.jpg", RequestBody.create(MediaType.parse("image/jpeg"), photo));
		}
		try {
			Response response = new OkHttpClient().newCall(new Request.Builder()
					.url("http://127.0.0.1:" + TestPhone.server().getPort() + "/1.0/send").post(body.build()).build()).execute();
			JsonObject result = JsonParser.parseString(response.body().string()).getAsJsonObject();
			return result.getAsJsonArray("messages").get(0).getAsJsonObject().get("id").getAsString();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
