package com.almevia.voicemessaging.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The phone's answer to sendVoiceMessage, filled by Gson from {"receive":"true|false",...} and
 * passed to the UI as a Parcelable.
 */
public class SendVoiceMessageObj implements Parcelable {

	/**
	 * "true" when the phone has sent the message on.
	 */
	@SerializedName("receive")
	private String receivedStatus;

	public SendVoiceMessageObj(Parcel in) {
		receivedStatus = in.readString();
	}

	public String getReceivedStatus() {
		return receivedStatus;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(receivedStatus);
	}

	public static final Parcelable.Creator<SendVoiceMessageObj> CREATOR = new Parcelable.Creator<SendVoiceMessageObj>() {

		@Override
		public SendVoiceMessageObj createFromParcel(Parcel source) {
			return new SendVoiceMessageObj(source);
		}

		@Override
		public SendVoiceMessageObj[] newArray(int size) {
			return new SendVoiceMessageObj[size];
		}
	};
}
