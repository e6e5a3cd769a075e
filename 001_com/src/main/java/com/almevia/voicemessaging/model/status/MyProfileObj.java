/*
 * Holds the profile block of a status reply: phone hash, name and photo URL from the JSON keys
 * "number", "name" and "photo". Unlike the Parcelable class of the same name in the myprofile
 * package, it is Gson-only and has no extra fields.
 */
package com.almevia.voicemessaging.model.status;

import com.google.gson.annotations.SerializedName;

public class MyProfileObj {

    @SerializedName("number")
    private String phoneHash;

    @SerializedName("name")
    private String nameOnServer;

    @SerializedName("photo")
    private String photoURL;

    public MyProfileObj() {
    }

    public MyProfileObj(String phoneHash, String nameOnServer, String photoURL) {
        this.phoneHash = phoneHash;
        this.nameOnServer = nameOnServer;
        this.photoURL = photoURL;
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
}
