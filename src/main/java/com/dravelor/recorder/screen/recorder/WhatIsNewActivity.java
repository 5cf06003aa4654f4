/*
 * Shows a page whose title formats the app's version into a string resource, with a button that
 * closes it.
 */
package com.dravelor.recorder.screen.recorder;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.screen.recorder.utils.PackageUtils;

/**
 * What is new in this version; the close button ends it.
 */
public class WhatIsNewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById can find the title and close views.
        setContentView(R.layout.durec_whats_new_activity);
        ((TextView) findViewById(R.id.whats_new_title)).setText(
                getString(R.string.durec_whats_new_title, PackageUtils.getAppVersion(this)));
        findViewById(R.id.whats_new_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public String getPageName() {
        return "WhatIsNewActivity";
    }
}
