/*
 * Holds one reply that Gson maps from JSON: a meta summary plus lists of new messages and of
 * messages played since some point. It can also be passed between Android components as a
 * Parcelable. writeToParcel and readFromParcel must handle the three fields in the same order:
 * meta, then new messages, then played messages. The Parcel constructor only delegates to
 * readFromParcel.
 */
package com.almevia.voicemessaging.model.hello;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.almevia.voicemessaging.model.status.MetaObj;
import com.almevia.voicemessaging.model.status.NewMessageObj;

import java.util.List;

public class HelloObj implements Parcelable {

    /**
     * Android uses this creator to rebuild instances and arrays of them, for example when a
     * HelloObj travels inside a Bundle or Intent.
     */
    public static final Parcelable.Creator<HelloObj> CREATOR = new Parcelable.Creator<HelloObj>() {
        @Override
        public HelloObj[] newArray(int size) {
            return new HelloObj[size];
        }

        @Override
        public HelloObj createFromParcel(Parcel source) {
            return new HelloObj(source);
        }
    };

    @SerializedName("meta")
    private MetaObj meta;

    @SerializedName("new_messages")
    private List<NewMessageObj> newMessages;

    @SerializedName("played_messages_since")
    private List<PlayedMessageSincesObj> playedMessagesSince;

    public HelloObj(MetaObj meta, List<NewMessageObj> newMessages, List<PlayedMessageSincesObj> playedMessagesSince) {
        this.meta = meta;
        this.newMessages = newMessages;
        this.playedMessagesSince = playedMessagesSince;
    }

    public HelloObj(Parcel in) {
        readFromParcel(in);
    }

    public MetaObj getMeta() {
        return meta;
    }

    public void setMeta(MetaObj meta) {
        this.meta = meta;
    }

    public List<NewMessageObj> getNewMessages() {
        return newMessages;
    }

    public void setNewMessages(List<NewMessageObj> newMessages) {
        this.newMessages = newMessages;
    }

    public List<PlayedMessageSincesObj> getPlayedMessagesSince() {
        return playedMessagesSince;
    }

    public void setPlayedMessagesSince(List<PlayedMessageSincesObj> playedMessagesSince) {
        this.playedMessagesSince = playedMessagesSince;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null meta or null list is written as a null marker, so it reads back as null rather
        // than failing.
        dest.writeParcelable(getMeta(), flags);
        dest.writeList(getNewMessages());
        dest.writeList(getPlayedMessagesSince());
    }

    public void readFromParcel(Parcel in) {
        // Each field's own class loader is passed so the Parcel can find the element classes when
        // it unmarshals them. readArrayList returns a raw ArrayList, which the list setters accept
        // without a cast.
        setMeta((MetaObj) in.readParcelable(MetaObj.class.getClassLoader()));
        setNewMessages(in.readArrayList(NewMessageObj.class.getClassLoader()));
        setPlayedMessagesSince(in.readArrayList(PlayedMessageSincesObj.class.getClassLoader()));
    }
}
