/*
 * Lifecycle callbacks that act only on resume and pause: a resumed activity moves to the top of
 * ActivityStack and becomes MyApplication's foreground activity.
 */
package com.dravelor.recorder.audio.videoeditor.widget;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dravelor.recorder.audio.videoeditor.application.MyApplication;

/**
 * Follows the app's activities: the resumed one becomes the top of ActivityStack and the
 * application's foreground activity until it pauses.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // moveToTop only reorders an activity already in the stack; it never adds one.
        ActivityStack.getInstance().moveToTop(activity);
        MyApplication.getInstance().setForegroundActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clears only if the pausing activity is still the recorded one, so a pause that arrives
        // after the next resume does not erase it.
        if (MyApplication.getInstance().getForegroundActivity() == activity) {
            MyApplication.getInstance().setForegroundActivity(null);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
