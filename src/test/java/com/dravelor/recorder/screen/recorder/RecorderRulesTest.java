/*
 * Checks single rules in isolation, each test calling one entry point directly: RateHelper's
 * prompt limit, ReferrerTracker's stored reports, DuReceiver's clean-up by tag, the Dispatcher's
 * choice of what to start, and ImageUtils.computeSampleSize. setUp drops the ReferrerTracker
 * singleton so that getInstance builds one for the current test's application.
 */
package com.dravelor.recorder.screen.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.dravelor.recorder.audio.videoeditor.base.dispatch.Dispatcher;
import com.dravelor.recorder.audio.videoeditor.module.rate.RateHelper;
import com.dravelor.recorder.screen.recorder.report.pasta.ReferrerTracker;
import com.dravelor.recorder.screen.recorder.utils.ImageUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Rules the recorder's jobs rest on: rating prompts, referrer reports, notification clean-up, dispatch, downsampling. */
@RunWith(RobolectricTestRunner.class)
public class RecorderRulesTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Static fields outlive a single test, so without this the tracker would still hold an
        // earlier test's application.
        ReflectionHelpers.setStaticField(ReferrerTracker.class, "instance", null);
    }

    @Test
    public void ratingDialogComesAtMostThreeTimes() {
        assertTrue(RateHelper.showIfNeeded(app));
        assertTrue(RateHelper.showIfNeeded(app));
        assertTrue(RateHelper.showIfNeeded(app));
        // The fourth call returns false, so the prompt is shown at most three times.
        assertFalse(RateHelper.showIfNeeded(app));
    }

    @Test
    public void referrerReportWaitsForTheNetworkThenGoesOnConnectivityChange() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the report is kept in the referrer_reports preferences under its
        // name.
        shadowOf(cm).setActiveNetworkInfo(null);
        ReferrerTracker.getInstance(app).report("install_info", new JSONObject());
        assertTrue(app.getSharedPreferences("referrer_reports", Context.MODE_PRIVATE).contains("install_info"));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Once Wi-Fi is connected, DuReceiver's connectivity broadcast leads to the stored report
        // being removed from those preferences.
        new DuReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertFalse(app.getSharedPreferences("referrer_reports", Context.MODE_PRIVATE).contains("install_info"));
    }

    @Test
    public void notificationClickDeletingByTypeCancelsEveryNotificationOfThatTagOnly() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // One Notification object is posted under three tag and id pairs; the delete is by tag, so
        // both ids under SCENE_GUIDE go and the OTHER one stays.
        Notification n = new Notification();
        nm.notify("SCENE_GUIDE", 1, n);
        nm.notify("SCENE_GUIDE", 2, n);
        nm.notify("OTHER", 3, n);
        new DuReceiver().onReceive(app, new Intent("com.dravelor.recorder.screen.recorder.NOTIFICATION_CLICK")
                .putExtra("delete_by_type", true).putExtra("notification_tag", "SCENE_GUIDE"));
        assertEquals(null, shadowOf(nm).getNotification("SCENE_GUIDE", 1));
        assertEquals(null, shadowOf(nm).getNotification("SCENE_GUIDE", 2));
        assertEquals(n, shadowOf(nm).getNotification("OTHER", 3));
    }

    @Test
    public void dispatcherTriesTheAppFirstThenLinksThenPages() {
        Dispatcher dispatcher = Dispatcher.getInstance();
        // A bare https link is opened with ACTION_VIEW on the same URI, and dispatch reports true.
        assertTrue(dispatcher.dispatch(app, new Intent().setData(Uri.parse("https://example.org/help"))));
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/help", link.getDataString());

        // An explicit component is started as given.
        assertTrue(dispatcher.dispatch(app, new Intent(app, SplashActivity.class)));
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // nothing takes a request with neither a tab, a link, a page nor an action
        assertFalse(dispatcher.dispatch(app, new Intent()));
    }

    @Test
    public void stitchImagesAreDownsampledToTheScreenArea() {
        BitmapFactory.Options tall = new BitmapFactory.Options();
        tall.outWidth = 1080;
        tall.outHeight = 8000;
        // 1080 x 8000 is 8,640,000 pixels, above 3,686,400 (1920 x 1920). Halving both sides gives
        // 540 x 4000, or 2,160,000 pixels, which fits, so the sample size is 2.
        assertEquals(2, ImageUtils.computeSampleSize(tall, -1, 1920 * 1920));
        BitmapFactory.Options small = new BitmapFactory.Options();
        small.outWidth = 1080;
        small.outHeight = 1920;
        // 1080 x 1920 is 2,073,600 pixels, already within the limit, so the image is not
        // downsampled.
        assertEquals(1, ImageUtils.computeSampleSize(small, -1, 1920 * 1920));
    }
}
