/*
 * Holds ad timing values in one eagerly built shared instance, filled by init from remote config
 * and the default preferences. init must run before the getters, which otherwise return 0. It also
 * records the time of the first launch once.
 */
package com.dravelor.recorder.audio.videoeditor.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import unnamed.RemoteConfig;

public class AdConfig {

    private static final AdConfig instance = new AdConfig();

    public static AdConfig getInstance() {
        return instance;
    }

    private long afterPlayFullAdSpace;
    private long splashAdSpace;
    private long splashTime;

    private boolean firstOpen;
    private long firstOpenTime;

    private AdConfig() {
    }

    public void init(Context context) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        firstOpenTime = pre.getLong("FirstOpenTime", -1L);
        // -1 means no launch time was ever stored, so this is the first run: the current time is
        // saved and firstOpen is set.
        if (firstOpenTime == -1L) {
            firstOpenTime = System.currentTimeMillis();
            pre.edit().putLong("FirstOpenTime", firstOpenTime).apply();
            firstOpen = true;
        }
        loadAfterPlayFullAdSpace();
        // The remote value is in minutes and is turned into milliseconds, so the default 5 gives
        // 300000.
        splashAdSpace = RemoteConfig.getInt("splashAdSpace", 5) * 60000L;
        // Unlike the two spacing values, splashTime is used as is, with no scaling.
        splashTime = RemoteConfig.getInt("splashTime", 4000);
    }

    public void loadAfterPlayFullAdSpace() {
        afterPlayFullAdSpace = RemoteConfig.getInt("AfterPlayFullAdSpace", 10) * 60000L;
    }

    public long getAfterPlayFullAdSpace() {
        return afterPlayFullAdSpace;
    }

    public long getSplashAdSpace() {
        return splashAdSpace;
    }

    public long getSplashTime() {
        return splashTime;
    }

}
