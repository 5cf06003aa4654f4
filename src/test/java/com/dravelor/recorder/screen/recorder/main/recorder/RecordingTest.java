/*
 * Follows a recording start through ScreenRecordService's state and the static RecorderState
 * flags. State 0 is idle and 1 is waiting for consent. answer acts as the consent screen: it sends
 * the ACTION_PERMISSION local broadcast with a result code and data intent, then idles the main
 * looper so the receiver runs before the next assertion. Recordings start from
 * RecordStatePresenter, from the service directly, or from FloatingWindowManager's toggleRecording
 * called by reflection. videoSize is checked as a pure function of screen size and resolution.
 */
package com.dravelor.recorder.screen.recorder.main.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dravelor.recorder.screen.recorder.DaemonService;
import com.dravelor.recorder.screen.recorder.DuRecorderApplication;
import com.dravelor.recorder.screen.recorder.main.ForegroundNotifier;
import com.dravelor.recorder.screen.recorder.main.control.RecorderState;
import com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow.FloatingWindowManager;
import com.dravelor.recorder.screen.recorder.main.recorder.homepage.RecordStatePresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Recording. A start asks for screen-capture consent; the consent comes back as the
 * SCREEN_RECORD_PERMISSION broadcast from DuRecordPermissionPromptActivity (its own test is
 * permission/PermissionScreensTest). The floating window that also starts recordings stops at its
 * hidden layout (LittleFloatingView.java:33).
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    private static void answer(int resultCode, Intent data) {
        Application app = RuntimeEnvironment.getApplication();
        // The receiver reads the extras result_code and data.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(ScreenRecordService.ACTION_PERMISSION)
                .putExtra("result_code", resultCode).putExtra("data", data));
        // LocalBroadcastManager delivers on the main looper, so without this idle the state would
        // not have changed yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startAsksForConsentAndACancelGoesBackToIdle() {
        Application app = RuntimeEnvironment.getApplication();
        final List<Integer> states = new ArrayList<>();
        RecordStatePresenter presenter = new RecordStatePresenter();
        // Records every state the presenter reports, in order.
        presenter.setStateListener(new RecordStatePresenter.StateListener() {
            @Override
            public void onStateChanged(int state) {
                states.add(state);
            }

            @Override
            public void onTimeChanged(String timeStr) {
            }
        });
        presenter.start();
        // The start opens the consent activity.
        Intent consent = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenRecordService.PERMISSION_ACTIVITY, consent.getComponent().getClassName());
        // The recorder is busy while it waits for consent.
        assertTrue(RecorderState.isBusy);

        answer(Activity.RESULT_CANCELED, null);
        assertEquals(0, ScreenRecordService.getInstance(app).getState());
        assertFalse(RecorderState.isBusy);
        // The listener sees idle, waiting, then idle after the cancel.
        assertEquals("[0, 1, 0]", states.toString());
        presenter.release();
    }

    /**
     * Screen capture is the device: Robolectric's MediaProjectionManager gives no projection for a
     * consent, so the recording stops there (ScreenRecordService.onPermissionResult) and the
     * recorder returns to idle.
     */
    @Test
    public void consentWithoutScreenCaptureReturnsToIdle() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        ScreenRecordService service = ScreenRecordService.getInstance(app);
        service.start();
        // State 1 means the service waits for consent.
        assertEquals(1, service.getState());
        // RESULT_OK with an empty data intent.
        answer(Activity.RESULT_OK, new Intent());
        assertEquals(0, service.getState());
        assertFalse(RecorderState.isRunning);
        assertFalse(RecorderState.isBusy);
    }

    @Test
    public void videoSizeFollowsTheChosenResolution() {
        // The shorter screen side becomes the resolution, and the longer side scales with it: 2340
        // x 720 / 1080 = 1560.
        assertEquals("720x1560", size(ScreenRecordService.videoSize(1080, 2340, 720)));
        // For a landscape screen the same sizes come back swapped.
        assertEquals("1560x720", size(ScreenRecordService.videoSize(2340, 1080, 720)));
        // never above the screen, and always even
        assertEquals("1080x2340", size(ScreenRecordService.videoSize(1080, 2340, 1440)));
        // 1281 x 480 / 721 is about 852.8, which comes out as 852, an even number.
        assertEquals("480x852", size(ScreenRecordService.videoSize(721, 1281, 480)));
    }

    private static String size(int[] size) {
        return size[0] + "x" + size[1];
    }

    /**
     * The floating view's tap (FloatingWindowManager.show sets it on the view, which this host
     * can't make: LittleFloatingView.java:33) starts the recording as the home page's button does.
     */
    @Test
    public void aTapOnTheFloatingViewStartsTheRecording() {
        Application app = RuntimeEnvironment.getApplication();
        FloatingWindowManager floating = FloatingWindowManager.getInstance(app);
        // toggleRecording is called by name through reflection, as the view's tap handler would
        // call it.
        ReflectionHelpers.callInstanceMethod(floating, "toggleRecording");
        assertEquals(ScreenRecordService.PERMISSION_ACTIVITY, shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, ScreenRecordService.getInstance(app).getState());
        // while it waits for consent a tap does nothing
        ReflectionHelpers.callInstanceMethod(floating, "toggleRecording");
        // The second tap starts no activity and leaves the state at 1.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertEquals(1, ScreenRecordService.getInstance(app).getState());
    }

    @Test
    public void floatingWindowStartPutsTheRecorderInTheForegroundThenStopsAtItsHiddenLayout() {
        final DuRecorderApplication app = (DuRecorderApplication) RuntimeEnvironment.getApplication();
        // startFloatingWindow throws NotFoundException.
        assertThrows(Resources.NotFoundException.class, new org.junit.function.ThrowingRunnable() {
            @Override
            public void run() {
                app.startFloatingWindow(false, "test");
            }
        });
        // The foreground notice is already showing even though the window failed.
        assertTrue(ForegroundNotifier.isShowing());
        boolean daemonStarted = false;
        Intent started;
        // Drains every started service; at least one of them must be DaemonService.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            daemonStarted |= DaemonService.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(daemonStarted);
    }
}
