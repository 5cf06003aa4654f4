package com.dravelor.recorder.screen.recorder.main.scene.result.extrainfo.data;

import android.content.Context;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;

/**
 * Remembers which recommendations were acted on, so they are not offered again.
 */
public class ExtraInfoReporter {
    public static void setHandled(String id, boolean handled) {
        DuRecorderApplication.getAppContext().getSharedPreferences("extra_info", Context.MODE_PRIVATE)
                .edit().putBoolean(id, handled).apply();
    }
}
