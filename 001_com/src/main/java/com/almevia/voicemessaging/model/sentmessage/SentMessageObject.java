/*
 * Holds the server's record of one sent message: the server-side id, from JSON "id", and the
 * recipient. It is a plain Gson model with no Parcelable support.
 */
package com.almevia.voicemessaging.model.sentmessage;

import com.google.gson.annotations.SerializedName;

public class SentMessageObject {

    @SerializedName("id")
    private String serverID;

    @SerializedName("recipient")
    private String recipient;

    public SentMessageObject(String serverID, String recipient) {
        this.serverID = serverID;
        this.recipient = recipient;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }
}
