/*
 * Runs logcat as a child process that writes the device log straight into a timestamped file in
 * the cache folder. start passes an optional filter argument, and stop ends the service, whose
 * onDestroy kills the process. The static running flag and file path let other components see the
 * state without binding.
 */
package com.dravelor.recorder.audio.videoeditor.log;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.Analytics;

/**
 * Writes the device log (logcat) into a file while it runs, for the debug log report. The file
 * stays after the service stops, so the report can be sent.
 */
public class LogService extends Service {
    private static final String EXTRA_FILTER = "filter";

    /**
     * Static and volatile so callers outside the service, on any thread, read the latest state.
     */
    private static volatile boolean running;
    /**
     * Keeps the last file's path after the service stops, and a start that fails leaves the
     * previous path in place.
     */
    private static volatile String logFilePath;
    private Process process;

    public static void start(Context context, String filter) {
        Intent intent = new Intent(context, LogService.class);
        intent.putExtra(EXTRA_FILTER, filter);
        context.startService(intent);
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, LogService.class));
    }

    public static boolean isRunning() {
        return running;
    }

    /** The file of the latest log, or null before the first one. */
    public static String getLogFilePath() {
        return logFilePath;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start while logcat is already running is ignored, so one file is written at a
        // time.
        if (process != null) {
            return START_NOT_STICKY;
        }
        // Prefers the external cache and falls back to the internal one when external storage is
        // not available.
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        // The file name carries the start time to the second, so an earlier log is not
        // overwritten.
        File file = new File(dir, "log_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".txt");
        List<String> command = new ArrayList<>();
        command.add("logcat");
        command.add("-v");
        command.add("time");
        command.add("-f");
        command.add(file.getAbsolutePath());
        String filter = intent == null ? null : intent.getStringExtra(EXTRA_FILTER);
        if (!TextUtils.isEmpty(filter)) {
            // The filter is passed as a single logcat argument after the file option.
            command.add(filter);
        }
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            logFilePath = file.getAbsolutePath();
            running = true;
        } catch (IOException e) {
            // When the process cannot be started, running stays false and the service stops
            // itself.
            Analytics.logException(e);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (process != null) {
            // Killing the process ends the writing, and the file stays in place.
            process.destroy();
            process = null;
        }
        running = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
