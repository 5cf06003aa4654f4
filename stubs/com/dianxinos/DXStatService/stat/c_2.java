// Stand-in for the statistics SDK's channel lookup (com.dianxinos.DXStatService), which no registry
// serves: a(Context) gives the install channel ("lc") from the application's meta-data "lc", or ""
// when the manifest names none.
package com.dianxinos.DXStatService.stat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class c_2 {
    private c_2() {
    }

    public static String a(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("lc") != null) {
                return String.valueOf(info.metaData.get("lc"));
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }
}
