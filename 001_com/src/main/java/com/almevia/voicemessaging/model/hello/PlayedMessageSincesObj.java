package com.almevia.voicemessaging.model.hello;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Entry of "played_messages_since": the server id of a sent message its recipient has played.
 * Parcelable, so HelloObj can write it into its list.
 */
public class PlayedMessageSincesObj implements Parcelable {

    public static final Parcelable.Creator<PlayedMessageSincesObj> CREATOR = new Parcelable.Creator<PlayedMessageSincesObj>() {
        @Override
        public PlayedMessageSincesObj[] newArray(int size) {
            return new PlayedMessageSincesObj[size];
        }

        @Override
        public PlayedMessageSincesObj createFromParcel(Parcel source) {
            return new PlayedMessageSincesObj(source);
        }
    };

    @SerializedName("id")
    private String id;

    public PlayedMessageSincesObj(Parcel in) {
        id = in.readString();
    }

    public String getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }
}
