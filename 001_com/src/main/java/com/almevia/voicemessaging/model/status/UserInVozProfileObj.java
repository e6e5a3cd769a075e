/*
 * Holds one entry of the "users_in_voz" list in a status reply. It has the same "number", "name"
 * and "photo" keys as the other profile models, plus an "id". It is Gson-only, with no Parcelable
 * support.
 */
package com.almevia.voicemessaging.model.status;

import com.google.gson.annotations.SerializedName;

public class UserInVozProfileObj {

    @SerializedName("id")
    private String id;

    @SerializedName("number")
    private String phoneHash;

    @SerializedName("name")
    private String nameOnServer;

    @SerializedName("photo")
    private String photoURL;

    /**
     * Leaves all four fields null until Gson or the setters fill them.
     */
    public UserInVozProfileObj() {
    }

    public UserInVozProfileObj(String id, String phoneHash, String nameOnServer, String photoURL) {
        this.id = id;
        this.phoneHash = phoneHash;
        this.nameOnServer = nameOnServer;
        this.photoURL = photoURL;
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
