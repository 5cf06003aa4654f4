/*
 * Runs the Google OAuth consent flow in a WebView and passes the returned authorization code to a
 * static listener. onCreate builds the auth URL, sets up the WebView with a loading overlay, a
 * JavaScript bridge named "js" and a home-key monitor, then loads the URL. On each page start, the
 * WebViewClient shows the overlay, arms a 30-second timeout and checks for the redirect carrying
 * code or error. A code goes to finishWithToken. Failures go to showError, which either notifies
 * the listener and finishes, or loads a local error page whose script calls back reload;
 * reloadAfterError then chooses the retry from the stored errorCode.
 */
package com.dravelor.recorder.screen.recorder.main.account.youtube;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Keep;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.screen.recorder.DuRecorderApplication;
import com.dravelor.recorder.screen.recorder.main.live.common.report.LiveStatistics;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.HomeKeyMonitor;
import com.dravelor.recorder.screen.recorder.utils.Logger;
import com.dravelor.recorder.screen.recorder.utils.NetworkUtils;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;

public class YouTubeWebLoginActivity extends BaseActivity {

    /**
     * Static and overwritten by each start. It is not cleared on finish, only by clearListener or
     * the next start.
     */
    private static YouTubeLoginContract.YouTubeAuthListener listener = null;

    /**
     * loginHint may be null; buildLoginUrl then leaves out the login_hint parameter.
     */
    public static void start(Context context, String loginHint, YouTubeLoginContract.YouTubeAuthListener _listener) {
        listener = _listener;
        Intent intent = new Intent(context, YouTubeWebLoginActivity.class);
        intent.putExtra("login_hint", loginHint);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Its methods are callable from page scripts, including the local error page, through the name
     * "js" registered in onCreate.
     */
    @Keep
    public class JsObject {

        JsObject() {
        }

        @JavascriptInterface()
        public void reload() {
            Logger.log(TAG, "reload start");
            // JavaScript interface calls arrive on a WebView background thread. The network check
            // and reload are passed to the UI thread, which the WebView and the views need.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (NetworkUtils.isNetworkAvailable(YouTubeWebLoginActivity.this)) {
                        reloadAfterError();
                    } else {
                        ToastUtils.show(YouTubeWebLoginActivity.this, R.string.durec_no_internet_connection);
                    }
                }
            });
        }

        @JavascriptInterface
        public String getNoNetText() {
            Logger.log(TAG, "getNoNetText");
            // Supplies localized text for the error page, which cannot read Android resources
            // itself.
            return getResources().getString(R.string.durec_youtube_login_error);
        }

        @JavascriptInterface
        public String getReloadText() {
            Logger.log(TAG, "getReloadText");
            return getResources().getString(R.string.durec_reload);
        }
    }

    private static final String TAG = "ytbwla";
    /**
     * Local asset page for recoverable errors. isWebPageLoaded compares against it so that errors
     * raised while it is showing are not reported again.
     */
    private final static String PAGE_ERROR = "file:///android_asset/ytb_wlogin/error_page.html";

    private FrameLayout webContainer;
    private WebView webView;
    private View loadingView;
    /**
     * The code of the last error, read by reloadAfterError. It starts at 0, which falls to the
     * default branch and finishes.
     */
    private int errorCode;

    private String loginUrl;
    private String loginHint;
    /**
     * The URL that stalled when the timeout fired, reloaded on retry after error 1011.
     */
    private String errorRecoveryUrl;

    private WebViewClient webViewClient = new WebViewClient() {

        // Non-null only while a timeout is armed; cancelTimeout resets it to null.
        private Handler timeoutHandler;
        private Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                Logger.log(TAG, "timeout execute:" + timeoutHandler);
                // Also skips the work if onDestroy has already nulled webView.
                if (timeoutHandler != null && webView != null) {
                    // The URL is captured before stopLoading, so a retry returns to the page that
                    // stalled rather than to the start of the flow.
                    errorRecoveryUrl = webView.getUrl();
                    webView.stopLoading();
                    showError(1011, "timeout", false);
                }
            }
        };

        private void startTimeout() {
            // The Handler binds to the calling thread's looper (the UI thread for WebView
            // callbacks) and runs the runnable after 30 × 1000 = 30,000 ms.
            timeoutHandler = new Handler();
            timeoutHandler.postDelayed(timeoutRunnable, 30 * 1000);
        }

        // removeCallbacksAndMessages(null) drops every pending post on this handler, including the
        // timeout runnable.
        private void cancelTimeout() {
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacksAndMessages(null);
            }
            timeoutHandler = null;
        }

        private void handleUrl(String url) {
            if (url.contains("appvendor.example/login?code=")) {
                cancelTimeout();
                Uri uri = Uri.parse(url);
                String code = uri.getQueryParameter("code");
                if (code != null) {
                    finishWithToken(code);
                } else {
                    Logger.log(TAG, "Failed to login...");
                    ToastUtils.show(R.string.durec_fail_to_login_google);
                    showError(1008, "no_code", false);
                }
            } else if (url.contains("appvendor.example/login?error=")) {
                cancelTimeout();
                Uri uri = Uri.parse(url);
                String error = uri.getQueryParameter("error");
                Logger.log(TAG, "error:" + error);
                Logger.log(TAG, "Failed to login...");
                ToastUtils.show(R.string.durec_fail_to_login_google);
                // access_denied, the OAuth error for a refused consent, ends the flow with the
                // error sent to the listener. Any other error shows the retryable error page.
                if ("access_denied".equals(error)) {
                    showError(1010, error, true);
                } else {
                    showError(1010, error, false);
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The overlay appears as soon as a navigation is requested. Returning super's result
            // lets the WebView load the URL itself.
            setLoading(true);
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            setLoading(true);
            // handleUrl runs after startTimeout, so on the redirect URL its cancelTimeout disarms
            // the timeout that was just armed.
            startTimeout();
            handleUrl(url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.log(TAG, "error code:" + errorCode + ",description:" + description + ",failingUrl:" + failingUrl);
            // Every reported load error maps to 1010 without finishing, so a retry restarts from
            // loginUrl.
            showError(1010, description, false);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // A finished page disarms the timeout and hides the overlay, handing focus back to the
            // WebView.
            cancelTimeout();
            setLoading(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.durec_ytb_login_layout);
        buildLoginUrl();
        webContainer = (FrameLayout) findViewById(R.id.durec_webview_layout);
        webContainer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // The WebView is created in code and added to the container, so onDestroy can remove and
        // destroy it explicitly.
        webView = new WebView(DuRecorderApplication.getAppContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        loadingView = createLoadingOverlay();
        webContainer.addView(webView);
        // Added after the WebView, so the overlay draws on top of it.
        webContainer.addView(loadingView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Registered under "js" before the first load, so every page, the error page included, can
        // call JsObject.
        webView.addJavascriptInterface(new JsObject(), "js");
        String userAgent = "Mozilla/5.0 (Linux) AppleWebKit/537.36 (KHTML, like Gecko) Chrome Safari/537.36";
        webSettings.setUserAgentString(userAgent);
        // This load fires onPageStarted, which shows the overlay and arms the first timeout.
        webView.loadUrl(loginUrl);

        // A home-key press counts as a user cancel: error 1009 goes to the listener and the
        // activity finishes.
        HomeKeyMonitor.start(this, TAG, new HomeKeyMonitor.HomeKeyListener() {
            @Override
            public boolean onHomeKeyPressed() {
                Logger.log(TAG, "home key clicked");
                showError(1009, "UserCancel", true);
                return true;
            }
        });
    }

    private View createLoadingOverlay() {
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundResource(com.rx2androidnetworking.R.drawable.notification_bg_normal_pressed);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the overlay covers the container and the
        // spinner keeps its natural size, centered.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
        frameLayout.setLayoutParams(lp);
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);
        Drawable drawable = getDrawable(android.support.v7.appcompat.R.style.Widget_AppCompat_Button_Small);
        progressBar.setProgressDrawable(drawable);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
        layoutParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(layoutParams);
        frameLayout.addView(progressBar);
        return frameLayout;
    }

    /**
     * 构造登录的URL
     * <p>
     */
    private void buildLoginUrl() {
        Intent intent = getIntent();
        if (intent != null) {
            loginHint = intent.getStringExtra("login_hint");
        }
        final String appKey = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";
        String redirectUrl = "https://www.appvendor.example/login";
        String scope = "openid email profile https://www.googleapis.com/auth/youtube https://www.googleapis.com/auth/youtube.force-ssl";
        StringBuilder login = new StringBuilder();
        login.append("https://accounts.google.com/o/oauth2/auth");
        login.append("?").append("redirect_uri=").append(redirectUrl);
        login.append("&").append("response_type=code");
        login.append("&").append("access_type=offline");
        login.append("&").append("client_id=").append(appKey);
        login.append("&").append("scope=").append(scope);
        login.append("&").append("prompt=consent");
        if (loginHint != null) {
            login.append("&login_hint=").append(Uri.encode(loginHint));
        }
        loginUrl = login.toString();
    }

    /**
     * On success the listener is not cleared; it stays until clearListener or the next start.
     */
    private void finishWithToken(String authCode) {
        if (listener != null) {
            listener.onSuccess(authCode);
        }
        finish();
    }

    private boolean isWebPageLoaded() {
        // False once the error page is showing, or after onDestroy has nulled webView.
        return webView != null && !PAGE_ERROR.equals(webView.getUrl());
    }

    /**
     * toFinish separates terminal cases (cancel, access_denied), which notify the listener and
     * close, from recoverable ones, which keep the activity open and show the error page.
     * errorCode is stored in both cases for reloadAfterError.
     */
    private void showError(int errorCode, String message, boolean toFinish) {
        setLoading(false);
        this.errorCode = errorCode;
        if (isWebPageLoaded()) {
            LiveStatistics.reportWebLoginError(message);
        }
        if (toFinish) {
            if (listener != null) {
                listener.onError(errorCode, message);
            }
            finish();
        } else {
            if (webView != null) {
                webView.loadUrl(PAGE_ERROR);
            }
        }
    }

    private void reloadAfterError() {
        Logger.log(TAG, "handle reload:" + errorCode);
        // 1008 and 1010 restart the whole flow from loginUrl; 1011 returns to the page that timed
        // out. Any other value, such as 0 before any error, finishes without notifying the
        // listener.
        switch (errorCode) {
            case 1008:
            case 1010:
                setLoading(true);
                if (webView != null) {
                    webView.loadUrl(loginUrl);
                }
                break;
            case 1011:
                setLoading(true);
                if (webView != null) {
                    webView.loadUrl(errorRecoveryUrl);
                }
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.log(TAG, "onNewIntent:" + intent);
    }

    @Override
    public void onBackPressed() {
        Logger.log(TAG, "onBackPressed,currentURL :" + loginUrl);
        // Back is treated as a user cancel, as the home key is: error 1009 goes to the listener
        // and the activity finishes.
        showError(1009, "UserCancel", true);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDestroy() {
        Logger.log(TAG, "onDestroy");
        if (webView != null) {
            // The client is detached first, so no page callback reaches showError or the timeout
            // during teardown. Failures during teardown are ignored, and webView is nulled in any
            // case.
            try {
                webView.setWebViewClient(null);
                webView.stopLoading();
                webContainer.removeView(webView);
                webView.removeAllViews();
                webView.destroy();
            } catch (Exception ignore) {
            }
            webView = null;
        }
        // The monitor is stopped with the same tag it was started with.
        HomeKeyMonitor.stop(this, TAG);
        super.onDestroy();
    }

    private void setLoading(boolean loading) {
        Logger.log(TAG, "show loading:" + loading);
        if (loading) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            if (webView != null) {
                // Focus goes back to the WebView when the overlay hides, so page fields receive
                // key input.
                webView.requestFocus();
                webView.requestFocusFromTouch();
                webView.requestFocus(View.FOCUS_DOWN);
            }
            loadingView.setVisibility(View.GONE);
        }
    }

    public static void clearCookies() {
        // Clears every cookie in the app's shared WebView cookie store with no completion
        // callback, so the next login starts without a signed-in session.
        CookieManager.getInstance().removeAllCookies(null);
    }

    public static void clearListener() {
        // Lets callers drop the static listener so it is not called after they stop waiting.
        listener = null;
    }

    @Override
    public String getPageTag() {
        return "ytbwla";
    }
}
