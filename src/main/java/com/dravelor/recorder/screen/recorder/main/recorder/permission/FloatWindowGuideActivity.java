/*
 * Full-screen guide that asks the user to turn on the floating-window permission, with an animated
 * guide image loaded through ImageLoader. The confirm button opens the permission screen through
 * ChannelHelper and finishes. The cancel button may record the cancel in AppSettings and opens
 * HomeActivity on the local-videos tab. Each step reports an event under "record_details", and
 * finish() clears the guide-showing flag.
 */
package com.dravelor.recorder.screen.recorder.main.recorder.permission;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.screen.recorder.main.HomeActivity;
import unnamed.ImageLoader;
import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.screen.recorder.config.AppSettings;
import com.dravelor.recorder.screen.recorder.main.device.ChannelHelper;
import com.dravelor.recorder.screen.recorder.report.EventReporter;

public class FloatWindowGuideActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.durec_miui_float_window_guide_layout);
        setupViews();
        reportGuideShown();
    }

    private void setupViews() {
        ((TextView) findViewById(R.id.durec_miui_prompt)).setText(
                getString(R.string.durec_turn_on_pop_window_prompt,
                        getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored)));

        ImageView imageView = (ImageView) findViewById(R.id.durec_miui_guide_gif);
        ImageLoader.with(this).load(R.drawable.durec_permission_guide).into(imageView);

        ((TextView) findViewById(R.id.durec_miui_ok_btn)).setOnClickListener(new View.OnClickListener
                () {
            @Override
            public void onClick(View v) {
                ChannelHelper.getInstance().openFloatWindowPermission(FloatWindowGuideActivity.this, "guide");
                finish();
                reportGuideConfirmed();
            }
        });
        ((TextView) findViewById(R.id.durec_miui_cancel_btn)).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel is stored only while the guide is enabled; with the guide disabled
                // the setting is left unchanged.
                if (AppSettings.isFloatWindowGuideEnabled()) {
                    AppSettings.setFloatWindowGuideCanceled(true);
                }
                HomeActivity.startWithTab(getApplicationContext(), "localVideos");
                finish();
                reportGuideNotification();
            }
        });
    }

    /**
     * Because finish() is overridden, the showing flag is cleared on every path that calls
     * finish(), including both buttons.
     */
    @Override
    public void finish() {
        super.finish();
        AppSettings.setFloatWindowGuideShowing(false);
    }

    private void reportGuideShown() {
        EventReporter.reportEvent("record_details", "drawoverlay_guide_show", null);
    }

    private void reportGuideConfirmed() {
        EventReporter.reportEvent("record_details", "drawoverlay_guide_on", null);
    }

    private void reportGuideNotification() {
        EventReporter.reportEvent("record_details", "drawoverlay_guide_noti", null);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, FloatWindowGuideActivity.class);
        // NEW_TASK is always set, so the guide can be started from a service or an application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public String getPageName() {
        return "悬浮窗权限引导";
    }
}
