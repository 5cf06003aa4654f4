package com.dravelor.recorder.screen.recorder.main.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens what a promoted item points to.
 */
public class ActionUtils {

    public static class PromotionClickListener {
        public String action;
        public String data;
        public String packageName;
        public Bundle extras;

        /** Without the named app, the address opens in any app that takes it. */
        public void launch(Context context) {
            Intent intent = new Intent(action, data == null ? null : Uri.parse(data));
            if (extras != null) {
                intent.putExtras(extras);
            }
            intent.setPackage(packageName);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                intent.setPackage(null);
                context.startActivity(intent);
            }
        }
    }
}
