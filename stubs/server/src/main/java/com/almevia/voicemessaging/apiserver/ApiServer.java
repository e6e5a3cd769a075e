/*
 * Stands in for the app's API server (https://api.messaging.example/1.0/...), which can't be had here: a small working
 * replacement on the JDK's HTTP server, in memory, with every endpoint the phone app calls and the parameters and
 * JSON its WebServerConnection sends and parses. It prints each PIN it issues, as a test SMS gateway would.
 * Point the phone at it with -Dapi.url=http://127.0.0.1:<port>.
 */
package com.almevia.voicemessaging.apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {

	/** How long an idle hello long poll is held before it is answered with empty lists. */
	static final long HELLO_WAIT_MILLIS = 30000;

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final State state = new State();
	private HttpServer server;
	private ExecutorService executor;

	/** Starts the server on 127.0.0.1 and the given port (0 picks a free one). */
	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		// Long polls hold their thread, so each request gets one.
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		synchronized (state) {
			state.close();
		}
		server.stop(0);
		executor.shutdownNow();
	}

	/** The PIN last sent to a number (E.164, e.g. +34600111222) that is not used yet, or null: the test SMS outbox. */
	public String pinFor(String number) {
		synchronized (state) {
			return state.pins.get(state.e164(number, "ZZ"));
		}
	}

	/** The contact_list the user of a number (E.164) last uploaded, as sent, or null. */
	public String contactList(String number) {
		synchronized (state) {
			State.User user = state.userByHash(State.sha1(state.e164(number, "ZZ")));
			return user == null ? null : user.contactList;
		}
	}

	/** Answers every hello long poll waiting now, with what it has, as a server going down would. */
	public void answerWaitingHellos() {
		synchronized (state) {
			state.answerWaiting();
		}
	}

	/** The sounds added so far, each as its text fields plus "by" (the adder's number hash) and "bytes" (the file's length). */
	public List<Map<String, String>> sounds() {
		synchronized (state) {
			List<Map<String, String>> result = new ArrayList<Map<String, String>>();
			for (State.Sound sound : state.sounds) {
				Map<String, String> fields = new LinkedHashMap<String, String>(sound.fields);
				fields.put("by", sound.by);
				fields.put("bytes", String.valueOf(sound.file.length));
				result.add(fields);
			}
			return result;
		}
	}

	public static void main(String[] args) throws IOException {
		ApiServer apiServer = new ApiServer();
		apiServer.start(Integer.parseInt(args[0]));
		System.out.println("API server listening on http://127.0.0.1:" + apiServer.getPort());
	}

	/** A response: status, content type and body. */
	private static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private static Reply json(Object value) {
		return new Reply(200, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
	}

	private static Reply error(int status, String code, String message) {
		Map<String, Object> error = map("code", code, "message", message);
		return new Reply(status, "application/json; charset=utf-8", GSON.toJson(map("error", error)).getBytes(StandardCharsets.UTF_8));
	}

	private static Reply bytes(String type, byte[] data) {
		return new Reply(200, type, data == null ? new byte[0] : data);
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Reply reply;
		try {
			Request request = new Request(exchange);
			synchronized (state) {
				reply = route(path, request);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = error(500, "server_error", String.valueOf(e));
		}
		System.out.println(exchange.getRequestMethod() + " " + path + " -> " + reply.status);
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		// An empty body must go out as "-1", or the JDK server would send it chunked; both give an exact Content-Length.
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	private Reply route(String path, Request request) throws InterruptedException {
		if (path.equals("/1.0/auth_request")) {
			return authRequest(request);
		}
		if (path.equals("/1.0/authenticate")) {
			return authenticate(request);
		}
		if (path.startsWith("/photos/")) {
			return profilePhoto(path);
		}
		State.User user = state.userByAuthCode(request.param("auth_code"));
		if (user == null) {
			return error(401, "invalid_auth_code", "The auth code is not valid.");
		}
		switch (path) {
			case "/1.0/update_profile":
				return updateProfile(user, request);
			case "/1.0/me":
				return json(myProfile(user, request.base));
			case "/1.0/addressbook":
				return addressBook(user, request);
			case "/1.0/profiles":
				return profiles(request);
			case "/1.0/status":
				return status(user, request.base);
			case "/1.0/hello":
				return hello(user, request);
			case "/1.0/send":
				return send(user, request);
			case "/1.0/play":
				return play(user, request);
			case "/1.0/photo":
				return messagePhoto(user, request);
			case "/1.0/blocks":
				return blocks(user, request);
			case "/1.0/add_sound":
				return addSound(user, request);
			default:
				return error(404, "not_found", "No such endpoint: " + path);
		}
	}

	private Reply authRequest(Request request) {
		String number = state.e164(request.param("number"), "ZZ");
		if (number == null) {
			return error(400, "invalid_number", "The number is not a valid international number.");
		}
		String pin = state.issuePin(number);
		System.out.println("SMS to " + number + ": your PIN is " + pin);
		return json(map("success", true));
	}

	private Reply authenticate(Request request) {
		String number = state.e164(request.param("number"), "ZZ");
		State.User user = number == null ? null : state.authenticate(number, request.param("otp"));
		if (user == null) {
			return error(400, "invalid_otp", "The PIN is not valid for this number.");
		}
		user.deviceId = request.param("device_id");
		user.client = request.param("client");
		setIfGiven(user, request);
		return json(map("auth_code", user.authCode, "number", user.hash, "device_id", user.deviceId,
				"address_book_hash", user.bookHash, "notify_token", user.notifyToken, "type", user.type,
				"client", user.client));
	}

	/** Takes the notify_token, type, watch and preferred_language the request gives; blank values keep the old ones. */
	private static void setIfGiven(State.User user, Request request) {
		user.notifyToken = given(request, "notify_token", user.notifyToken);
		user.type = given(request, "type", user.type);
		user.watch = given(request, "watch", user.watch);
		user.language = given(request, "preferred_language", user.language);
	}

	/** The client sends " " for an empty value (e.g. the watch's profile update sends name " "). */
	private static String given(Request request, String name, String old) {
		String value = request.param(name).trim();
		return value.isEmpty() ? old : value;
	}

	private Reply updateProfile(State.User user, Request request) {
		user.name = given(request, "name", user.name);
		setIfGiven(user, request);
		byte[] photo = request.files.get("photo");
		if (photo != null && photo.length > 0) {
			user.photo = photo;
			user.photoVersion++;
		}
		return json(myProfile(user, request.base));
	}

	private Map<String, Object> myProfile(State.User user, String base) {
		return map("number", user.hash, "name", user.name, "photo", photoUrl(user, base),
				"preferred_language", user.language, "watch", user.watch, "type", user.type,
				"notify_token", user.notifyToken);
	}

	/** An absolute URL on the address the client used; it changes with each new photo. */
	private static String photoUrl(State.User user, String base) {
		return user.photo == null ? "" : base + "/photos/" + user.hash + "/" + user.photoVersion + ".jpg";
	}

	private Reply profilePhoto(String path) {
		String[] parts = path.split("/");
		State.User user = parts.length == 4 ? state.userByHash(parts[2]) : null;
		if (user == null || user.photo == null) {
			return error(404, "photo_not_found", "No such photo.");
		}
		return bytes("image/jpeg", user.photo);
	}

	/** contact_list: [{"name":..,"numbers":[{"type":..,"number":..}]}, ...]; answers each number's hash. */
	private Reply addressBook(State.User user, Request request) {
		String contactList = request.param("contact_list");
		List<String> numbers = new ArrayList<String>();
		try {
			for (JsonElement contact : JsonParser.parseString(contactList).getAsJsonArray()) {
				JsonElement contactNumbers = contact.getAsJsonObject().get("numbers");
				if (contactNumbers != null) {
					for (JsonElement number : contactNumbers.getAsJsonArray()) {
						numbers.add(number.getAsJsonObject().get("number").getAsString());
					}
				}
			}
		} catch (RuntimeException e) {
			return error(400, "invalid_contact_list", "contact_list is not a list of contacts.");
		}
		Map<String, String> book = state.storeAddressBook(user, numbers, State.sha1(user.hash + contactList));
		user.contactList = contactList;
		List<Object> maps = new ArrayList<Object>();
		for (Map.Entry<String, String> entry : book.entrySet()) {
			maps.add(map(entry.getKey(), entry.getValue()));
		}
		return json(map("address_book_hash", user.bookHash, "maps", maps));
	}

	/** numbers: hashes joined by ", "; one profile per hash, in the order asked. */
	private Reply profiles(Request request) {
		List<Object> result = new ArrayList<Object>();
		for (String hash : request.param("numbers").split(",")) {
			hash = hash.trim();
			if (!hash.isEmpty()) {
				State.User other = state.userByHash(hash);
				result.add(map("number", hash, "name", other == null ? "" : other.name,
						"photo", other == null ? "" : photoUrl(other, request.base)));
			}
		}
		return json(result);
	}

	private Reply status(State.User user, String base) {
		List<Object> newMessages = newMessagesJson(state.newMessages(user, 0));
		List<Object> unplayed = new ArrayList<Object>();
		for (State.Message message : state.unplayedSent(user)) {
			unplayed.add(map("id", message.id, "n", message.to, "t", message.time));
		}
		List<Object> usersInVoz = new ArrayList<Object>();
		for (State.User other : state.usersInBook(user)) {
			usersInVoz.add(map("id", other.id, "number", other.hash, "name", other.name, "photo", photoUrl(other, base)));
		}
		return json(map("profile", map("number", user.hash, "name", user.name, "photo", photoUrl(user, base)),
				"meta", meta(newMessages.size(), 0, 0, state.counter),
				"new_messages", newMessages, "unplayed_messages", unplayed, "users_in_voz", usersInVoz,
				"configs", map("max_seconds", 60), "notices", new ArrayList<Object>()));
	}

	/** Long poll: answers as soon as a message to the user or a play of the user's message comes after since. */
	private Reply hello(State.User user, Request request) throws InterruptedException {
		long since;
		try {
			since = Long.parseLong(request.param("since"));
		} catch (NumberFormatException e) {
			since = 0;
		}
		state.awaitEvent(user, since, System.currentTimeMillis() + HELLO_WAIT_MILLIS);
		List<Object> newMessages = newMessagesJson(state.newMessages(user, since));
		List<Object> played = new ArrayList<Object>();
		for (State.Message message : state.playedSince(user, since)) {
			played.add(map("id", message.id, "n", message.to, "t", message.playedTime));
		}
		return json(map("meta", meta(newMessages.size(), played.size(), since, state.counter),
				"new_messages", newMessages, "played_messages_since", played));
	}

	private static Map<String, Object> meta(int newMessages, int played, long since, long until) {
		return map("total_new_messages", newMessages, "total_played_messages_since", played, "since", since, "until", until);
	}

	private static List<Object> newMessagesJson(List<State.Message> messages) {
		List<Object> result = new ArrayList<Object>();
		for (State.Message message : messages) {
			result.add(map("id", message.id, "n", message.from, "t", message.time, "p", message.photo != null ? "true" : "false"));
		}
		return result;
	}

	/** Multipart: seconds, recipient_number (hashes or numbers joined by ","), file parts message and photo. */
	private Reply send(State.User user, Request request) {
		byte[] photo = request.files.get("photo");
		List<State.Message> sent = state.send(user, Arrays.asList(request.param("recipient_number").split(",")),
				request.files.get("message"), photo != null && photo.length > 0 ? photo : null);
		if (sent == null) {
			return error(400, "no_recipient", "recipient_number names no recipient.");
		}
		List<Object> messages = new ArrayList<Object>();
		for (State.Message message : sent) {
			messages.add(map("id", message.id, "recipient", message.to));
		}
		return json(map("success", true, "messages", messages));
	}

	/** Downloads the audio (also with type=prefetch); type=delete marks the message played. */
	private Reply play(State.User user, Request request) {
		String id = request.param("message_id");
		if (request.param("type").equals("delete")) {
			return state.markPlayed(user, id) ? json(map("success", true)) : messageNotFound();
		}
		State.Message message = state.messageFor(user, id);
		return message == null ? messageNotFound() : bytes("application/octet-stream", message.audio);
	}

	private Reply messagePhoto(State.User user, Request request) {
		State.Message message = state.messageFor(user, request.param("message_id"));
		if (message == null) {
			return messageNotFound();
		}
		return message.photo == null ? error(404, "photo_not_found", "The message has no photo.") : bytes("image/jpeg", message.photo);
	}

	private static Reply messageNotFound() {
		return error(400, "message_no_found", "Message no found. Message may deleted or not belong to this number.");
	}

	/** numbers: the whole block list as JSON array text of hashes. */
	private Reply blocks(State.User user, Request request) {
		List<String> blocks = new ArrayList<String>();
		try {
			JsonArray array = JsonParser.parseString(request.param("numbers")).getAsJsonArray();
			for (JsonElement hash : array) {
				blocks.add(hash.getAsString());
			}
		} catch (RuntimeException e) {
			return error(400, "invalid_numbers", "numbers is not a JSON list of hashes.");
		}
		user.blocks.clear();
		user.blocks.addAll(blocks);
		return json(map("success", true));
	}

	/** Multipart: title, catId, lang, created_by, duration and the file part "file"; the sound is kept with its adder. */
	private Reply addSound(State.User user, Request request) {
		byte[] file = request.files.get("file");
		if (file == null || file.length == 0) {
			return error(400, "no_sound_file", "The sound has no file.");
		}
		Map<String, String> fields = new LinkedHashMap<String, String>(request.params);
		fields.remove("auth_code");
		state.sounds.add(new State.Sound(fields, user.hash, file));
		return json(map("success", true));
	}
}
