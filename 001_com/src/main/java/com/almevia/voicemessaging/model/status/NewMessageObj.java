/*
 * Holds one new-message entry that Gson maps from compact JSON keys: "id", "n" for the phone hash,
 * "t" for the time and "p" for the photo flag. It is Parcelable so that HelloObj can carry lists
 * of it through writeList and readArrayList. writeToParcel and readFromParcel use the order id,
 * phone hash, time, photo flag, with the time as a long and the other three as strings.
 */
package com.almevia.voicemessaging.model.status;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NewMessageObj implements Parcelable {

    public static final Parcelable.Creator<NewMessageObj> CREATOR = new Parcelable.Creator<NewMessageObj>() {
        @Override
        public NewMessageObj[] newArray(int size) {
            return new NewMessageObj[size];
        }

        @Override
        public NewMessageObj createFromParcel(Parcel source) {
            return new NewMessageObj(source);
        }
    };

    @SerializedName("id")
    private String id;

    @SerializedName("n")
    private String phoneHash;

    /**
     * Stays 0 when "t" is missing from the JSON.
     */
    @SerializedName("t")
    private long time;

    /**
     * Stored as a String rather than a boolean, so callers must compare its text instead of
     * testing it as a flag. A missing "p" key leaves it null.
     */
    @SerializedName("p")
    private String isPhoto;

    public NewMessageObj(String id, String phoneHash, long time, String isPhoto) {
        this.id = id;
        this.phoneHash = phoneHash;
        this.time = time;
        this.isPhoto = isPhoto;
    }

    public NewMessageObj(Parcel in) {
        readFromParcel(in);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhoneHash() {
        return phoneHash;
    }

    public void setPhoneHash(String phoneHash) {
        this.phoneHash = phoneHash;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getIsPhoto() {
        return isPhoto;
    }

    public void setIsPhoto(String isphoto) {
        this.isPhoto = isphoto;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(getPhoneHash());
        dest.writeLong(getTime());
        dest.writeString(getIsPhoto());
    }

    /**
     * Must mirror writeToParcel's order and types. Reading the long in another position would
     * misread the following bytes.
     */
    public void readFromParcel(Parcel in) {
        setId(in.readString());
        setPhoneHash(in.readString());
        setTime(in.readLong());
        setIsPhoto(in.readString());
    }
}
