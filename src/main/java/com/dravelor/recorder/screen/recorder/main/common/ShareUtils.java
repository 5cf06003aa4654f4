/*
 * Builds Android intents that hand a media file to other apps. Each path becomes a content URI
 * from the app's file provider and is sent with a read grant, so the receiving app can open it. A
 * single file goes out as ACTION_VIEW or ACTION_SEND, with a type guessed from its extension.
 * Several files go out as one ACTION_SEND_MULTIPLE through a chooser. Playing, trimming, deleting
 * and editing are passed on to the player, trim, delete and picture-edit helpers.
 */
package com.dravelor.recorder.screen.recorder.main.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.dravelor.recorder.audio.videoeditor.module.share.callback.ShareCallback;
import com.dravelor.recorder.audio.videoeditor.module.share.ShareAdHelper;
import com.dravelor.recorder.audio.videoeditor.module.share.ShareHelper;
import com.dravelor.recorder.screen.recorder.main.picture.picker.media.MediaItem;
import com.dravelor.recorder.screen.recorder.main.picture.PictureDeleter;
import com.dravelor.recorder.screen.recorder.main.picture.PictureEditActivity;
import com.dravelor.recorder.screen.recorder.main.player.PlayerActivity;
import com.dravelor.recorder.screen.recorder.main.videos.VideoDeleteHelper;
import com.dravelor.recorder.screen.recorder.main.videos.edit.activities.trim.TrimVideoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens recorded or picked media in the app that handles its type, or shares several at once;
 * plays, cuts, shares and deletes a recording; shares, deletes or edits a picture.
 */
public class ShareUtils {
    public static void open(Context context, String path) {
        openWithSource(context, path, null);
    }

    /**
     * The position is not used; this opens the file the same way as open(context, path).
     */
    public static void open(Context context, String path, int position) {
        openWithSource(context, path, null);
    }

    /**
     * When source is given, it travels as the "from" extra. NEW_TASK lets a non-activity context
     * start the activity, and the read grant covers the content URI. If no app handles the type,
     * startActivity throws ActivityNotFoundException.
     */
    public static void openWithSource(Context context, String path, String source) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uriOf(context, path), mimeType(path));
        if (source != null) {
            intent.putExtra("from", source);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /** A content URI from the app's file provider, which other apps may read when granted. */
    public static Uri uriOf(Context context, String path) {
        // The authority is the package name plus ".fileprovider" and must match a provider
        // declared in the manifest. A file outside that provider's configured paths makes
        // getUriForFile throw.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
    }

    public static void open(Context context, List<? extends MediaItem> items) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (MediaItem item : items) {
            uris.add(uriOf(context, item.getPath()));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Offers the text to the apps that take text; with none, the share is cancelled. */
    public static void shareText(Context context, String text, ShareCallback callback) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        // Checked first so that the caller hears a cancel instead of the chooser opening empty;
        // the callback may be null here.
        if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Offers one video to the apps that take videos. */
    public static void shareVideo(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("video/*")
                .putExtra(Intent.EXTRA_STREAM, uriOf(context, path))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Opens the trim screen on a video. */
    public static void startCut(Context context, String path, String from) {
        TrimVideoActivity.start(context, path, TrimVideoActivity.MODE_TRIM);
    }

    /** Plays a video in the app's player. */
    public static void launch(Context context, String path, String from) {
        PlayerActivity.launch(context, path, from);
    }

    /**
     * Offers the video to the apps that take it. The callback hears "chooser" once the chooser
     * is open, or a cancel when no app can take it.
     */
    public static void share(Context context, String path, ShareAdHelper.ShareCallback callback) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType(path));
        intent.putExtra(Intent.EXTRA_STREAM, uriOf(context, path));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The callback is used without a null check, so callers must pass one. It is told of
        // completion right after the chooser starts, before the user picks an app.
        if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            callback.onShareCancelled();
            return;
        }
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        callback.onShareComplete("chooser", null, null);
    }

    public static void deleteVideo(Context context, String path, VideoDeleteHelper.DeleteCallback callback) {
        VideoDeleteHelper.delete(context, path, callback);
    }

    public static void shareImage(Context context, String path, ShareHelper.ShareCallback callback) {
        shareFile(context, path, "image/*");
    }

    public static void shareGif(Context context, String path, ShareHelper.ShareCallback callback) {
        shareFile(context, path, "image/gif");
    }

    /**
     * Common path for the picture shares: one stream with a read grant, offered through a chooser.
     */
    private static void shareFile(Context context, String path, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uriOf(context, path));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static void deleteImage(Context context, String path, PictureDeleter.DeleteCallback callback) {
        PictureDeleter.delete(context, path, callback);
    }

    public static void editImage(Context context, String path, int function) {
        PictureEditActivity.start(context, path, function);
    }

    static String mimeType(String path) {
        String name = path.toLowerCase();
        if (name.endsWith(".mp4") || name.endsWith(".3gp") || name.endsWith(".mkv")) {
            return "video/*";
        }
        if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".gif")) {
            return "image/*";
        }
        return "*/*";
    }
}
