package galmenix.android.ltl;

import com.google.gson.annotations.SerializedName;

/**
 * The release endpoint's answer: the app and the version code of its latest release.
 */
public class LatestReleaseInfo {
    @SerializedName("app_id")
    private String appId;

    @SerializedName("version")
    private int version;

    public String getAppId() {
        return appId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
