/*
 * Shows a help web page in a WebView and keeps its own back history. The WebView is built from the
 * application context and added to a container in code. The WebViewClient keeps every link inside
 * the view and pushes each page that finishes without error onto urlHistory, reporting its
 * question index. On a load error it remembers the failing address and switches to a bundled
 * not-found page. Script on that page can call the "faq" bridge to reload the failing address or
 * to fetch localized texts. Back walks urlHistory while the network is available, and onDestroy
 * detaches and destroys the WebView.
 */
package com.dravelor.recorder.screen.recorder.main.settings;

import android.graphics.Bitmap;
import android.net.Uri;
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
import com.dravelor.recorder.screen.recorder.report.EventReporter;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.Logger;
import com.dravelor.recorder.screen.recorder.utils.NetworkUtils;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;

import java.util.Set;
import java.util.Stack;

public class DUFAQActivity extends BaseActivity {
    private WebView webView;
    //webview外层的linearLayout，退出时，需要将webView移除
    private LinearLayout webContainer;
    private ProgressBar progressBar;
    /**
     * Starts as the help address with langParam. It is then replaced on every onPageFinished,
     * failed loads included, and popHistory compares against it.
     */
    private String currentUrl;
    /**
     * The address the bridge's reload retries. It starts equal to the start address, so a reload
     * before any error reloads the start page.
     */
    private String failingUrl;
    //页面加载出错时为true，开始加载新页面时重置为false
    private boolean loadFailed;
    /**
     * Holds pages that finished without error, not counting the not-found page. The same address
     * can appear more than once.
     */
    private Stack<String> urlHistory;
    private String langParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.id.radio);
        // This must run before loadUrl below, because it sets currentUrl.
        initUrl();
        initToolbar();
        urlHistory = new Stack<String>();
        webContainer = (LinearLayout) findViewById(com.dravelor.recorder.audio.videoeditor.R.id.durec_faq_webview_layout);
        // Built from the application context, so the WebView holds no reference to this activity.
        webView = new WebView(DuRecorderApplication.getAppContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        webView.setLayoutParams(params);
        progressBar = (ProgressBar) findViewById(com.dravelor.recorder.audio.videoeditor.R.id.durec_faq_pb);
        webContainer.addView(webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.loadUrl(currentUrl);
        webView.addJavascriptInterface(new FAQJsObject(), "faq");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                Logger.debug("DuFAQActivity", "onPageStarted,load url:" + url);
                // Cleared at each start, so the not-found page or a retry that follows an error is
                // judged on its own result.
                loadFailed = false;
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                Logger.debug("DuFAQActivity", "onPageFinished,load url:" + url);
                currentUrl = url;
                // Failed loads are skipped, and so is the not-found page, so Back never returns to
                // the error page.
                if (!loadFailed) {
                    if (!TextUtils.equals(url, "file:///android_asset/faq/web_page_not_found.html")) {
                        Logger.debug("DuFAQActivity", "add to history,url:" + url);
                        urlHistory.push(url);
                        reportQuestionIndex(url);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debug("DuFAQActivity", "load url:" + url);
                // Loading every address in this view and returning true keeps links from opening
                // in another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                Logger.debug("DuFAQActivity", "error code:" + errorCode + ",description:" + description + ",failingUrl:" + failingUrl);
                loadFailed = true;
                DUFAQActivity.this.failingUrl = failingUrl;
                //错误页本身加载失败时直接退出
                if ("file:///android_asset/faq/web_page_not_found.html".equals(failingUrl)) {
                    finish();
                } else {
                    // The not-found page then starts its own load, which clears loadFailed, and
                    // its finish is left out of the history.
                    webView.loadUrl("file:///android_asset/faq/web_page_not_found.html");
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; onPageStarted shows it again for the next load.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Logger.debug("DuFAQActivity", "onReceivedTitle, title:" + title);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Logger.debug("DuFAQActivity", "alert，message:" + message);
                return super.onJsAlert(view, url, message, result);
            }
        });
    }

    private void initUrl() {
        // The lang parameter comes from a resource string, so the page language follows the
        // resource configuration.
        langParam = "lang=" + getResources().getString(appstacks.message.R.style.ThemeOverlay_AppCompat_Dialog);
        currentUrl = "https://faq.example/h5/QA/Question?" + langParam;
        failingUrl = currentUrl;
    }

    private void initToolbar() {
        TextView mainTitle = (TextView) findViewById(com.dravelor.recorder.audio.videoeditor.R.id.durec_title);
        mainTitle.setText(appstacks.message.R.style.Base_Widget_AppCompat_Button_ButtonBar_AlertDialog);
        findViewById(com.dravelor.recorder.audio.videoeditor.R.id.durec_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Logger.debug("DuFAQActivity", "onBackPressed,currentURL :" + currentUrl);
        boolean hasNetwork = NetworkUtils.isNetworkAvailable(this);
        // Without network, Back leaves at once instead of loading an earlier page.
        if (hasNetwork) {
            // Example: history [A, B] with B current. popHistory drops B because it equals
            // currentUrl and returns A, and A is pushed again once it finishes, giving [A]. The
            // next Back drops A, finds the history empty and leaves the activity.
            String url = popHistory();
            if (url != null) {
                Logger.debug("DuFAQActivity", "go back, url:" + url);
                webView.loadUrl(url);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Pops entries recursively, skipping any that equal currentUrl, and returns null once the
     * stack is empty.
     */
    private String popHistory() {
        if (!urlHistory.empty()) {
            String url = urlHistory.pop();
            Logger.debug("DuFAQActivity", "history pop url:" + url);
            if (TextUtils.equals(currentUrl, url)) {
                return popHistory();
            } else {
                return url;
            }
        }
        Logger.debug("DuFAQActivity", "history is empty.");
        return null;
    }

    @Override
    protected void onDestroy() {
        Logger.debug("DuFAQActivity", "onDestroy");
        // Loading is stopped and the view is detached before destroy, and the field is then nulled
        // so later code sees no WebView.
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webContainer.removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Reports the page's "index" query parameter as a 1-based number, so "index=2" is reported as
     * "3". A missing parameter reports nothing.
     */
    private void reportQuestionIndex(String url) {
        if (url != null) {
            Uri uri = Uri.parse(url);
            try {
                Set<String> paramNames = uri.getQueryParameterNames();
                Logger.debug("DuFAQActivity", "parameter names:" + paramNames);
                if (paramNames != null && paramNames.contains("index")) {
                    String indexStr = uri.getQueryParameter("index");
                    if (indexStr != null) {
                        int index = Integer.valueOf(indexStr);
                        Logger.debug("DuFAQActivity", "question index:" + index);
                        String indexParam = String.valueOf(index + 1);
                        reportEvent("FAQ_details", indexParam);
                    }
                }
            } catch (UnsupportedOperationException e) {
                //非层级结构的URI调用getQueryParameterNames会抛出此异常
            } catch (NumberFormatException e){
                //防止解析出的值为非数字的情况下崩溃
            }
        }
    }

    private void reportEvent(String type, String keyData) {
        EventReporter.report("settings_details", type, keyData);
    }

    @Keep
    public class FAQJsObject {

        FAQJsObject() {
        }

        @JavascriptInterface
        public void reload() {
            Logger.debug("DuFAQActivity", "reload start");
            // Bridge methods are called on a WebView background thread, and the WebView must be
            // used on the UI thread, so the work is posted there.
            ThreadUtils.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reportEvent("FAQ_reload", null);
                    if (NetworkUtils.isNetworkAvailable(DUFAQActivity.this)) {
                        // Retries the address that last failed; without network it only shows a
                        // toast.
                        webView.loadUrl(failingUrl);
                    } else {
                        ToastUtils.show(DUFAQActivity.this, com.dravelor.recorder.audio.videoeditor.R.string.durec_no_internet_connection);
                    }
                }
            });

        }

        @JavascriptInterface
        public String getNoNetText() {
            Logger.debug("DuFAQActivity", "getNoNetText");
            return getResources().getString(com.dravelor.recorder.audio.videoeditor.R.string.durec_no_internet_connection);
        }

        @JavascriptInterface
        public String getReloadText() {
            Logger.debug("DuFAQActivity", "getReloadText");
            return getResources().getString(com.dravelor.recorder.audio.videoeditor.R.string.durec_reload);
        }
    }

    @Override
    public String getPageName() {
        return "用户帮助页面";
    }
}
