// Stand-in for the app-support SDK (appmake.support), which no registry serves: it remembers the
// application it was initialised with; fetch, which asks the SDK's server for its promotions,
// fetches nothing here.
package appmake.support;

import android.app.Activity;
import android.app.Application;

public final class SupportApp {
    private static Application application;

    private SupportApp() {
    }

    public static void initialize(Application app) {
        application = app;
    }

    public static void fetch(Activity activity) {
    }
}
