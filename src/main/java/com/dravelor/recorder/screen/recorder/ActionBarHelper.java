/*
 * Wraps an activity so that its action bar is set up by chained calls, each returning the same
 * helper. The title is always set on the activity. The custom icon and the up arrow are applied
 * only when the activity is an AppCompatActivity with a support action bar, and are skipped
 * otherwise.
 */
package com.dravelor.recorder.screen.recorder;

import android.app.Activity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

/**
 * Sets up a page's action bar: its title, an icon button, and the back arrow.
 */
public class ActionBarHelper {
    private final Activity activity;

    private ActionBarHelper(Activity activity) {
        this.activity = activity;
    }

    public static ActionBarHelper with(Activity activity) {
        return new ActionBarHelper(activity);
    }

    /**
     * This returns null for a non-AppCompat activity or when the activity has no support action
     * bar.
     */
    private ActionBar bar() {
        return activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
    }

    public ActionBarHelper setTitle(int titleRes) {
        activity.setTitle(titleRes);
        return this;
    }

    public ActionBarHelper addIcon(int iconRes, View.OnClickListener listener) {
        ActionBar bar = bar();
        if (bar != null) {
            ImageView icon = new ImageView(activity);
            icon.setImageResource(iconRes);
            icon.setOnClickListener(listener);
            // The icon replaces any earlier custom view and sits at the end edge.
            bar.setCustomView(icon, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.WRAP_CONTENT, android.view.Gravity.END));
            // The custom view stays hidden unless showing custom views is enabled.
            bar.setDisplayShowCustomEnabled(true);
        }
        return this;
    }

    /** The back arrow leaves the given page. */
    public ActionBarHelper setListener(Activity page) {
        ActionBar bar = bar();
        if (bar != null) {
            // Only the up arrow is shown here. Its tap reaches the activity as the home menu item.
            bar.setDisplayHomeAsUpEnabled(true);
        }
        return this;
    }
}
