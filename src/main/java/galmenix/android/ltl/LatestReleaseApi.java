/*
 * Lets LatestRelease fetch release info as a Single or through a callback, and cancel pending
 * fetches.
 */
package galmenix.android.ltl;

import io.reactivex.Single;
import io.reactivex.observers.DisposableSingleObserver;

interface LatestReleaseApi {
    Single<LatestReleaseInfo> getVersionInfo(AppVersion appVersion);

    DisposableSingleObserver<LatestReleaseInfo> getVersionInfo(AppVersion appVersion, LatestReleaseCallback customVersion);

    void cancelRequests();
}
