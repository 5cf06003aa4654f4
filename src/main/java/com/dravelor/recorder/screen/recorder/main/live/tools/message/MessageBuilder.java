/*
 * Collects string fields into one JSON object through chained setters and returns its text from
 * build(). Each setter returns the same builder, so calls can be chained. A later call with a key
 * already set replaces the earlier value, and build() can be called again to get all fields set so
 * far.
 */
package com.dravelor.recorder.screen.recorder.main.live.tools.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a live tools message: its category, code, content and sender, as JSON text.
 */
public class MessageBuilder {
    private final JSONObject message = new JSONObject();

    /**
     * JSONException is rethrown unchecked, so no setter needs a throws clause.
     */
    private MessageBuilder put(String key, String value) {
        try {
            message.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public MessageBuilder setCategory(String category) {
        return put("category", category);
    }

    public MessageBuilder setCode(String code) {
        return put("code", code);
    }

    public MessageBuilder setContent(String content) {
        return put("content", content);
    }

    public MessageBuilder setUserId(String userId) {
        return put("userId", userId);
    }

    public String build() {
        return message.toString();
    }
}
