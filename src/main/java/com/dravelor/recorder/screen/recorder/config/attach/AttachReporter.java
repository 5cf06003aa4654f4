package com.dravelor.recorder.screen.recorder.config.attach;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;

import java.util.List;

/**
 * Facts attached to a saved image (the app it was taken in: class, package, name), kept in
 * preferences under "&lt;prefix&gt;&lt;image path&gt;". An image made from others inherits
 * what the first of them carries. Copies are grouped between beginEdit and commitEdit.
 */
public class AttachReporter {

    private static SharedPreferences.Editor editor;

    private static SharedPreferences prefs() {
        return DuRecorderApplication.getAppContext().getSharedPreferences("attach", Context.MODE_PRIVATE);
    }

    public static synchronized void beginEdit() {
        editor = prefs().edit();
    }

    /** Stores under target the first value that one of the sources has for the prefix. */
    public static synchronized void copyAttach(List<String> sources, String target, String prefix) {
        if (editor == null || target == null || sources == null) {
            return;
        }
        SharedPreferences prefs = prefs();
        for (String source : sources) {
            String value = prefs.getString(prefix + source, null);
            if (value != null) {
                editor.putString(prefix + target, value);
                return;
            }
        }
    }

    public static synchronized void commitEdit() {
        if (editor != null) {
            editor.apply();
            editor = null;
        }
    }
}
