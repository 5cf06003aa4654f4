package com.dravelor.recorder.screen.recorder.main.scene.share;

import android.content.Context;

/**
 * Remembers the app the user last shared to, for the share scenes.
 */
public class SceneManager {

    public static void setLastSharedPackage(Context context, String packageName) {
        context.getSharedPreferences("scene_share", Context.MODE_PRIVATE).edit()
                .putString("last_shared_package", packageName).apply();
    }
}
