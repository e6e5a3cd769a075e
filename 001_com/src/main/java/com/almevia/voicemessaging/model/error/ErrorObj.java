package com.almevia.voicemessaging.model.error;

import com.google.gson.annotations.SerializedName;

/**
 * The "error" object of a failed reply: a machine code such as "invalid_auth_code" and a text.
 */
public class ErrorObj {

    @SerializedName("code")
    private String code;

    @SerializedName("message")
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
