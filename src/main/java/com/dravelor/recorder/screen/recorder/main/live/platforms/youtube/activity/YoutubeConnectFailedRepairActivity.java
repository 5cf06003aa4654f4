/*
 * Lets the user redo the YouTube live web authorization after a connection failure, reusing the
 * superclass's sign-in WebView flow. start clears the repaired flag in LiveConfig before
 * launching, and onEnabled sets it back to true once the dashboard loads, so the stored flag reads
 * true only after a completed pass. Until then the repaired field makes back presses open a
 * confirm dialog instead of leaving.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import appstacks.message.R;

import com.dravelor.recorder.screen.recorder.main.live.tools.LiveConfig;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;

public class YoutubeConnectFailedRepairActivity extends YoutubeLiveEnabledActivity {
    /**
     * Set only in onEnabled; while false, onBackPressed shows the leave dialog rather than going
     * back.
     */
    private boolean repaired = false;

    public static void start(Context context) {
        // Cleared before the activity starts, so an attempt that fails or is abandoned leaves the
        // stored flag false.
        LiveConfig.setYoutubeConnectRepaired(false);
        Intent intent = new Intent(context, YoutubeConnectFailedRepairActivity.class);
        context.startActivity(intent);
    }

    /**
     * Replaces the superclass version without calling super, so no enabled event is reported and
     * no RESULT_OK is set; it only records success and closes.
     */
    @Override
    protected void onEnabled() {
        ToastUtils.show(R.style.Base_Widget_AppCompat_ListView_Menu);
        repaired = true;
        LiveConfig.setYoutubeConnectRepaired(true);
        finish();
    }

    @Override
    public void onBackPressed() {
        // After a repair, the press falls through to the superclass, which still ignores it while
        // its canGoBack is false.
        if(!repaired) {
            initUrls();
        }else {
            super.onBackPressed();
        }
    }

    // 修复完成前返回时,弹出确认离开的对话框
    private void initUrls() {
        // Being private, this is separate from the superclass's initUrls, which onCreate still
        // calls to set the sign-in URL.
        CustomDialog.DialogBuilder dialogBuilder = new CustomDialog.DialogBuilder(this);
        View contentView = LayoutInflater.from(this).inflate(android.support.v7.appcompat.R.id.custom, null);
        contentView.findViewById(com.dravelor.recorder.audio.videoeditor.R.id.emoji_title).setVisibility(View.GONE);
        ((ImageView)contentView.findViewById(com.dravelor.recorder.audio.videoeditor.R.id.emoji_icon)).setImageResource(android.support.v7.appcompat.R.style.Widget_AppCompat_DropDownItem_Spinner);
        contentView.findViewById(com.dravelor.recorder.audio.videoeditor.R.id.emoji_title).setVisibility(View.GONE);
        ((TextView)contentView.findViewById(com.dravelor.recorder.audio.videoeditor.R.id.emoji_message)).setText(com.dravelor.recorder.audio.videoeditor.R.string.durec_leave_fix_youtube_connect_problem_page_warning);
        // The positive button shows a warning toast and finishes this activity; the negative
        // button has no listener and only closes the dialog.
        dialogBuilder.setTitle((String) null)
                .setView(contentView)
                .setCloseable(true)
                .setPositiveButton(R.style.TextAppearance_AppCompat_Headline, (dialog, which) -> {
                    ToastUtils.show(com.dravelor.recorder.audio.videoeditor.R.string.durec_interrupt_fix_youtube_connect_problem_warning);
                    dialog.dismiss();
                    YoutubeConnectFailedRepairActivity.this.finish();
                })
                .setNegativeButton(R.style.TextAppearance_AppCompat_Caption, null)
                .show();
    }

    @Override
    public String getPageName() {
        return "Youtube连接失败修复页面";
    }
}
