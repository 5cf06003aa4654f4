package com.dravelor.recorder.screen.recorder.main.live.platforms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dravelor.recorder.screen.recorder.prefs.AppPrefs;

/**
 * The picture shown to viewers while a live is paused: picked from the screenshots (result 254) and
 * kept per platform.
 */
public class PauseImageHelper {
    private static final String PICKER = "com.dravelor.recorder.screen.recorder.main.picture.picker.MediaPickerActivity";

    public static void pickImage(String platform, Activity activity) {
        Intent intent = new Intent().setClassName(activity, PICKER);
        intent.putExtra("DATA_TYPE", 2);
        intent.putExtra("MAX_COUNT", 1);
        intent.putExtra("REQUEST_CODE", 254);
        intent.putExtra("platform", platform);
        activity.startActivityForResult(intent, 254);
    }

    public static void setPauseImage(Context context, String path) {
        AppPrefs.putString("live_pause_image", path);
    }
}
