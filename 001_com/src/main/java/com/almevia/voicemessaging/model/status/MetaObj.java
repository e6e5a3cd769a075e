/*
 * Holds the summary block of a reply: two message counts from the JSON "total_*" keys and a
 * since/until pair of longs. It is Parcelable so that HelloObj can embed it with writeParcelable.
 * writeToParcel writes two ints and then two longs, and readFromParcel must read them in exactly
 * that order and with those types. A mismatch would shift every later value, since Parcel reads
 * bytes by position.
 */
package com.almevia.voicemessaging.model.status;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MetaObj implements Parcelable {

    /**
     * Both CREATOR and the class loader passed in HelloObj.readFromParcel are needed to rebuild
     * this object from a Parcel.
     */
    public static final Parcelable.Creator<MetaObj> CREATOR = new Parcelable.Creator<MetaObj>() {
        @Override
        public MetaObj[] newArray(int size) {
            return new MetaObj[size];
        }

        @Override
        public MetaObj createFromParcel(Parcel source) {
            return new MetaObj(source);
        }
    };

    /**
     * Stays 0 if the JSON omits the key, as do the other primitive fields below.
     */
    @SerializedName("total_new_messages")
    private int totalNewMessages;

    @SerializedName("total_played_messages_since")
    private int totalPlayedMessagesSince;

    @SerializedName("since")
    private long since;

    @SerializedName("until")
    private long until;

    public MetaObj(int totalNewMessages, int totalPlayedMessagesSince, long since, long until) {
        this.totalNewMessages = totalNewMessages;
        this.totalPlayedMessagesSince = totalPlayedMessagesSince;
        this.since = since;
        this.until = until;
    }

    public MetaObj(Parcel in) {
        readFromParcel(in);
    }

    public int getTotalNewMessages() {
        return totalNewMessages;
    }

    public void setTotalNewMessages(int totalNewMessages) {
        this.totalNewMessages = totalNewMessages;
    }

    public int getTotalPlayedMessagesSince() {
        return totalPlayedMessagesSince;
    }

    public void setTotalPlayedMessagesSince(int totalPlayedMessagesSince) {
        this.totalPlayedMessagesSince = totalPlayedMessagesSince;
    }

    public long getSince() {
        return since;
    }

    public void setSince(long since) {
        this.since = since;
    }

    public long getUntil() {
        return until;
    }

    public void setUntil(long until) {
        this.until = until;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getTotalNewMessages());
        dest.writeInt(getTotalPlayedMessagesSince());
        dest.writeLong(getSince());
        dest.writeLong(getUntil());
    }

    /**
     * Reads the ints first and the longs second, matching writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        setTotalNewMessages(in.readInt());
        setTotalPlayedMessagesSince(in.readInt());
        setSince(in.readLong());
        setUntil(in.readLong());
    }
}
