package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools;

import android.content.Context;
import android.content.Intent;

/**
 * Donations need a PayPal account first: the guide asks for it.
 */
public class YoutubeLiveRewardGuideActivity extends PaypalAccountEditActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, YoutubeLiveRewardGuideActivity.class));
    }

    @Override
    public String getPageName() {
        return "reward guide";
    }
}
