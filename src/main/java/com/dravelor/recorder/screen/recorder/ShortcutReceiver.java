/*
 * Broadcast receiver whose only action is to log each broadcast it receives. It starts no other
 * work.
 */
package com.dravelor.recorder.screen.recorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravelor.recorder.screen.recorder.utils.Logger;

public class ShortcutReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("scr", "ShortcutReceiver onReceive");
    }
}
