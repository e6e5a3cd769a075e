/*
 * Parses a JSON reply and returns its "maps" array. It returns null if the text is not a JSON
 * object or has no such array, and the exception is only printed.
 */
package com.almevia.voicemessaging.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServerJSONParser {
    public static JSONArray getMapFromAddressBookResult(String resultJSON) {
        JSONArray ret = null;

        try {
            JSONObject object;
            object = new JSONObject(resultJSON);
            ret = object.getJSONArray("maps");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }
}
