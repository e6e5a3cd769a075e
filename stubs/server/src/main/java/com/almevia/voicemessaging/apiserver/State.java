/*
 * Part of the stand-in for the app's API server (see ApiServer): everything the server keeps, in memory.
 * Users by number hash and by auth code, the PIN issued per number, each user's address book, profile, photo and
 * blocks, and the messages with their audio, photo and played state. One counter numbers every event (a message
 * sent, a message played); "since"/"until" in status and hello are values of this counter.
 * ApiServer calls every method holding this object's lock; awaitEvent waits on it.
 */
package com.almevia.voicemessaging.apiserver;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class State {

	static final class User {
		final String id;
		final String number;
		final String hash;
		String name = "";
		String authCode;
		String deviceId = "";
		String notifyToken = "";
		String type = "";
		String client = "";
		String watch = "none";
		String language = "";
		byte[] photo;
		int photoVersion;
		/** The last uploaded address book: number as sent → hash. */
		Map<String, String> book = new LinkedHashMap<String, String>();
		/** The last uploaded contact_list, as sent. */
		String contactList;
		String bookHash = "";
		Set<String> blocks = new HashSet<String>();

		User(String id, String number, String hash) {
			this.id = id;
			this.number = number;
			this.hash = hash;
		}
	}

	static final class Message {
		final String id;
		final String from;
		final String to;
		/** Epoch seconds. */
		final long time;
		final byte[] audio;
		final byte[] photo;
		final long seq;
		boolean played;
		long playedSeq;
		long playedTime;

		Message(String id, String from, String to, long time, byte[] audio, byte[] photo, long seq) {
			this.id = id;
			this.from = from;
			this.to = to;
			this.time = time;
			this.audio = audio;
			this.photo = photo;
			this.seq = seq;
		}
	}

	/** A sound a user added: its text fields (title, catId, lang, created_by, duration), the adder's hash and the file. */
	static final class Sound {
		final Map<String, String> fields;
		final String by;
		final byte[] file;

		Sound(Map<String, String> fields, String by, byte[] file) {
			this.fields = fields;
			this.by = by;
			this.file = file;
		}
	}

	private final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
	private final SecureRandom random = new SecureRandom();

	/** E.164 number → the PIN last issued to it. */
	final Map<String, String> pins = new HashMap<String, String>();
	/** Registered users by number hash. */
	final Map<String, User> users = new HashMap<String, User>();
	final Map<String, User> usersByAuthCode = new HashMap<String, User>();
	/** Messages by id, in the order sent. */
	final Map<String, Message> messages = new LinkedHashMap<String, Message>();
	/** Added sounds, in the order added. */
	final List<Sound> sounds = new ArrayList<Sound>();
	long counter;
	boolean closed;
	/** Counts answerWaiting calls: a hello waiting when it changes is answered. */
	long answers;

	/** The number in E.164 form, read in the given region ("ZZ" when it must start with +), or null. */
	String e164(String number, String region) {
		try {
			return phoneUtil.format(phoneUtil.parse(number, region), PhoneNumberUtil.PhoneNumberFormat.E164);
		} catch (NumberParseException e) {
			return null;
		}
	}

	/** The region of the user's own country code, in which their address book numbers are read. */
	String region(User user) {
		try {
			return phoneUtil.getRegionCodeForCountryCode(phoneUtil.parse(user.number, "ZZ").getCountryCode());
		} catch (NumberParseException e) {
			return "ZZ";
		}
	}

	/** The hash of a number as one user wrote it: hex SHA-1 of its E.164 form (of the bare text if unparsable). */
	String hashOf(String number, String region) {
		String normalized = e164(number, region);
		return sha1(normalized != null ? normalized : number);
	}

	static String sha1(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	String randomHex(int bytes) {
		byte[] data = new byte[bytes];
		random.nextBytes(data);
		StringBuilder hex = new StringBuilder();
		for (byte b : data) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	String issuePin(String e164) {
		String pin = String.format("%06d", random.nextInt(1000000));
		pins.put(e164, pin);
		return pin;
	}

	/** Checks and uses up the PIN; on success the user (created on first use) gets a fresh auth code. */
	User authenticate(String e164, String otp) {
		String pin = pins.get(e164);
		if (pin == null || !pin.equals(otp)) {
			return null;
		}
		pins.remove(e164);
		String hash = sha1(e164);
		User user = users.get(hash);
		if (user == null) {
			user = new User("u" + (users.size() + 1), e164, hash);
			users.put(hash, user);
		}
		if (user.authCode != null) {
			usersByAuthCode.remove(user.authCode);
		}
		user.authCode = randomHex(16);
		usersByAuthCode.put(user.authCode, user);
		return user;
	}

	User userByAuthCode(String authCode) {
		return usersByAuthCode.get(authCode);
	}

	User userByHash(String hash) {
		return users.get(hash);
	}

	/** Stores the user's address book (numbers as sent) and returns number → hash in the order given. */
	Map<String, String> storeAddressBook(User user, List<String> numbers, String bookHash) {
		Map<String, String> book = new LinkedHashMap<String, String>();
		String region = region(user);
		for (String number : numbers) {
			book.put(number, hashOf(number, region));
		}
		user.book = book;
		user.bookHash = bookHash;
		return book;
	}

	/** Registered users, other than the user, whose number is in the user's address book. */
	List<User> usersInBook(User user) {
		List<User> result = new ArrayList<User>();
		for (String hash : new LinkedHashSet<String>(user.book.values())) {
			User other = users.get(hash);
			if (other != null && other != user) {
				result.add(other);
			}
		}
		return result;
	}

	/**
	 * Resolves recipients (hashes, or numbers as in the sender's address book) and stores one message per recipient
	 * hash; a recipient who blocks the sender gets nothing. Returns the stored messages, or null with no recipient.
	 */
	List<Message> send(User sender, List<String> recipients, byte[] audio, byte[] photo) {
		Set<String> hashes = new LinkedHashSet<String>();
		for (String recipient : recipients) {
			if (recipient.isEmpty() || recipient.equals("null")) {
				continue;
			}
			if (recipient.matches("[0-9a-f]{40}")) {
				hashes.add(recipient);
			} else if (sender.book.containsKey(recipient)) {
				hashes.add(sender.book.get(recipient));
			} else {
				hashes.add(hashOf(recipient, region(sender)));
			}
		}
		if (hashes.isEmpty()) {
			return null;
		}
		List<Message> sent = new ArrayList<Message>();
		long now = System.currentTimeMillis() / 1000;
		for (String hash : hashes) {
			User recipient = users.get(hash);
			if (recipient != null && recipient.blocks.contains(sender.hash)) {
				continue;
			}
			Message message = new Message(randomHex(12), sender.hash, hash, now, audio, photo, ++counter);
			messages.put(message.id, message);
			sent.add(message);
		}
		notifyAll();
		return sent;
	}

	/** The message if it was sent to the user, else null. */
	Message messageFor(User user, String id) {
		Message message = messages.get(id);
		return message != null && message.to.equals(user.hash) ? message : null;
	}

	/** Marks a message to the user played; false if it is unknown, not the user's or played already. */
	boolean markPlayed(User user, String id) {
		Message message = messageFor(user, id);
		if (message == null || message.played) {
			return false;
		}
		message.played = true;
		message.playedSeq = ++counter;
		message.playedTime = System.currentTimeMillis() / 1000;
		notifyAll();
		return true;
	}

	/** Unplayed messages to the user sent after since, without those from hashes the user blocks. */
	List<Message> newMessages(User user, long since) {
		List<Message> result = new ArrayList<Message>();
		for (Message message : messages.values()) {
			if (message.to.equals(user.hash) && !message.played && message.seq > since
					&& !user.blocks.contains(message.from)) {
				result.add(message);
			}
		}
		return result;
	}

	/** The user's sent messages that are not played yet. */
	List<Message> unplayedSent(User user) {
		List<Message> result = new ArrayList<Message>();
		for (Message message : messages.values()) {
			if (message.from.equals(user.hash) && !message.played) {
				result.add(message);
			}
		}
		return result;
	}

	/** The user's sent messages played after since. */
	List<Message> playedSince(User user, long since) {
		List<Message> result = new ArrayList<Message>();
		for (Message message : messages.values()) {
			if (message.from.equals(user.hash) && message.played && message.playedSeq > since) {
				result.add(message);
			}
		}
		return result;
	}

	/** Waits until an event after since concerns the user, the deadline passes, all waiting are answered or the server stops. */
	void awaitEvent(User user, long since, long deadline) throws InterruptedException {
		long left;
		long answered = answers;
		while (!closed && answers == answered && newMessages(user, since).isEmpty() && playedSince(user, since).isEmpty()
				&& (left = deadline - System.currentTimeMillis()) > 0) {
			wait(left);
		}
	}

	void answerWaiting() {
		answers++;
		notifyAll();
	}

	void close() {
		closed = true;
		notifyAll();
	}
}
