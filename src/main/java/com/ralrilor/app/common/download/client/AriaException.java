/*
 * Checked exception built from a JSON object: its message field becomes the exception message, its
 * code field becomes errorCode, and toString shows both.
 */
package com.ralrilor.app.common.download.client;

import org.json.JSONException;
import org.json.JSONObject;

public class AriaException extends Exception {

    public final int errorCode;

    public AriaException(JSONObject data) throws JSONException {
        super(data.getString("message"));
        errorCode = data.getInt("code");
    }

    @Override
    public String toString() {
        return "AriaException #" + errorCode + ": " + getMessage();
    }

}
