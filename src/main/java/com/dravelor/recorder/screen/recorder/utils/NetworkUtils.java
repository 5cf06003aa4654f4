/*
 * Answers connectivity questions from the active network that ConnectivityManager reports. Every
 * public check goes through activeNetwork and treats a missing manager or no active network as not
 * connected. The aliases isConnected and isNetworkConnected forward to the two isNetworkAvailable
 * forms.
 */
package com.dravelor.recorder.screen.recorder.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity checks through ConnectivityManager.
 */
public class NetworkUtils {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, so that case yields no network instead of throwing.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** With orConnecting, a network still connecting counts too. */
    public static boolean isNetworkAvailable(Context context, boolean orConnecting) {
        NetworkInfo info = activeNetwork(context);
        return info != null && (info.isConnected() || (orConnecting && info.isConnectedOrConnecting()));
    }

    public static boolean isConnected(Context context, boolean orConnecting) {
        return isNetworkAvailable(context, orConnecting);
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Only the active network is checked, so this is true only when Wi-Fi is the network in
        // use.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** 1 on wifi, 4 on mobile data, -1 with no connection, 0 on any other network. */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that is still connecting counts as no connection here and gives -1.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Connected types other than wifi and mobile, such as ethernet, fall through to 0.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 4 : 0;
    }
}
