package com.dravelor.recorder.audio.videoeditor.base.dispatch;

import android.content.Context;
import android.content.Intent;

/**
 * Hands requests from plugins and links (as intents) to the one handler set at start.
 */
public class Dispatcher {

    /** Handles a request, or returns false to let the next handler try. */
    public interface Handler {
        boolean handle(Context context, Intent request);
    }

    private static final Dispatcher INSTANCE = new Dispatcher();

    private Handler handler;

    public static Dispatcher getInstance() {
        return INSTANCE;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** False when no handler is set or none took the request. */
    public boolean dispatch(Context context, Intent request) {
        return handler != null && handler.handle(context, request);
    }
}
