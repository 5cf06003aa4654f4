package com.dravelor.recorder.screen.recorder.utils.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the main thread (post, run-on-UI, delayed) or on a shared background pool.
 */
public class ThreadUtils {

    private static Handler mainHandler;
    private static ExecutorService background;

    /** Creates the main-thread handler and the background pool; the other calls do it on demand. */
    public static synchronized void init() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        if (background == null) {
            background = Executors.newCachedThreadPool();
        }
    }

    private static Handler main() {
        init();
        return mainHandler;
    }

    /** Runs the task at once when called on the main thread, else posts it there. */
    public static void runOnUi(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            main().post(task);
        }
    }

    public static void runOnUiThread(Runnable task) {
        runOnUi(task);
    }

    public static void runOnMainThread(Runnable task) {
        runOnUi(task);
    }

    /** Always queues the task on the main thread, even when called there. */
    public static void post(Runnable task) {
        main().post(task);
    }

    public static void postOnUiThread(Runnable task) {
        post(task);
    }

    public static void postToMain(Runnable task) {
        post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        main().postDelayed(task, delayMillis);
    }

    public static void runInBackground(Runnable task) {
        init();
        background.execute(task);
    }

    public static void execute(Runnable task) {
        runInBackground(task);
    }

    public static void runOnBackground(Runnable task) {
        runInBackground(task);
    }

    public static void runAsync(Runnable task) {
        runInBackground(task);
    }
}
