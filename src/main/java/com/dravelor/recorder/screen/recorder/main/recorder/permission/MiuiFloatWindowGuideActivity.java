/*
 * Shows a guide screen that asks the user to turn on the floating-window permission, with a
 * prompt, an animated image and two buttons. Opening the screen reports a show event, and each
 * button reports its own event before or after closing. The confirm button hands off to
 * ChannelHelper.openFloatWindowPermission with the source "guide". The cancel button sends the
 * user to HomeActivity's local videos tab and, on first launch only, records that the overlay
 * permission was declined. finish is overridden, so every call to it also clears the AppSettings
 * guide-showing flag.
 */
package com.dravelor.recorder.screen.recorder.main.recorder.permission;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.screen.recorder.main.HomeActivity;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.ImageLoader;
import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.screen.recorder.config.AppSettings;
import com.dravelor.recorder.screen.recorder.main.device.ChannelHelper;
import com.dravelor.recorder.screen.recorder.report.EventReporter;

public class MiuiFloatWindowGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.durec_miui_float_window_guide_layout);
        setupViews();
        reportGuideShow();
    }

    private void setupViews() {
        ((TextView) findViewById(R.id.durec_miui_prompt)).setText(getString(R.string.durec_turn_on_pop_window_prompt, getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored)));
        ImageView gif = (ImageView) findViewById(R.id.durec_miui_guide_gif);
        // The animation is decoded as a GIF through ImageLoader. DiskCacheStrategy.DATA caches the
        // source data before it is decoded, so later shows skip reloading the drawable.
        ImageLoader.with(this).asGif().load(R.drawable.durec_miui_guide).diskCacheStrategy(DiskCacheStrategy.DATA).into(gif);
        ((TextView) findViewById(R.id.durec_miui_ok_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelHelper.getInstance().openFloatWindowPermission(MiuiFloatWindowGuideActivity.this, "guide");
                // finish is called right after the settings handoff, so this guide is not left
                // behind it; the overridden finish also resets the showing flag.
                finish();
                reportGuideOn();
            }
        });
        ((TextView) findViewById(R.id.durec_miui_cancel_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a first-launch cancel is stored as a decline; a later cancel just returns
                // to the home tab.
                if (AppSettings.isFirstLaunch()) {
                    AppSettings.setOverlayPermissionDeclined(true);
                }
                HomeActivity.startWithTab(getApplicationContext(), "localVideos");
                finish();
                reportGuideNoti();
            }
        });
    }

    @Override
    public String getPageName() {
        return "小米悬浮窗权限引导";
    }

    @Override
    public void finish() {
        // Both button handlers close the screen through this method, so the guide-showing flag is
        // reset on either choice.
        super.finish();
        AppSettings.setMiuiGuideShowing(false);
    }

    private void reportGuideShow() {
        EventReporter.report("record_details", "xiaomi_guide_show", null );
    }

    private void reportGuideOn() {
        EventReporter.report("record_details", "xiaomi_guide_on", null );
    }

    private void reportGuideNoti() {
        EventReporter.report("record_details", "xiaomi_guide_noti", null );
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MiuiFloatWindowGuideActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
