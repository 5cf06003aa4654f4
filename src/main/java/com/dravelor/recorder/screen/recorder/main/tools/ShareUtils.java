package com.dravelor.recorder.screen.recorder.main.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dravelor.recorder.audio.videoeditor.module.share.ShareHelper;
import com.dravelor.recorder.screen.recorder.main.picture.PictureDeleter;
import com.dravelor.recorder.screen.recorder.main.picture.PictureEditActivity;

import java.io.File;

/**
 * What the picture preview does with the shown picture: share it (the system's share sheet picks
 * the target), delete it, or open it in the picture editor.
 */
public class ShareUtils {

    public static void shareImage(Context context, String path, ShareHelper.ShareCallback callback) {
        share(context, path, "image/*");
    }

    public static void shareGif(Context context, String path, ShareHelper.ShareCallback callback) {
        share(context, path, "image/gif");
    }

    private static void share(Context context, String path, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static void deleteImage(Context context, String path, PictureDeleter.DeleteCallback callback) {
        PictureDeleter.delete(context, path, callback);
    }

    public static void editImage(Context context, String path, int function) {
        PictureEditActivity.start(context, path, function);
    }
}
