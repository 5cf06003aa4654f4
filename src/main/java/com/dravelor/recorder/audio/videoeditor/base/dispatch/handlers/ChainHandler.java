/*
 * Wraps a HandlerChain so the dispatcher, which holds one handler, can try several in order; the
 * result is whatever the chain returns, false when none takes the request.
 */
package com.dravelor.recorder.audio.videoeditor.base.dispatch.handlers;

import android.content.Context;
import android.content.Intent;

import com.dravelor.recorder.audio.videoeditor.base.dispatch.Dispatcher;
import com.dravelor.recorder.audio.videoeditor.base.dispatch.HandlerChain;

/**
 * Lets a whole chain stand as the dispatcher's one handler.
 */
public class ChainHandler implements Dispatcher.Handler {

    private final HandlerChain chain;

    public ChainHandler(HandlerChain chain) {
        this.chain = chain;
    }

    @Override
    public boolean handle(Context context, Intent request) {
        return chain.handle(context, request);
    }
}
