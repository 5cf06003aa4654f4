/*
 * Records a promotion click with where it came from, then opens the promoted address in whatever
 * app can view it.
 */
package com.dravelor.recorder.screen.recorder.main.common;

import android.content.Intent;
import android.net.Uri;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;
import com.dravelor.recorder.screen.recorder.report.EventReporter;

/**
 * A promoted app: a tap opens its page.
 */
public class AppPromotion {

    public static class PromotionClickListener {
        public String url;

        public void onPromotionClick(String from) {
            EventReporter.reportEvent("promotion", "click", from);
            // The flag is needed because the start goes through the application context rather
            // than an activity. If no app can open the address, the tap does nothing.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                DuRecorderApplication.getAppContext().startActivity(intent);
            } catch (Exception ignored) {
            }
        }
    }
}
