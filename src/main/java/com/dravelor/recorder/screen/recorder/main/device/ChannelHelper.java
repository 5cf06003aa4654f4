package com.dravelor.recorder.screen.recorder.main.device;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.dravelor.recorder.screen.recorder.main.recorder.permission.RequestDrawOverlayPermissionActivity;

import java.util.Locale;

/**
 * The vendor ROM the device runs ("xiaomi", "oppo", ...), and the float window permission request
 * that differs by it.
 */
public class ChannelHelper {
    private static final ChannelHelper instance = new ChannelHelper();

    public static ChannelHelper getInstance() {
        return instance;
    }

    public String getRomName() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.trim().toLowerCase(Locale.ROOT);
    }

    /** Asks for the float window permission; from names the screen that asks. */
    public void openFloatWindowPermission(Context context, String from) {
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        RequestDrawOverlayPermissionActivity.start(context, bundle);
    }
}
