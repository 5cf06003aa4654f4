/*
 * Exercises the tool screens and floating services under Robolectric. Each test first creates its
 * own files, preferences, permissions or camera descriptions. Services are built and started
 * directly. Activities are built from intents taken off the application's started-activity queue,
 * so each step checks the hand-off as well as the screen. Stored settings are read back through
 * PreferenceUtils, and startedServiceActions drains the started-service queue to collect the
 * actions sent to one service. FloatingWindowTest.windows shows which views a service added to the
 * window manager.
 */
package com.dravelor.recorder.audio.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;

import com.dravelor.recorder.audio.videoeditor.activities.GalleryActivity;
import com.dravelor.recorder.audio.videoeditor.activities.RecordResultActivity;
import com.dravelor.recorder.audio.videoeditor.activities.ShakeStopRecordActivity;
import com.dravelor.recorder.audio.videoeditor.activities.SpaceWarningActivity;
import com.dravelor.recorder.audio.videoeditor.activities.ToolsActivity;
import com.dravelor.recorder.audio.videoeditor.application.MyApplication;
import com.dravelor.recorder.audio.videoeditor.gallery.ImagePagerAdapter;
import com.dravelor.recorder.audio.videoeditor.services.FloatingFaceCamService;
import com.dravelor.recorder.audio.videoeditor.services.FloatingService;
import com.dravelor.recorder.audio.videoeditor.srvideoplay.FullScreenActivity;
import com.dravelor.recorder.audio.videoeditor.srvideoplay.SRVideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.PreferenceUtils;
import unnamed.SavePathHelper;
import unnamed.StorageUtils;

/**
 * Face cam, the tools panel, the image viewer, the shake-to-stop guide, the space warning and the
 * result screen, on files made here.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {
    /**
     * Robolectric application whose shadow records started activities, started services and
     * granted permissions for every test here.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Overlay drawing is allowed by default; faceCamWithoutOverlayPermissionShowsNothing turns
        // it off again to check the refusal path.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Creates the parent directories and writes 2048 bytes, overwriting any existing file, then
     * returns the same file so a call can be used inline.
     */
    private static File write(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        return file;
    }

    /**
     * Drains the whole started-service queue, keeping the actions of intents aimed at cls in start
     * order and dropping the others. Because the queue is consumed, a later call sees only
     * services started afterwards. An intent with no component would throw on getComponent.
     */
    private List<String> startedServiceActions(Class<?> cls) {
        List<String> actions = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(cls.getName())) {
                actions.add(intent.getAction());
            }
        }
        return actions;
    }

    @Test
    public void faceCamOpensItsWindowAndCameraAndSwitchesFacing() {
        // Registers two cameras, back at index 0 and front at index 1, so the service has a camera
        // to switch to.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);

        // Started with an empty action, the service must add exactly one window to the window
        // manager.
        FloatingFaceCamService service = Robolectric.buildService(FloatingFaceCamService.class,
                new Intent(app, FloatingFaceCamService.class).setAction("")).create().startCommand(0, 1).get();
        List<View> windows = FloatingWindowTest.windows(service);
        assertEquals(1, windows.size());
        // Robolectric does not lay out overlay windows on its own, so the layout callback is fired
        // here; after it the application must report the face cam as open.
        windows.get(0).getViewTreeObserver().dispatchOnGlobalLayout();
        ShadowLooper.idleMainLooper();
        assertTrue("camera opened", MyApplication.getInstance().isFaceCam());

        View toggle = windows.get(0).findViewById(R.id.toggleCamera);
        toggle.performClick();
        ShadowLooper.idleMainLooper();
        // Each toggle click must change the stored facing: first to 0, then back to 1.
        assertEquals(0, PreferenceUtils.getPreferences(app).getInt("FacingType", -1));
        toggle.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, PreferenceUtils.getPreferences(app).getInt("FacingType", -1));
    }

    @Test
    public void faceCamWithoutOverlayPermissionShowsNothing() {
        ShadowSettings.setCanDrawOverlays(false);
        FloatingFaceCamService service = Robolectric.buildService(FloatingFaceCamService.class,
                new Intent(app, FloatingFaceCamService.class).setAction("")).create().startCommand(0, 1).get();
        // Without overlay permission the service must add no window at all.
        assertTrue(FloatingWindowTest.windows(service).isEmpty());
    }

    @Test
    public void toolsPanelSwitchesStoreTheFloatingToolsAndStartThem() {
        // With CAMERA granted, the camera switch can start the face cam service without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
        ((CompoundButton) tools.findViewById(R.id.camera_switch)).setChecked(true);
        // Checking the switch must both store the preference and start FloatingFaceCamService as
        // the next started service.
        assertTrue(PreferenceUtils.getPreferences(app).getBoolean("OpenCamera", false));
        Intent faceCam = shadowOf(app).getNextStartedService();
        assertEquals(FloatingFaceCamService.class.getName(), faceCam.getComponent().getClassName());

        // The brush switch must store its state and open the brush overlay held by the
        // application. Unchecking it must store false and send FloatingService the close-brush
        // action. contains is used because other FloatingService actions may come first in the
        // queue.
        tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
        ((CompoundButton) tools.findViewById(R.id.brush_switch)).setChecked(true);
        assertTrue(PreferenceUtils.getPreferences(app).getBoolean("OpenBrushView", false));
        assertNotNull("brush window open", MyApplication.getInstance().getOverlay());
        ((CompoundButton) tools.findViewById(R.id.brush_switch)).setChecked(false);
        assertFalse(PreferenceUtils.getPreferences(app).getBoolean("OpenBrushView", true));
        assertTrue(startedServiceActions(FloatingService.class).contains("ACTION_CLOSE_FLOAT_BRUSH_VIEW"));
    }

    @Test
    public void galleryShowsTheImageAndDeletesItOnConfirm() throws Exception {
        // Storage permissions let the gallery read the screenshot and delete it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File image = write(new File(SavePathHelper.getScreenshotDir(), "shot.png"));
        // startWithFile only records the gallery intent on the application; the activity is then
        // built from that intent so its extras decide what it shows.
        GalleryActivity.startWithFile(app, image.getAbsolutePath(), false, 0, false);
        Intent open = shadowOf(app).getNextStartedActivity();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        ImagePagerAdapter pages = (ImagePagerAdapter) ((android.support.v4.view.ViewPager) gallery.findViewById(R.id.vp_images)).getAdapter();
        // The adapter must hold only the one image, and the delete, share and edit buttons must
        // all be shown.
        assertEquals(1, pages.getCount());
        assertEquals(image.getAbsolutePath(), pages.getPath(0));
        assertTrue(gallery.findViewById(R.id.delete).isShown() && gallery.findViewById(R.id.share).isShown()
                && gallery.findViewById(R.id.edit).isShown());

        // share hands the image to the chooser through the app's file provider, readable by the receiver
        org.robolectric.util.ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(
                android.support.v4.content.FileProvider.class, "sCache").clear();
        // FileProvider keeps a static cache of path strategies across tests, so it is cleared
        // first and the provider is read again for this test's application.
        gallery.findViewById(R.id.share).performClick();
        // The started activity is the chooser; the actual send intent is nested under
        // EXTRA_INTENT.
        Intent send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        android.net.Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertEquals(app.getPackageName() + ".fileprovider", shared.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        gallery.findViewById(R.id.delete).performClick();
        // Delete asks first, and only the positive button of the latest dialog deletes.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls up to 100 times at 50 ms, about 5 s, idling the looper each round so any work
        // posted back runs, and stops as soon as the file is gone.
        for (int i = 0; i < 100 && image.exists(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertFalse("image deleted", image.exists());
    }

    @Test
    public void shakeGuideTurnsShakeOffAndThenShowsTheRecording() throws Exception {
        File video = write(new File(StorageUtils.getSavePath(), "rec.mp4"));
        // Shake-to-stop is switched on first so the turn-off button has something to change.
        PreferenceUtils.getPreferences(app).edit().putBoolean("ShakeToStopRecord", true).apply();
        ActivityController<ShakeStopRecordActivity> guide = Robolectric.buildActivity(ShakeStopRecordActivity.class,
                new Intent().putExtra("FilePath", video.getAbsolutePath())).setup();
        guide.get().findViewById(R.id.turn_off_tv).performClick();
        assertFalse(PreferenceUtils.getPreferences(app).getBoolean("ShakeToStopRecord", true));
        // The shown flag and the result screen are only checked after destroy, because the guide
        // records them as it closes.
        guide.pause().stop().destroy();
        assertTrue(PreferenceUtils.getPreferences(app).getBoolean("HaveShowShakeToStopRecordActivity", false));

        // The result intent is read from the application's queue, not from the guide's own shadow.
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(RecordResultActivity.class.getName(), result.getComponent().getClassName());
        RecordResultActivity screen = Robolectric.buildActivity(RecordResultActivity.class, result).setup().get();
        System.out.println("Result screen shows: " + EditorStartTest.texts(screen.getWindow().getDecorView()));
        // The open button must start FullScreenActivity and put the recording's path in its static
        // videoPath.
        screen.findViewById(R.id.result_open_btn).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), FullScreenActivity.videoPath);
        // Registers the file with ShadowMediaPlayer as 5000 ms long with no preparation delay, so
        // the player can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        FullScreenActivity player = Robolectric.buildActivity(FullScreenActivity.class, play).setup().get();
        ShadowLooper.idleMainLooper();
        SRVideoPlayer view = player.findViewById(R.id.jcvideoplayer);
        // A pause icon on the play button is taken as proof that playback started.
        assertEquals("the recording plays", android.R.drawable.ic_media_pause,
                shadowOf(view.playButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void spaceWarningClosesAndBringsTheFloatingButtonsBack() {
        ActivityController<SpaceWarningActivity> warning = Robolectric.buildActivity(SpaceWarningActivity.class).setup();
        // OK must finish the warning; the service actions are only collected after destroy, when
        // the floating buttons are brought back.
        warning.get().findViewById(R.id.ok_tv).performClick();
        assertTrue(warning.get().isFinishing());
        warning.pause().stop().destroy();
        List<String> actions = startedServiceActions(FloatingService.class);
        // Both the plain floating button and the screenshot button must be requested; the message
        // lists every action received.
        assertTrue(actions.toString(), actions.contains("ACTION_NORMAL") && actions.contains("ACTION_SHOW_SCREEN_SHOT_VIEW"));
    }

    @Test
    public void shakeGuideTurnedOpensTheResultScreenOnlyWhenItCloses() throws Exception {
        File video = write(new File(StorageUtils.getSavePath(), "rec.mp4"));
        ActivityController<ShakeStopRecordActivity> guide = Robolectric.buildActivity(ShakeStopRecordActivity.class,
                new Intent().putExtra("FilePath", video.getAbsolutePath())).setup();
        // recreate tears the guide down and builds a new one, as a device rotation does, and this
        // must not start the result screen.
        guide.recreate();
        org.junit.Assert.assertNull("no result screen when the device turns", shadowOf(app).getNextStartedActivity());
        // Only a confirm followed by a real destroy starts the result screen.
        guide.get().findViewById(R.id.confirm_tv).performClick();
        guide.pause().stop().destroy();
        assertEquals(RecordResultActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
