package io.reactivex.android.messaging;

import org.json.JSONObject;

/**
 * Stand-in for a push-task library (not served here): the JSON payload a pushed task carries.
 */
public class MessagePayload {
    private final JSONObject payload;

    public MessagePayload(JSONObject payload) {
        this.payload = payload;
    }

    public JSONObject getPayload() {
        return payload;
    }
}
