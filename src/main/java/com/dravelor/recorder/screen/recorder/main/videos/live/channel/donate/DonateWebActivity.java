/*
 * Shows a channel's donation web page in a WebView, loading the URL from the launch intent and
 * finishing at once if that URL is empty. A WebViewClient tracks error state for each page, swaps
 * in a local not-found asset page when a load fails, and reports events to LiveEventTracker:
 * page-loaded and load-failed at most once each, and donation-completed whenever a started URL
 * contains completed=1. Page scripts get two bridge objects: one lets the not-found page read its
 * texts and retry the last failing URL, the other lets the donation page close the activity. The
 * clients, the bridge and back handling all share currentUrl and failingUrl.
 */
package com.dravelor.recorder.screen.recorder.main.videos.live.channel.donate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.appcompat.R;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.screen.recorder.DuRecorderApplication;
import com.dravelor.recorder.screen.recorder.main.videos.live.report.LiveEventTracker;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.Logger;
import com.dravelor.recorder.screen.recorder.utils.NetworkUtils;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;

public class DonateWebActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Returned by getActivityAlias; onCreate replaces it with the "activity_alias" extra, which is
     * null if the caller did not set it.
     */
    private String activityAlias = "用户协议页";
    private WebView webView;
    private LinearLayout webviewLayout;
    private ProgressBar progressBar;
    /**
     * Starts as the intent URL, then holds the last page that finished loading; onReceivedError
     * compares it with the not-found asset.
     */
    private String currentUrl;
    /**
     * The URL that reload() retries: first the start URL, then the URL of the latest reported
     * error.
     */
    private String failingUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.id.buttonPanel);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        // With no URL there is nothing to show, so the activity closes before any view or WebView
        // is built; the null check in onDestroy covers this path.
        if(TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        currentUrl = url;
        failingUrl = currentUrl;
        activityAlias = intent.getStringExtra("activity_alias");
        initHeader(intent.getStringExtra("channel_name"));

        webviewLayout = (LinearLayout) findViewById(com.dravelor.recorder.audio.videoeditor.R.id.durec_webview_layout);
        // The WebView is created in code with the application context and added to the layout by
        // hand, so onDestroy removes it from the layout and destroys it itself.
        webView = new WebView(DuRecorderApplication.getAppContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        webView.setLayoutParams(params);
        progressBar = (ProgressBar) findViewById(com.dravelor.recorder.audio.videoeditor.R.id.durec_pb);
        webviewLayout.addView(webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Every load goes to the network and never to the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearHistory();
        // Page scripts reach these methods through global objects named faq and clientJs, so
        // renaming either breaks the JavaScript calls that use it.
        webView.addJavascriptInterface(new NoNetworkJsObject(), "faq");
        webView.addJavascriptInterface(new DonateJsObject(), "clientJs");

        webView.setWebViewClient(new WebViewClient() {

            // Cleared at each page start and set by onReceivedError, so onPageFinished counts a
            // page as loaded only if no error came during that load.
            boolean hasError = false;
            // These flags last as long as the client, so the loaded event fires at most once per
            // activity, and the failure event fires only if nothing has loaded and no failure has
            // been reported yet.
            boolean loadReported = false;
            private boolean errorReported = false;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                super.onPageStarted(view, url, bitmap);
                Logger.log("doweact", "onPageStarted,load url:" + url);
                hasError = false;
                progressBar.setVisibility(View.VISIBLE);
                // Every start of a URL with completed=1 reports a completion, including
                // back-navigation to that URL or a reload of it.
                if(url != null && url.contains("completed=1")) {
                    LiveEventTracker.reportDonateCompleted();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.log("doweact", "onPageFinished,load url:" + url);
                currentUrl = url;
                // The not-found asset also finishes loading, so it is left out here; otherwise
                // showing the error page would count as a successful load.
                if(!hasError && !TextUtils.equals(url, "file:///android_asset/faq/web_page_not_found.html") && !loadReported) {
                    loadReported = true;
                    LiveEventTracker.reportDonatePageLoaded();
                }
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                Logger.log("doweact", "error code:" + errorCode + ",description:" + description + ",failingUrl:" + failingUrl);
                hasError = true;
                DonateWebActivity.this.failingUrl = failingUrl;
                // Example: the start URL fails, so the asset page loads and becomes currentUrl;
                // the user taps reload, the retry fails too, and because currentUrl is still the
                // asset the activity finishes instead of looping.
                if(TextUtils.equals(currentUrl, "file:///android_asset/faq/web_page_not_found.html")) {
                    finish();
                }else {
                    webView.loadUrl("file:///android_asset/faq/web_page_not_found.html");
                    if(!loadReported && !errorReported){
                        errorReported = true;
                        LiveEventTracker.reportDonatePageLoadFailed(errorCode + "_" + description);
                    }
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // At 100 the bar is hidden instead of set; onPageStarted shows it again for the
                // next load.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }else {
                    progressBar.setProgress(progress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Logger.log("doweact", "onReceivedTitle, title:" + title);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Logger.log("doweact", "alert，message:" + message);
                return super.onJsAlert(view, url, message, result);
            }
        });
        webView.loadUrl(currentUrl);

    }

    /**
     * The title is a fixed string resource followed by the channel name; back goes through
     * onBackPressed, while close finishes outright.
     */
    private void initHeader(String channelName){
        ((TextView) findViewById(com.dravelor.recorder.audio.videoeditor.R.id.durec_title))
                .setText(getString(appstacks.message.R.style.Widget_AppCompat_Button_Colored) + channelName);
        findViewById(com.dravelor.recorder.audio.videoeditor.R.id.durec_back).setOnClickListener(this);
        findViewById(com.dravelor.recorder.audio.videoeditor.R.id.durec_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.dravelor.recorder.audio.videoeditor.R.id.durec_back) {
            onBackPressed();
        } else if (id == com.dravelor.recorder.audio.videoeditor.R.id.durec_close) {
            finish();
        }
    }

    @Override
    public String getActivityAlias() {
        return activityAlias;
    }

    @Override
    public void onBackPressed() {
        Logger.log("doweact", "onBackPressed,currentURL :" + currentUrl);
        // Back first walks the WebView history, which clearHistory left empty at the start, and
        // closes the activity only when nothing is left to go back to.
        if(webView.canGoBack()) {
            webView.goBack();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        Logger.log("doweact", "onDestroy");
        // webView is null when onCreate returned early on an empty URL; otherwise loading stops,
        // the view is taken out of its layout, and then it is destroyed.
        if(webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webviewLayout.removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Keep
    public class NoNetworkJsObject {

        NoNetworkJsObject() {
        }

        @JavascriptInterface
        public void reload() {
            Logger.log("doweact", "reload start");
            // JavascriptInterface methods run on a WebView background thread, so the load is
            // posted to the UI thread, where WebView calls must happen.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With no network it only shows a toast and stays on the not-found page; with
                    // a network it loads failingUrl, because currentUrl is the asset page by then.
                    if (NetworkUtils.isNetworkAvailable(DonateWebActivity.this)) {
                        webView.loadUrl(failingUrl);
                    } else {
                        ToastUtils.show(DonateWebActivity.this,
                                com.dravelor.recorder.audio.videoeditor.R.string.durec_no_internet_connection);
                    }
                }
            });
        }

        @JavascriptInterface
        public String getNoNetText() {
            Logger.log("doweact", "getNoNetText");
            return DonateWebActivity.this.getResources()
                    .getString(com.dravelor.recorder.audio.videoeditor.R.string.durec_no_internet_connection);
        }

        @JavascriptInterface
        public String getReloadText() {
            Logger.log("doweact", "getReloadText");
            return DonateWebActivity.this.getResources()
                    .getString(com.dravelor.recorder.audio.videoeditor.R.string.durec_reload);
        }

    }

    @Keep
    public class DonateJsObject {

        @JavascriptInterface
        public void donateSuccessClick() {
            Logger.log("doweact", "donateSuccessClick");
            finish();
        }
    }

    /**
     * Starts the activity with the page URL, the channel name shown after the title prefix, and
     * the alias returned by getActivityAlias; an empty url makes it finish at once.
     */
    public static void start(Context context, String url, String channelName, String activityAlias) {
        Intent intent = new Intent(context, DonateWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("channel_name", channelName);
        intent.putExtra("activity_alias", activityAlias);
        context.startActivity(intent);
    }
}
