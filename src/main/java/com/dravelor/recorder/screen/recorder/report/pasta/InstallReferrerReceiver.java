/*
 * Handles the Play install-referrer broadcast. The first time one arrives with extras, it stores
 * the referrer text, sets a flag in AppSettings and reports the text through ReferrerTracker.
 * Later broadcasts are skipped because the flag is already set. Every broadcast is then passed on
 * to a second receiver from another library.
 */
package com.dravelor.recorder.screen.recorder.report.pasta;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dravelor.recorder.screen.recorder.config.AppSettings;
import com.dravelor.recorder.screen.recorder.utils.Logger;

public class InstallReferrerReceiver extends BroadcastReceiver{

    public InstallReferrerReceiver() {

    }


    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("InstallReferrerReceiver", "InstallReferrerReceiver\u3002onReceive: ");
        if (TextUtils.equals(intent.getAction(), "com.android.vending.INSTALL_REFERRER") && !AppSettings.isReferrerReceived()) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // The value may be null if the extra is missing; it is still stored and reported
                // unchanged.
                String msg = extras.getString("referrer");

                // The flag is set before the report is sent, so a later broadcast is skipped even
                // if the report throws.
                AppSettings.setReferrerReceived();
                AppSettings.setReferrer(msg);

                ReferrerTracker.getInstance(context).reportReferrer(context, msg);
            }
        }

        // Runs for every intent, including the one handled above, so the other receiver sees the
        // same broadcast.
        new com.ipl.iplclient.receiver.InstallReferrerReceiver().onReceive(context, intent);
    }
}
