/*
 * Holds one application Context for the module and answers lookups against it: resource ids by
 * name, the module's preference file, network state and screen width. initialize must run before
 * get returns anything. Later calls keep the first instance but still pass its context to
 * AppRemoteConfig.init each time.
 */
package galmenix.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import galmenix.android.base.CenterDefault;
import galmenix.android.support.AppRemoteConfig;

/**
 * The galmenix module's process-wide entry. The host application calls initialize(this) from its
 * onCreate; the module's screens then look up their resources by name through get().
 */
public class GalmenixApp implements CenterDefault {
    private static GalmenixApp instance;

    private final Context context;

    private GalmenixApp(Context context) {
        this.context = context;
    }

    public static void initialize(Context context) {
        if (instance == null) {
            // The application context is kept when there is one, so the static instance does not
            // hold an Activity.
            instance = new GalmenixApp(context.getApplicationContext() == null ? context : context.getApplicationContext());
        }
        AppRemoteConfig.init(instance.context);
    }

    /** Asks for the remote settings again when a host screen opens. */
    public static void fetch(Activity activity) {
        AppRemoteConfig.get().fetch();
    }

    public static GalmenixApp get() {
        // Null until initialize has run.
        return instance;
    }

    private int getIdentifier(String name, String type) {
        // Resources.getIdentifier returns 0 when no resource of that name and type exists in the
        // app's package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public int getLayout(String name) {
        return getIdentifier(name, "layout");
    }

    public int getViewId(String name) {
        return getIdentifier(name, "id");
    }

    public int getString(String name) {
        return getIdentifier(name, "string");
    }

    public SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences("galmenix", Context.MODE_PRIVATE);
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // False when the service or the active network is missing, as well as when the network is
        // not connected.
        return info != null && info.isConnected();
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public String getEmailFeedback() {
        return EMAIL;
    }
}
