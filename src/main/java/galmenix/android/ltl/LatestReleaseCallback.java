package galmenix.android.ltl;

/**
 * Told when the release check starts, and what it found or why it failed.
 */
public interface LatestReleaseCallback {
    void onFetching();

    void onFetchSuccess(LatestReleaseInfo versionInfo);

    void onFetchFailure(Throwable throwable);
}
