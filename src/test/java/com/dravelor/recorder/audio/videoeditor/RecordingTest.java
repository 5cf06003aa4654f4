package com.dravelor.recorder.audio.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.projection.MediaProjectionManager;

import com.dravelor.recorder.audio.videoeditor.activities.SpaceWarningActivity;
import com.dravelor.recorder.audio.videoeditor.activities.StartRecordActivity;
import com.dravelor.recorder.audio.videoeditor.application.MyApplication;
import com.dravelor.recorder.audio.videoeditor.recorder.basicmode.BasicScreenRecordService;
import com.dravelor.recorder.audio.videoeditor.services.FloatCountDownService;
import com.dravelor.recorder.audio.videoeditor.services.ScreenRecorderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;

import unnamed.PreferenceUtils;
import unnamed.StorageUtils;

/**
 * Recording: the start screen asks for the screen capture, the countdown precedes the recorder,
 * and the recorder service takes the grant. The MediaProjection is the device's: the recording
 * stops where the host has none (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    private static final String START = "com.serenegiant.service.ScreenRecorderService.ACTION_START";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PreferenceUtils.getPreferences(app).edit()
                .putBoolean("HaveShowQuickRecordGuide", true)
                .putBoolean("RecordWithAudio", false)
                .apply();
        Intent capture = ((MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
        ResolveInfo consent = new ResolveInfo();
        consent.activityInfo = new ActivityInfo();
        consent.activityInfo.packageName = "com.android.systemui";
        consent.activityInfo.name = "MediaProjectionPermissionActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(capture, consent);
    }

    private static void freeSpace(long bytes) {
        ShadowStatFs.registerStats(StorageUtils.getSavePath(), (int) (bytes / 4096) * 2, (int) (bytes / 4096), (int) (bytes / 4096));
    }

    /** Launches the start screen and answers the system's capture consent with OK. */
    private StartRecordActivity grantCapture() {
        StartRecordActivity.launch(app, 1);
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(StartRecordActivity.class.getName(), start.getComponent().getClassName());
        StartRecordActivity activity = Robolectric.buildActivity(StartRecordActivity.class, start).setup().get();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("projection", "granted"));
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private Intent nextServiceOf(Class<?> cls) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void grantedCaptureStartsTheRecorderWhichStopsWithoutAProjection() {
        freeSpace(1L << 30);
        PreferenceUtils.getPreferences(app).edit().putInt("CountdownBeforeStart", 0).apply();
        StartRecordActivity activity = grantCapture();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, MyApplication.getInstance().getResultCode());
        Intent record = nextServiceOf(ScreenRecorderService.class);
        assertNotNull("recorder service started", record);
        assertEquals(START, record.getAction());
        assertEquals("granted", record.getStringExtra("projection"));

        Robolectric.buildService(ScreenRecorderService.class, record).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        // the host gives no MediaProjection: the recorder reports "not recording"
        assertNull(MyApplication.getInstance().getMediaProjection());
        assertFalse(MyApplication.getInstance().getSettings().isRecording());
    }

    @Test
    public void basicModeHandsTheGrantToTheBasicRecorder() {
        freeSpace(1L << 30);
        PreferenceUtils.getPreferences(app).edit().putInt("CountdownBeforeStart", 0)
                .putBoolean("BasicScreenRecorderMode", true).apply();
        grantCapture();
        Intent record = nextServiceOf(BasicScreenRecordService.class);
        assertNotNull("basic recorder started", record);
        Robolectric.buildService(BasicScreenRecordService.class, record).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertFalse(MyApplication.getInstance().getSettings().isRecording());
    }

    @Test
    public void countdownRunsBeforeTheRecorderStarts() {
        freeSpace(1L << 30);
        ShadowSettings.setCanDrawOverlays(true);
        PreferenceUtils.getPreferences(app).edit().putInt("CountdownBeforeStart", 1).apply();
        grantCapture();
        Intent countdown = nextServiceOf(FloatCountDownService.class);
        assertNotNull("countdown started instead of the recorder", countdown);
        assertNull(nextServiceOf(ScreenRecorderService.class));

        Robolectric.buildService(FloatCountDownService.class, countdown).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        Intent record = nextServiceOf(ScreenRecorderService.class);
        assertNotNull("recorder started after 3 s", record);
        assertEquals(-1, record.getIntExtra("com.serenegiant.service.ScreenRecorderService.EXTRA_RESULT_CODE", 0));
    }

    @Test
    public void tooLittleSpaceOpensTheWarningInsteadOfRecording() {
        freeSpace(50L << 20);
        StartRecordActivity.launch(app, 1);
        assertEquals(SpaceWarningActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
