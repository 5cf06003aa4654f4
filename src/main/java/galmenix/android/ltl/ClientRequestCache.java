/*
 * Caches the latest release info as JSON in the "latest_release" preferences, together with the
 * time it was stored. put writes both values, isExpried compares the stored time plus the
 * configured span with now, and getSingle reads the stored JSON lazily.
 */
package galmenix.android.ltl;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.concurrent.Callable;

import io.reactivex.Single;

/**
 * Keeps the last release info for a while (cacheTimeValue units of the Calendar field
 * calendarUnit), so the endpoint is asked again only once it has expired.
 */
class ClientRequestCache {
    private static final String KEY_INFO = "info";
    private static final String KEY_TIME = "time";

    private final SharedPreferences preferences;
    private final int cacheTimeValue;
    private final int calendarUnit;

    ClientRequestCache(Context context, Integer cacheTimeValue, Integer calendarUnit) {
        this.preferences = context.getSharedPreferences("latest_release", Context.MODE_PRIVATE);
        // Unboxed here, so a null Integer throws NullPointerException in the constructor.
        this.cacheTimeValue = cacheTimeValue;
        this.calendarUnit = calendarUnit;
    }

    boolean isExpried() {
        if (!preferences.contains(KEY_INFO)) {
            return true;
        }
        Calendar expiry = Calendar.getInstance();
        expiry.setTimeInMillis(preferences.getLong(KEY_TIME, 0));
        expiry.add(calendarUnit, cacheTimeValue);
        // Example: stored at 10:00 with unit Calendar.HOUR and value 6 gives an expiry of 16:00;
        // from 16:00 on it counts as expired.
        return expiry.getTimeInMillis() <= System.currentTimeMillis();
    }

    void put(LatestReleaseInfo info) {
        preferences.edit().putString(KEY_INFO, new Gson().toJson(info))
                .putLong(KEY_TIME, System.currentTimeMillis()).apply();
    }

    Single<LatestReleaseInfo> getSingle() {
        return Single.fromCallable(new Callable<LatestReleaseInfo>() {
            @Override
            public LatestReleaseInfo call() {
                // Read again on each subscription; with nothing stored Gson returns null, which
                // Single.fromCallable reports as an error rather than a value.
                return new Gson().fromJson(preferences.getString(KEY_INFO, null), LatestReleaseInfo.class);
            }
        });
    }
}
