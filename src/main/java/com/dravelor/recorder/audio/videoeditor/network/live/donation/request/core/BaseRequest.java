/*
 * Base for a one-shot Retrofit request: a subclass builds the Call, and execute enqueues it and
 * passes the body or an error message to the callback. On Android, Retrofit runs these callbacks
 * on the main thread.
 */
package com.dravelor.recorder.audio.videoeditor.network.live.donation.request.core;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A request to the live server whose reply goes to a callback on the main thread.
 */
public abstract class BaseRequest<T> {

    public interface Callback<T> {
        void onSuccess(T result);

        void onFailure(String msg);
    }

    public interface RequestCallback<T> extends Callback<T> {
    }

    private final Callback<T> callback;

    protected BaseRequest(Callback<T> callback) {
        this.callback = callback;
    }

    protected abstract Call<T> call();

    /**
     * Calls call() again each time, so every execute uses a new Call.
     */
    public void execute() {
        call().enqueue(new retrofit2.Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // An HTTP error status or an empty body counts as failure. A 404 reports "status
                // 404", and so does a 204 with no body.
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onFailure("status " + response.code());
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Network and parsing errors end up here, and the message may be null.
                callback.onFailure(t.getMessage());
            }
        });
    }
}
