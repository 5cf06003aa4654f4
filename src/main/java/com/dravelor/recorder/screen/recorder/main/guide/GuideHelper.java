package com.dravelor.recorder.screen.recorder.main.guide;

import android.app.Activity;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.config.AppSettings;

/**
 * The first-use guide of the home page: one bubble on the page that tells of the floating window.
 * It is marked shown once it has been put up.
 */
public class GuideHelper {
    public static void show(Activity activity) {
        FloatingGuide guide = new FloatingGuide(activity);
        guide.setGuideItem(new FloatingGuide.GuideItem.GuideItemBuilder()
                .setText(activity.getString(R.string.durec_guide_record_floating_window))
                .setAnchorView(activity.getWindow().getDecorView())
                .build());
        guide.show();
        AppSettings.setGuideShown();
    }
}
