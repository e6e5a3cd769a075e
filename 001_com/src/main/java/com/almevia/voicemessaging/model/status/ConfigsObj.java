/*
 * Holds the configuration block of a status reply, with the JSON "max_seconds" value as an int
 * that defaults to 0 when the key is absent.
 */
package com.almevia.voicemessaging.model.status;

import com.google.gson.annotations.SerializedName;

public class ConfigsObj {

    @SerializedName("max_seconds")
    int maxSeconds;

    public ConfigsObj(int maxSeconds) {
        this.maxSeconds = maxSeconds;
    }

    public int getMaxSeconds() {
        return maxSeconds;
    }

    public void setMaxSeconds(int maxSeconds) {
        this.maxSeconds = maxSeconds;
    }
}
