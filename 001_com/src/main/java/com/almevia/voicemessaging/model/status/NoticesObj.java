package com.almevia.voicemessaging.model.status;

import com.google.gson.annotations.SerializedName;

/**
 * Entry of "notices": a text to show the user; a fatal notice closes the main screen.
 */
public class NoticesObj {

    @SerializedName("message")
    private String message;

    @SerializedName("fatal")
    private boolean fatal;

    public String getMessage() {
        return message;
    }

    public boolean isFatal() {
        return fatal;
    }
}
