package com.dravelor.recorder.firelytics.event;

import android.content.Context;

/**
 * An action of the user with its parameters, recorded under the analytic id.
 */
class TrackEvent extends ParamEvent {
    TrackEvent(Context context, String id) {
        super(context, id);
    }

    static TrackEvent with(Context context, String id) {
        return new TrackEvent(context, id);
    }
}
