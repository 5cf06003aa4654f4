/*
 * Shows a short-lived banner that guides the user to allow pop-up windows. The banner is a
 * fixed-height content view at the top of a full-screen frame and holds a guidance card and a
 * hint. A tap anywhere on the frame, the close button, a 5-second timer or stop() ends it, and
 * finish() turns off the exit animation. stop() finds the running instance through
 * BaseActivity.finishByKey, using the key that getActivityKey returns.
 */
package com.dravelor.recorder.screen.recorder.main.recorder.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.BaseActivity;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;

public class MiuiDrawOverlayAuthorizeGuidance extends BaseActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, MiuiDrawOverlayAuthorizeGuidance.class);
        // An Activity context can start this activity in its own task; any other context needs
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only then.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void stop() {
        // Must match getActivityKey; changing one without the other leaves stop() unable to find
        // this activity.
        BaseActivity.finishByKey("miui_drawoverlay");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The frame fills the screen, so taps outside the banner reach its click listener and
        // close the guidance.
        FrameLayout container = new FrameLayout(this);
        FrameLayout.LayoutParams containerLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(containerLp);

        int height = getResources().getDimensionPixelOffset(R.dimen
                .durec_usage_permission_guidance_height);
        // The banner is MATCH_PARENT wide and as tall as the dimension resource, and it sits at
        // the frame's top-left because no gravity is set.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                height);
        View contentView = LayoutInflater.from(this).inflate(R.layout.durec_permission_guidance,
                null);
        contentView.setBackgroundColor(getResources().getColor(R.color.durec_preview_toolbar_bg));
        contentView.setLayoutParams(lp);

        container.addView(contentView);
        setContentView(container);
        ((CardView) findViewById(R.id.guidance_layout)).addView(createGuidanceView());
        ((TextView) findViewById(R.id.hint)).setText(R.string
                .durec_guide_open_popup_window_permission_text);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Closes on its own after 5000 ms even if the user does nothing.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 5000);
    }

    private View createGuidanceView() {
        View root = LayoutInflater.from(this).inflate(R.layout.durec_miui_draw_overlay_guidance,
                null);
        ((TextView) root.findViewById(R.id.guidance_title)).setText(R.string
                .duress_miui_window_guide_title);
        ((TextView) root.findViewById(R.id.guidance_subtitle)).setText(R.string
                .duress_miui_window_guide_title);
        return root;
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations makes the activity disappear without a transition on every
        // finish path.
        overridePendingTransition(0, 0);
    }

    @Override
    public String getPageName() {
        return "pdog";
    }

    @Override
    protected String getActivityKey() {
        return "miui_drawoverlay";
    }
}
