/*
 * Hosts a WebView that walks the user through YouTube sign-in and live streaming signup, and
 * detects when the live dashboard has loaded. onCreate seeds currentUrl through initUrls, builds
 * the WebView inside the layout container and loads the sign-in page. The WebViewClient keeps
 * every navigation inside the view and logs page events, while the WebChromeClient drives the
 * progress bar and watches for exact URLs. Landing on the mobile YouTube home redirects to the
 * dashboard and blocks back presses; full progress on the dashboard unblocks them and calls
 * onEnabled, which subclasses may replace.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.appcompat.R;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravelor.recorder.screen.recorder.BaseActivity;
import com.dravelor.recorder.screen.recorder.utils.Logger;
import com.dravelor.recorder.screen.recorder.report.EventReporter;

/**
 * Youtubelive的授权网页页面
 */

public class YoutubeLiveEnabledActivity extends BaseActivity {

    private WebView webView;
    private LinearLayout container;
    private ProgressBar progressBar;
    private String currentUrl;
    private String errorUrl;
    /**
     * Starts true; false only while the redirect from the mobile home page to the dashboard is
     * pending, during which onBackPressed does nothing.
     */
    private boolean canGoBack = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.id.radio);
        // Must run before loadUrl below, which reads currentUrl.
        initUrls();
        initTitleBar();
        container = (LinearLayout) findViewById(com.dravelor.recorder.audio.videoeditor.R.id.durec_faq_webview_layout);
        // Built in code rather than inflated, with weight 1 so it fills the space the container
        // has left.
        webView = new WebView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        webView.setLayoutParams(lp);
        progressBar = (ProgressBar) findViewById(com.dravelor.recorder.audio.videoeditor.R.id.durec_faq_pb);
        container.addView(webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(true);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.loadUrl(currentUrl);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.d("ytbea", "onPageStarted,load url:" + url);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.d("ytbea", "onPageFinished,load url:" + url);
                // Records the last finished URL, which onBackPressed logs.
                currentUrl = url;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.d("ytbea", "load url:" + url);
                // Loading the URL here and returning true keeps every link and redirect inside
                // this WebView instead of handing it to an outside browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger.d("ytbea", "error code:" + errorCode + ",description:" + description + ",failingUrl:" + failingUrl);
                errorUrl = failingUrl;
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value only updates its progress.
                if(newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    // Exact string match: a dashboard URL with an extra query or path does not
                    // count as success.
                    if(TextUtils.equals(view.getUrl(), "https://www.youtube.com/live_dashboard")) {
                        Logger.d("ytbea", "progress is 100, success!!!!");
                        canGoBack = true;
                        onEnabled();
                    }
                }else {
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                String url = view.getUrl();
                Logger.d("ytbea", "onReceivedTitle, title:" + title + ",\n originUrl:" + view.getOriginalUrl() + ",\n url:" + url);

                // Both parameter orders of the mobile home URL are checked because the comparison
                // is exact.
                if(TextUtils.equals(url, "https://m.youtube.com/?client=mv-google&layout=mobile") || TextUtils.equals(url, "https://m.youtube.com/?layout=mobile&client=mv-google")) {
                    //进入YouTube移动版首页后跳转到dashboard,期间禁止返回
                    canGoBack = false;
                    view.loadUrl("https://www.youtube.com/live_dashboard");
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Logger.d("ytbea", "alert,message:" + message);
                return super.onJsAlert(view, url, message, result);
            }
        });
    }

    private void initUrls() {
        currentUrl = "https://www.youtube.com/signin?action_prompt_identity=true&next=%2Flive_streaming_signup&app=desktop";
        errorUrl = currentUrl;
    }

    private void initTitleBar() {
        TextView title = (TextView) findViewById(com.dravelor.recorder.audio.videoeditor.R.id.durec_title);
        title.setText(com.dravelor.recorder.audio.videoeditor.R.string.durec_youtube_web_login_title);
        findViewById(com.dravelor.recorder.audio.videoeditor.R.id.durec_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Reports the enabled event, returns RESULT_OK to the caller and closes;
     * YoutubeConnectFailedRepairActivity replaces this.
     */
    protected void onEnabled() {
        EventReporter.reportEvent("live_details", "live_youtube_enabled", null);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        Logger.d("ytbea", "onBackPressed,currentURL :" + currentUrl);
        // While canGoBack is false the press is dropped, for both the system back key and the
        // title bar back button, which routes here.
        if(canGoBack) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        Logger.d("ytbea", "onDestroy");
        // Stops loading and detaches the WebView from container before destroying it, then nulls
        // the field so a repeated call skips this block.
        if (webView != null) {
            webView.stopLoading();
            container.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public String getPageName() {
        return "YouTubeLiveEnabledUI";
    }

    @Override
    protected String getPlatform() {
        return "youtube";
    }
}
