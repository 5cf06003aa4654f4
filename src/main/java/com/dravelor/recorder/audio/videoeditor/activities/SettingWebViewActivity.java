package com.dravelor.recorder.audio.videoeditor.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.dravelor.recorder.audio.videoeditor.R;

/**
 * Shows a settings page on the web. The extra "content" names the page; "Policy" is the privacy
 * policy.
 */
public class SettingWebViewActivity extends AppActivity {
    static final String POLICY_URL = "https://docs.example/privacy-policy";

    @Override
    int getLayoutId() {
        return R.layout.activity_setting_web_view;
    }

    @Override
    void initViews(Bundle savedInstanceState) {
        if ("Policy".equals(getIntent().getStringExtra("content"))) {
            ((WebView) findViewById(R.id.setting_web_view)).loadUrl(POLICY_URL);
        }
    }

    @Override
    void initData() {
    }
}
