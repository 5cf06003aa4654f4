/*
 * Holds one process-wide setup for checking whether the installed app has a newer release. config
 * builds it once and what reads it back. The constructor creates a ClientRequestCache only when
 * the Options ask for caching, then passes that cache, which may be null, to a
 * LatestReleaseApiClient that uses it to choose between cache and network. Static helpers read the
 * package id, version code, version name and default language into an AppVersion. callback sends
 * that AppVersion to the API, and isUpdateAvailable compares it with a fetched LatestReleaseInfo.
 * config must run before what, callback, view or fromCache are used, because what returns null
 * until then.
 */
package galmenix.android.ltl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;

import io.reactivex.Single;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.Locale;

public final class LatestRelease {

    public static final String TAG = "LatestRelease";

    /**
     * Marked volatile for the double-checked locking in config, so a thread that sees a non-null
     * instance also sees its fields fully set.
     */
    private static volatile LatestRelease instance = null;

    /**
     * The Context is held weakly so the singleton does not keep it alive; getContext can therefore
     * return null once that Context is collected.
     */
    private WeakReference<Context> contextWeakReference;
    private Options options;

    private ClientRequestCache clientRequestCache;
    private LatestReleaseApi api;

    private LatestRelease(Context context, Options options) {
        this.options = options;
        this.contextWeakReference = new WeakReference<>(context);

        // When caching is off, clientRequestCache stays null. The API client then always uses the
        // network, and fromCache returns an error.
        if (this.options.isUseCache()) {
            this.clientRequestCache = new ClientRequestCache(contextWeakReference.get(), this.options.cacheTimeValue, this.options.calendarUnit);
        }

        this.options.isTestingMode();
        this.api = new LatestReleaseApiClient(clientRequestCache);
    }

    /**
     * Only the first call takes effect; later calls with another Context or other Options are
     * silently ignored.
     */
    public static void config(Context context, Options versionCheckOptions) {
        if (instance == null) {
            synchronized (LatestRelease.class) {
                if (instance == null) {
                    instance = new LatestRelease(context, versionCheckOptions);
                }
            }
        }
    }

    public Context getContext() {
        return contextWeakReference.get();
    }

    /**
     * Returns null until config has run.
     */
    public static LatestRelease what() {
        return instance;
    }

    /**
     * Cancel current version api info request. Call this when your app exit.
     */
    public static void dispose() {
        // Cancels by the client's shared tag, so any in-flight version request is stopped,
        // whichever caller started it.
        AndroidNetworking.forceCancel(LatestReleaseApiClient.REQUEST_TAG);
    }

    /**
     * Checking apps version code: current and latest
     *
     * @param remoteVersionInfo Lastest version info get from request
     * @return boolean true/false
     */
    public static boolean isUpdateAvailable(Context context, LatestReleaseInfo remoteVersionInfo) {
        AppVersion currentVersion = getCurrentVersionInfo(context);
        // Both the app ids and the numbers must agree. For example, installed id com.x with code 5
        // against remote com.x version 6 gives true; remote version 5, or a different id, gives
        // false.
        return TextUtils.equals(currentVersion.getAppId(), remoteVersionInfo.getAppId()) &&
                currentVersion.getAppVersion() < remoteVersionInfo.getVersion();
    }

    /**
     * Get current apps version info
     */
    public static AppVersion getCurrentVersionInfo(Context context) {
        return new AppVersion(context.getPackageName(), getAppVersionCode(context), getAppVersionName(context), Locale.getDefault().getLanguage());
    }

    /**
     * Returns the application version code
     *
     * @return app version code
     */
    public static int getAppVersionCode(Context context) {
        // Any failure in the lookup returns 0. isUpdateAvailable then treats any remote version
        // above 0 as newer.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the application version name
     *
     * @return app version name
     */
    public static String getAppVersionName(Context context) {
        // Starts as an empty string, so a failed lookup returns "" rather than null.
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    LatestReleaseApi getApi() {
        return api;
    }

    /**
     * Only UpdateDialog.View and UpdateNotification.View run their presenters; any other BaseView
     * is ignored without a log.
     */
    public void view(BaseView view) {
        if (view == null) {
            Log.e(TAG, "Update View is null");
            return;
        }

        if (view instanceof UpdateDialog.View) {
            ((UpdateDialog.View) view).executePresenter();
        } else if (view instanceof UpdateNotification.View) {
            ((UpdateNotification.View) view).executePresenter();
        }
    }

    /**
     * Sends the installed app's details to the API client, which picks cache or network. The
     * caller can dispose the returned observer to stop the callback from being called.
     */
    public DisposableSingleObserver<LatestReleaseInfo> callback(Context context, LatestReleaseCallback callback) {
        return api.getVersionInfo(getCurrentVersionInfo(context), callback);
    }

    /**
     * The stored info is read on the computation scheduler. With caching off, this returns a
     * failed Single instead of null, so subscribers get onError.
     */
    public Single<LatestReleaseInfo> fromCache() {
        if (clientRequestCache == null) {
            return Single.error(new IllegalStateException("Cache is disabled in Options"));
        }
        return clientRequestCache.getSingle().subscribeOn(Schedulers.computation());
    }

    Options getOptions() {
        return options;
    }

    ClientRequestCache getCache() {
        return clientRequestCache;
    }

    public static class Options {

        /**
         * These defaults hold when cache is never called: a time value of 0 and the unit constant
         * shown.
         */
        private String devKey = "";
        private boolean useCache = false;
        private Integer cacheTimeValue = 0;
        private Integer calendarUnit = 13;
        private boolean testingMode = false;

        /**
         * Create LatestRelease Options
         *
         * @param devKey   Give devKey.
         * @param useCache Cache latest release info
         */
        public Options(String devKey, boolean useCache) {
            this.devKey = devKey;
            this.useCache = useCache;
        }

        /**
         * The one-argument form turns caching on.
         */
        public Options(String devKey) {
            this(devKey, true);
        }

        public String getDevKey() {
            return this.devKey;
        }

        public boolean isUseCache() {
            return useCache;
        }

        /**
         * Cache config. Call this method if useCache=true
         *
         * @param cacheTimeValue latest version cache time value
         * @param calendarUnit   latest version cache time unit. @see Calendar.MONTH or Calendar.DAY_OF_MONTH or....
         * @return Options Instence.
         */
        public Options cache(Integer cacheTimeValue, Integer calendarUnit) {
            // Values are kept only when caching is on; otherwise the defaults stay. useCache is
            // fixed at construction, so call order does not matter.
            if (this.isUseCache()) {
                this.cacheTimeValue = cacheTimeValue;
                this.calendarUnit = calendarUnit;
            }
            return this;
        }

        /**
         * Normally you don't call method
         *
         * @param state set true if testing case
         * @return Options Instence.
         */
        public Options test(boolean state) {
            // When true, the client adds 1 to every received version. isUpdateAvailable then
            // reports an update whenever the ids match and the server version is at least the
            // installed one.
            this.testingMode = state;
            return this;
        }

        public boolean isTestingMode() {
            return this.testingMode;
        }
    }
}
