package com.dravelor.recorder.audio.videoeditor.base.dispatch;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Handlers in the order they were added; the first that takes a request ends it.
 */
public class HandlerChain {

    private final List<Dispatcher.Handler> handlers = new ArrayList<>();

    public void add(Dispatcher.Handler handler) {
        handlers.add(handler);
    }

    public boolean handle(Context context, Intent request) {
        for (Dispatcher.Handler handler : handlers) {
            if (handler.handle(context, request)) {
                return true;
            }
        }
        return false;
    }
}
