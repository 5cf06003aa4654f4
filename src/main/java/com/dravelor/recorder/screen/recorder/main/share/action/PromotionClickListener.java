package com.dravelor.recorder.screen.recorder.main.share.action;

import android.content.Context;
import android.text.TextUtils;

import com.dravelor.recorder.screen.recorder.report.EventReporter;
import com.dravelor.recorder.screen.recorder.utils.PackageUtils;

/**
 * Opens a promoted app: the app itself when it is installed, else its page (target is a package
 * name or a web address).
 */
public class PromotionClickListener {
    private final Context context;
    public final String target;

    public PromotionClickListener(Context context, String target) {
        this.context = context.getApplicationContext();
        this.target = target;
    }

    public void handleClick(String from) {
        if (TextUtils.isEmpty(target)) {
            return;
        }
        if (!PackageUtils.openApp(context, target)) {
            PackageUtils.openUrl(context, target.contains("://") ? target
                    : "https://play.google.com/store/apps/details?id=" + target);
        }
        EventReporter.report("promotion", "app_open", from);
    }
}
