package com.dravelor.recorder.screen.recorder.report.pasta;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravelor.recorder.screen.recorder.report.EventReporter;
import com.dravelor.recorder.screen.recorder.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Install reports (install details, the store's referrer). A report is kept in the preferences
 * "referrer_reports" under its key until a network is there, then sent through EventReporter
 * and dropped; track() retries whatever is still kept.
 */
public class ReferrerTracker {

    private static ReferrerTracker instance;

    private final Context context;

    private ReferrerTracker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ReferrerTracker getInstance(Context context) {
        if (instance == null) {
            instance = new ReferrerTracker(context);
        }
        return instance;
    }

    private SharedPreferences pending() {
        return context.getSharedPreferences("referrer_reports", Context.MODE_PRIVATE);
    }

    /** Sends what was kept from earlier runs. */
    public void start() {
        track();
    }

    /** Keeps the report, replacing an unsent one under the same key, and tries to send. */
    public void report(String key, JSONObject data) {
        pending().edit().putString(key, data.toString()).apply();
        track();
    }

    public void reportReferrer(Context context, String referrer) {
        try {
            report("referrer", new JSONObject().put("referrer", referrer == null ? "" : referrer));
        } catch (JSONException e) {
            EventReporter.reportException(e);
        }
    }

    /** Sends every kept report while a network is available. */
    public synchronized void track() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        SharedPreferences prefs = pending();
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            EventReporter.reportEvent("pasta", entry.getKey(), String.valueOf(entry.getValue()));
            editor.remove(entry.getKey());
        }
        editor.apply();
    }
}
