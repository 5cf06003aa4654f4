/*
 * Shows one stored message whose body is a URL, loading that URL into a WebView. onCreate tracks
 * the open, finds the views and then calls handleMessage. handleMessage reads the message by the
 * intent's id, marks it read, configures the WebView, loads the body and starts listening for
 * connectivity changes. An empty body shows the error layout instead and skips all of those steps.
 * Load errors swap the WebView for the empty layout, and a later connectivity broadcast or onRetry
 * hides that layout and loads the body again; onDestroy unregisters the receiver and tears down
 * the WebView.
 */
package galmenix.android.center;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.support.v7.app.AlertDialog;

public class MessageDetailActivity extends BaseActivity {
    private final String TAG = "MessageDetailActivity";
    /**
     * Intent extra keys; MessageNotification fills both when it builds the intent that opens this
     * screen.
     */
    public static final String EXTRA_ID = "msc_id";
    public static final String EXTRA_TITLE = "msc_title";

    /**
     * Views
     */
    private WebView wvContent;
    /**
     * Shared empty/error layout: shown for an empty body, after a WebView load error and when a
     * retry finds no network.
     */
    private View layoutEmpty;
    private ProgressBar pbLoading;
    /**
     * Created only when handleMessage reaches the WebView path, so it stays null for an empty body
     * and unregisterNetworkReceiver then skips it.
     */
    private NetworkChangeReceiver networkChangeReceiver;

    /**
     * Set in handleMessage and read later by loadContent, so loadContent must not run before
     * handleMessage.
     */
    private Message message;

    @Override
    protected String toolbarTitle() {
        // The title comes straight from the launching intent; a missing extra gives null.
        return getIntent().getStringExtra(EXTRA_TITLE);
    }

    @Override
    protected int layoutId() {
        return Util.getLayout(this, "msc_activity_message_detail");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: initViews must run before handleMessage, which uses wvContent, pbLoading
        // and layoutEmpty.
        trackEvent();
        initViews();
        handleMessage();

    }

    private void initViews() {
        wvContent = findViewById(Util.getViewId(this, "msc_detail_wv_content"));
        pbLoading = findViewById(Util.getViewId(this, "msc_detail_pb_loading"));
        layoutEmpty = findViewById(Util.getViewId(this, "msc_detail_layout_empty"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the page just loaded in handleMessage is
        // reloaded at once and on every later return to the screen; a null WebView finishes the
        // activity.
        if(wvContent != null) {
            wvContent.reload();
        } else {
            super.finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Receiver removal and WebView teardown each catch their own exceptions, so a failure in
        // one does not stop the other.
        super.onDestroy();
        unregisterNetworkReceiver();
        destroyWebView();
    }

    private void trackEvent() {
        Intent intent = getIntent();
        if(intent == null) return;

        // Only launches from a notification are tracked, and each is tracked as both a
        // notification open and a first open; a missing extra defaults to false.
        boolean fromNoti = intent.getBooleanExtra(MessageNotification.EXTRA_FROM_NOTI, false);
        MessageAnalytics messageAnalytics = MessageCenter.get(this).getMessageAnalytics();
        if(fromNoti && messageAnalytics != null) {
            messageAnalytics.trackNotificationOpened("MSC_NOTI_OPENED");
            messageAnalytics.trackMessageFirstOpened("MSC_FIRST_OPENED");
        }
    }
    /**
     * Load the message and show its body, or the error layout if the body is empty
     */
    private void handleMessage() {
        // A missing id extra falls back to 0, which is passed to the database lookup as is.
        int id = getIntent().getIntExtra(EXTRA_ID, 0);
        MessageDatabase messageDatabase = MessageDatabase.getInstance();
        message = messageDatabase.getMessageById(id);
        // A null or empty body ends here: the error layout shows, the message stays unread and no
        // WebView setup, load or receiver registration happens.
        if (TextUtils.isEmpty(message.getBody())) {
            showErrorLayout();
            return;
        } else {
            // Read status is saved before the page loads, so the message counts as read even if
            // the load later fails.
            message.setRead(true);
            messageDatabase.updateStatusRead(message);
        }

        initWebview();
        loadContent();
        registerNetworkReceiver();
    }

    private void showErrorLayout() {
        layoutEmpty.setVisibility(View.VISIBLE);
        TextView tvError = findViewById(Util.getViewId(this, "msc_detail_tv_error"));
        tvError.setText(getString(Util.getString(this, "msc_detail_error_message")));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebview() {
        wvContent.setInitialScale(63);
        WebSettings settings = wvContent.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCacheEnabled(false);
        settings.setNeedInitialFocus(false);
        // Text zoom doubles the page text and follows the system font scale, e.g. fontScale 1.0
        // gives 200 and fontScale 1.5 gives 300.
        float textZoom = 200 * getResources().getConfiguration().fontScale;
        settings.setTextZoom((int) textZoom);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setLoadsImagesAutomatically(true);

        // The mixed content setting exists only from Lollipop; NEVER_ALLOW stops an https page
        // from loading http resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        wvContent.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pbLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pbLoading.setVisibility(View.GONE);
                // Hides the elements with ids footer and header through injected script; if the
                // page has no footer element, getElementById returns null and the script stops
                // before hiding the header.
                view.loadUrl("javascript:(function() { " +
                        "document.getElementById('footer').style.display='none'; " +
                        "document.getElementById('header').style.display='none';" +
                        "})()");

                // Makes the WebView visible again, since handleWebViewError may have hidden it
                // during an earlier load that is now being retried.
                view.setVisibility(View.VISIBLE);
                //call javascript
                view.loadUrl("javascript:(function() { " +
                        "document.getElementById('footer').style.display='none'; " +
                        "document.getElementById('header').style.display='none';" +
                        "})()");
            }

            // This overload also fires for failed subresources such as images, so any failed
            // resource replaces the page with the error layout; the four-argument overload below
            // covers older API levels.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.i(TAG, "onReceivedError: [1] " + error.getErrorCode() + ", " + error.getDescription());
                handleWebViewError(view);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.i(TAG, "onReceivedError: [2]");
                handleWebViewError(view);
            }

            // Blanks the page, hides the WebView and spinner and shows the empty layout; any
            // exception on the way finishes the activity.
            private void handleWebViewError(WebView view) {
                try {
                    view.loadUrl("about:blank");
                    view.setVisibility(View.GONE);
                    pbLoading.setVisibility(View.GONE);
                    layoutEmpty.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MessageDetailActivity.this);
                builder.setTitle("SSL Certificate Error");
                builder.setMessage("SSL Certificate error. Do you want to continue anyway?");
                builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Delegates to the string overload so that scheme handling lives in one place.
                return shouldOverrideUrlLoading(wvContent, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http(s) links open outside the WebView
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                if (TextUtils.equals(scheme, "http") || TextUtils.equals(scheme, "https")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });
    }

    /**
     * Click button retry
     */
    public void onRetry() {
        // Called from NetworkChangeReceiver on every reconnect; with no network the empty layout
        // stays visible and nothing loads.
        if (isNetworkAvailable()) {
            layoutEmpty.setVisibility(View.GONE);
            loadContent();
        } else {
            layoutEmpty.setVisibility(View.VISIBLE);
        }
    }

    private boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // A network that is still connecting counts as available; a null active network, or
            // any exception from the service, counts as unavailable.
            return netInfo != null && netInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * WebView load url
     */
    private void loadContent() {
        try {
            // The message body itself is the URL; any exception from loadUrl finishes the
            // activity.
            wvContent.loadUrl(message.getBody());
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Listen network state change
     */
    private void registerNetworkReceiver() {
        try {
            networkChangeReceiver = new NetworkChangeReceiver();
            // Registered only after the first load and kept until onDestroy.
            registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterNetworkReceiver() {
        try {
            // The null check covers the empty-body path, where no receiver was registered; the
            // catch absorbs the exception unregisterReceiver throws for a receiver that is not
            // registered.
            if (networkChangeReceiver != null) unregisterReceiver(networkChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void destroyWebView() {
        try {
            if (wvContent == null) return;

            // Detaches child views and removes the WebView from its parent before destroy(); the
            // cast expects a ViewManager parent, and a null or other parent lands in the catch.
            wvContent.removeAllViews();
            ((ViewManager) wvContent.getParent()).removeView(wvContent);
            wvContent.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-static inner receiver, so it can call the activity's isNetworkAvailable and onRetry
     * directly.
     */
    final class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a broadcast that finds the network available triggers a reload; a loss of
            // network does nothing here.
            if (isNetworkAvailable()) {
                onRetry();
            }
        }
    }
}
