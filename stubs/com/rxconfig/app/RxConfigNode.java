package com.rxconfig.app;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the RxConfig remote-config client (not served here): one node of config values.
 * Nothing is fetched into it, so each read gives the caller's default ("" for getEString).
 */
public class RxConfigNode {
    private final Map<String, String> values = new HashMap<>();

    public boolean getBool(String key, boolean defaultValue) {
        String value = values.get(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public String getString(String key, String defaultValue) {
        String value = values.get(key);
        return value == null ? defaultValue : value;
    }

    public String getEString(String key) {
        return getString(key, "");
    }
}
