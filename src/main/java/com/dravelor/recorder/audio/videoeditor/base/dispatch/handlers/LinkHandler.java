/*
 * Takes only requests whose data has an http or https scheme, and starts a view intent for that
 * address.
 */
package com.dravelor.recorder.audio.videoeditor.base.dispatch.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dravelor.recorder.audio.videoeditor.base.dispatch.Dispatcher;

/**
 * Opens web links (http and https data) in the app that views them.
 */
public class LinkHandler implements Dispatcher.Handler {

    @Override
    public boolean handle(Context context, Intent request) {
        Uri uri = request.getData();
        if (uri == null || !("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
            return false;
        }
        Intent view = new Intent(Intent.ACTION_VIEW, uri);
        // The context may not be an activity, so the view needs its own task.
        view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When no app can open the link, or the start fails, false lets a later handler try.
        try {
            context.startActivity(view);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
