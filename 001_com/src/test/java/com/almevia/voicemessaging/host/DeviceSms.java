package com.almevia.voicemessaging.host;

import java.io.ByteArrayOutputStream;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

/**
 * The device's radio: an incoming SMS reaches the apps as the system's SMS_RECEIVED broadcast carrying a real
 * SMS-DELIVER PDU (3GPP, GSM 7-bit text; digits, space and A-Z only, which GSM codes as ASCII).
 */
public class DeviceSms {

	/** Delivers an SMS from an international number (digits without "+") with the given text. */
	public static void receive(Context context, String fromDigits, String text) {
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", new Object[] { pdu(fromDigits, text) });
		intent.putExtra("format", "3gpp");
		// As the system sends it: to receivers that hold RECEIVE_SMS.
		context.sendBroadcast(intent, Manifest.permission.RECEIVE_SMS);
	}

	static byte[] pdu(String fromDigits, String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00); // no SMSC address
		out.write(0x04); // SMS-DELIVER, no more messages
		out.write(fromDigits.length());
		out.write(0x91); // international number
		byte[] semiOctets = semiOctets(fromDigits);
		out.write(semiOctets, 0, semiOctets.length);
		out.write(0x00); // protocol id
		out.write(0x00); // GSM 7-bit
		byte[] timestamp = semiOctets("24010112000000");
		out.write(timestamp, 0, timestamp.length);
		out.write(text.length()); // septets
		int bits = 0, value = 0;
		for (int i = 0; i < text.length(); i++) {
			value |= (text.charAt(i) & 0x7f) << bits;
			bits += 7;
			while (bits >= 8) {
				out.write(value & 0xff);
				value >>= 8;
				bits -= 8;
			}
		}
		if (bits > 0) {
			out.write(value & 0xff);
		}
		return out.toByteArray();
	}

	/** Digits two to a byte, low nibble first, padded with F. */
	private static byte[] semiOctets(String digits) {
		byte[] result = new byte[(digits.length() + 1) / 2];
		for (int i = 0; i < digits.length(); i++) {
			int digit = digits.charAt(i) - '0';
			result[i / 2] |= (i % 2 == 0) ? digit : digit << 4;
		}
		if (digits.length() % 2 == 1) {
			result[result.length - 1] |= 0xf0;
		}
		return result;
	}
}
