package com.almevia.voicemessaging.model.status;

import com.google.gson.annotations.SerializedName;

/**
 * Entry of "unplayed_messages": a message this user sent that its recipient has not played yet.
 * The keys are those of NewMessageObj: "n" is the recipient's phone hash, "t" the time.
 */
public class UnplayedMessageObj {

    @SerializedName("id")
    private String id;

    @SerializedName("n")
    private String phoneHash;

    @SerializedName("t")
    private long time;

    public String getId() {
        return id;
    }

    public String getPhoneHash() {
        return phoneHash;
    }

    public long getTime() {
        return time;
    }
}
