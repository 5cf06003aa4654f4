package com.dravelor.videoglitch.picker;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs one job off the main thread and hands its result back on the main thread, unless cancelled
 * or the screen is finishing by then.
 */
public class BackgroundTask {
    public interface Job<T> {
        T run();
    }

    public interface Result<T> {
        void onResult(T result);
    }

    private final Activity activity;
    private volatile boolean cancelled;

    public BackgroundTask(Activity activity) {
        this.activity = activity;
    }

    public <T> void execute(final Job<T> job, final Result<T> result) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final T value = job.run();
            main.post(() -> {
                if (!cancelled && !activity.isFinishing()) {
                    result.onResult(value);
                }
            });
        }).start();
    }

    public void cancel() {
        cancelled = true;
    }
}
