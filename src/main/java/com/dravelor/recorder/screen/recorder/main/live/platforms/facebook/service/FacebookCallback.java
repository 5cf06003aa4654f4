/*
 * Groups the four ways a Facebook call can report failure; a caller subclasses Listener and
 * implements each.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.service;

/**
 * How a Facebook API call failed.
 */
public class FacebookCallback {

    public abstract static class Listener {
        public abstract void onError();

        public abstract void onFailure(Exception exception);

        public abstract void onErrorCode(int code);

        public abstract void onTimeout();
    }
}
