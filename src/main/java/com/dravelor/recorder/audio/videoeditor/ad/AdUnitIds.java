package com.dravelor.recorder.audio.videoeditor.ad;

import com.dravelor.recorder.audio.videoeditor.AppConfig;

public class AdUnitIds {

    public static final String adUnitId;


    static {
        // Chosen once when the class loads, so the debug flag must be set before first access.
        if (AppConfig.debugMode) {
            // Test ad unit used in debug builds
            adUnitId = "ca-app-pub-3940256099942544/5224354917";
        } else {
            // Release ad unit
            adUnitId = "ca-app-pub-0000000000000000/0000000000";
        }
    }
}
