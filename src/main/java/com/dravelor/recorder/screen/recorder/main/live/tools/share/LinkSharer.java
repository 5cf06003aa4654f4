/*
 * One instance is created when the class loads; share() wraps the link in a plain-text send intent
 * inside a chooser titled by the caller.
 */
package com.dravelor.recorder.screen.recorder.main.live.tools.share;

import android.content.Intent;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;

/**
 * Shares a live's link through the system share sheet.
 */
public class LinkSharer {
    private static final LinkSharer instance = new LinkSharer();

    public static LinkSharer getInstance() {
        return instance;
    }

    public void share(String link, String title) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
        Intent chooser = Intent.createChooser(send, title);
        // The application context is not an activity, so starting an activity from it needs a new
        // task; without this flag the start fails.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DuRecorderApplication.getAppContext().startActivity(chooser);
    }
}
