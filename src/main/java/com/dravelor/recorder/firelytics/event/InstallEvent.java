package com.dravelor.recorder.firelytics.event;

import android.content.Context;
import android.util.Log;

/**
 * The app's installation, recorded under the analytic id. The analytics client has no server
 * here, so events go to the log.
 */
class InstallEvent {
    final Context context;
    final String id;

    InstallEvent(Context context, String id) {
        this.context = context;
        this.id = id;
    }

    static InstallEvent with(Context context, String id) {
        return new InstallEvent(context, id);
    }

    void record() {
        Log.i("Firelytic", getClass().getSimpleName() + " " + id + " " + context.getPackageName());
    }
}
