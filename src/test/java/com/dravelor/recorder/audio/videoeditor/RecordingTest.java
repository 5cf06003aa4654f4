/*
 * Drives the recording flow under Robolectric. setUp seeds preferences and makes the
 * capture-consent intent resolvable. grantCapture launches the start screen and answers consent
 * with OK, and nextServiceOf then picks the service the flow started out of the application's
 * started-service queue. freeSpace sets what the save folder reports, which decides between the
 * warning screen and recording. One test runs the recorder's audio path on real threads with a
 * counting microphone and a passthrough encoder and checks the written bytes; the countdown tests
 * advance the main looper's clock instead of waiting.
 */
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
import android.media.MediaFormat;
import android.media.projection.MediaProjectionManager;

import com.dravelor.recorder.audio.videoeditor.activities.MainActivity;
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
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import unnamed.PreferenceUtils;
import unnamed.RecordingState;
import unnamed.ScreenRecorder;
import unnamed.StorageUtils;
import unnamed.audioRecorder;

/**
 * Recording: the start screen asks for the screen capture, the countdown precedes the recorder,
 * the recorder service takes the grant, and the recorder's writer records into its file. The
 * MediaProjection is the device's: the service stops where the host has none (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    /**
     * Action expected on the recorder service's start intent; the last test also puts it on the
     * countdown service's intent directly.
     */
    private static final String START = "com.serenegiant.service.ScreenRecorderService.ACTION_START";
    private Application app;

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application, so the preferences and the consent
        // activity below are set up again before every test.
        app = RuntimeEnvironment.getApplication();
        // Both flags are written before any activity is built, so every screen the tests create
        // finds them from its first lifecycle call.
        PreferenceUtils.getPreferences(app).edit()
                .putBoolean("HaveShowQuickRecordGuide", true)
                .putBoolean("RecordWithAudio", false)
                .apply();
        // The shadow package manager knows no handler for the capture intent from
        // MediaProjectionManager, so a consent activity is registered for exactly that intent to
        // make it resolve.
        Intent capture = ((MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
        ResolveInfo consent = new ResolveInfo();
        consent.activityInfo = new ActivityInfo();
        consent.activityInfo.packageName = "com.android.systemui";
        consent.activityInfo.name = "MediaProjectionPermissionActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(capture, consent);
    }

    private static void freeSpace(long bytes) {
        // Robolectric's StatFs shadow uses 4096-byte blocks, so free and available blocks equal
        // the requested bytes and the total is twice that; for 1 GiB that is 262,144 free of
        // 524,288 blocks. The doubling is done in int, so bytes must stay well below 4 TiB.
        ShadowStatFs.registerStats(StorageUtils.getSavePath(), (int) (bytes / 4096) * 2, (int) (bytes / 4096), (int) (bytes / 4096));
    }

    /** Launches the start screen and answers the system's capture consent with OK. */
    private StartRecordActivity grantCapture() {
        // launch only queues the start screen on the application, so the queued intent is taken,
        // checked, and the activity built from it with a full setup.
        StartRecordActivity.launch(app, 1);
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(StartRecordActivity.class.getName(), start.getComponent().getClassName());
        StartRecordActivity activity = Robolectric.buildActivity(StartRecordActivity.class, start).setup().get();
        // The consent is whatever the start screen asked for with a result; answering it with
        // RESULT_OK and a "projection" extra lets the tests check that the result's extras reach
        // the recorder intact.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("projection", "granted"));
        // Runs work the activity posted while handling the result, such as starting the next
        // service, before the caller reads the queues.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private Intent nextServiceOf(Class<?> cls) {
        Intent intent;
        // Each call removes intents from the queue, including non-matching ones it skips over. A
        // later call therefore only sees services started after the match, and it returns null
        // once the queue is empty.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void grantedCaptureStartsTheRecorderWithTheGrant() {
        freeSpace(1L << 30);
        // Countdown 0 means the grant is expected to start the recorder service itself rather than
        // a countdown.
        PreferenceUtils.getPreferences(app).edit().putInt("CountdownBeforeStart", 0).apply();
        StartRecordActivity activity = grantCapture();
        assertTrue(activity.isFinishing());
        // The result code is kept on the MyApplication singleton; RESULT_OK is -1.
        assertEquals(Activity.RESULT_OK, MyApplication.getInstance().getResultCode());
        Intent record = nextServiceOf(ScreenRecorderService.class);
        assertNotNull("recorder service started", record);
        assertEquals(START, record.getAction());
        // "granted" only came from the consent result, so finding it here shows the result's
        // extras were forwarded to the recorder intent.
        assertEquals("granted", record.getStringExtra("projection"));
    }

    @Test
    public void basicModeHandsTheGrantToTheBasicRecorder() {
        freeSpace(1L << 30);
        // Basic mode is switched on together with countdown 0, so the grant should go to
        // BasicScreenRecordService.
        PreferenceUtils.getPreferences(app).edit().putInt("CountdownBeforeStart", 0)
                .putBoolean("BasicScreenRecorderMode", true).apply();
        grantCapture();
        Intent record = nextServiceOf(BasicScreenRecordService.class);
        assertNotNull("basic recorder started", record);
        // The default 0 differs from RESULT_OK (-1), so a missing extra fails rather than passes.
        assertEquals(Activity.RESULT_OK, record.getIntExtra("com.serenegiant.service.ScreenRecorderService.EXTRA_RESULT_CODE", 0));
    }

    /**
     * The recorder's writer: the microphone's encoder writes into the recording file until it is
     * stopped, and the finished file is reported.
     */
    @Test
    public void recorderWritesTheMicrophoneIntoItsFile() throws Exception {
        // A running counter shared by all reads, so successive buffers continue the sequence
        // instead of restarting at 0.
        final int[] heard = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(java.nio.ByteBuffer buffer, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    // Writes by absolute index, leaving the buffer's position alone. Values cycle
                    // 0 to 126 and fit a signed byte, so a 3-byte read with the counter at 125
                    // yields 125, 126, 0.
                    buffer.put(i, (byte) (heard[0]++ % 127));
                }
                return size;
            }
        });
        // the host's AAC encoder passes the sound through, in buffers the size of a device's
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(8192, 8192,
                (in, out) -> out.put(in)));
        // The recorder is prepared before start; the listener passed to prepare receives the
        // finished file's path.
        ScreenRecorder recorder = new ScreenRecorder(".mp4");
        // The listener may be called off the test thread, so the path is handed over through a
        // blocking queue the test waits on.
        final java.util.concurrent.BlockingQueue<String> done = new java.util.concurrent.LinkedBlockingQueue<>();
        recorder.prepare(new ScreenRecorder.Listener() {
            @Override
            public void onRecordComplete(String path) {
                done.add(path);
            }
        });
        // The recorder is driven in this order: start, attach an audioRecorder, then start
        // encoding and muxing. The test keeps no reference to the audioRecorder.
        recorder.start();
        new audioRecorder(recorder, null);
        recorder.startEncoding();
        recorder.startMuxing();
        // Gives the recorder's threads real time to capture; the check below needs more than 4096
        // bytes written.
        Thread.sleep(500);
        recorder.stop();
        // Waits at most ten seconds; a null path here fails the next assertion.
        String path = done.poll(10, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(recorder.getFilePath(), path);
        // The file is expected in the same save folder that freeSpace sizes.
        assertEquals(StorageUtils.getSavePath(), new File(path).getParent());
        byte[] written = java.nio.file.Files.readAllBytes(new File(path).toPath());
        assertTrue(written.length + " bytes", written.length > 4096);
        // Each byte must follow its predecessor in the counter's cycle, for example 126 then (126
        // + 1) % 127 = 0. So the file holds the microphone's bytes in order, with none dropped,
        // repeated or inserted.
        for (int i = 1; i < written.length; i++) {
            assertEquals("the sound in order at " + i, (written[i - 1] + 1) % 127, written[i]);
        }
    }

    @Test
    public void settingsWarnOnceWhileTheSpaceStaysLow() throws Exception {
        // 50 MiB is 52,428,800 bytes, or 12,800 free blocks, which the tests treat as too little
        // to record.
        freeSpace(50L << 20);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("z3IPa0OC", 4)).setup().get();
        // back to the videos and again to the settings
        android.view.ViewGroup bar = main.findViewById(R.id.bottom_bar);
        bar.getChildAt(0).performClick();
        bar.getChildAt(2).performClick();
        // Twenty rounds of 50 ms real sleep and a main-looper idle give background work about a
        // second to post its results. Every started activity is drained, and only
        // SpaceWarningActivity starts are counted.
        int warnings = 0;
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                warnings += SpaceWarningActivity.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
            }
        }
        // Exactly one: low space warns once, and the second visit to the settings while space is
        // unchanged must not warn again.
        assertEquals(1, warnings);
    }

    @Test
    public void countdownRunsBeforeTheRecorderStarts() {
        freeSpace(1L << 30);
        // Overlays are allowed here, and with CountdownBeforeStart 1 the grant is expected to
        // start FloatCountDownService.
        ShadowSettings.setCanDrawOverlays(true);
        PreferenceUtils.getPreferences(app).edit().putInt("CountdownBeforeStart", 1).apply();
        grantCapture();
        Intent countdown = nextServiceOf(FloatCountDownService.class);
        assertNotNull("countdown started instead of the recorder", countdown);
        // This lookup also drains the queue, so the recorder start found later can only come from
        // the countdown.
        assertNull(nextServiceOf(ScreenRecorderService.class));

        // Queued services are not run by themselves, so the countdown service is built from its
        // queued intent and given one start command.
        Robolectric.buildService(FloatCountDownService.class, countdown).create().startCommand(0, 1);
        // Advances the main looper's clock four seconds and runs everything due by then, without
        // real waiting.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        Intent record = nextServiceOf(ScreenRecorderService.class);
        assertNotNull("recorder started after 3 s", record);
        // -1 is Activity.RESULT_OK, the grant's result carried from the consent through the
        // countdown to the recorder.
        assertEquals(-1, record.getIntExtra("com.serenegiant.service.ScreenRecorderService.EXTRA_RESULT_CODE", 0));
    }

    @Test
    public void tooLittleSpaceOpensTheWarningInsteadOfRecording() {
        freeSpace(50L << 20);
        StartRecordActivity.launch(app, 1);
        // With 50 MiB free, the first started activity is SpaceWarningActivity and not
        // StartRecordActivity.
        assertEquals(SpaceWarningActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void countdownStartsNoSecondRecordingWhileOneRuns() {
        ShadowSettings.setCanDrawOverlays(true);
        // The application is given a RecordingState before the countdown starts, and after the
        // countdown ends no recorder service may be started.
        MyApplication.getInstance().setSettings(new RecordingState(true, false));
        // Built directly with the START action rather than through the grant, so no grant result
        // is on this intent.
        Intent countdown = new Intent(app, FloatCountDownService.class).setAction(START);
        Robolectric.buildService(FloatCountDownService.class, countdown).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        assertNull("no second recorder start", nextServiceOf(ScreenRecorderService.class));
    }
}
