/*
 * Runs a screen recording as a three-state machine held in a single instance per application
 * context. start() moves from idle to starting and launches the consent activity. That activity's
 * answer comes back as a local broadcast, and onPermissionResult turns it into a MediaProjection,
 * builds the recorder and a virtual display that mirrors the screen into the recorder's surface,
 * and moves to recording. stop() finishes the file and hands it on. A failure on the way reports
 * the exception, releases whatever was acquired and returns to idle. Every change goes through
 * setState to the shared recorder flags, the settings and the state listeners.
 */
package com.dravelor.recorder.screen.recorder.main.recorder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dravelor.recorder.audio.videoeditor.base.storage.paths.StoragePaths;
import com.dravelor.recorder.screen.recorder.config.AppSettings;
import com.dravelor.recorder.screen.recorder.main.common.LiveRecordingManager;
import com.dravelor.recorder.screen.recorder.main.control.RecorderListeners;
import com.dravelor.recorder.screen.recorder.main.control.RecorderState;
import com.dravelor.recorder.screen.recorder.media.MediaEngine;
import com.dravelor.recorder.screen.recorder.report.EventReporter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The screen recorder. start() asks for screen-capture consent (DuRecordPermissionPromptActivity
 * answers with the SCREEN_RECORD_PERMISSION broadcast); with consent it records the screen through a
 * virtual display into an MP4 in the videos folder, through the media engine's recorder, at the size, bit rate and frame rate the
 * settings give. States: 0 idle, 1 starting, 2 recording.
 */
public class ScreenRecordService {
    public static final String ACTION_PERMISSION = "com.dravelor.recorder.screen.recorder.SCREEN_RECORD_PERMISSION";
    /**
     * Named by string, so it is launched with setClassName and is not referenced at compile time.
     */
    static final String PERMISSION_ACTIVITY =
            "com.dravelor.recorder.screen.recorder.main.recorder.permission.DuRecordPermissionPromptActivity";

    private static ScreenRecordService instance;

    private final Context context;
    private int state;
    private long startTime;
    private String outputPath;
    private MediaProjection projection;
    private MediaRecorder recorder;
    private VirtualDisplay display;

    private final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing result code counts as cancelled, and a missing data intent also ends the
            // attempt in onPermissionResult.
            onPermissionResult(intent.getIntExtra("result_code", Activity.RESULT_CANCELED),
                    (Intent) intent.getParcelableExtra("data"));
        }
    };

    private ScreenRecordService(Context context) {
        // Only the application context is kept, so the long-lived instance does not hold an
        // Activity alive.
        this.context = context.getApplicationContext();
        // Registered for the whole life of the instance, so the answer can arrive while the
        // consent activity is on screen.
        LocalBroadcastManager.getInstance(this.context)
                .registerReceiver(permissionReceiver, new IntentFilter(ACTION_PERMISSION));
    }

    /**
     * Synchronized, so concurrent calls agree on one instance.
     */
    public static synchronized ScreenRecordService getInstance(Context context) {
        // one per application
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ScreenRecordService(context);
        }
        return instance;
    }

    public int getState() {
        return state;
    }

    public long getStartTime() {
        return startTime;
    }

    /** Asks for capture consent; recording starts when it is given. */
    public void start() {
        // Ignored while starting or recording, so repeated calls launch a single consent prompt.
        if (state != 0) {
            return;
        }
        // Moves to starting before the launch, because onPermissionResult accepts answers only in
        // that state.
        setState(1);
        Intent intent = new Intent().setClassName(context, PERMISSION_ACTIVITY)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            EventReporter.reportException("record_details", e);
            // If the activity cannot be started, the state returns to idle so that start() can be
            // tried again.
            setState(0);
        }
    }

    void onPermissionResult(int resultCode, Intent data) {
        // Answers that arrive with no start pending, for instance after release() gave it up, are
        // ignored.
        if (state != 1) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            // A refusal returns to idle without a report.
            setState(0);
            return;
        }
        MediaProjectionManager manager =
                (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        try {
            projection = manager.getMediaProjection(resultCode, data);
            if (projection == null) {
                // Turned into an exception so the shared catch reports the failure and cleans up.
                throw new IllegalStateException("no media projection");
            }
            startRecorder();
            // Taken after recorder.start(), so setup time is not counted.
            startTime = System.currentTimeMillis();
            setState(2);
        } catch (IOException | RuntimeException e) {
            EventReporter.reportException("record_details", e);
            // Frees whatever was created before the failure; each field is checked for null first.
            releaseRecorder();
            setState(0);
        }
    }

    private void startRecorder() throws IOException {
        String dir = StoragePaths.Video.getDirectory();
        if (dir == null) {
            throw new IOException("no videos folder");
        }
        new File(dir).mkdirs();
        // Named from the local time to the second; Locale.US keeps the digits ASCII whatever the
        // device locale.
        outputPath = dir + File.separator + "Recorder_"
                + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".mp4";

        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        int[] size = videoSize(metrics.widthPixels, metrics.heightPixels, AppSettings.getVideoResolution());

        recorder = MediaEngine.prepareRecorder(outputPath, size[0], size[1], AppSettings.getVideoBitrate(),
                AppSettings.getVideoFrameRate(), AppSettings.isAudioEnabled());
        // The display has the scaled size and the screen's density, and draws into the recorder's
        // input surface; AUTO_MIRROR makes it show the default display's content.
        display = projection.createVirtualDisplay("recorder", size[0], size[1], metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
        // Started last, once its input surface has a display feeding it.
        recorder.start();
    }

    /**
     * Scales the screen so its short side is the chosen resolution (never above the screen's), both
     * sides even as the encoder needs. Example: 1080x2340 at 720 gives 720x1560.
     */
    static int[] videoSize(int width, int height, int resolution) {
        int shortSide = Math.min(width, height);
        // Only scales down: a resolution of 0 or less, or one not below the short side, keeps
        // scale 1, so 1080 on a 720x1280 screen records at 720x1280.
        float scale = resolution > 0 && resolution < shortSide ? (float) resolution / shortSide : 1f;
        // Clearing the lowest bit rounds an odd side down: 1080x2339 at 720 scales to 720 and
        // 1559.33, which rounds to 1559 and becomes 1558.
        return new int[]{Math.round(width * scale) & ~1, Math.round(height * scale) & ~1};
    }

    /** Ends the recording and hands the file to the media store. */
    public void stop() {
        if (state != 2) {
            return;
        }
        String path = outputPath;
        boolean saved = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no frame was written; the file is then unusable
            saved = false;
            new File(path).delete();
        }
        // Runs whether or not the stop succeeded, and it also ends the projection.
        releaseRecorder();
        setState(0);
        if (saved) {
            // Only a file whose recorder stopped cleanly is passed on.
            LiveRecordingManager.onMediaSaved(context, path, true);
        }
    }

    private void releaseRecorder() {
        if (display != null) {
            display.release();
            display = null;
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (projection != null) {
            projection.stop();
            projection = null;
        }
    }

    private void setState(int newState) {
        state = newState;
        // At most one of the two flags is true, and both are false when idle.
        RecorderState.isBusy = newState == 1;
        RecorderState.isRunning = newState == 2;
        AppSettings.setRecording(newState == 2);
        AppSettings.setRecordState(newState);
        // Listeners are told last, once the shared flags and the settings already hold the new
        // state.
        RecorderListeners.notifyState(newState);
    }

    /** A rotation while recording keeps the video's size; the virtual display follows the screen. */
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /** Stops a running recording and gives up a pending start. */
    public void release() {
        if (state == 2) {
            stop();
        } else if (state == 1) {
            // Giving up a pending start returns to idle, so a later consent answer is ignored by
            // onPermissionResult.
            setState(0);
        }
    }
}
