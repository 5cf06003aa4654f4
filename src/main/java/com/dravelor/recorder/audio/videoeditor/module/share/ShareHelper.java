/*
 * Starts the chosen share activity directly with the file as a stream, as a video or as a GIF by
 * MIME type. The two public share methods differ only in that type.
 */
package com.dravelor.recorder.audio.videoeditor.module.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dravelor.recorder.screen.recorder.main.common.ShareUtils;

import java.io.File;

/**
 * Sends an edited video or GIF to the chosen share activity.
 */
public class ShareHelper {
    private static boolean watermarkEnabled;

    public interface ShareCallback {
        void onCancel();

        void onTargetSelected(String type, String appPackageName, String pkgClassName);
    }

    public static void shareVideo(Context context, ShareTarget target, String path) {
        share(context, target, path, "video/*");
    }

    public static void shareGif(Context context, ShareTarget target, String path) {
        share(context, target, path, "image/gif");
    }

    /**
     * Setting the component sends the file straight to that activity without a chooser. If the
     * activity is gone, startActivity throws ActivityNotFoundException to the caller.
     */
    private static void share(Context context, ShareTarget target, String path, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, ShareUtils.uriOf(context, path));
        intent.setComponent(new ComponentName(target.packageName, target.activityName));
        // NEW_TASK lets a non-activity context start it, and the read grant lets the target open
        // the content URI from ShareUtils.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /** The file name without its folder, for reports. */
    public static String formatTag(String path) {
        // For example "/sdcard/x/clip.mp4" becomes "clip.mp4", and null gives an empty string.
        return path == null ? "" : new File(path).getName();
    }

    public static void setWatermarkEnabled(boolean enabled) {
        watermarkEnabled = enabled;
    }
}
