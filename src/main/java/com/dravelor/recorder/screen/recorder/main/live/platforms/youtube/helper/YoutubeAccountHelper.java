package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.YoutubeLiveEnabledActivity;

/**
 * What the user is told when the YouTube channel can't go live.
 */
public class YoutubeAccountHelper {

    /** The channel has not enabled live streaming: its page tells how. */
    public static void showNeedEnableDialog(Context context) {
        context.startActivity(new Intent(context, YoutubeLiveEnabledActivity.class));
    }

    public static void showEnableFailedDialog(Context context) {
        show(context, R.string.durec_live_enabled__by_youtube_reason);
    }

    public static void showInvalidEndTimeDialog(Context context) {
        show(context, R.string.durec_failed_to_connect_youtube);
    }

    private static void show(Context context, int message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
