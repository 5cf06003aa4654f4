/*
 * Starts the activity that a request's explicit component names, or declines so later handlers can
 * try.
 */
package com.dravelor.recorder.audio.videoeditor.base.dispatch.handlers;

import android.content.Context;
import android.content.Intent;

import com.dravelor.recorder.audio.videoeditor.base.dispatch.Dispatcher;

/**
 * Opens the page a request names by its component.
 */
public class PageHandler implements Dispatcher.Handler {

    @Override
    public boolean handle(Context context, Intent request) {
        if (request.getComponent() == null) {
            return false;
        }
        // The new-task flag goes on a copy, so the caller's intent keeps its own flags.
        Intent page = new Intent(request);
        page.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(page);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
