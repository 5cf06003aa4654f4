package com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.model;

import com.android.volley.Request;

/**
 * A Facebook API request in flight; cancelling it drops its answer.
 */
public class FacebookLiveRequest {
    final Request<?> request;

    public FacebookLiveRequest(Request<?> request) {
        this.request = request;
    }

    public void cancel() {
        request.cancel();
    }
}
