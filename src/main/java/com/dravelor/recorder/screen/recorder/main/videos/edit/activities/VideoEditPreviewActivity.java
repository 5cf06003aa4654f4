/*
 * launchEdit parks the EditData and render names in static fields and starts this screen for a
 * result; onCreate reads them into a VideoEditPreviewPlayer, which starts playing as soon as it is
 * prepared. Only the player's save button sets RESULT_OK; its back button and the system back key
 * finish without a result, which Android reports as RESULT_CANCELED.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.screen.recorder.main.player.exo.ExoPlayerWrapper;
import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditData;
import com.dravelor.recorder.screen.recorder.main.videos.edit.player.preview.VideoEditPreviewPlayer;

/**
 * Full-screen preview of an edit screen's changes. Save answers RESULT_OK, so the screen keeps
 * the edit; back answers RESULT_CANCELED.
 */
public class VideoEditPreviewActivity extends BaseActivity {
    /**
     * Static hand-off rather than intent extras; statics do not survive a restart of the process,
     * in which case onCreate finds null and closes.
     */
    private static EditData previewData;
    private static String[] previewRenders;

    private VideoEditPreviewPlayer player;

    /**
     * @param status       the edit being previewed, for reports
     * @param functionFlag which edit function asks, for reports
     */
    public static void launchEdit(Activity activity, EditData data, String[] renders, int requestCode,
                                  String status, int functionFlag) {
        previewData = data;
        previewRenders = renders;
        Intent intent = new Intent(activity, VideoEditPreviewActivity.class);
        intent.putExtra("status", status);
        intent.putExtra("function", functionFlag);
        // requestCode comes back to the calling activity in onActivityResult together with
        // RESULT_OK or RESULT_CANCELED.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (previewData == null || previewData.path == null) {
            finish();
            return;
        }
        setContentView(R.layout.durec_video_edit_preivew);
        final View loading = findViewById(R.id.preview_video_loading);
        player = (VideoEditPreviewPlayer) findViewById(R.id.durec_video_edit_preview_player);
        player.setRenderNames(previewRenders);
        player.setVideoEditPlayerInfo(previewData);
        player.setOnPreparedListener(new ExoPlayerWrapper.OnPreparedListener() {
            @Override
            public void onPrepared(ExoPlayerWrapper wrapper) {
                // The spinner is hidden and playback starts only once the player is prepared, so
                // the preview plays without a tap.
                loading.setVisibility(View.GONE);
                player.start();
            }
        });
        player.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        player.setOnSaveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        player.setVideoPath(previewData.path);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // player stays null when onCreate finished early, hence the check.
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public String getPageName() {
        return "VideoEditPreviewActivity";
    }
}
