package com.dravelor.recorder.audio.videoeditor.base.dispatch.handlers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dravelor.recorder.audio.videoeditor.base.dispatch.Dispatcher;

/**
 * Delivers an action request to the receivers registered for it in this process.
 */
public class ActionHandler implements Dispatcher.Handler {

    @Override
    public boolean handle(Context context, Intent request) {
        return request.getAction() != null
                && LocalBroadcastManager.getInstance(context).sendBroadcast(request);
    }
}
