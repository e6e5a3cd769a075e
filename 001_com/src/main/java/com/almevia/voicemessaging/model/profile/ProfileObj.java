/*
 * Holds another user's number hash, name and photo URL, as Gson maps them from the JSON keys
 * "number", "name" and "photo". It can be sent through a Parcel as three strings. writeToParcel
 * and readFromParcel write and read them in the same order: name, photo, then phone hash. The
 * Parcel constructor only delegates to readFromParcel.
 */
package com.almevia.voicemessaging.model.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ProfileObj implements Parcelable {

    /**
     * Android calls this creator to rebuild ProfileObj instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ProfileObj> CREATOR = new Parcelable.Creator<ProfileObj>() {
        @Override
        public ProfileObj[] newArray(int size) {
            return new ProfileObj[size];
        }

        @Override
        public ProfileObj createFromParcel(Parcel source) {
            return new ProfileObj(source);
        }
    };

    @SerializedName("number")
    private String phoneHash;

    @SerializedName("name")
    private String nameOnServer;

    @SerializedName("photo")
    private String photoURL;

    public ProfileObj() {
    }

    public ProfileObj(String phoneHash, String nameOnServer, String photoURL) {
        this.phoneHash = phoneHash;
        this.nameOnServer = nameOnServer;
        this.photoURL = photoURL;
    }

    public ProfileObj(Parcel in) {
        readFromParcel(in);
    }

    public String getPhoneHash() {
        return phoneHash;
    }

    public void setPhoneHash(String phoneHash) {
        this.phoneHash = phoneHash;
    }

    public String getNameOnServer() {
        return nameOnServer;
    }

    public void setNameOnServer(String nameOnServer) {
        this.nameOnServer = nameOnServer;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings survive the round trip, because writeString records null and readString
        // returns it.
        dest.writeString(getNameOnServer());
        dest.writeString(getPhotoURL());
        dest.writeString(getPhoneHash());
    }

    public void readFromParcel(Parcel in) {
        setNameOnServer(in.readString());
        setPhotoURL(in.readString());
        setPhoneHash(in.readString());
    }
}
