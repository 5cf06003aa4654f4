/*
 * Tests FloatingService's overlay windows under Robolectric by starting the service with different
 * actions and inspecting the views it added to the window manager. The static windows and
 * findShown helpers, also used by EditorToolsTest, locate a shown control across all overlay
 * windows so a test can click it. Each click or start is followed by idling the main looper, then
 * the next activity or service the application recorded is checked. This follows how the floating
 * button hands off to permission, guide, record and capture screens. Screenshot tests first set
 * permissions, free space, preferences or a stored projection grant on MyApplication.
 */
package com.dravelor.recorder.audio.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.dravelor.recorder.audio.videoeditor.activities.QuickRecordGuideActivity;
import com.dravelor.recorder.audio.videoeditor.activities.RequestPermissionActivity;
import com.dravelor.recorder.audio.videoeditor.activities.StartRecordActivity;
import com.dravelor.recorder.audio.videoeditor.application.MyApplication;
import com.dravelor.recorder.audio.videoeditor.services.FloatingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * The floating window: FloatingService shows the record button over other apps, opens its menu,
 * and the menu's record action leads to the recording start (or first to the permissions).
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest {
    /**
     * Shared Robolectric application whose shadow records started activities, started services and
     * granted permissions.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Overlay drawing is allowed so the service can add its windows in every test here.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Lists every view added through this context's WindowManager, read from Robolectric's shadow;
     * for a service these are its overlay windows.
     */
    static List<View> windows(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /**
     * Returns the first view with this id that is found in any window and is shown (it and all its
     * ancestors visible and attached), or null. A hidden copy in one window is skipped in favour
     * of a shown one in another.
     */
    static View findShown(List<View> windows, int id) {
        for (View window : windows) {
            View found = window.findViewById(id);
            if (found != null && found.isShown()) {
                return found;
            }
        }
        return null;
    }

    /**
     * Each call builds, creates and starts a new service instance with startId 1, then idles the
     * looper so posted window work is done before inspection.
     */
    private FloatingService start(String action) {
        FloatingService service = Robolectric.buildService(FloatingService.class,
                new Intent(app, FloatingService.class).setAction(action)).create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();
        return service;
    }

    @Test
    public void serviceShowsTheFloatingButtonAndItsMenu() {
        // The open-option action must show the menu, and with it the record button, straight away.
        FloatingService service = start("ACTION_NORMAL_WITH_OPTION_OPEN");
        List<View> windows = windows(service);
        assertTrue("no floating window was added", !windows.isEmpty());
        StringBuilder shown = new StringBuilder();
        for (View window : windows) {
            shown.append(window.getClass().getSimpleName()).append(' ');
        }
        System.out.println("Floating windows shows: " + shown);
        assertNotNull("record action in the open menu", findShown(windows, R.id.start_record_iv));
    }

    @Test
    public void recordActionAsksForPermissionsFirstThenOpensTheRecordGuide() {
        FloatingService service = start("ACTION_NORMAL_WITH_OPTION_OPEN");
        // Without storage and audio permissions, the record action must open
        // RequestPermissionActivity with type 1. The default of 0 makes a missing extra fail the
        // check.
        findShown(windows(service), R.id.start_record_iv).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RequestPermissionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("RequestPermissionType", 0));

        // After both are granted, a new service instance is started so the same click takes the
        // permitted path to the quick record guide.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        service = start("ACTION_NORMAL_WITH_OPTION_OPEN");
        findShown(windows(service), R.id.start_record_iv).performClick();
        ShadowLooper.idleMainLooper();
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(QuickRecordGuideActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void screenshotButtonShowsWhenItsSettingIsOn() {
        FloatingService service = start("ACTION_NORMAL");
        int before = windows(service).size();
        // The screenshot setting is turned on before the action reaches the same instance as a
        // second start (startId 2), so at least one more window must appear.
        MyApplication.getInstance().setScreenShotViewOpen(true);
        service.onStartCommand(new Intent(app, FloatingService.class).setAction("ACTION_SHOW_SCREEN_SHOT_VIEW"), 0, 2);
        ShadowLooper.idleMainLooper();
        assertTrue(windows(service).size() > before);
    }

    @Test
    public void toolsButtonOpensThePanelWhoseBrushSwitchOpensTheBrush() {
        FloatingService service = start("ACTION_NORMAL_WITH_OPTION_OPEN");
        int before = windows(service).size();
        // The tools button must add a panel window, and the brush switch found in it must open the
        // brush overlay and store its preference.
        findShown(windows(service), R.id.tools_iv).performClick();
        ShadowLooper.idleMainLooper();
        List<View> windows = windows(service);
        assertTrue("tools panel added", windows.size() > before);
        ((android.widget.CompoundButton) findShown(windows, R.id.brush_switch)).setChecked(true);
        ShadowLooper.idleMainLooper();
        assertNotNull("brush window open", MyApplication.getInstance().getOverlay());
        assertTrue(unnamed.PreferenceUtils.getPreferences(app).getBoolean("OpenBrushView", false));
    }

    @Test
    public void screenshotActionAsksForTheCaptureAndGoesToTheCapture() {
        // Sets storage permission, the quick record guide flag and 1 GiB of free space on the save
        // path, as 262144 blocks of 4096 bytes, before the shot is started from the notification
        // action.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        unnamed.PreferenceUtils.getPreferences(app).edit().putBoolean("HaveShowQuickRecordGuide", true).apply();
        long free = 1L << 30;
        org.robolectric.shadows.ShadowStatFs.registerStats(unnamed.StorageUtils.getSavePath(), (int) (free / 4096), (int) (free / 4096), (int) (free / 4096));
        start("ACTION_START_SHOT_FROM_NOTIFICATION");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(StartRecordActivity.class.getName(), next.getComponent().getClassName());
        // Action type 2 is the value this path must put on StartRecordActivity's intent.
        assertEquals(2, next.getIntExtra("StartRecordActivityActionType", 0));

        // the consent goes back to the floating service as a capture
        Intent capture = ((android.media.projection.MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
        // Gives the screen capture intent a matching activity so the package manager can resolve
        // it when StartRecordActivity starts it for a result.
        android.content.pm.ResolveInfo consent = new android.content.pm.ResolveInfo();
        consent.activityInfo = new android.content.pm.ActivityInfo();
        consent.activityInfo.packageName = "com.android.systemui";
        consent.activityInfo.name = "MediaProjectionPermissionActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(capture, consent);
        StartRecordActivity activity = Robolectric.buildActivity(StartRecordActivity.class, next).setup().get();
        // Answers StartRecordActivity's own result request with RESULT_OK and an empty data
        // intent, as if the user had agreed.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, new Intent());
        // Drains every started service and passes if any of them carried ACTION_START_SHOT.
        boolean shot = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            shot |= "ACTION_START_SHOT".equals(intent.getAction());
        }
        assertTrue("capture handed to the floating service", shot);
    }

    @Test
    public void screenshotWithAStoredGrantGoesStraightToTheCapture() {
        // With a projection manager and result data already stored on the application, type 2
        // needs no new consent. The activity must finish during setup and send ACTION_START_SHOT
        // at once.
        MyApplication.getInstance().setProjectionManager((android.media.projection.MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE));
        MyApplication.getInstance().setResultData(new Intent());
        StartRecordActivity activity = Robolectric.buildActivity(StartRecordActivity.class,
                new Intent(app, StartRecordActivity.class).putExtra("StartRecordActivityActionType", 2)).setup().get();
        assertTrue("the see-through screen closes", activity.isFinishing());
        boolean shot = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            shot |= "ACTION_START_SHOT".equals(intent.getAction());
        }
        assertTrue("capture handed to the floating service", shot);
    }
}
