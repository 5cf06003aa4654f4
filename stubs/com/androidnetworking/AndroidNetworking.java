package com.androidnetworking;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Stand-in for android-networking (not served here): requests go out through OkHttp. The setting
 * (system property) "androidnetworking.host", e.g. "localhost:8080", sends every request to that
 * host and port over http instead of the one its URL names.
 */
public class AndroidNetworking {
    public static final String HOST_SETTING = "androidnetworking.host";

    private static final OkHttpClient client = new OkHttpClient();

    public static OkHttpClient getClient() {
        return client;
    }

    /** The URL with the host of the setting, if one is set. */
    public static HttpUrl route(HttpUrl url) {
        String host = System.getProperty(HOST_SETTING);
        if (host == null || host.isEmpty()) {
            return url;
        }
        HttpUrl target = HttpUrl.parse("http://" + host);
        return url.newBuilder().scheme("http").host(target.host()).port(target.port()).build();
    }

    /** Cancels the running and waiting requests of the tag. */
    public static void forceCancel(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }
}
