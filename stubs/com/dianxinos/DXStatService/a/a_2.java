// Stand-in for the statistics SDK's device info (com.dianxinos.DXStatService), which no registry
// serves: k(Context) gives the CPU ABI, l(Context) the device's total memory in MB.
package com.dianxinos.DXStatService.a;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

public final class a_2 {
    private a_2() {
    }

    public static String k(Context context) {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static String l(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return String.valueOf(info.totalMem / (1024 * 1024));
    }
}
