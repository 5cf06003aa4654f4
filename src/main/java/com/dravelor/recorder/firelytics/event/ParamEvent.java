package com.dravelor.recorder.firelytics.event;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Properties of the user (ParamEvent) or an action (TrackEvent subclass), recorded under the
 * analytic id; they go to the log.
 */
class ParamEvent extends InstallEvent {
    private Map<String, Object> params;

    ParamEvent(Context context, String id) {
        super(context, id);
    }

    static ParamEvent with(Context context, String id) {
        return new ParamEvent(context, id);
    }

    ParamEvent setParams(Map<String, Object> params) {
        this.params = params;
        return this;
    }

    @Override
    void record() {
        Log.i("Firelytic", getClass().getSimpleName() + " " + id + " " + params);
    }
}
