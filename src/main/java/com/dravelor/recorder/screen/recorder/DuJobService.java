/*
 * JobService that is also used as a started foreground service and keeps an hourly job registered.
 * Every onStartCommand schedules the persisted periodic job with id 1 before handling the same
 * start and stop actions as DaemonService. When the job runs, onStartJob calls
 * WakeUpHandler.handle() and reports the work as already done. onStopJob registers the job again
 * so it stays scheduled after the system interrupts it.
 */
package com.dravelor.recorder.screen.recorder;

import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Pair;

import com.dravelor.recorder.screen.recorder.main.ForegroundNotifier;
import com.dravelor.recorder.screen.recorder.utils.CrashReporter;
import com.dravelor.recorder.screen.recorder.utils.Logger;

public class DuJobService extends JobService {
    /**
     * One hour in milliseconds: 1000 * 60 * 60 = 3,600,000.
     */
    private static final long PERIOD_1_H = 1000L * 60 * 60;
    /**
     * A fixed id means each new scheduling call replaces the earlier job with this id instead of
     * adding a second one.
     */
    private static final int JOB_ID = 1;
    private static final String TAG = "DuJobService";

    public static void start(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!ForegroundNotifier.canRunInForeground()) {
                return;
            }
            Intent intent = new Intent(context, DuJobService.class);
            intent.setAction("start_foreground");
            context.startForegroundService(intent);
        } else {
            Intent i = new Intent(context, DuJobService.class);
            i.setAction("start_foreground");
            context.startService(i);
        }
    }

    public static void stop(Context context) {
        Intent intent = new Intent(context, DuJobService.class);
        intent.setAction("stop_foreground");
        // stopService destroys the service directly without calling onStartCommand, so the
        // "stop_foreground" branch there is not reached by this method.
        context.stopService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Scheduling runs on every start command, before the action is checked and even when the
        // intent is null; the JobScheduler result code is only logged.
        Logger.log(TAG, "finish to schedule job,return value:" + scheduleJob(buildJobInfo()));
        if (intent != null) {
            String action = intent.getAction();
            if (TextUtils.equals(action, "start_foreground")) {
                Pair<Integer, Notification> pair = ForegroundNotifier.of(getApplicationContext()).notificationPair();
                if (pair != null) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        startForegroundSafely(pair.first, pair.second);
                    } else {
                        startForeground(pair.first, pair.second);
                    }
                }
            } else if (TextUtils.equals(action, "stop_foreground")) {
                stopForeground(true);
                stopSelf();
            }
        }
        // START_NOT_STICKY: the system does not recreate the service after killing it; the
        // persisted job is scheduled separately.
        return START_NOT_STICKY;
    }

    private void startForegroundSafely(int id, Notification notification) {
        try {
            startForeground(id, notification);
        } catch (AndroidRuntimeException e) {
            CrashReporter.report(id, notification, e);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        if (null != params) {
            Logger.log(TAG, "Wake up app ,jobId:" + params.getJobId());
        }

        WakeUpHandler.handle();
        // Returning false tells JobScheduler no work continues after this method, so jobFinished
        // is never needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (null != params) {
            Logger.log(TAG, "stop job, id:" + params.getJobId());
        }

        scheduleJob(buildJobInfo());
        // Returning false asks for no retry of this run; instead the job is scheduled again
        // explicitly.
        return false;
    }

    private JobInfo buildJobInfo() {
        ComponentName componentName = new ComponentName(getPackageName(), DuJobService.class.getName());
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, componentName);
        // setPersisted keeps the job across device reboots, which Android allows only if the app
        // holds RECEIVE_BOOT_COMPLETED.
        JobInfo jobInfo = builder.setPersisted(true).setPeriodic(PERIOD_1_H).build();
        return jobInfo;
    }

    private int scheduleJob(JobInfo t) {
        JobScheduler js = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        return js.schedule(t);
    }
}
