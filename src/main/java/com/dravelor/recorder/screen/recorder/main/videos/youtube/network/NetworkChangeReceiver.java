/*
 * Maps the current network type to one of three callbacks. This happens on demand through
 * checkNetwork and on each connectivity broadcast received after register. setActive(false)
 * silences broadcasts without unregistering the receiver.
 */
package com.dravelor.recorder.screen.recorder.main.videos.youtube.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.dravelor.recorder.screen.recorder.utils.NetworkUtils;

/**
 * Tells the player page which network it is on (wifi, mobile, none) when registered or checked,
 * and on each change while active.
 */
public abstract class NetworkChangeReceiver extends BroadcastReceiver {
    /**
     * Starts true, so broadcasts are handled as soon as the receiver is registered.
     */
    private boolean active = true;

    protected abstract void onMobileConnected();

    protected abstract void onWifiConnected();

    protected abstract void onNetworkUnavailable();

    public void register(Context context) {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void checkNetwork(Context context) {
        int type = NetworkUtils.getNetworkType(context);
        // Type 1 goes to wifi and -1 to no network; every other value, including an unknown one,
        // counts as mobile.
        if (type == 1) {
            onWifiConnected();
        } else if (type == -1) {
            onNetworkUnavailable();
        } else {
            onMobileConnected();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // checkNetwork itself ignores active, so a direct call still reports while inactive.
        if (active) {
            checkNetwork(context);
        }
    }
}
