/*
 * Runs screen recordings as an IntentService: each intent action starts, pauses, resumes, stops or
 * queries one recording, handled in turn on the service's worker thread. The active ScreenRecorder
 * sits in a static field guarded by a static lock, because screen-off and shake callbacks reach it
 * from other threads. The MediaProjection and many session flags are stored on MyApplication, and
 * status changes are posted over EventBus as RecordingState. When a file completes,
 * onRecordComplete either shows the result screen or, when debug mode is set, chains the next
 * segment through prepareRecording with the stored projection grant.
 */
package com.dravelor.recorder.audio.videoeditor.services;

import android.Manifest;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Vibrator;

import com.dravelor.recorder.audio.videoeditor.activities.RecordResultActivity;
import com.dravelor.recorder.audio.videoeditor.activities.ShakeStopRecordActivity;
import com.dravelor.recorder.audio.videoeditor.activities.SpaceWarningActivity;
import com.dravelor.recorder.audio.videoeditor.ad.ResultCardFactory;
import com.dravelor.recorder.audio.videoeditor.application.MyApplication;
import com.dravelor.recorder.audio.videoeditor.widget.ScreenListener;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.StorageUtils;
import unnamed.FileUtils;
import unnamed.MediaScanner;
import unnamed.PermissionUtils;
import unnamed.PreferenceUtils;
import unnamed.ActivityUtils;
import unnamed.LocaleUtils;
import unnamed.Analytics;
import unnamed.RecordRepository;
import unnamed.recordEntry;
import unnamed.recordSegmentEvent;
import unnamed.ToggleState;
import unnamed.RecordingState;
import unnamed.ShakeDetector;
import unnamed.audioRecorder;
import unnamed.callbackBase;
import unnamed.ScreenRecorder;
import unnamed.projectionRecorder;

public class ScreenRecorderService extends IntentService implements ScreenRecorder.Listener {

    /**
     * Static, so every instance and callback shares one monitor for reads and writes of recorder.
     */
    private static Object lock = new Object();
    /**
     * Non-null exactly while a recording session is open; notifyStatus uses this to report
     * isRecording.
     */
    private static ScreenRecorder recorder;

    /**
     * No-op callback handed to every projectionRecorder and audioRecorder built here.
     */
    private static final callbackBase.recordCallback recordCallback = new callbackBase.recordCallback() {
        @Override
        public void onStart(callbackBase callback) {}

        @Override
        public void onStop(callbackBase callback) {}
    };
    private MediaProjectionManager projectionManager;
    private ScreenListener screenListener;

    /**
     * Wraps startService so a refused start is logged instead of thrown. The logged exception
     * carries a fixed message, not the caught one.
     */
    public static void startServiceAction(Context context, String action) {
        Intent service = new Intent(context, ScreenRecorderService.class);
        service.setAction(action);
        try {
            context.startService(service);
        } catch (Exception e) {
            e.printStackTrace();
            Analytics.logError(new Exception("IllegalStateException: ScreenRecorderService"));
        }
    }

    public ScreenRecorderService() {
        super(ScreenRecorderService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The callback is registered on a shared ScreenListener instance. ACTION_OUT_OF_LIMIT is
        // the only action that unregisters it.
        screenListener = ScreenListener.getInstance();
        screenListener.addCallback(new ScreenListener.ScreenListenerCallback() {
            @Override
            public void onScreenOff() {
                // With the keep-recording option on, turning the screen off leaves the recording
                // running.
                if (MyApplication.getInstance().getKeepRecordWhenScreenOff()) {
                    return;
                }

                String filePath = null;
                // The path is read under the lock because the worker thread may be clearing
                // recorder at the same moment.
                synchronized (lock) {
                    if (recorder != null) {
                        filePath = recorder.getFilePath();
                    }
                }

                if (filePath != null) {
                    // The path and the showFloating flag are stored so that onScreenOn can open
                    // the result for this file once the screen is back.
                    MyApplication.getInstance().setLanguageTag(filePath);
                    MyApplication.getInstance().setShowFloating(true);

                    FloatingService.stopRecordingService(MyApplication.getInstance());

                    try {
                        startServiceAction(MyApplication.getInstance(), "com.serenegiant.service.ScreenRecorderService.ACTION_STOP");
                    } catch (Exception e) {
                        Analytics.logError(e);
                    }
                }
            }

            @Override
            public void onScreenOn() {
                if (MyApplication.getInstance().getKeepRecordWhenScreenOff()) {
                    return;
                }

                // The result screen opens only if this session stopped on screen-off and the
                // stored file still exists. The flag is then cleared either way, so it opens once
                // at most.
                if (MyApplication.getInstance().isShowFloating()
                        && StorageUtils.isFileExists(MyApplication.getInstance().getLanguageTag())) {

                    RecordResultActivity.start(ScreenRecorderService.this,
                            MyApplication.getInstance().getLanguageTag(), 1);
                }

                MyApplication.getInstance().setShowFloating(false);
            }

            @Override
            public void onUserPresent() {}
        });


        // Prefers the manager cached on the application. Otherwise it falls back to the system
        // service, which is also the path taken after prepareRecording or startRecording has
        // cleared the cached one.
        if (MyApplication.getInstance() != null) {
            projectionManager = MyApplication.getInstance().getProjectionManager();
        }

        if (projectionManager == null) {
            projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        }
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        // The start-due-to-size action is accepted but does nothing. The next segment is started
        // from onRecordComplete instead.
        if ("com.serenegiant.service.ScreenRecorderService.ACTION_START_DUE_TO_FILE_SIZE_TO_BIG".equals(action)) {
            // nothing to do for this request
        } else if ("com.serenegiant.service.ScreenRecorderService.ACTION_STOP_DUE_TO_FILE_SIZE_TO_BIG".equals(action)) {
            // finishRecording is used in place of stopRecording so the floating service is not
            // told to stop and savedStartTime keeps the segment length. resetRecordState then
            // reports the session as still recording.
            finishRecording();
            resetRecordState();
        } else if ("com.serenegiant.service.ScreenRecorderService.ACTION_START".equals(action)) {

            // A fresh start clears debug mode and the segment list, so onRecordComplete treats
            // this file as a normal single recording unless debug mode is set again.
            MyApplication.getInstance().setDebugMode(false);
            MyApplication.getInstance().getExcludedApps().clear();

            if (hasEnoughSpace()) {
                startRecording(intent);
            } else {
                SpaceWarningActivity.start(this);
            }

            // Status is posted even when space was short or startup failed, so listeners see
            // recorder == null as not recording.
            notifyStatus();

        } else if ("com.serenegiant.service.ScreenRecorderService.ACTION_STOP".equals(action)) {
            stopRecording();
            notifyStatus();
        } else if ("com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS".equals(action)) {
            notifyStatus();
        } else if ("com.serenegiant.service.ScreenRecorderService.ACTION_PAUSE".equals(action)) {
            pauseRecording();
            notifyStatus();
        } else if ("com.serenegiant.service.ScreenRecorderService.ACTION_RESUME".equals(action)) {

            // Resuming with too little space stops the recording instead and shows the space
            // warning.
            if (hasEnoughSpace()) {
                resumeRecording();
            } else {
                stopRecording();
                SpaceWarningActivity.start(this);
            }

            notifyStatus();
        } else if ("com.serenegiant.service.ScreenRecorderService.ACTION_OUT_OF_LIMIT".equals(action)) {
            // Unregistering first means a screen-off arriving later no longer triggers stop logic
            // for this service.
            if (screenListener != null) {
                screenListener.unregister();
                screenListener = null;
            }
            stopRecording();
            notifyStatus();
        }
    }

    public static boolean hasEnoughSpace() {
        // The result of FileUtils.getAvailableSpace must be strictly above this fixed threshold.
        // Both start and resume check it.
        return FileUtils.getAvailableSpace() > 1.048576E08F;
    }

    private void notifyStatus() {
        if (MyApplication.getInstance() == null) {
            return;
        }

        final boolean isRecording;
        final boolean isPaused;
        // Both flags are read in one locked snapshot so isPaused is never true without
        // isRecording. The posting happens outside the lock.
        synchronized (lock) {
            isRecording = recorder != null;
            isPaused = isRecording && recorder.isPaused();
        }
        RecordingState status = new RecordingState(isRecording, isPaused);
        MyApplication.getInstance().setSettings(status);
        EventBus.getDefault().post(status);
    }

    /**
     * Called between segments. It zeroes the floating service's length counter and posts
     * recording=true, paused=false, even though recorder may be null for a moment.
     */
    private void resetRecordState() {
        FloatingService.recordedFileLength = 0L;
        RecordingState status = new RecordingState(true, false);
        MyApplication.getInstance().setSettings(status);
        EventBus.getDefault().post(status);
    }

    /**
     * Stops and forgets any projection held by the application. An exception from stop is printed
     * and the reference is still cleared.
     */
    private void stopProjection() {
        try {
            MediaProjection obj = MyApplication.getInstance().getMediaProjection();

            if (obj != null) {
                obj.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        MyApplication.getInstance().setMediaProjection(null);
    }

    // Starts a new recording file with the stored projection grant, keeping the session state
    private void prepareRecording() {
        Analytics.logEvent("RecordState", "PrepareStartRecord");

        ResultCardFactory.getInstance().load();
        // Unlike startRecording, this does not reset the counters, fullscreen or mic flags, or the
        // pro flag. It only re-applies the stored countdown flag to autoStart.
        boolean autoStart = MyApplication.getInstance().isShowCountdown();
        MyApplication.getInstance().setAutoStart(autoStart);
        MyApplication.getInstance().setShowCountdown(autoStart);

        MediaProjection projection;

        synchronized (lock) {
            if (recorder == null) {
                final int resultCode = MyApplication.getInstance().getResultCode();
                // Any earlier projection is released before a new one is requested from the stored
                // result code and data.
                stopProjection();

                try {
                    projection = projectionManager.getMediaProjection(resultCode, MyApplication.getInstance().getResultData());
                    MyApplication.getInstance().setMediaProjection(projection);
                } catch (Exception e) {
                    ((MyApplication) getApplication()).setProjectionManager(null);
                    MyApplication.getInstance().setMediaProjection(null);
                    notifyStatus();
                    e.printStackTrace();
                    projection = null;
                }

                if (projection != null) {
                    getResources().getDisplayMetrics();
                    Point size = ActivityUtils.getScreenSize(this);

                    try {
                        // The two-argument constructor is used for chained segments, unlike the
                        // single-argument one in startRecording.
                        recorder = new ScreenRecorder(".mp4", true);

                        if (recorder.hasError()) {
                            stopRecording();
                            notifyStatus();
                            return;
                        }

                        recorder.prepare(this);
                        recorder.start();

                        // The encoders are attached after start and before startEncoding. Their
                        // instances are not kept here; recorder is passed to each constructor.
                        new projectionRecorder(recorder, recordCallback,
                                projection, size.x, size.y, 1);

                        // The keep-screen-on flag is the one startRecording set when audio capture
                        // passed its checks, so later segments follow the first segment's audio
                        // choice.
                        if (MyApplication.getInstance().isKeepScreenOn()) {
                            new audioRecorder(recorder, recordCallback);
                        }

                        recorder.startEncoding();
                        recorder.startMuxing();

                        MyApplication.getInstance().setWatermarkText(recorder.getFilePath());

                        Analytics.logValue("RecordState", "StartRecord");

                        // Returning here skips the line below, so the application keeps the new
                        // projection only on success.
                        registerShakeListener();
                        return;

                    } catch (final IOException e) {
                        Analytics.logError(e);
                        stopRecording();
                        notifyStatus();
                        return;
                    }
                }

                // Reached only when no projection could be obtained. If recorder was already
                // non-null, the whole block is skipped and nothing changes.
                MyApplication.getInstance().setMediaProjection(null);
            }
        }
    }

    private void startRecording(Intent intent) {
        Analytics.logEvent("RecordState", "PrepareStartRecord");

        // Starting from zero means later segments accumulate duration only from this point.
        FloatingService.recordedFileLength = 0L;
        FloatingService.savedDuration = 0L;
        MyApplication.getInstance().setFullscreenMode(false);
        MyApplication.getInstance().setRecordMic(false);

        ResultCardFactory.getInstance().load();
        boolean autoStart = StorageUtils.isDefaultEnabled();
        MyApplication.getInstance().setAutoStart(autoStart);
        MyApplication.getInstance().setShowCountdown(autoStart);
        MyApplication.getInstance().setProVersion(autoStart);

        MediaProjection projection;

        synchronized (lock) {
            if (recorder == null) {
                final int resultCode = MyApplication.getInstance().getResultCode();
                stopProjection();

                try {
                    projection = projectionManager.getMediaProjection(resultCode, MyApplication.getInstance().getResultData());
                    MyApplication.getInstance().setMediaProjection(projection);
                } catch (Exception e) {
                    ((MyApplication) getApplication()).setProjectionManager(null);
                    MyApplication.getInstance().setMediaProjection(null);
                    notifyStatus();
                    e.printStackTrace();
                    projection = null;
                }

                if (projection != null) {
                    getResources().getDisplayMetrics();
                    Point size = ActivityUtils.getScreenSize(this);

                    try {
                        recorder = new ScreenRecorder(".mp4");

                        if (recorder.hasError()) {
                            stopRecording();
                            notifyStatus();
                            return;
                        }

                        recorder.prepare(this);
                        recorder.start();

                        new projectionRecorder(recorder, recordCallback,
                                projection, size.x, size.y, 1);

                        // The audio decision is stored through setKeepScreenOn. prepareRecording
                        // reads that flag for later segments, and recordInfoSummary reports it as
                        // Audio.
                        if (canRecordAudio()) {
                            new audioRecorder(recorder, recordCallback);
                            MyApplication.getInstance().setKeepScreenOn(true);
                        } else {
                            MyApplication.getInstance().setKeepScreenOn(false);
                        }

                        recorder.startEncoding();
                        recorder.startMuxing();

                        MyApplication.getInstance().setWatermarkText(recorder.getFilePath());

                        Analytics.logValue("RecordState", "StartRecord");

                        registerShakeListener();
                        // After the shake listener is armed, the floating service is told to show
                        // recording controls.
                        MyApplication.getInstance().setShakeToStop(true);
                        FloatingService.startWithAction(this, "ACTION_START_RECORD");
                        return;
                    } catch (final IOException e) {
                        Analytics.logError(e);
                        // notifyStatus is not called here because onHandleIntent posts status
                        // right after startRecording returns.
                        stopRecording();
                        return;
                    }
                }

                MyApplication.getInstance().setMediaProjection(null);
            }
        }
    }


    private void registerShakeListener() {
        // Only arms detection when the preference is on at start. onShake checks it again, so
        // turning it off mid-recording disables shake-stop.
        if (!PreferenceUtils.getPreferences(this).getBoolean("ShakeToStopRecord", false)) {
            return;
        }

        MyApplication.getInstance().toggleShakeDetection(true, new ShakeDetector.OnShakeListener() {

            @Override
            public void onShake(final Vibrator vibrator) {
                // A shake stops recording only while recording is active and the floating
                // service's recorded length is greater than maxRecordLength.
                if (recorder != null && recorder.isRecording()) {
                    if (FloatingService.recordedFileLength > FloatingService.maxRecordLength) {
                        if (PreferenceUtils.getPreferences(ScreenRecorderService.this).getBoolean("ShakeToStopRecord", false)) {
                            // The path is taken before stopRecording, which sets recorder to null.
                            final String recordPath = recorder.getFilePath();

                            if (vibrator != null) {
                                vibrator.vibrate(100);
                            }

                            Analytics.logValue("Save_Record", "ShakeStop");

                            MyApplication.getInstance().setFullscreenMode(true);
                            stopRecording();
                            notifyStatus();

                            // The explanation screen is skipped once the preference marking it as
                            // already shown is set.
                            if (!PreferenceUtils.getPreferences(ScreenRecorderService.this).getBoolean("HaveShowShakeToStopRecordActivity", false)) {
                                ShakeStopRecordActivity.start(ScreenRecorderService.this, recordPath);
                            }
                        }
                    }
                }
            }
        });
    }

    private boolean canRecordAudio() {
        // The && chain runs left to right, so the probe only opens the microphone when the
        // preference (default true) and the permission both pass. Only a probe result of 3 allows
        // audio.
        boolean shouldRecordAudio = PreferenceUtils.getPreferences(MyApplication.getAppContext()).getBoolean("RecordWithAudio", true);

        return shouldRecordAudio
                && PermissionUtils.hasPermission(MyApplication.getAppContext(), Manifest.permission.RECORD_AUDIO)
                && probeAudioSource() == 3;
    }

    // Returns 3 if audio capture works, 2 if it could not start, 1 on error and 4 if no source is available
    public static synchronized int probeAudioSource() {
        // Starts from 25600 bytes. If the minimum is larger, the minimum is rounded up to a
        // multiple of 1024 and doubled: a minimum of 30000 gives (29+1)*1024*2 = 61440.
        int bufferSize = 25600;
        final int min_buffer_size = AudioRecord.getMinBufferSize(
                44100, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

        if (bufferSize < min_buffer_size) {
            bufferSize = ((min_buffer_size / 1024) + 1) * 1024 * 2;
        }

        AudioRecord audioRecord = null;

        // Tries each source in audioRecorder.audioSources in order and keeps the first that
        // reaches STATE_INITIALIZED. An exception or a failed state moves on to the next source.
        for (final int source : audioRecorder.audioSources) {
            try {
                audioRecord = new AudioRecord(source, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    audioRecord.release();
                    audioRecord = null;
                }
            } catch (final Exception e) {
                audioRecord = null;
            }

            if (audioRecord != null) {
                break;
            }
        }

        if (audioRecord != null) {
            try {
                int status;

                if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                    status = 2;
                } else {
                    status = 3;
                }

                // A short start and stop checks that capture really begins. The finally block
                // releases the recorder on every path after a source was found, including the
                // returns.
                audioRecord.startRecording();

                if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    status = 2;

                    audioRecord.stop();
                }

                audioRecord.stop();

                return status;
            } catch (final Exception e) {
                return 1;
            } finally {
                audioRecord.release();
            }
        } else {
            return 4;
        }
    }

    /**
     * The segment variant of stopping: it leaves savedDuration, debug mode and shake-to-stop alone
     * and does not notify the floating service.
     */
    private void finishRecording() {
        MyApplication.getInstance().setWatermarkText("");
        MyApplication.getInstance().toggleShakeDetection(false, null);

        if (MyApplication.getInstance().isFaceCam()) {
            Analytics.logValue("Save_Record", "Record_Camera");
        }

        Analytics.logEvent("RecordState", "PrepareStopRecord");

        // Analytics values are computed before recorder is stopped, while the length counters
        // still describe this file.
        Analytics.logValue("Du", durationText());
        Analytics.logValue("Record_Resolution", MyApplication.getInstance().getAudioSource());

        if (PreferenceUtils.getPreferences(this).getBoolean("HideRecordFloatView", false)) {
            Analytics.logValue("Save_Record", "NoFloating");
        }

        MyApplication.getInstance().setRunning(false);
        synchronized (lock) {
            if (recorder != null) {
                Analytics.logValue("RecordVideoInfo", recordInfoSummary());

                recorder.stop();
                recorder = null;
                // Saves this segment's length so onRecordComplete can add it into savedDuration in
                // debug mode.
                FloatingService.savedStartTime = FloatingService.recordedFileLength;
            }
        }
    }

    /**
     * The full stop: it resets savedDuration and debug mode, disarms shake detection, and, only if
     * a recorder existed, tells the floating service to stop.
     */
    private void stopRecording() {
        FloatingService.savedDuration = 0L;
        MyApplication.getInstance().setDebugMode(false);
        MyApplication.getInstance().setWatermarkText("");
        MyApplication.getInstance().setShakeToStop(false);
        MyApplication.getInstance().toggleShakeDetection(false, null);

        if (MyApplication.getInstance().isFaceCam()) {
            Analytics.logValue("Save_Record", "Record_Camera");
        }

        Analytics.logEvent("RecordState", "PrepareStopRecord");

        Analytics.logValue("Du", durationText());
        Analytics.logValue("Record_Resolution", MyApplication.getInstance().getAudioSource());

        if (PreferenceUtils.getPreferences(this).getBoolean("HideRecordFloatView", false)) {
            Analytics.logValue("Save_Record", "NoFloating");
        }

        MyApplication.getInstance().setRunning(false);
        synchronized (lock) {
            if (recorder != null) {
                Analytics.logValue("RecordVideoInfo", recordInfoSummary());

                recorder.stop();
                recorder = null;

                FloatingService.startWithAction(this, "ACTION_STOP_RECORD");
            }
        }
    }

    private String durationText() {
        // The length is divided by 1000 and bucketed. At or under 30 gives "0.5min", at or under
        // 60 gives "1min", and above that whole minutes plus one. For example, 150000 gives 150,
        // then (int)2.5 + 1 = 3, so "3min"; 45000 gives "1min".
        float duration = (float) FloatingService.recordedFileLength * 1.0f / 1000.0f;

        if (duration <= 30) {
            return 0.5 + "min";
        } else if (duration <= 60) {
            return 1 + "min";
        }

        return (int) (duration / 60) + 1 + "min";
    }

    private String recordInfoSummary() {
        StringBuilder sb = new StringBuilder();

        // Label=value pairs are appended with no separator between them, for example
        // "Du=12.5Re=..."; each value comes from the MyApplication getter on its own line.
        sb.append("Du").append("=").append((float) FloatingService.recordedFileLength * 1.0f / 1000.0f)
                .append("Re").append("=").append(MyApplication.getInstance().getTempPath())

                .append("Fps").append("=").append(MyApplication.getInstance().getFilePath())

                .append("Bit").append("=").append(MyApplication.getInstance().getFileName())

                .append("Orientation")
                .append("=")
                .append(MyApplication.getInstance().getFolderPath())

                .append("Audio")
                .append("=")
                .append(MyApplication.getInstance().isKeepScreenOn() ? "Yes" : "No")

                .append("Camera")
                .append("=")
                .append(MyApplication.getInstance().isFaceCam() ? "On" : "Off");

        return sb.toString();
    }

    private void pauseRecording() {
        // Pause and resume act only on an open recorder and mirror the change to the floating
        // service. Status is posted by onHandleIntent afterwards.
        synchronized (lock) {
            if (recorder != null) {
                recorder.pause();
                FloatingService.startWithAction(this, "ACTION_PAUSE_RECORD");
            }
        }
    }

    private void resumeRecording() {
        synchronized (lock) {
            if (recorder != null) {
                recorder.resume();
                FloatingService.startWithAction(this, "ACTION_RESUME_RECORD");
            }
        }
    }

    @Override
    public void onRecordComplete(String path) {
        // The finished file is scanned first in both branches.
        MediaScanner.scanFile(MyApplication.getAppContext(), path);

        // Outside debug mode the session ends: the result screen replaces earlier ones, segments
        // are reported including the last entry, and the list is cleared.
        if (!MyApplication.getInstance().isDebugMode()) {
            RecordResultActivity.clearStack();
            RecordResultActivity.start(this, path, 1);

            reportSegments(true);

            MyApplication.getInstance().getExcludedApps().clear();
        } else {
            // In debug mode the finished segment's length is added to savedDuration and the next
            // segment is started with the stored projection. With too little space only the
            // warning is shown.
            FloatingService.savedDuration += FloatingService.savedStartTime;

            if (hasEnoughSpace()) {
                prepareRecording();
            } else {
                SpaceWarningActivity.start(this);
            }

            resetRecordState();

            reportSegments(false);
        }

        // Every completed file is also recorded by name with a timestamp, and listeners get a
        // ToggleState event.
        reportRecordFinished(path);
        Analytics.logValue("RecordState", "Succeed");
        EventBus.getDefault().post(new ToggleState());
    }

    public static void reportSegments(boolean includeLast) {
        List<String> excludedApps = MyApplication.getInstance().getExcludedApps();

        if (excludedApps.isEmpty()) {
            return;
        }

        int total = excludedApps.size();
        // Lists of two or fewer entries report nothing. For five entries, includeLast uses index 3
        // as the end and counts 4, while the other branch uses index 2 and counts 3.
        if (total <= 2) {
            return;
        }

        String startPath = excludedApps.get(0);
        String endPath;
        int segments;

        if (includeLast) {
            endPath = excludedApps.get(total - 2);
            segments = total - 1;
        } else {
            endPath = excludedApps.get(total - 3);
            segments = total - 2;
        }

        // Only file names, not full paths, go into the segment event.
        recordSegmentEvent event = new recordSegmentEvent(FileUtils.getFileName(startPath), FileUtils.getFileName(endPath), segments);
        RecordRepository.getInstance().addSegment(event);
    }

    public static void reportRecordFinished(String path) {
        // The path is localized before the file name is taken. The entry's second field is the
        // current epoch milliseconds as a string.
        path = LocaleUtils.localize(path);
        path = FileUtils.getFileName(path);
        recordEntry entry = new recordEntry(path, System.currentTimeMillis() + "", 0);
        RecordRepository.getInstance().addRecord(entry);
    }
}
