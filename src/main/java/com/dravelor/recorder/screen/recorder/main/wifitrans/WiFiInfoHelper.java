package com.dravelor.recorder.screen.recorder.main.wifitrans;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The device's address and network name on the Wi-Fi it is connected to.
 */
public class WiFiInfoHelper {
    private static WifiInfo info(Context context) {
        return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .getConnectionInfo();
    }

    /** The IPv4 address, e.g. "192.168.1.5" (WifiInfo keeps its bytes lowest first). */
    public static String getIpAddress(Context context) {
        int ip = info(context).getIpAddress();
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    /** The network's name without the quotes the system puts around it. */
    public static String getWifiName(Context context) {
        String ssid = info(context).getSSID();
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
