/*
 * Turns a video, given by path in the launching intent, into a GIF over a time range the user
 * picks. The path feeds an ExoGLVideoPlayer; after its first prepare, a worker thread pulls ten
 * thumbnails into GifConvertView and the UI thread then enables preview. The view reports seeks
 * and convert and preview taps back here. Preview opens GifConvertPreviewActivity with the range
 * as trim data, while convert hands the range, a new GifConvertSession and the progress view to
 * GifConvertHelper, whose listener clears the converting flag. Lifecycle callbacks stop, restart
 * and reseek the player, and back press cancels a conversion or asks before leaving.
 */
package com.dravelor.recorder.screen.recorder.main.videos.gifconvert;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.screen.recorder.main.player.exo.ExoGLVideoPlayer;
import com.dravelor.recorder.screen.recorder.main.player.exo.ExoPlayerWrapper;
import com.dravelor.recorder.screen.recorder.main.videos.edit.VideoEditReporter;
import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditData;
import com.dravelor.recorder.screen.recorder.main.videos.ui.VideoEditProgressView;
import com.dravelor.recorder.screen.recorder.media.VideoFrameExtractor;
import com.dravelor.recorder.screen.recorder.report.EventReporter;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.Logger;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;

import java.io.IOException;

public class GifConvertActivity extends BaseActivity implements View.OnClickListener {
    private String videoPath;
    private ExoGLVideoPlayer player;
    private View loadingView;
    private GifConvertView convertView;
    private VideoEditProgressView progressView;
    /**
     * Set by the first prepare callback; it gates the playback helpers and limits frame extraction
     * to one run.
     */
    private boolean playerPrepared = false;
    private boolean firstResume = true;
    /**
     * Set by the progress cancel button so later taps don't cancel again; cleared when a
     * conversion starts or fails.
     */
    private boolean saving;
    /**
     * True from startConvert until the helper reports success, failure or cancellation;
     * onBackPressed checks it.
     */
    private boolean converting;
    /**
     * Saved in onPause and sought to again in onResume; 0 means there is nothing to restore.
     */
    private int playbackPosition;
    /**
     * Session of the latest conversion, kept so it can be cancelled; null until the first convert.
     */
    private GifConvertSession converter;
    private long videoDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a non-empty path there is nothing to play, so the activity shows an error toast
        // and finishes before any layout is set, and initViews never runs.
        if (!loadVideoPath()) {
            showErrorAndExit();
            return;
        }
        setContentView(R.layout.durec_gif_convert_layout);
        initViews();
    }

    private void showErrorAndExit() {
        ToastUtils.show(android.R.string.VideoView_error_text_unknown);
        finish();
    }

    private boolean loadVideoPath() {
        String path = getIntent().getStringExtra("extra_video_path");
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        videoPath = path;
        return true;
    }

    private void initViews() {
        loadingView = findViewById(R.id.gif_convert_loading);
        loadingView.setVisibility(View.VISIBLE);
        initTitleBar();
        initPlayer();
        initProgress();
        convertView = (GifConvertView) findViewById(R.id.gif_converter_view);
        // Preview stays disabled until prepareFrames has filled the thumbnails and set the
        // duration.
        convertView.setPreviewBtnEnabled(false);
        convertView.setGifConvertOperation(new GifConvertView.GifConvertOperation() {
            @Override
            public void onSeek(int position) {
                player.seekToPosition(position);
            }

            @Override
            public void onConvertClick() {
                startConvert();
            }

            @Override
            public void onPreviewClick() {
                openPreview();
            }
        });
    }

    private void initTitleBar() {
        ((TextView) findViewById(R.id.durec_title)).setText(R.string.durec_video_to_gif);
        findViewById(R.id.durec_back).setOnClickListener(this);
    }

    private void initPlayer() {
        player = (ExoGLVideoPlayer) findViewById(R.id.gif_converter_player);
        player.setShowController(false);
        player.setOnPreparedListener(new ExoPlayerWrapper.OnPreparedListener() {
            @Override
            public void onPrepared(ExoPlayerWrapper exoPlayerWrapper) {
                // If this callback fires more than once, the duration and loading view are
                // refreshed each time, but thumbnails are extracted only on the first call.
                videoDuration = exoPlayerWrapper.getDuration();
                loadingView.setVisibility(View.GONE);
                if (!playerPrepared) {
                    prepareFrames();
                }
                playerPrepared = true;
            }
        });
        player.setOnPlayBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    pausePlayback();
                } else {
                    startPlayback();
                }
            }
        });
        player.setOnCompletionListener(new ExoPlayerWrapper.OnCompletionListener() {
            @Override
            public void onCompletion(ExoPlayerWrapper exoPlayerWrapper) {
                player.resetPlayback();
            }
        });
        player.setOnErrorLietener(new ExoPlayerWrapper.ErrorListener() {
            @Override
            public boolean onError(ExoPlayerWrapper exoPlayerWrapper, Exception e) {
                // On a player error, the loading view is hidden and an error dialog is shown;
                // dismissing that dialog finishes the activity.
                loadingView.setVisibility(View.GONE);
                showErrorDialog();
                return true;
            }
        });
        player.setVideoPath(videoPath);
    }

    private void initProgress() {
        progressView = (VideoEditProgressView) findViewById(R.id.gif_convert_progress);
        progressView.setProgressText(R.string.durec_gif_saving);
        progressView.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first tap cancels. saving then stays true until the next startConvert
                // or a failure, so repeated taps are ignored.
                if (!saving) {
                    cancelConvert();
                }
                saving = true;
            }
        });
    }

    private void prepareFrames() {
        // Extraction runs off the UI thread and results are posted back. On success, the update is
        // skipped if the activity is already finishing or destroyed.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    extractFrames();
                    ThreadUtils.postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing() || isDestroyed()) {
                                Logger.d("EditVideoActivity", "EditVideoActivity is finishing or destroyed");
                                return;
                            }
                            convertView.setVideoInfo(videoDuration);
                            convertView.setPreviewBtnEnabled(true);
                        }
                    });
                } catch (IOException e) {
                    // If the source can't be read, the loading view is hidden, a toast is shown
                    // and the activity finishes.
                    ThreadUtils.postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(View.GONE);
                            showErrorAndExit();
                        }
                    });
                }
            }
        });
    }

    private void extractFrames() throws IOException {
        VideoFrameExtractor extractor = new VideoFrameExtractor();
        extractor.setMaxSize(360);
        try {
            extractor.setDataSource(videoPath);

            // The slider maximum is the raw duration, while the sample times below use the
            // duration multiplied by 1000.
            convertView.setMax((int) videoDuration);
            convertView.resetRange();
            // One tenth of the scaled duration gives ten evenly spaced sample times. For a
            // duration of 5000, the bound is 5,000,000 and the step 500,000, so frames are taken
            // at 0, 500,000, and so on up to 4,500,000. A duration of 0 gives a step of 0, but the
            // check 0 < 0 fails at once, so no frames are taken.
            long frameInterval = videoDuration * 1000L / 10;
            for (long time = 0; time < videoDuration * 1000L; time += frameInterval) {
                Bitmap frame = extractor.getFrameAtTime(time, false);
                convertView.setThumbnail(frame);
            }
        } finally {
            // The extractor is released whether extraction succeeds or throws.
            extractor.release();
        }
    }

    private void showErrorDialog() {
        if (isDestroyed()) {
            return;
        }
        CustomDialog dialog = new CustomDialog(this);
        dialog.setShowTitle(false);
        dialog.setShowCloseButton(false);
        View v = LayoutInflater.from(getApplicationContext()).inflate(android.support.v7.appcompat.R.id.custom, null);
        ImageView icon = (ImageView) v.findViewById(R.id.emoji_icon);
        icon.setImageResource(R.drawable.durec_system_lacked_dialog_warn);
        v.findViewById(R.id.emoji_title).setVisibility(View.GONE);
        TextView msgView = (TextView) v.findViewById(R.id.emoji_message);
        msgView.setText(android.R.string.VideoView_error_text_unknown);
        dialog.setView(v);
        dialog.setPositiveButton(android.R.string.VideoView_error_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Whatever dismisses this dialog, the listener finishes the activity; touches outside the
        // dialog do not dismiss it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.durec_back) {
            onBackPressed();
        }
    }

    private void startPlayback() {
        // Both playback helpers do nothing until the player has been prepared.
        if (player != null && playerPrepared) {
            player.start();
            player.updatePlayButton();
        }
    }

    private void pausePlayback() {
        if (player != null && playerPrepared) {
            player.pausePlayback();
            player.updatePlayButton();
        }
    }

    private void openPreview() {
        pausePlayback();
        // The range pair is read as a Long start and end. Request code 279 is matched in
        // onActivityResult, where an OK result from the preview also closes this screen.
        Pair range = convertView.getRange();
        EditData editData = new EditData();
        editData.path = videoPath;
        editData.trimData = new EditData.TrimData();
        editData.trimData.start = (Long) range.first;
        editData.trimData.end = (Long) range.second;
        GifConvertPreviewActivity.start(this, editData, new String[0], 279);
        trackPlaySelected();
    }

    private void startConvert() {
        pausePlayback();
        // Any earlier session is cancelled before a new one replaces it. The flags are reset so
        // that the progress cancel button works again.
        cancelConvert();
        converting = true;
        saving = false;
        converter = new GifConvertSession();
        GifConvertHelper.convert(this, videoPath, convertView.getRange(), converter, progressView, convertListener);
    }

    private void cancelConvert() {
        if (converter != null) {
            converter.cancel();
        }
    }

    private GifConvertHelper.GifConvertListener convertListener = new GifConvertHelper.GifConvertListener() {
        @Override
        public void onConvertSuccess() {
            // Success ends this screen. Failure also resets saving, so the cancel button can act
            // on the next attempt, while cancellation only clears converting.
            converting = false;
            finish();
        }

        @Override
        public void onConvertFailed() {
            converting = false;
            saving = false;
        }

        @Override
        public void onConvertCancelled() {
            converting = false;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 279 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume does not start the player here. Later resumes restart it, because
        // onStop stopped it, and then seek back to the position saved in onPause.
        if (!firstResume) {
            resumePlayer();
        }
        if (player != null && playbackPosition > 0) {
            player.seekToPosition(playbackPosition);
        }
        firstResume = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown hides the progress view, cancels any running session and stops the player.
        if (progressView != null) {
            progressView.hide();
        }
        cancelConvert();
        stopPlayer();
    }

    private void stopPlayer() {
        if (player != null) {
            player.stop();
        }
    }

    private void resumePlayer() {
        if (player != null) {
            player.start();
        }
    }

    @Override
    public String getPageName() {
        return "gif-convert";
    }

    @Override
    public void onBackPressed() {
        // While converting, back only cancels the session and stays on this screen. Otherwise, if
        // the view reports a range ready to convert, the user is asked to convert or discard
        // before leaving.
        if (converting) {
            cancelConvert();
            return;
        }
        if (convertView.canConvert()) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showExitDialog() {
        // The positive button starts a conversion, and the negative one reports a discard and
        // finishes. Touching outside just closes the dialog and keeps the screen, since the
        // dismiss listener does nothing.
        CustomDialog dialog = new CustomDialog(this);
        dialog.setShowTitle(false);
        dialog.setShowCloseButton(false);
        View v = LayoutInflater.from(getApplicationContext()).inflate(android.support.v7.appcompat.R.id.custom, null);
        ImageView icon = (ImageView) v.findViewById(R.id.emoji_icon);
        icon.setImageResource(R.drawable.durec_share_guide_dialog_img);
        v.findViewById(R.id.emoji_title).setVisibility(View.GONE);
        TextView msgView = (TextView) v.findViewById(R.id.emoji_message);
        msgView.setText(appstacks.message.R.style.Widget_AppCompat_ActionBar);
        dialog.setView(v);
        dialog.setPositiveButton(appstacks.message.R.style.TextAppearance_Compat_Notification_Info, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startConvert();
            }
        });
        dialog.setNegativeButton(appstacks.message.R.style.Widget_AppCompat_ActionBar_Solid, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                VideoEditReporter.reportDiscard();
                finish();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        dialog.show();
    }

    private void trackPlaySelected() {
        EventReporter.report("trim_details", "play_selected", null);
    }

    public static void launch(Context context, String videoPath) {
        Intent intent = new Intent(context, GifConvertActivity.class);
        intent.putExtra("extra_video_path", videoPath);
        // FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a context that is not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
