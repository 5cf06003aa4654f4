package com.dravelor.recorder.screen.recorder.main.share;

import android.content.Context;
import android.content.Intent;

import com.dravelor.recorder.audio.videoeditor.module.share.ShareManager;

/**
 * Shares text through the system share sheet. The sheet tells no result, so the callback is only
 * kept for callers that pass one.
 */
public class ShareHelper {

    public static void shareText(Context context, String text, ShareManager.ShareCallback callback) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        intent = Intent.createChooser(intent, null);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
