package com.dravelor.recorder.screen.recorder.main.settings.debug;

import android.content.Context;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;

/**
 * The network operator (MCC+MNC) typed in on the debug screen; null when none is.
 */
public class OperatorStore {

    public static String getOperator() {
        return DuRecorderApplication.getAppContext().getSharedPreferences("debug", Context.MODE_PRIVATE)
                .getString("operator", null);
    }

    public static void setOperator(String operator) {
        DuRecorderApplication.getAppContext().getSharedPreferences("debug", Context.MODE_PRIVATE)
                .edit().putString("operator", operator).apply();
    }
}
