// Stand-in for the push-notification SDK's package helper (com.dianxinos.library.notify), which no
// registry serves: b(context, package) gives the package's installer from the package manager.
package com.dianxinos.library.notify.m;

import android.content.Context;

public final class e_2 {
    private e_2() {
    }

    public static String b(Context context, String packageName) {
        try {
            return context.getPackageManager().getInstallerPackageName(packageName);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
