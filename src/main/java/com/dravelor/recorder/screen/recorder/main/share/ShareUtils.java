package com.dravelor.recorder.screen.recorder.main.share;

import android.content.Context;
import android.content.Intent;

import com.dravelor.recorder.audio.videoeditor.module.share.ShareManager;

/**
 * Shares text through the system share sheet.
 */
public class ShareUtils {
    public static void share(Context context, String content, ShareManager.ShareCallback callback) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, content);
        try {
            context.startActivity(Intent.createChooser(send, null));
            if (callback != null) {
                callback.onShareComplete();
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onShareFailed(null, null, content);
            }
        }
    }

    public static void shareText(Context context, String content, ShareManager.ShareCallback callback) {
        share(context, content, callback);
    }
}
