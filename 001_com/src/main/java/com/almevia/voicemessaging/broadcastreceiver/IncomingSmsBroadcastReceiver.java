package com.almevia.voicemessaging.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Receives android.provider.Telephony.SMS_RECEIVED and hands each sender's text to the listener
 * set last (the PIN page, which reads its PIN out of the text). Without a listener, nothing
 * happens.
 */
public class IncomingSmsBroadcastReceiver extends BroadcastReceiver {

	public interface IncomingSmsBroadcastReceiverListener {
		void onMessageIncomming(String senderNum, String message);
	}

	private static IncomingSmsBroadcastReceiverListener listener;

	public static void setListener(IncomingSmsBroadcastReceiverListener smsListener) {
		listener = smsListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null || listener == null)
			return;
		Object[] pdus = (Object[]) extras.get("pdus");
		if (pdus == null)
			return;
		String format = extras.getString("format");

		// A long text arrives in several parts: join the parts of each sender in order.
		Map<String, StringBuilder> messages = new LinkedHashMap<String, StringBuilder>();
		for (Object pdu : pdus) {
			SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu, format);
			if (smsMessage == null)
				continue;
			String senderNum = smsMessage.getDisplayOriginatingAddress();
			StringBuilder text = messages.get(senderNum);
			if (text == null) {
				text = new StringBuilder();
				messages.put(senderNum, text);
			}
			text.append(smsMessage.getDisplayMessageBody());
		}

		for (Map.Entry<String, StringBuilder> message : messages.entrySet()) {
			listener.onMessageIncomming(message.getKey(), message.getValue().toString());
		}
	}
}
