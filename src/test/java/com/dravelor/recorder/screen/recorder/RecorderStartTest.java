package com.dravelor.recorder.screen.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.dravelor.recorder.screen.recorder.config.AppSettings;
import com.dravelor.recorder.screen.recorder.main.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import static org.robolectric.Shadows.shadowOf;

/** The program's start: DuRecorderApplication.onCreate, then the launcher SplashActivity. */
@RunWith(RobolectricTestRunner.class)
public class RecorderStartTest {

    @Test
    public void applicationStartInitialisesTheRecorder() {
        DuRecorderApplication app = (DuRecorderApplication) RuntimeEnvironment.getApplication();
        assertTrue(DuRecorderApplication.isStateSet());
        assertFalse(DuRecorderApplication.isStopped());
        // the first start is over and its time kept; the recording state is cleared
        assertFalse(AppSettings.isFirstStartup());
        assertTrue(AppSettings.getFirstActiveTime() > 0);
        assertNotNull(app);
    }

    @Test
    public void splashOpensHomeOnceOverlayPermissionIsAnswered() {
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
        SplashActivity splash = controller.get();
        Intent permissionPage = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, permissionPage.getAction());

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(splash).receiveResult(permissionPage, Activity.RESULT_OK, null);

        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashWithPermissionGoesStraightHome() {
        ShadowSettings.setCanDrawOverlays(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }
}
