/*
 * Keeps one app-wide holder for Firebase Remote Config. Each fetch sets a one-hour minimum fetch
 * interval, fetches and activates remote values, then copies the "key_home_ad_type" string into
 * the app's shared preferences for other code to read. init must run first, because get returns
 * null until then.
 */
package galmenix.android.support;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import galmenix.android.GalmenixApp;

public class AppRemoteConfig {
    private static AppRemoteConfig instance;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    private Context context;

    private AppRemoteConfig(Context client) {
        context = client;
    }

    private void initRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // With 3600 seconds, fetches within an hour of the last one are answered from Firebase's
        // cached values instead of the server.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600L).build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
    }

    public static AppRemoteConfig get() {
        return instance;
    }

    public void fetch() {
        initRemoteConfig();
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                // Runs whether the task succeeded or failed, so after a failure it stores whatever
                // value is currently active.
                fetchData();
            }
        });
    }

    private void fetchData() {
        String homeAdType = mFirebaseRemoteConfig.getString("key_home_ad_type");
        GalmenixApp.get().getSharedPreferences().edit().putString("key_home_ad_type", homeAdType).apply();
    }

    /**
     * Only the first call's Context is kept; later calls are ignored.
     */
    public static void init(Context client) {
        if (instance == null) {
            instance = new AppRemoteConfig(client);
        }
    }

    public Context getContext() {
        return context;
    }
}
