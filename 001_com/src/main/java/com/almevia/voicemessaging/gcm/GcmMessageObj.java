package com.almevia.voicemessaging.gcm;

import com.google.gson.annotations.SerializedName;

/**
 * A push message: the text to show in the notification and, for a voice message, its server id
 * (prefetched on arrival). Parsed by Gson from the push extra "default"; local notifications set
 * only the content.
 */
public class GcmMessageObj {

	@SerializedName("content")
	private String content;

	@SerializedName("message_id")
	private String messageId;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMessageId() {
		return messageId;
	}
}
