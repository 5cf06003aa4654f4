/*
 * Records the screen to MP4 files as a started service, driven by action intents that
 * onStartCommand maps to start, stop, pause, resume, status query and limit-driven stops. A start
 * gets a MediaProjection from the stored consent result and builds video and optional audio
 * configs. It then opens one reused VirtualDisplay and runs a Recorder into a timestamped file in
 * the save directory. The static recordLock serializes the start, restart and stop paths, which
 * share the recorder, the virtual display and the projection kept on MyApplication. After each
 * change, RecordingState and progress values are stored on MyApplication and posted on EventBus.
 * Screen-off, shake and recorder-finish callbacks can each stop the recording, and in debug mode
 * the finish callback starts a further segment.
 */
package com.dravelor.recorder.audio.videoeditor.recorder.basicmode;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;

import com.dravelor.recorder.audio.videoeditor.activities.RecordResultActivity;
import com.dravelor.recorder.audio.videoeditor.activities.ShakeStopRecordActivity;
import com.dravelor.recorder.audio.videoeditor.activities.SpaceWarningActivity;
import com.dravelor.recorder.audio.videoeditor.ad.ResultCardFactory;
import com.dravelor.recorder.audio.videoeditor.application.MyApplication;
import com.dravelor.recorder.audio.videoeditor.services.FloatingService;
import com.dravelor.recorder.audio.videoeditor.services.ScreenRecorderService;
import com.dravelor.recorder.audio.videoeditor.widget.ScreenListener;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.FileUtils;
import unnamed.MediaScanner;
import unnamed.PermissionUtils;
import unnamed.PreferenceUtils;
import unnamed.ActivityUtils;
import unnamed.Analytics;
import unnamed.RecordingState;
import unnamed.ToggleState;
import unnamed.LongHolder;
import unnamed.ShakeDetector;
import unnamed.StorageUtils;
import unnamed.RecordPreparer;

public class BasicScreenRecordService extends Service {
    /**
     * Null whenever no recording is set up; isRecorderActive and broadcastStatus derive the
     * reported state from it and its encoder.
     */
    private Recorder recorder;

    private MediaProjectionManager projectionManager;

    /**
     * Static, so the current output path outlives a service instance; the screen-off, shake and
     * recorder callbacks read it after a start or restart has set it.
     */
    private static String currentFilePath = "";
    /**
     * Static lock held while a projection and recorder are created and while a recording is
     * finished, so a stop cannot interleave with a half-built start.
     */
    private static Object recordLock = new Object();

    /**
     * Stays at 0 until the first dispatch, so the first progress value always passes the interval
     * check.
     */
    private long lastProgressTime;

    /**
     * Set by sendServiceAction before each start request and cleared again on every non-null
     * command that reaches onStartCommand.
     */
    private static boolean stopRequested = false;

    private VirtualDisplay virtualDisplay;

    private ScreenListener screenListener;

    private MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            if (recorder != null) {
            }
        }
    };

    /**
     * Finishes the recording, without releasing the display or projection, when it receives the
     * STOP action of this package.
     */
    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dravelor.recorder.audio.videoeditor.action.STOP".equals(intent.getAction())) {
                finishRecording(context);
            }
        }
    };

    public static void sendServiceAction(Context context, String action) {
        stopRequested = true;
        // Any exception thrown by startService is printed and reported as a fixed-message
        // exception rather than passed to the caller.
        Intent serviceIntent = new Intent(context, BasicScreenRecordService.class);
        serviceIntent.setAction(action);

        try {
            context.startService(serviceIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Analytics.logException(new Exception("IllegalStateException: BasicScreenRecordService"));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The projection manager kept on the application is preferred; the system service is the
        // fallback when none is stored.
        if (MyApplication.getInstance() != null) {
            projectionManager = MyApplication.getInstance().getProjectionManager();
        }
        if (projectionManager == null) {
            projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
    }

    private void registerScreenListener() {
        // ScreenListener is a shared instance, and setCallback replaces any earlier callback, so
        // repeated registration does not stack handlers.
        screenListener = ScreenListener.getInstance();
        screenListener.setCallback(new ScreenListener.ScreenListenerCallback() {
            @Override
            public void onScreenOn() {
                if (MyApplication.getInstance().getKeepRecordWhenScreenOff()) {
                    return;
                }
                // The floating flag was set by onScreenOff when it stopped a recording; on
                // screen-on the stored file is shown in RecordResultActivity only if it is still
                // valid, and the flag is then cleared.
                if (MyApplication.getInstance().isShowFloating()) {
                    if (StorageUtils.isValidFile(MyApplication.getInstance().getLanguageTag())) {
                        RecordResultActivity.start(BasicScreenRecordService.this, MyApplication.getInstance().getLanguageTag(), 1);
                    }
                }

                MyApplication.getInstance().setShowFloating(false);
            }

            @Override
            public void onScreenOff() {
                if (MyApplication.getInstance().getKeepRecordWhenScreenOff()) {
                    return;
                }
                // With keep-recording-when-screen-off disabled, an active recording is stopped:
                // its path is saved under the language tag for onScreenOn, the floating service is
                // stopped, and ACTION_STOP is sent to this service.
                if (isRecorderActive()) {
                    MyApplication.getInstance().setLanguageTag(currentFilePath);
                    MyApplication.getInstance().setShowFloating(true);
                    FloatingService.stopRecordingService(MyApplication.getInstance());

                    try {
                        sendServiceAction(MyApplication.getInstance(), "com.serenegiant.service.ScreenRecorderService.ACTION_STOP");
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                }
            }

            @Override
            public void onUserPresent() {

            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs before the null check, so even a restart with a null intent installs the screen
        // callback.
        registerScreenListener();

        if (intent == null) {
            return Service.START_NOT_STICKY;
        }

        // A killSelf extra stops the service before the action is read, whatever action the intent
        // carries.
        if (intent.hasExtra("killSelf")) {
            stopRequested = false;
            stopSelf();
            return Service.START_NOT_STICKY;
        }

        stopRequested = false;

        final String action = intent.getAction();
        if ("com.serenegiant.service.ScreenRecorderService.ACTION_STOP_DUE_TO_FILE_SIZE_TO_BIG".equals(action)) {
            // A file-size stop saves the file without telling the floating service that recording
            // ended; resetRecordTimer then zeroes the length and posts a state with the first flag
            // true and the second false.
            stopAndSave();
            resetRecordTimer();
        } else if ("com.serenegiant.service.ScreenRecorderService.ACTION_START".equals(action)) {
            MyApplication.getInstance().setDebugMode(false);
            // A fresh start clears the list of segment paths, so restartRecording only sees paths
            // from this recording.
            MyApplication.getInstance().getExcludedApps().clear();
            if (hasEnoughSpace()) {
                startRecording(intent);
            } else {
                SpaceWarningActivity.start(this);
            }
            broadcastStatus();
        } else if ("com.serenegiant.service.ScreenRecorderService.ACTION_STOP".equals(action)) {
            stopRecording();
            broadcastStatus();
        } else if ("com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS".equals(action)) {
            broadcastStatus();
        } else if ("com.serenegiant.service.ScreenRecorderService.ACTION_PAUSE".equals(action)) {
            pauseRecording();
            broadcastStatus();
        } else if ("com.serenegiant.service.ScreenRecorderService.ACTION_RESUME".equals(action)) {
            // Resuming is refused when free space is short; the recording is stopped instead and
            // the space warning is shown.
            if (hasEnoughSpace()) {
                resumeRecording();
            } else {
                stopRecording();
                SpaceWarningActivity.start(this);
            }
            broadcastStatus();
        } else if ("com.serenegiant.service.ScreenRecorderService.ACTION_OUT_OF_LIMIT".equals(action)) {
            // Unregistering the screen listener first keeps a later screen-off from sending a
            // second stop for this recording.
            if (screenListener != null) {
                screenListener.unregister();
                screenListener = null;
            }
            stopRecording();
            broadcastStatus();
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A recorder still held at destruction is stopped and saved, and the final state is
        // broadcast.
        if (recorder != null) {
            stopRecording();
            broadcastStatus();
        }
    }

    // More than 100 MB of free space is required.
    public static boolean hasEnoughSpace() {
        // 1.048576E08 is 100 × 1024 × 1024 = 104,857,600 bytes, compared as a float against the
        // available byte count.
        return FileUtils.getAvailableBytes() > 1.048576E08F;
    }


    private boolean isRecorderActive() {
        return recorder != null && recorder.encoder != null;
    }

    private void broadcastStatus() {

        // The first state flag is true when a recorder with an encoder exists; the second is true
        // only if that recorder is also capturing.
        boolean isRecording = recorder != null && recorder.encoder != null
                && recorder.isCapturing();

        RecordingState state = new RecordingState(recorder != null && recorder.encoder != null, isRecording);
        MyApplication.getInstance().setSettings(state);
        EventBus.getDefault().post(state);
    }

    private void resetRecordTimer() {
        FloatingService.recordedFileLength = 0;
        RecordingState state = new RecordingState(true, false);
        MyApplication.getInstance().setSettings(state);
        EventBus.getDefault().post(state);
    }

    private void releaseProjection() {
        try {
            // Any stored projection is stopped, errors are only printed, and the stored reference
            // is cleared in every case before a new one is requested.
            MediaProjection projection = MyApplication.getInstance().getMediaProjection();
            if (projection != null) {
                projection.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        MyApplication.getInstance().setMediaProjection(null);
    }

    /**
     * Starts a new segment after the recorder finishes in debug mode, reusing the consent result
     * kept on the application. Unlike startRecording, it takes its output path from the last entry
     * of the segment list and decides on audio from the keep-screen-on flag that startRecording
     * set.
     */
    private void restartRecording() {
        Analytics.logEvent("RecordState", "PerformancePrepareStartRecord");
        ResultCardFactory.getInstance().load();

        // The auto-start flag is read and written back unchanged, and show-countdown is set to
        // match it.
        boolean isProVersion = MyApplication.getInstance().isAutoStart();
        MyApplication.getInstance().setAutoStart(isProVersion);
        MyApplication.getInstance().setShowCountdown(isProVersion);

        synchronized (recordLock) {
            int resultCode = MyApplication.getInstance().getResultCode();
            releaseProjection();
            MediaProjection projection = null;
            try {
                // A failed projection request clears the application's projection manager and
                // projection, and reports the resulting state; the null projection then skips the
                // recorder setup below.
                projection = projectionManager.getMediaProjection(resultCode, MyApplication.getInstance().getResultData());
                MyApplication.getInstance().setMediaProjection(projection);
            } catch (Exception e) {
                ((MyApplication) getApplication()).setProjectionManager(null);
                MyApplication.getInstance().setMediaProjection(null);

                broadcastStatus();
                e.printStackTrace();
            }

            if (projection != null) {
                try {
                    final VideoEncodeConfig videoConfig = createVideoConfig();
                    if (videoConfig == null) {
                        // Returning here leaves the synchronized block normally, so the lock is
                        // released without starting a recorder.
                        return;
                    }

                    List<String> excludedApps = MyApplication.getInstance().getExcludedApps();
                    // An empty list makes get(-1) throw; the catch below logs it, releases the
                    // display and reports that no recorder runs.
                    currentFilePath = excludedApps.get(excludedApps.size() - 1);
                    RecordPreparer.prepare();

                    AudioConfig audioConfig = null;
                    // Set by startRecording to whether audio was chosen, so every segment keeps
                    // the audio choice of the first one.
                    if (MyApplication.getInstance().isKeepScreenOn()) {
                        audioConfig = createAudioConfig();
                    }

                    File file = new File(currentFilePath);
                    recorder = createRecorder(projection, videoConfig, audioConfig, file);
                    // Order matters: the recorder is built on the virtual display, prepared, and
                    // only then starts capturing.
                    recorder.prepare();
                    startRecorderCapture();

                    MyApplication.getInstance().setWatermarkText(currentFilePath);

                    Analytics.logValue("RecordState", "PerformanceStartRecord");
                    registerShakeStop();
                } catch (Exception e) {
                    e.printStackTrace();
                    Analytics.logException(e);
                    discardRecorder();
                    releaseVirtualDisplay();
                    broadcastStatus();
                }
            } else {
                MyApplication.getInstance().setMediaProjection(null);
            }
        }
    }

    private void startRecording(final Intent intent) {
        Analytics.logEvent("RecordState", "PerformancePrepareStartRecord");
        // Progress counters are zeroed before anything else, so a new recording never reports the
        // previous one's length.
        FloatingService.recordedFileLength = 0;
        FloatingService.savedDuration = 0;

        MyApplication.getInstance().setFullscreenMode(false);

        MyApplication.getInstance().setRecordMic(false);
        ResultCardFactory.getInstance().load();

        // One storage default drives auto-start, countdown and the pro-version flag together.
        boolean isProVersion = StorageUtils.isDefaultEnabled();
        MyApplication.getInstance().setAutoStart(isProVersion);
        MyApplication.getInstance().setShowCountdown(isProVersion);
        MyApplication.getInstance().setProVersion(isProVersion);

        synchronized (recordLock) {
            int resultCode = MyApplication.getInstance().getResultCode();
            releaseProjection();
            MediaProjection projection = null;
            try {
                projection = projectionManager.getMediaProjection(resultCode, MyApplication.getInstance().getResultData());
                MyApplication.getInstance().setMediaProjection(projection);
            } catch (Exception e) {
                ((MyApplication) getApplication()).setProjectionManager(null);
                MyApplication.getInstance().setMediaProjection(null);

                broadcastStatus();
                e.printStackTrace();
            }

            if (projection != null) {
                try {
                    final VideoEncodeConfig videoConfig = createVideoConfig();
                    if (videoConfig == null) {
                        return;
                    }

                    File outputDir = getOutputDir();
                    // If the directory neither exists nor can be created, any recorder still held
                    // is released and nothing starts.
                    if (outputDir.exists() || outputDir.mkdirs()) {
                        // The file is named by the current time in the yyyyMMdd_HHmmss pattern
                        // plus .mp4; Locale.US keeps the digits ASCII whatever the device
                        // language.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
                        File file = new File(outputDir, simpleDateFormat.format(new Date()) + ".mp4");
                        currentFilePath = file.toString();

                        AudioConfig audioConfig = null;
                        // When audio is chosen, the keep-screen-on flag is set to true, and
                        // restartRecording later reads that flag as the audio choice.
                        if (shouldRecordAudio()) {
                            audioConfig = createAudioConfig();
                            MyApplication.getInstance().setKeepScreenOn(true);
                        } else {
                            MyApplication.getInstance().setKeepScreenOn(false);
                        }

                        // The path is appended to the segment list, whose last entry
                        // restartRecording uses as its output path.
                        MyApplication.getInstance().getExcludedApps().add(currentFilePath);

                        RecordPreparer.prepare();

                        recorder = createRecorder(projection, videoConfig, audioConfig, file);
                        recorder.prepare();
                        startRecorderCapture();

                        MyApplication.getInstance().setWatermarkText(file.toString());

                        Analytics.logValue("RecordState", "PerformanceStartRecord");
                        registerShakeStop();
                        // registerShakeStop runs first; this flag is then set whether or not the
                        // shake preference allowed a listener to be installed.
                        MyApplication.getInstance().setShakeToStop(true);

                        // The floating service is told only after capture has started; any
                        // exception above skips this and releases the recorder and display.
                        FloatingService.startWithAction(BasicScreenRecordService.this, "ACTION_START_RECORD");

                    } else {
                        discardRecorder();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Analytics.logException(e);
                    discardRecorder();
                    releaseVirtualDisplay();
                }
            } else {
                MyApplication.getInstance().setMediaProjection(null);
            }
        }
    }

    /**
     * Shares most steps with stopRecording, but keeps savedDuration, the debug and shake flags,
     * and the floating view as they are. It copies the recorded length into savedStartTime for the
     * segment that follows.
     */
    private void stopAndSave() {
        MyApplication.getInstance().setWatermarkText("");
        MyApplication.getInstance().toggleShakeDetection(false, null);
        if (MyApplication.getInstance().isFaceCam()) {
            Analytics.logValue("Save_Record", "Record_Camera");
        }
        Analytics.logEvent("RecordState", "PerformancePrepareStopRecord");
        Analytics.logValue("Du", getDurationText());
        Analytics.logValue("Record_Resolution", MyApplication.getInstance().getAudioSource());
        if (PreferenceUtils.get(this).getBoolean("HideRecordFloatView", false)) {
            Analytics.logValue("Save_Record", "NoFloating");
        }
        // The running flag is cleared before the lock is taken, so the stop is marked even while a
        // start still holds the lock.
        MyApplication.getInstance().setRunning(false);
        synchronized (recordLock) {
            Analytics.logValue("RecordVideoInfo", buildRecordInfo());
            finishRecording(BasicScreenRecordService.this);

            releaseVirtualDisplay();

            // Read later by the recorder finish callback in debug mode, which adds it to
            // savedDuration.
            FloatingService.savedStartTime = FloatingService.recordedFileLength;
        }
    }

    private void stopRecording() {
        // A full stop zeroes savedDuration and turns off debug mode and shake-to-stop, so nothing
        // carries over into a later recording.
        FloatingService.savedDuration = 0;
        MyApplication.getInstance().setDebugMode(false);
        MyApplication.getInstance().setWatermarkText("");
        MyApplication.getInstance().setShakeToStop(false);
        MyApplication.getInstance().toggleShakeDetection(false, null);
        if (MyApplication.getInstance().isFaceCam()) {
            Analytics.logValue("Save_Record", "Record_Camera");
        }
        Analytics.logEvent("RecordState", "PerformancePrepareStopRecord");
        Analytics.logValue("Du", getDurationText());
        Analytics.logValue("Record_Resolution", MyApplication.getInstance().getAudioSource());
        if (PreferenceUtils.get(this).getBoolean("HideRecordFloatView", false)) {
            Analytics.logValue("Save_Record", "NoFloating");
        }
        MyApplication.getInstance().setRunning(false);
        synchronized (recordLock) {
            Analytics.logValue("RecordVideoInfo", buildRecordInfo());
            finishRecording(BasicScreenRecordService.this);

            releaseVirtualDisplay();

            FloatingService.startWithAction(BasicScreenRecordService.this, "ACTION_STOP_RECORD");
        }
    }

    private void releaseVirtualDisplay() {
        if (virtualDisplay != null) {
            try {
                // The surface is detached before release. Errors from either call are only
                // printed, and the reference is cleared regardless, so a failed release is not
                // retried.
                virtualDisplay.setSurface(null);
                virtualDisplay.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            virtualDisplay = null;
        }

        if (MyApplication.getInstance().getMediaProjection() != null) {
            try {
                // The callback is unregistered before stop; the stored projection is then cleared
                // even if either call threw.
                MyApplication.getInstance().getMediaProjection().unregisterCallback(projectionCallback);
                MyApplication.getInstance().getMediaProjection().stop();

            } catch (Exception e) {
                e.printStackTrace();
            }

            MyApplication.getInstance().setMediaProjection(null);
        }
    }

    private String buildRecordInfo() {
        // Values are joined with no separator between pairs; the duration is the recorded length
        // divided by 1000, e.g. 90500 gives 90.5.
        return "Du" + "=" + ((1.0f * FloatingService.recordedFileLength) / 1000f) +
                "Re" + "=" + MyApplication.getInstance().getTempPath() +
                "Fps" + "=" + MyApplication.getInstance().getFilePath() +
                "Bit" + "=" + MyApplication.getInstance().getFileName() +
                "Orientation" + "=" + MyApplication.getInstance().getFolderPath() +
                "Audio" + "=" + (MyApplication.getInstance().isKeepScreenOn() ? "Yes" : "No") +
                "Camera" + "=" + (MyApplication.getInstance().isFaceCam() ? "On" : "Off");
    }

    private String getDurationText() {
        float recordTime = (1.0f * FloatingService.recordedFileLength) / 1000f;
        // Examples: 25 seconds gives "0.5min", 60 gives "1min", 61 gives 1 + 1 = "2min", and 150
        // gives (int)2.5 = 2, plus 1, so "3min"; min + 1 is integer addition before the string is
        // joined.
        if (recordTime <= 30f) {
            return "0.5" + "min";
        }

        if (recordTime <= 60f) {
            return 1 + "min";
        }

        int min = (int) (recordTime / 60f);
        return min + 1 + "min";
    }

    private void registerShakeStop() {
        // The preference is read once here, so the listener is installed only if shake-to-stop is
        // on when recording starts.
        if (!PreferenceUtils.get(this).getBoolean("ShakeToStopRecord", false)) {
            return;
        }

        MyApplication.getInstance().toggleShakeDetection(true, new ShakeDetector.OnShakeListener() {
            @Override
            public void onShake(Vibrator vibrator) {
                // The preference is checked again at shake time because it can change while
                // recording. Shakes while not recording or before maxRecordLength are
                // ignored.
                if (recorder == null || !recorder.isRecording()) {
                    return;
                }

                if (FloatingService.recordedFileLength <= FloatingService.maxRecordLength) {
                    return;
                }

                if (!PreferenceUtils.get(BasicScreenRecordService.this).getBoolean("ShakeToStopRecord", false)) {
                    return;
                }

                if (vibrator != null) {
                    // A 100 ms vibration confirms the shake before the recording stops.
                    vibrator.vibrate(100);
                }

                Analytics.logValue("Save_Record", "ShakeStop");
                MyApplication.getInstance().setFullscreenMode(true);

                stopRecording();
                broadcastStatus();

                // The explanation screen opens with the saved path until the preference marks it
                // as already shown.
                if (!PreferenceUtils.get(BasicScreenRecordService.this).getBoolean("HaveShowShakeToStopRecordActivity", false)) {
                    ShakeStopRecordActivity.start(BasicScreenRecordService.this, currentFilePath);
                }
            }

        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private boolean shouldRecordAudio() {
        // Audio needs all three: the RecordWithAudio preference (default true), the RECORD_AUDIO
        // permission, and probeAudioSource returning 3.
        return PreferenceUtils.get(MyApplication.getAppContext()).getBoolean("RecordWithAudio", true)
                && PermissionUtils.hasPermission(MyApplication.getAppContext(), "android.permission.RECORD_AUDIO")
                && ScreenRecorderService.probeAudioSource() == 3;
    }

    private Recorder createRecorder(MediaProjection projection, VideoEncodeConfig video,
                                    AudioConfig audio, File output) {
        VirtualDisplay virtualDisplay = getVirtualDisplay(projection, video);
        Recorder recorder = new Recorder(video, audio, virtualDisplay, output.getAbsolutePath());
        recorder.setListener(new Recorder.RecorderListener() {

            // Guards the one-time status broadcast: if the first timestamp is 0, startTimeMs stays
            // 0 and the next call sets it again, but this flag stops a second broadcast.
            boolean firstProgress = true;
            long startTimeMs = 0;

            @Override
            public void onStarted() {

            }

            @Override
            public void onProgress(long presentationTimeMs) {
                if (startTimeMs <= 0) {
                    startTimeMs = presentationTimeMs;
                    if (firstProgress) {
                        broadcastStatus();
                        firstProgress = false;
                    }
                }
                // Each timestamp is made relative to the first, then divided by 1000; e.g. first
                // 5,000,000 and current 7,500,000 give 2,500.
                presentationTimeMs -= startTimeMs;
                presentationTimeMs = presentationTimeMs / 1000;

                dispatchProgress(presentationTimeMs);
            }

            @Override
            public void onError(Throwable throwable) {
                // Runs both on failure and on normal finish, where the throwable is null; debug
                // mode selects segmented recording.
                boolean debug = MyApplication.getInstance().isDebugMode();
                String filePath;

                if (!debug) {
                    // Outside debug mode the file is shown as a result, the segment list is
                    // cleared and the service stops itself after reporting.
                    filePath = currentFilePath;
                    RecordResultActivity.reset();
                    RecordResultActivity.start(BasicScreenRecordService.this, currentFilePath, 1);

                    ScreenRecorderService.reportSegments(true);
                    MyApplication.getInstance().getExcludedApps().clear();
                } else {
                    filePath = currentFilePath;

                    // In debug mode the length saved by stopAndSave is added to savedDuration, the
                    // timer is reset, and a new segment starts if there is enough space; the
                    // service keeps running.
                    FloatingService.savedDuration += FloatingService.savedStartTime;
                    resetRecordTimer();
                    if (hasEnoughSpace()) {
                        restartRecording();
                    } else {
                        SpaceWarningActivity.start(BasicScreenRecordService.this);
                    }

                    ScreenRecorderService.reportSegments(false);
                }

                ScreenRecorderService.reportRecordFinished(filePath);
                EventBus.getDefault().post(new ToggleState());

                if (throwable != null) {
                    Analytics.logException(throwable);
                    throwable.printStackTrace();
                } else {
                    Analytics.logValue("RecordState", "PerformanceSucceed");
                }

                if (!debug) {
                    stopSelf();
                }
            }
        });

        return recorder;
    }

    private void dispatchProgress(long progress) {
        long intervalTime;
        // The interval is 100 ms when the watermark is off while wasRecording is set, or when HD
        // is off; otherwise it is 1000 ms. Values that come sooner than that are dropped.
        if (!MyApplication.getInstance().isWatermarkEnabled() && FloatingService.wasRecording) {
            intervalTime = 100;
        } else if (!MyApplication.getInstance().isHdEnabled()) {
            intervalTime = 100;
        } else {
            intervalTime = 1000;
        }

        long eclipseTime = SystemClock.elapsedRealtime() - lastProgressTime;
        if (eclipseTime < intervalTime) {
            return;
        }

        lastProgressTime = SystemClock.elapsedRealtime();
        // Each progress value that passes the check is posted on EventBus wrapped in a LongHolder.
        MyApplication.getInstance().setTouchIndicator(true);
        EventBus.getDefault().post(new LongHolder(progress));
    }


    private VirtualDisplay getVirtualDisplay(MediaProjection mediaProjection, VideoEncodeConfig video) {

        // The first call registers the stop callback on the main looper and creates the display
        // with no surface. Later calls reuse it, resizing only when the size differs, e.g. from
        // 1080×1920 to 720×1280 for a new config.
        if (virtualDisplay == null) {
            mediaProjection.registerCallback(projectionCallback, new Handler(Looper.getMainLooper()));
            virtualDisplay = mediaProjection.createVirtualDisplay("ScreenRecorder-display0",
                    video.width, video.height, 1 /*dpi*/,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                    null /*surface*/, null, null);
        } else {
            Point outSize = new Point();
            virtualDisplay.getDisplay().getSize(outSize);

            if (outSize.x != video.width || outSize.y != video.height) {
                virtualDisplay.resize(video.width, video.height, 1);
            }
        }

        return virtualDisplay;
    }

    private AudioConfig createAudioConfig() {
        // Without an AAC encoder on the device, audio is dropped and the recording is video only.
        if (AudioConfig.findEncoder("audio/mp4a-latm") == null) {
            return null;
        }
        return new AudioConfig("OMX.google.aac.encoder", "audio/mp4a-latm",
                124000, 44100, 1);
    }

    private VideoEncodeConfig createVideoConfig() {
        // The video size is the full screen size returned by ActivityUtils, in pixels.
        Point point = ActivityUtils.getScreenSize(this);
        int width = point.x;
        int height = point.y;

        return new VideoEncodeConfig(width,
                height, "OMX.qcom.video.encoder.avc", "video/avc", null);
    }

    private static File getOutputDir() {
        return new File(StorageUtils.getSavePath());
    }

    private void pauseRecording() {
        // Pause and resume do nothing when no recorder exists, and the floating service is only
        // told when they act.
        if (recorder != null) {
            recorder.pause();
            FloatingService.startWithAction(BasicScreenRecordService.this, "ACTION_PAUSE_RECORD");
        }
    }

    private void resumeRecording() {
        if (recorder != null) {
            recorder.resume();
            FloatingService.startWithAction(BasicScreenRecordService.this, "ACTION_RESUME_RECORD");
        }
    }

    private void startRecorderCapture() {
        if (recorder == null) {
            return;
        }

        recorder.startCapture();
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
        }

        recorder = null;
    }

    private void discardRecorder() {
        // A null recorder returns early, before releaseRecorder.
        if (recorder == null) {
            return;
        }

        releaseRecorder();
    }

    private void finishRecording(final Context context) {

        File filePath = new File(currentFilePath);

        // The recorder is released and the field is nulled before the path is handed to
        // MediaScanner.scanFile; the display and projection are left for the caller to release.
        releaseRecorder();

        MediaScanner.scanFile(MyApplication.getAppContext(), filePath.toString());
    }
}
