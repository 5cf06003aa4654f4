package com.dravelor.recorder.audio.videoeditor.base.config;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;

import java.util.Locale;

/**
 * Applies the language the user chose to the running app.
 */
public class LocaleHelper {

    /** Parses "en", "zh_CN" or "zh-CN" into a Locale. */
    static Locale toLocale(String tag) {
        String[] parts = tag.split("[_-]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /** Makes the locale the default and the one the app's resources use. */
    public static void setLocale(String tag) {
        Locale locale = toLocale(tag);
        Locale.setDefault(locale);
        Resources res = DuRecorderApplication.getAppContext().getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
