/*
 * Shows one web page inside an activity. The static launchers pack a URL, a title, a page alias
 * and a JavaScript flag into intent extras. The title is either a literal string or a string
 * resource id. onCreate reads the extras back, fills the title bar and loads the URL into the
 * layout's WebView, and getPageName reports the alias. A launch whose URL is missing or empty
 * finishes the activity right after the content layout is set.
 */
package com.dravelor.recorder.screen.recorder.main.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;

public class DuWebViewActivity extends BaseActivity {

    /**
     * Starts with a default alias and is overwritten in onCreate by the "activity_alias" extra,
     * which is null when the launcher did not set it. getPageName returns whatever is held at that
     * moment.
     */
    private String activityAlias = "用户协议页";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.durec_webview_activity);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        // With no usable URL the activity closes at once, and nothing below runs.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        String title = intent.getStringExtra("title_string");
        // A non-empty "title_string" extra wins. Otherwise the "title" int extra is resolved with
        // getString, using the given default id when that extra is absent.
        showTitle(TextUtils.isEmpty(title) ? getString(intent.getIntExtra("title", appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored)) : title);
        activityAlias = intent.getStringExtra("activity_alias");
        boolean enableJS = intent.getBooleanExtra("enable_js", false);

        WebView webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        // Form data and passwords are not saved and zoom is off. JavaScript stays off unless the
        // launcher passed true, since the extra defaults to false.
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(enableJS);

        webView.loadUrl(url);
        // A plain WebViewClient makes link loads stay in this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public String getPageName() {
        return activityAlias;
    }

    private void showTitle(String title) {
        ((TextView) findViewById(R.id.durec_title)).setText(title);
        // The back control in the title bar only finishes this activity.
        findViewById(R.id.durec_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DuWebViewActivity.this.finish();
            }
        });
    }

    /**
     * The extra keys written here and in startWithTitleRes must match the ones onCreate reads.
     * This launcher fills "title_string", which takes precedence over a resource id.
     */
    public static void startWithTitle(Context context, String url, String title, String alias, boolean enableJS) {
        Intent intent = new Intent(context, DuWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title_string", title);
        intent.putExtra("activity_alias", alias);
        intent.putExtra("enable_js", enableJS);
        context.startActivity(intent);
    }

    public static void startWithTitleRes(Context context, String url, int titleRes, String alias, boolean enableJS) {
        Intent intent = new Intent(context, DuWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", titleRes);
        intent.putExtra("activity_alias", alias);
        intent.putExtra("enable_js", enableJS);
        context.startActivity(intent);
    }

    public static void startWithTitleResNoJs(Context context, String url, int titleRes, String alias) {
        // Same as startWithTitleRes with JavaScript forced off.
        startWithTitleRes(context, url, titleRes, alias, false);
    }

    public static void startUserAgreement(Context context) {
        startWithTitleResNoJs(context, "file:///android_asset/help.html", appstacks.message.R.style.Base_Widget_AppCompat_Button_Small, "用户协议页");
    }

    /** The app's page in the store, titled with the app's name. */
    public static void startHomePage(Context context) {
        // The store URL ends with this app's own package name, so a package "a.b" gives
        // "...details?id=a.b". JavaScript stays off.
        startWithTitle(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName(),
                context.getString(R.string.app_name), "主页", false);
    }

    public static void startPrivacyPolicy(Context context) {
        startWithTitleResNoJs(context, "file:///android_asset/privacy-policy.html", R.string.durec_privacy_policy, "隐私权政策页");
    }
}
