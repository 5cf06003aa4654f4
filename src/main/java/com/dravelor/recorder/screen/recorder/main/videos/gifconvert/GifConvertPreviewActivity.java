/*
 * Shows a full-screen looping preview of the trimmed video and turns the trimmed range into a GIF
 * when the user saves. The caller passes the edit data and video paths through static fields set
 * by start(), and onCreate finishes at once if no usable path was set. The player's callbacks
 * drive the screen: the first prepare hides the loading view, the end of playback restarts, and an
 * error opens a dialog that closes the activity. A save starts a GifConvertSession with a progress
 * overlay, and the listener's callbacks reset the converting and cancel flags, or return RESULT_OK
 * and finish on success.
 */
package com.dravelor.recorder.screen.recorder.main.videos.gifconvert;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.screen.recorder.main.player.AbstractVideoPlayer;
import com.dravelor.recorder.screen.recorder.main.player.exo.ExoPlayerWrapper;
import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditData;
import com.dravelor.recorder.screen.recorder.main.videos.edit.player.preview.VideoEditPreviewPlayer;
import com.dravelor.recorder.screen.recorder.main.videos.gifconvert.GifConvertHelper.GifConvertListener;
import com.dravelor.recorder.screen.recorder.main.videos.ui.VideoEditProgressView;
import com.dravelor.recorder.screen.recorder.report.EventReporter;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.FileUtils;
import com.dravelor.recorder.screen.recorder.utils.ImageInfo;

public class GifConvertPreviewActivity extends BaseActivity implements AbstractVideoPlayer.ControllerVisibilityListener {

    private VideoEditPreviewPlayer previewPlayer;
    private ViewGroup rootView;
    private View loadingView;
    private VideoEditProgressView progressView;
    /**
     * Becomes true on the first prepare only, so later prepares (for example after onStart) do not
     * hide the loading view or restart playback again.
     */
    private boolean startedPlaying = false;
    /**
     * Set by startConvert and cleared by every listener callback; while it is true, back cancels
     * the conversion instead of leaving.
     */
    private boolean converting;
    /**
     * Makes the overlay's cancel button call cancelConvert once per conversion; onConvertCancelled
     * and startConvert clear it again.
     */
    private boolean cancelRequested;
    /**
     * Cleared in onStart and set again in onPrepared, so onPause only records a position from a
     * player that has finished preparing.
     */
    private boolean playerReady;
    private int playbackPosition;
    private boolean wasPlaying;

    private GifConvertSession gifConvertTask;

    /**
     * Static, so values given to start() are read by the instance the intent creates; they stay
     * shared by every instance until the next start() call.
     */
    private static String[] videoPaths;
    private static EditData videoEditInfo;

    private GifConvertListener convertListener = new GifConvertListener() {
        @Override
        public void onConvertSuccess() {
            converting = false;
            setResult(Activity.RESULT_OK);
            finish();
        }

        @Override
        public void onConvertCancelled() {
            converting = false;
            cancelRequested = false;
        }

        @Override
        public void onConvertFailed() {
            converting = false;
        }

    };

    /**
     * With true, only the layout flags are set and the system bars stay visible; with false, the
     * hide, fullscreen, low-profile and immersive flags are added as well.
     */
    private void applyImmersive(boolean isImmersive) {
        int systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (!isImmersive) {
            systemUiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyImmersive(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Exits before setContentView, so the later lifecycle methods see a null previewPlayer and
        // skip their work.
        if (videoEditInfo == null || TextUtils.isEmpty(videoEditInfo.path)) {
            finish();
            return;
        }
        setContentView(R.layout.durec_video_edit_preivew);
        // Reads the file's dimensions to lock the orientation before the player views are looked
        // up and sized.
        applyVideoOrientation();
        rootView = (ViewGroup) findViewById(R.id.root);
        loadingView = findViewById(R.id.preview_video_loading);
        loadingView.setVisibility(View.VISIBLE);
        initPlayer();
        startPreview();
    }

    private void applyVideoOrientation() {
        ImageInfo imageInfo = FileUtils.getImageInfo(videoEditInfo.path);
        applyOrientation(imageInfo.width(), imageInfo.height());
    }

    private void initPlayer() {
        previewPlayer = (VideoEditPreviewPlayer) findViewById(R.id.durec_video_edit_preview_player);
        previewPlayer.setVideoPaths(videoPaths);
        // Sets the player's time render flags to 2.
        previewPlayer.setTimeRenderFlags(2);
        previewPlayer.setVideoEditPlayerInfo(videoEditInfo);
        previewPlayer.setOnPreparedListener(new ExoPlayerWrapper.OnPreparedListener() {
            @Override
            public void onPrepared(ExoPlayerWrapper exoPlayerWrapper) {
                if (!startedPlaying && previewPlayer != null) {
                    startedPlaying = true;
                    loadingView.setVisibility(View.GONE);
                    previewPlayer.setVisibility(View.VISIBLE);
                    previewPlayer.start();
                }
                // Set on every prepare, unlike startedPlaying, so that pause and resume cycles
                // keep saving positions.
                playerReady = true;
            }
        });
        previewPlayer.setPlayerStateListener(new ExoPlayerWrapper.PlayerStateListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState, int duration) {
                // 4: playback ended
                if (playWhenReady && playbackState == 4) {
                    previewPlayer.restart();
                }
            }
        });
        previewPlayer.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        previewPlayer.setOnSaveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked again here because the trimmed range comes from the edit data, not from
                // the range picker's limit.
                if (isWithinMaxLength()) {
                    startConvert();
                } else {
                    ToastUtils.showToast(R.string.durec_gif_lenght_exceed);
                }
            }
        });
        previewPlayer.setErrorListener(new ExoPlayerWrapper.ErrorListener() {
            @Override
            public boolean onError(ExoPlayerWrapper exoPlayerWrapper, Exception exception) {
                loadingView.setVisibility(View.GONE);
                showPlayError();
                // Sends the file path and the exception message under a gif-preview tag so that
                // failures can be traced to the source file.
                EventReporter.reportEvent("video_details", "play_erro",
                        videoEditInfo.path + "_gif_preview_" + exception.getMessage(), true);
                return true;
            }
        });
        previewPlayer.setOnControllerVisibilityChangeListener(this);
        previewPlayer.refreshLayout();
    }

    private void showProgressView() {
        // Only one overlay is ever added; later conversions reuse it, and its progress text stays
        // at the saving string.
        if (progressView != null) {
            return;
        }
        progressView = new VideoEditProgressView(this);
        progressView.setProgressText(R.string.durec_gif_saving);
        progressView.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!cancelRequested) {
                    cancelConvert();
                }
                cancelRequested = true;
            }
        });
        rootView.addView(progressView);
    }

    private void startConvert() {
        showProgressView();
        previewPlayer.prepareForSave();
        // Cancels any session still running from an earlier save before a new one replaces
        // gifConvertTask.
        cancelConvert();
        converting = true;
        cancelRequested = false;

        gifConvertTask = new GifConvertSession();
        // Passes the trim start and end unchanged to the helper, which also gets the progress view
        // to report into.
        Pair<Long, Long> over = new Pair<Long, Long>(videoEditInfo.trimData.start, videoEditInfo.trimData.end);
        GifConvertHelper.convert(this, videoEditInfo.path, over, gifConvertTask, progressView,
                convertListener);
    }

    private void cancelConvert() {
        if (gifConvertTask != null) {
            gifConvertTask.cancel();
        }
    }

    private void showPlayError() {
        // A dialog shown on a destroyed activity would fail, so late player errors are ignored.
        if (isDestroyed()) {
            return;
        }
        CustomDialog alertDialog = new CustomDialog(this);
        alertDialog.setDialogCancelable(false);
        alertDialog.setHasTitle(false);

        View view = LayoutInflater.from(getApplicationContext()).inflate(android.support.v7.appcompat.R.id.custom, null);
        ((ImageView) view.findViewById(R.id.emoji_icon))
                .setImageResource(R.drawable.durec_system_lacked_dialog_warn);

        view.findViewById(R.id.emoji_title).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.emoji_message))
                .setText(android.R.string.VideoView_error_text_unknown);

        alertDialog.setCustomView(view);

        alertDialog.setPositiveButton(android.R.string.VideoView_error_button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // Every way the dialog closes, including the button's dismiss, finishes the activity, so a
        // playback error always leaves this screen.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void startPreview() {
        previewPlayer.setVideoPath(videoEditInfo.path);
        previewPlayer.start();
    }

    private boolean isWithinMaxLength() {
        // Integer division by 100 truncates each end first. For example, start 150 and end 20120
        // give 1 and 201, a difference of 200, which passes. End 20200 gives 202 and fails.
        int start = (int) (videoEditInfo.trimData.start / 100);
        int end = (int) (videoEditInfo.trimData.end / 100);
        return end - start <= 200;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (previewPlayer != null) {
            // Set playerReady to false until it's prepared.
            playerReady = false;
            previewPlayer.onResume();
            // A position of 0 means there is nothing saved or the video was at its start, so a
            // fresh start is left to onPrepared.
            if (playbackPosition > 0) {
                if (wasPlaying) {
                    previewPlayer.start();
                }
                previewPlayer.seekTo(playbackPosition);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Until playerReady is set, getCurrentPosition would not reflect the real playback, so the
        // previous position is kept.
        if (previewPlayer != null && playerReady) {
            playbackPosition = previewPlayer.getCurrentPosition();
            wasPlaying = previewPlayer.isPlaying();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (previewPlayer != null) {
            // Stops playback while hidden; onStart resumes the player and seeks back to the saved
            // position.
            previewPlayer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The overlay is hidden and the session is cancelled so that the conversion does not keep
        // updating or finishing a destroyed activity.
        if (progressView != null) {
            progressView.hide();
        }
        cancelConvert();
        if (previewPlayer != null) {
            previewPlayer.stop();
        }
    }

    @Override
    public void onBackPressed() {
        if (converting) {
            cancelConvert();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onControllerVisibilityChanged(int visibility) {
        // GONE matches neither branch and leaves the system UI as it is.
        if (visibility == View.VISIBLE) {
            applyImmersive(true);
        } else if (visibility == View.INVISIBLE) {
            applyImmersive(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getWindow().getDecorView().invalidate();
        if (previewPlayer != null) {
            previewPlayer.refreshLayout();
        }
    }

    private void applyOrientation(int videoWidth, int videoHeight) {
        // A zero width or height falls through to portrait. A square video (equal sides) counts as
        // landscape.
        if (videoWidth >= videoHeight && videoWidth != 0 && videoHeight != 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * The intent carries no extras, because the data travels only in the static fields. The result
     * comes back to the caller under requestCode.
     */
    public static void start(Activity activity, EditData videoEditInfo,
                             String[] video, int requestCode) {
        GifConvertPreviewActivity.videoEditInfo = videoEditInfo;
        videoPaths = video;
        Intent intent = new Intent(activity, GifConvertPreviewActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public String getPageName() {
        return "GifConvertPreviewActivity";
    }
}
