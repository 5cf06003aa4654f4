/*
 * Opens the submission URL and reports "submit_open" only when the URL is non-empty and
 * PackageUtils.openUrl returns true; the empty check runs first, so openUrl never gets an empty
 * URL.
 */
package com.dravelor.recorder.screen.recorder.main.scene.promotion;

import android.app.Activity;
import android.text.TextUtils;

import com.dravelor.recorder.screen.recorder.report.EventReporter;
import com.dravelor.recorder.screen.recorder.utils.PackageUtils;

/** Takes the user to the promotion's video submission page. */
public class PromotionSubmitter {
    public void submit(Activity activity, String name, String tag, String url, String source) {
        if (!TextUtils.isEmpty(url) && PackageUtils.openUrl(activity, url)) {
            EventReporter.report("promotion", "submit_open", name + "_" + tag + "_" + source);
        }
    }
}
