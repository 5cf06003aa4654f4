/*
 * An Activity that stores itself in the static instance and finishes as soon as it is created. A
 * 3000 ms guard blocks repeated starts. AdLoader2 waits for that instance before loading when it
 * needs an activity context.
 */
package com.dravelor.recorder.audio.videoeditor.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DummyActivity extends Activity {
    public static DummyActivity instance;
    public static boolean dummyShown;

    private static long lastLaunchTime;
    private static final long COOLDOWN = 3000;

    public static boolean isCooldownActive() {
        return System.currentTimeMillis() - lastLaunchTime < COOLDOWN;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Resetting to 0 ends the cooldown once the activity exists.
        lastLaunchTime = 0;
        boolean shown = dummyShown;

        finish();
    }

    /**
     * Starts this activity unless an instance already exists or a start happened within the cooldown.
     * */
    public static boolean launch(Activity activity, int requestCode) {
        if (instance != null) return false;

        long now = System.currentTimeMillis();
        // A start at time t blocks further calls until t+3000.
        if (now - lastLaunchTime < COOLDOWN) return false;
        lastLaunchTime = now;

        Intent intent = new Intent(activity, DummyActivity.class);
        if (requestCode != 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
        return true;
    }
}
