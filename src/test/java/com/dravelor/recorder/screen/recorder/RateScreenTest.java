/*
 * Takes one rating prompt through three outcomes in turn: close, rate with no store installed, and
 * rate with a store activity registered. open shows the prompt through RateHelper and builds the
 * started DuRateActivity so that its dialog appears. Every step reads the rate count shared in
 * AppSettings, so each one depends on the count left by the step before.
 */
package com.dravelor.recorder.screen.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.module.rate.DuRateActivity;
import com.dravelor.recorder.audio.videoeditor.module.rate.RateHelper;
import com.dravelor.recorder.screen.recorder.config.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The recorder's rating dialog (DuRateActivity, opened by RateHelper): rating opens the store and
 * ends the prompts; closing counts one showing.
 */
@RunWith(RobolectricTestRunner.class)
public class RateScreenTest {

    private DuRateActivity open(Application app) {
        // showIfNeeded must return true and queue DuRateActivity on the application; the activity
        // is built from that queued intent.
        assertTrue(RateHelper.showIfNeeded(app));
        DuRateActivity rate = Robolectric.buildActivity(DuRateActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return rate;
    }

    @Test
    public void rateOpensTheStoreAndEndsThePromptsWhileCloseOnlyCounts() {
        Application app = RuntimeEnvironment.getApplication();
        DuRateActivity first = open(app);
        ShadowDialog.getLatestDialog().findViewById(R.id.durec_rate_close).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(first.isFinishing());
        // Closing counts exactly one showing.
        assertEquals(1, AppSettings.getRateCount());

        // no store app: the rate button says so
        DuRateActivity second = open(app);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.durec_rate_btn).performClick();
        ShadowLooper.idleMainLooper();
        // No activity resolves the store URI yet, so the rate button shows a toast naming Google
        // Play, and the prompt still finishes.
        assertEquals(app.getString(R.string.durec_no_browser_app, "Google Play"), ShadowToast.getTextOfLatestToast());
        assertTrue(second.isFinishing());

        // Resetting the count keeps the third open independent of whatever the rate button without
        // a store did to it.
        AppSettings.setRateCount(0);
        Uri store = Uri.parse("market://details?id=" + app.getPackageName());
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "com.android.vending";
        storeApp.activityInfo.name = "AssetBrowserActivity";
        // Registers a store activity for exactly ACTION_VIEW on the market URI, so the rate
        // button's intent now resolves.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, store), storeApp);
        DuRateActivity third = open(app);
        ShadowDialog.getLatestDialog().findViewById(R.id.durec_rate_btn).performClick();
        ShadowLooper.idleMainLooper();
        // The started activity's data is the market URI for this app's package.
        assertEquals(store, shadowOf(app).getNextStartedActivity().getData());
        assertTrue(third.isFinishing());
        // Rating leaves the count at 4, and showIfNeeded then returns false, so the prompts end.
        assertEquals(4, AppSettings.getRateCount());
        assertFalse(RateHelper.showIfNeeded(app));
    }
}
