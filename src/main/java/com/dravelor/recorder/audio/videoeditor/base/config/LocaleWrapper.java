package com.dravelor.recorder.audio.videoeditor.base.config;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Gives a base context the chosen language before anything reads its resources.
 */
public class LocaleWrapper {

    /**
     * With a null language the one saved in the settings ("language" in "app_settings") is used;
     * with none saved the base context is returned as it is.
     */
    public static Context wrap(Context base, String language) {
        if (language == null) {
            language = base.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getString("language", null);
        }
        if (language == null) {
            return base;
        }
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(LocaleHelper.toLocale(language));
        return base.createConfigurationContext(config);
    }
}
