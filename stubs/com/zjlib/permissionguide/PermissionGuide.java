package com.zjlib.permissionguide;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Stand-in for the permissionguide library (not served here). It keeps the config it is given and
 * guides the user to the system's battery-optimization settings; the vendor-specific guide pages
 * of the real library are not rebuilt.
 */
public class PermissionGuide {
    private static final PermissionGuide INSTANCE = new PermissionGuide();

    private Object config;
    private boolean started;

    public static PermissionGuide getInstance() {
        return INSTANCE;
    }

    public void init(Context context, Object config) {
        this.config = config;
    }

    public void start(Context context) {
        started = config != null;
    }

    /**
     * Opens the battery-optimization settings when the guide was started.
     */
    public void showGuide(Context context, boolean autoStart, boolean batteryOptimization,
                          boolean notification, boolean newTask) {
        if (!started || !batteryOptimization) return;
        Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
