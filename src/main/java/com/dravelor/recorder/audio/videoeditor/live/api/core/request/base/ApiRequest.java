/*
 * Sends one call to the live server on a background thread, reads the reply into T with Gson and
 * passes the result or the error message to the callback on the UI thread. The loading flag is set
 * when execute starts and cleared on the UI thread right before the callback runs.
 */
package com.dravelor.recorder.audio.videoeditor.live.api.core.request.base;

import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.YoutubeApi;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * A request to the live server: sent off the main thread, its JSON reply read as T, the outcome
 * handed to the callback on the main thread.
 */
public class ApiRequest<T> {

    public interface RequestCallback<T> {
        void onSuccess(T result);

        void onFailure(String message);
    }

    private final String path;
    private final JsonObject body;
    private final Class<T> type;
    private final RequestCallback<T> callback;
    /**
     * Volatile because the UI thread reads it while the background task is still running.
     */
    private volatile boolean loading;

    public ApiRequest(String path, JsonObject body, Class<T> type, RequestCallback<T> callback) {
        this.path = path;
        this.body = body;
        this.type = type;
        this.callback = callback;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Each execute starts a new background call, and nothing here blocks a second one while the
     * first is loading.
     */
    public void execute() {
        loading = true;
        ThreadUtils.runOnBackground(() -> {
            try {
                T result = new Gson().fromJson(YoutubeApi.call(path, body), type);
                ThreadUtils.runOnUiThread(() -> {
                    loading = false;
                    callback.onSuccess(result);
                });
            } catch (Exception e) {
                ThreadUtils.runOnUiThread(() -> {
                    loading = false;
                    callback.onFailure(e.getMessage());
                });
            }
        });
    }
}
