package com.dravelor.recorder.screen.recorder.main.share;

import android.content.Context;
import android.content.Intent;

/**
 * Shares text through the system share sheet, or straight to one app when its package is given.
 */
public class ShareHelper {

    public static void shareText(Context context, String text, String targetPackage) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        if (targetPackage != null) {
            intent.setPackage(targetPackage);
        } else {
            intent = Intent.createChooser(intent, null);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
