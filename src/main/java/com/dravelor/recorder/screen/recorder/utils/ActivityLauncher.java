/*
 * Every launch goes through start, which adds FLAG_ACTIVITY_NEW_TASK so a context that is not an
 * activity can start it. It checks that some activity resolves the intent and turns both a missing
 * handler and a refused start into a LaunchException. openMarket tries the market scheme first and
 * falls back to the web page only on that exception; if the fallback fails too, the exception
 * reaches the caller.
 */
package com.dravelor.recorder.screen.recorder.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens other apps' pages; a LaunchException tells the caller no app could take the intent.
 */
public class ActivityLauncher {

    /** The app store's page of the package, or its web page when no store app is there. */
    public static void openMarket(Context context, String packageName) throws LaunchException {
        try {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (LaunchException e) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void launch(Context context, String packageName, String from) throws LaunchException {
        // from becomes the utm_source value inside the referrer parameter: with from set to
        // "home", the uri ends in &referrer=utm_source%3Dhome, where %3D is an encoded '='.
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName
                + "&referrer=utm_source%3D" + from)));
    }

    private static void start(Context context, Intent intent) throws LaunchException {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null from resolveActivity means no installed app takes the intent, so this throws
        // before any start is tried.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            throw new LaunchException(intent);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            throw new LaunchException(intent);
        }
    }

    public static class LaunchException extends Exception {
        public LaunchException(Throwable cause) {
            super(cause);
        }

        LaunchException(Intent intent) {
            super("No activity for " + intent);
        }
    }
}
