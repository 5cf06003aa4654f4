/*
 * Shows the requirements for the YouTube VIP application and, optionally, an apply button that
 * opens RequestVipActivity. The two launch helpers differ only in the show_apply extra:
 * startForApply sets it to true, start sets it to false, and onCreate reads it to show or hide the
 * button. Two requirement items open the same dialog with the embedding details.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.ActionBarHelper;
import com.dravelor.recorder.screen.recorder.AppConfig;
import com.dravelor.recorder.screen.recorder.BaseActivity;
import com.dravelor.recorder.screen.recorder.main.live.common.report.LiveStatistics;
import com.dravelor.recorder.screen.recorder.main.live.tools.LiveConfig;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;

public class RequestVipGuideActivity extends BaseActivity {
    public static void startForApply(Context context) {
        Intent intent = new Intent(context, RequestVipGuideActivity.class);
        intent.putExtra("show_apply", true);
        context.startActivity(intent);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, RequestVipGuideActivity.class);
        intent.putExtra("show_apply", false);
        context.startActivity(intent);
    }

    @Override
    protected String getCategory() {
        return "youtube";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.durec_request_vip_guide_activity_layout);
        ((View) findViewById(R.id.rush_gaming_vip_icon)).setVisibility(AppConfig.rushGamingVipEnabled ? View.VISIBLE : View.GONE);
        ActionBarHelper.with(this).setTitle(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button).setListener(this);

        // A missing extra defaults to false, so a launch without either helper hides the apply
        // button.
        boolean apply = getIntent().getBooleanExtra("show_apply", false);
        View start = findViewById(R.id.start);
        if (apply) {
            start.setVisibility(View.VISIBLE);
            // Applying opens the form, records in LiveConfig that apply was clicked, reports it,
            // and finishes the guide, so back from the form does not return here.
            start.setOnClickListener(view -> {
                RequestVipActivity.start(this);
                LiveConfig.setVipApplyClicked();
                LiveStatistics.reportGuideApplyClick();
                finish();
            });
        } else {
            start.setVisibility(View.GONE);
        }
        findViewById(R.id.requirements_embed_info)
                .setOnClickListener(this::showRequirementsDialog);
        // Both the embed info item and the third requirement text open the same dialog; the
        // subscriber requirement text is formatted with 100, the threshold VipStatusChecker tests.
        findViewById(R.id.requirements_text_3)
                .setOnClickListener(this::showRequirementsDialog);
        ((TextView) findViewById(R.id.requirements_text_2))
                .setText(getString(R.string.durec_streamer_sub_nums, 100));
    }

    private void showRequirementsDialog(View view) {
        View dialogView = LayoutInflater.from(this).inflate(android.support.v7.appcompat.R.id.customPanel, null);
        ((TextView) dialogView.findViewById(R.id.embed_info_text))
                .setText(getString(R.string.durec_request_vip_require_embedded_detail, getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored)));
        // The dialog can be cancelled, and its only button simply dismisses it.
        new CustomDialog.DialogBuilder(this).setView(dialogView).setCancelable(true).setWidth(-1).setPositiveButton(appstacks.message.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse, (dialog, which) -> {
            dialog.dismiss();
        }).show();
    }

    @Override
    public String getPageName() {
        return "request_vip_guide_act";
    }
}
