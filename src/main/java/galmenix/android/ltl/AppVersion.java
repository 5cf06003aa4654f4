package galmenix.android.ltl;

/**
 * The running app as the release check reports it: package, version code and name, language.
 */
public class AppVersion {
    private final String appId;
    private final int appVersion;
    private final String appVersionName;
    private final String language;

    public AppVersion(String appId, int appVersion, String appVersionName, String language) {
        this.appId = appId;
        this.appVersion = appVersion;
        this.appVersionName = appVersionName;
        this.language = language;
    }

    public String getAppId() {
        return appId;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getLanguage() {
        return language;
    }
}
