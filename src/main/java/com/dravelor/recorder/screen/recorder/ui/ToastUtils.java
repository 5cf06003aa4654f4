/*
 * Every public method ends in toast, which posts the Toast to the UI thread through
 * ThreadUtils.runOnUi, so callers on worker threads may use any of them. Methods without a context
 * take DuRecorderApplication.getAppContext(). The resource forms read their string on the caller's
 * thread before posting. The many names are aliases: the showLong forms use LENGTH_LONG and all
 * the others LENGTH_SHORT.
 */
package com.dravelor.recorder.screen.recorder.ui;

import android.content.Context;
import android.widget.Toast;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;

/**
 * Toasts from any thread; those without a context use the application's.
 */
public class ToastUtils {

    private static void toast(final Context context, final CharSequence text, final int duration) {
        ThreadUtils.runOnUi(new Runnable() {
            @Override
            public void run() {
                // Uses the application context, so the toast does not keep an activity that a
                // caller passed in.
                Toast.makeText(context.getApplicationContext(), text, duration).show();
            }
        });
    }

    public static void show(CharSequence text) {
        toast(DuRecorderApplication.getAppContext(), text, Toast.LENGTH_SHORT);
    }

    public static void show(int resId) {
        Context context = DuRecorderApplication.getAppContext();
        // The string is read before posting, so an unknown id throws Resources.NotFoundException
        // on the caller's thread rather than later on the UI thread.
        toast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showWithContext(Context context, int resId) {
        toast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showLong(int resId) {
        Context context = DuRecorderApplication.getAppContext();
        toast(context, context.getString(resId), Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_LONG);
    }

    public static void showLong(CharSequence text) {
        toast(DuRecorderApplication.getAppContext(), text, Toast.LENGTH_LONG);
    }

    public static void showToast(CharSequence text) {
        // This and the alias methods below it add nothing of their own; an error, warning or tip
        // looks exactly like a plain short toast.
        show(text);
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showToast(Context context, int resId) {
        showWithContext(context, resId);
    }

    public static void showTextRes(Context context, int resId) {
        showWithContext(context, resId);
    }

    public static void showText(CharSequence text) {
        show(text);
    }

    public static void showTip(CharSequence text) {
        show(text);
    }

    public static void showMessage(CharSequence text) {
        show(text);
    }

    public static void showMessage(int resId) {
        show(resId);
    }

    public static void showToastInfo(int resId) {
        show(resId);
    }

    public static void showErrorToast(CharSequence text) {
        show(text);
    }

    public static void showErrorToast(int resId) {
        show(resId);
    }

    /** A developer's note from the debug screens. */
    public static void showDebug(CharSequence text) {
        show(text);
    }

    public static void showWarning(int resId) {
        show(resId);
    }

    public static void showError(int resId) {
        show(resId);
    }

    /**
     * Overloads are chosen by argument type: show(context, R.string.x) reads the resource, while
     * show(context, "5") shows the text itself.
     */
    public static void show(Context context, int resId) {
        showWithContext(context, resId);
    }

    public static void show(Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }
}
