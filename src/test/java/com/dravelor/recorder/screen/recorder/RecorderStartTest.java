/*
 * Checks the app's start without calling onCreate itself. Robolectric creates the manifest's
 * application before each test, so the first test reads what DuRecorderApplication.onCreate left
 * behind. The others build SplashActivity and follow the intent it starts. The splash either asks
 * for the overlay permission with a result first or goes home at once, and the home page's
 * creation is expected to fail with a missing resource, which the last test locates in
 * HomeActivity's stack frames.
 */
package com.dravelor.recorder.screen.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;

import com.dravelor.recorder.audio.videoeditor.base.dispatch.Dispatcher;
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
        // The cast holds because the application Robolectric created is the manifest's
        // DuRecorderApplication, already past onCreate.
        DuRecorderApplication app = (DuRecorderApplication) RuntimeEnvironment.getApplication();
        assertTrue(DuRecorderApplication.isStateSet());
        assertFalse(DuRecorderApplication.isStopped());
        // the first start is over and its time kept; the recording state is cleared
        assertFalse(AppSettings.isFirstStartup());
        assertTrue(AppSettings.getFirstActiveTime() > 0);
        // the half-day alarm is set, and the dispatcher's first handler opens a named home tab
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // An interval of 43,200,000 ms, which is twelve hours.
        assertEquals(12 * 60 * 60 * 1000L, shadowOf(alarms).getNextScheduledAlarm().interval);
        // A request carrying only key_tab is handled, and the started activity carries the tab
        // name on.
        assertTrue(Dispatcher.getInstance().dispatch(app, new Intent().putExtra("key_tab", "tools")));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals("tools", home.getStringExtra("key_tab"));
    }

    @Test
    public void splashOpensHomeOnceOverlayPermissionIsAnswered() {
        // With overlays denied, onCreate asks for the permission page with a result instead of
        // going home.
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
        SplashActivity splash = controller.get();
        Intent permissionPage = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, permissionPage.getAction());

        // The permission is granted before the result is delivered, so anything the splash checks
        // on return sees it granted.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(splash).receiveResult(permissionPage, Activity.RESULT_OK, null);

        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /**
     * The launcher chain as far as it goes: the splash opens the home page, whose layout is a hidden
     * resource, so its onCreate stops at HomeActivity.java:120. Prints each step.
     */
    @Test
    public void splashWithPermissionGoesStraightHomeWhichStopsAtItsHiddenLayout() {
        ShadowSettings.setCanDrawOverlays(true);
        // With the permission already there, create alone starts HomeActivity.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        System.out.println("start: " + RuntimeEnvironment.getApplication().getClass().getName() + " -> "
                + splash.getPageName() + " (" + splash.getClass().getName() + ")");
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        System.out.println("start: splash opens " + home.getComponent().getClassName());
        try {
            // An AssertionError is not a NotFoundException, so it escapes the catch and fails the
            // test if creation succeeds.
            Robolectric.buildActivity(HomeActivity.class, home).create();
            throw new AssertionError("HomeActivity's hidden layout was found");
        } catch (Resources.NotFoundException e) {
            StackTraceElement where = null;
            // Takes the first frame inside HomeActivity. If there is none, where stays null and
            // the check below throws NullPointerException.
            for (StackTraceElement element : e.getStackTrace()) {
                if (element.getClassName().equals(HomeActivity.class.getName())) {
                    where = element;
                    break;
                }
            }
            System.out.println("start: stops at " + where + ": " + e.getMessage());
            // Pins the failure to one fixed place in HomeActivity's onCreate, so moving that
            // resource lookup changes what this expects.
            assertEquals(120, where.getLineNumber());
        }
    }
}
