/*
 * Fetches LatestReleaseInfo for an AppVersion, either over HTTP through Rx2AndroidNetworking or
 * from a ClientRequestCache when one exists and has not expired. The callback form picks the
 * source and calls onFetching at subscription. It then calls onFetchSuccess or onFetchFailure on
 * the main thread, and stores fresh network results in the cache. Every network request carries
 * REQUEST_TAG, so a new fetch, a cache read, cancelRequests and LatestRelease.dispose all cancel
 * the same in-flight request. The dev key and testing mode are read from the LatestRelease
 * singleton on each call.
 */
package galmenix.android.ltl;

import android.util.Base64;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

final class LatestReleaseApiClient implements LatestReleaseApi {

    public final static String REQUEST_TAG = "REQ_UPDATE_APP_INFO";

    private ClientRequestCache clientRequestCache = null;

    public LatestReleaseApiClient(ClientRequestCache clientRequestCache) {
        this.clientRequestCache = clientRequestCache;
    }

    /**
     * Request server for last added version code info
     */
    @Override
    public Single<LatestReleaseInfo> getVersionInfo(AppVersion appVersion) {
        // Cancelling first keeps at most one tagged request in flight. A caller still waiting on
        // an earlier Single sees that request cancelled.
        cancelRequests();
        // Falls back to an empty dev_key when config has not run, and the request is still sent.
        String devKey = (LatestRelease.what() != null && LatestRelease.what().getOptions() != null)
                ? LatestRelease.what().getOptions().getDevKey() : "";
        // The endpoint address is stored encoded and decoded from URL-safe Base64 each time a
        // request is built.
        return Rx2AndroidNetworking
                .get(new String(Base64.decode("aHR0cDovL21hcmtldC5wbGF5dXAubW9iaS9sYXRlc3Q", Base64.URL_SAFE)))
                .setTag(REQUEST_TAG).setPriority(Priority.HIGH)
                .addHeaders("User-Agent", System.getProperty("http.agent"))
                .addQueryParameter("app_id", appVersion.getAppId())
                .addQueryParameter("client_version", appVersion.getAppVersion() + "")
                .addQueryParameter("client_version_name", appVersion.getAppVersionName())
                .addQueryParameter("hl", appVersion.getLanguage())
                .addQueryParameter("ts", new Date().getTime() + "")
                .addQueryParameter("dev_key", devKey)
                .build()
                .getObjectSingle(LatestReleaseInfo.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetch current app's latest version info from server or cache
     *
     * @param callback Interface callback
     */
    @Override
    public DisposableSingleObserver<LatestReleaseInfo> getVersionInfo(AppVersion appVersion, final LatestReleaseCallback callback) {
        // Read once per call and captured by the observers below.
        final boolean isTestingMode = (LatestRelease.what() != null && LatestRelease.what().getOptions() != null)
                && LatestRelease.what().getOptions().isTestingMode();
        // A null cache (caching off) or an expired entry sends the request to the network;
        // otherwise the stored info answers without a request.
        if (clientRequestCache == null || clientRequestCache.isExpried()) {
            return getVersionInfo(appVersion)
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) {
                            // onFetching fires when the subscription starts, before any result or
                            // error.
                            callback.onFetching();
                        }
                    })
                    .subscribeWith(new DisposableSingleObserver<LatestReleaseInfo>() {
                        @Override
                        public void onSuccess(LatestReleaseInfo versionInfo) {
                            if (isTestingMode) {
                                // For example, server version 10 reaches the callback as 11.
                                versionInfo.setVersion(versionInfo.getVersion() + 1);
                            }
                            callback.onFetchSuccess(versionInfo);
                            // The cache is written after the callback runs. In testing mode the
                            // stored value is the one already raised by one.
                            if (clientRequestCache != null) {
                                clientRequestCache.put(versionInfo);
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            callback.onFetchFailure(throwable);
                        }
                    });
        } else {
            // Stops any tagged network request still in flight, since the cache answers this call.
            cancelRequests();
            // The cache is read on the computation scheduler and the result is delivered on the
            // main thread, the same thread the network path uses.
            return clientRequestCache.getSingle()
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) {
                            callback.onFetching();
                        }
                    })
                    .subscribeWith(new DisposableSingleObserver<LatestReleaseInfo>() {
                        @Override
                        public void onSuccess(LatestReleaseInfo versionInfo) {
                            if (isTestingMode) {
                                versionInfo.setVersion(versionInfo.getVersion() + 1);
                            }
                            // Results read from the cache are not written back.
                            callback.onFetchSuccess(versionInfo);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            callback.onFetchFailure(throwable);
                        }
                    });
        }
    }

    /**
     * Call this method to stop Update Api call
     */
    @Override
    public void cancelRequests() {
        // forceCancel works by tag, so it cancels every request carrying REQUEST_TAG, including
        // one started by another caller.
        AndroidNetworking.forceCancel(REQUEST_TAG);
    }
}
