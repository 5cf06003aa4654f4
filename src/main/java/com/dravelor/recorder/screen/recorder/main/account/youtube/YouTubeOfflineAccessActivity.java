/*
 * Reports YouTube offline-access results to a caller's listener, which start (first grant) or
 * startRefresh stores in a static field before launching. onCreate keeps a copy of that listener,
 * so onDestroy clears the static only if no later launch has replaced it. The finish methods
 * record statistics, notify the listener and close. showWarningDialog builds a message dialog
 * whose confirm and cancel paths both lead to onWarningDismissed.
 */
package com.dravelor.recorder.screen.recorder.main.account.youtube;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.appcompat.R;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dravelor.recorder.screen.recorder.BaseActivity;
import com.dravelor.recorder.screen.recorder.main.live.common.report.LiveStatistics;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.manager.YoutubeAccountManager;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;

public class YouTubeOfflineAccessActivity extends BaseActivity {

    /**
     * Static, so each start call overwrites it. The finish methods do not clear it; onDestroy
     * does.
     */
    private static YouTubeLoginContract.YouTubeAuthListener listener = null;

    public static void start(Context context, YouTubeLoginContract.YouTubeAuthListener _listener) {
        listener = _listener;
        Intent intent = new Intent(context, YouTubeOfflineAccessActivity.class);
        intent.putExtra("auth_to_refresh", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startRefresh(Context context, YouTubeLoginContract.YouTubeAuthListener _listener) {
        listener = _listener;
        Intent intent = new Intent(context, YouTubeOfflineAccessActivity.class);
        intent.putExtra("auth_to_refresh", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private boolean refreshing;

    private YouTubeLoginContract.YouTubeAuthListener ownListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Snapshot of the listener this instance was launched with, compared by reference in
        // onDestroy.
        ownListener = listener;
    }

    /**
     * login selects the text: true shows the login-expired message, false shows the
     * missing-offline-access warning.
     */
    private void showWarningDialog(final boolean login) {
        View customView = LayoutInflater.from(this).inflate(R.id.custom, null);
        View titleView = customView.findViewById(com.dravelor.recorder.audio.videoeditor.R.id.emoji_title);
        titleView.setVisibility(View.GONE);
        TextView messageView = customView.findViewById(com.dravelor.recorder.audio.videoeditor.R.id.emoji_message);
        messageView.setText(login ? com.dravelor.recorder.audio.videoeditor.R.string.durec_ytb_login_expired
                : com.dravelor.recorder.audio.videoeditor.R.string.durec_ytb_lack_of_offline_warn);
        // The dialog can be cancelled with back but not by touching outside, so cancel always
        // comes through the cancel listener below.
        final CustomDialog dialog = new CustomDialog.DialogBuilder(this)
                .setTitle((String) null)
                .setView(customView)
                .setCanceledOnTouchOutside(false)
                .setCancelable(true)
                .create();
        // The button and the cancel listener run the same two steps, so a confirm and a dismissal
        // have the same effect.
        dialog.setPositiveButton(appstacks.message.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse, (dialog1, which) -> {
            onWarningDismissed(login);
            dialog.dismiss();
        });
        dialog.setOnCancelListener(dialog12 -> {
            onWarningDismissed(login);
            dialog.dismiss();
        });
        dialog.show();
    }

    private void onWarningDismissed(boolean login) {
    }

    @Override
    protected String getPlatform() {
        return "youtube";
    }

    @Override
    public String getPageTag() {
        return "Ytoaa";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void finishWithSuccess(String authCode) {
        if (refreshing) {
            YoutubeAccountManager.getInstance().setNeedRefresh(true);
        }
        // Statistics receive !refreshing, so a refresh is reported differently from a first grant.
        LiveStatistics.reportOfflineAccess(!refreshing);
        if (listener != null) {
            listener.onSuccess(authCode);
        }
        finish();
    }

    private void finishWithError(String msg) {
        LiveStatistics.reportOfflineAccessError(!refreshing, msg);
        if (listener != null) {
            // Every error reaches the listener with the fixed code 1005, plus the message.
            listener.onError(1005, msg);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If a newer start replaced the static listener, the references differ and the newer
        // listener is kept.
        if (listener == ownListener) {
            listener = null;
        }
    }
}
