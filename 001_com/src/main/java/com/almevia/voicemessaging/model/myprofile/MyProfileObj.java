/*
 * Holds the user's own profile as Gson maps it from JSON, with watch, type, notification token and
 * preferred language on top of the number, name and photo. It is Parcelable, but the parcel
 * carries only name, photo URL and phone hash. An object rebuilt from a Parcel therefore has null
 * watch, type, notifyToken and preferredLanguage, whatever the original held. writeToParcel and
 * readFromParcel must keep the same order of the three strings.
 */
package com.almevia.voicemessaging.model.myprofile;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MyProfileObj implements Parcelable {

    public static final Parcelable.Creator<MyProfileObj> CREATOR = new Parcelable.Creator<MyProfileObj>() {
        @Override
        public MyProfileObj[] newArray(int size) {
            return new MyProfileObj[size];
        }

        @Override
        public MyProfileObj createFromParcel(Parcel source) {
            return new MyProfileObj(source);
        }
    };

    @SerializedName("watch")
    private String watch;

    @SerializedName("type")
    private String type;

    @SerializedName("notify_token")
    private String notifyToken;

    @SerializedName("preferred_language")
    private String preferredLanguage;

    /**
     * The JSON key "number" fills phoneHash, and "name" and "photo" below fill nameOnServer and
     * photoURL.
     */
    @SerializedName("number")
    private String phoneHash;

    @SerializedName("name")
    private String nameOnServer;

    @SerializedName("photo")
    private String photoURL;

    /**
     * Leaves every field null until a setter or Gson fills it.
     */
    public MyProfileObj() {
    }

    public MyProfileObj(String phoneHash, String nameOnServer, String photoURL) {
        this.phoneHash = phoneHash;
        this.nameOnServer = nameOnServer;
        this.photoURL = photoURL;
    }

    public MyProfileObj(Parcel in) {
        readFromParcel(in);
    }

    public String getWatch() {
        return watch;
    }

    public void setWatch(String watch) {
        this.watch = watch;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNotifyToken() {
        return notifyToken;
    }

    public void setNotifyToken(String notifyToken) {
        this.notifyToken = notifyToken;
    }

    public String getPreferredLanguage() {
        return preferredLanguage;
    }

    public void setPreferredLanguage(String preferredLanguage) {
        this.preferredLanguage = preferredLanguage;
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
        // The order is name, photo, phone hash. Changing it here without changing readFromParcel
        // would put each value into the wrong field, because a Parcel has no field names.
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
