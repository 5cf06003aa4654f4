/*
 * Builds an analytics event step by step and hands it to one of three event kinds. A caller gets
 * an instance from with(context), sets an action and optional params, then calls record().
 * record() stops early when the static bypass flag is set, when no action is set (logging an
 * error, and also to crashlytics if present), or when the network is unavailable. Otherwise the
 * action is compared with entries of a static string table, and the matching InstallEvent,
 * ParamEvent or TrackEvent is built with the context and the analytic id. An action that matches
 * none of the three is dropped without any log.
 */
package com.dravelor.recorder.firelytics.event;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dravelor.recorder.firelytics.FireEventCrashlytics;
import com.dravelor.recorder.firelytics.Firelytic;
import com.dravelor.recorder.firelytics.Util;

import java.util.HashMap;
import java.util.Map;

public final class FirelyticEvent {

    private Context context;
    private String action;
    private Map<String, Object> params = new HashMap<>();
    private FireEventCrashlytics crashlytics;
    /**
     * Process-wide switch shared by every instance: while true, record() returns at once and
     * nothing is logged or sent.
     */
    public static boolean bypass = false;

    private FirelyticEvent(Context context) {
        this.context = context;
        // Captured once at construction; stays null if Firelytic.get() returned null at that
        // moment, and record() checks for that before logging to it.
        this.crashlytics = Firelytic.get() == null ? null : Firelytic.get().getCrashlytics();
    }

    public static FirelyticEvent with(Context context) {
        return new FirelyticEvent(context);
    }

    public FirelyticEvent action(String action) {
        this.action = action;
        return this;
    }

    public FirelyticEvent addParam(String key, Object value) {
        this.params.put(key, value);
        return this;
    }

    /**
     * Filled once by the static initializer with 11 entries; record() reads fixed indexes from it
     * for log tags, messages and the action names it dispatches on.
     */
    private static final String[] decodedStrings;
    /**
     * These public constants are entries of the decoded table, assigned at the end of the static
     * initializer so callers can pass them to action().
     */
    public static final String ACTION_TRACK_USER;
    public static final String ACTION_TRACK_INSTALL_REFERRER;
    public static final String ACTION_TRACK_APP_INSTALLATION;

    public void record() {
        if (bypass) {
            return;
        }

        if (TextUtils.isEmpty(action)) {
            String msg = decodedStrings[5];
            Log.e(decodedStrings[2], msg);

            if (null != crashlytics) {
                crashlytics.log(Log.ERROR, decodedStrings[3], msg);
            }

            return;
        }

        if (!Util.isNetworkAvailable(context)) {
            Log.wtf(decodedStrings[3], decodedStrings[10]);
            return;
        }

        // The id is read only after the action and network checks pass, and every event kind built
        // below receives it.
        String id = Firelytic.get().getAnalyticId();
        if (TextUtils.equals(action, decodedStrings[9])) {
            // A warning is logged when params is empty, but the install event is still recorded,
            // and params is never handed to InstallEvent.
            if (null != params && params.isEmpty()) {
                Log.wtf(decodedStrings[3], decodedStrings[1]);
            }
            InstallEvent.with(context, id).record();
        } else if (TextUtils.equals(action, decodedStrings[6])) {
            ParamEvent.with(context, id).setParams(params).record();
        } else if (TextUtils.equals(action, decodedStrings[7])) {
            TrackEvent.with(context, id).setParams(params).record();
        }
    }

    // Decodes the string table: length-prefixed chunks, each XOR-ed with a repeating 7-value key
    static {
        final String[] encodedParts = {"", ""};
        final String[] table = new String[11];
        int index = 0;

        for (String encoded : encodedParts) {
            int length = encoded.length();
            // The first chunk of each encoded part is 22 chars long; every later chunk's length is
            // the char code stored right after the previous chunk, and that chunk starts one
            // position past it.
            int chunkLength = 22;
            int start = 0;

            while (true) {
                char[] c = encoded.substring(start, start + chunkLength).toCharArray();

                int end = 0;
                do {
                    // The key is chosen by position within the chunk and restarts at 0 for each
                    // chunk; for example position 9 gives 9 % 7 = 2, so that char is XOR-ed with
                    // 106.
                    int key = end % 7;
                    if (key == 0) {
                        c[end] ^= 119;
                    } else if (5 == key) {
                        c[end] ^= 27;
                    } else if (3 == key) {
                        c[end] ^= 110;
                    } else if (2 == key) {
                        c[end] ^= 106;
                    } else if (1 == key) {
                        c[end] ^= 45;
                    } else if (4 == key) {
                        c[end] ^= 106;
                    } else {
                        c[end] ^= 22;
                    }
                    end++;
                } while (end < c.length);

                // Decoded values are interned, so each one is the pooled String instance for that
                // text.
                table[index++] = new String(c).intern();

                int next = start + chunkLength;
                // The loop ends when the position where the next length char would be lies at or
                // past the end of the part.
                if (next >= length) {
                    break;
                }
                chunkLength = encoded.charAt(next);
                start = next + 1;
            }
        }

        decodedStrings = table;
        ACTION_TRACK_USER = decodedStrings[8];
        ACTION_TRACK_INSTALL_REFERRER = decodedStrings[4];
        ACTION_TRACK_APP_INSTALLATION = decodedStrings[0];
    }
}
