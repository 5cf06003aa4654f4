/*
 * Robolectric tests for the entry points that lead into the editor and recorder. Each test builds
 * the activity, service or dialog it needs and checks what that component leaves behind: the
 * intents it starts, the files it copies, the preferences it stores, and the toasts and dialogs it
 * shows. Work that is not finished when setup returns is awaited by polling with short sleeps and
 * main looper idles, or by moving the looper's clock forward. The application shadow's queues of
 * started activities and services are shared within a test, so several steps empty them before
 * reading the intent they expect.
 */
package com.dravelor.recorder.audio.videoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.activities.MainActivity;
import com.dravelor.recorder.audio.videoeditor.activities.PhotoEditActivity;
import com.dravelor.recorder.audio.videoeditor.activities.RateActivity;
import com.dravelor.recorder.audio.videoeditor.activities.ShareEntryPhotoEdit;
import com.dravelor.recorder.audio.videoeditor.activities.ShareEntryVideoEdit;
import com.dravelor.recorder.audio.videoeditor.activities.SplashBeforeActivity;
import com.dravelor.recorder.audio.videoeditor.activities.StartRecordActivity;
import com.dravelor.recorder.audio.videoeditor.recorder.RecordActivity;
import com.dravelor.recorder.audio.videoeditor.activities.SystRecordPExplainActivity;
import com.dravelor.recorder.audio.videoeditor.activities.QuickRecordGuideActivity;
import com.dravelor.recorder.audio.videoeditor.base.permission.PermissionFailureActivity;
import com.dravelor.recorder.audio.videoeditor.base.permission.notify.NotificationPermissionActivity;
import com.dravelor.recorder.audio.videoeditor.base.permission.window.WindowPermissionActivity;
import com.dravelor.recorder.audio.videoeditor.services.FloatingService;
import com.dravelor.recorder.audio.videoeditor.services.QuickScreenRecordSettingService;
import com.dravelor.recorder.audio.videoeditor.services.QuickScreenshotSettingsService;
import com.dravelor.recorder.audio.videoeditor.services.ScreenRecorderService;
import com.dravelor.recorder.audio.videoeditor.widget.DialogManager;
import com.dravelor.recorder.audio.videoeditor.widget.NewFunctionDialog;
import com.dravelor.recorder.audio.videoeditor.widget.XiaomiGuideDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import com.dravelor.videoglitch.CutActivity;
import com.dravelor.videoglitch.TestVideos;

import galmenix.android.GalmenixApp;
import unnamed.PreferenceUtils;
import unnamed.StorageUtils;

/**
 * Ways into the editor besides its launcher: sharing an image to it, the rate screen, and the
 * quick-settings tiles.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorEntriesTest {
    /**
     * Set before each test. Its shadow records granted permissions and the activities and services
     * started from the application context.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void sharedImageIsCopiedAndOpensInThePhotoEditor() throws Exception {
        // The permission is granted up front, so the entry copies the image instead of asking,
        // unlike the permission test below.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A 64x48 JPEG made in memory; its bytes are the exact content the copy must have.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // a gallery app's content uri: no file path behind it, so the entry copies the stream
        Uri shared = Uri.parse("content://media.example/images/7");
        // Makes the content resolver return these bytes when the shared uri is opened.
        shadowOf(app.getContentResolver()).registerInputStream(shared, new ByteArrayInputStream(jpeg.toByteArray()));

        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, shared);
        // setPackage limits the lookup to this app, so this checks that the manifest sends an
        // image/jpeg ACTION_SEND to ShareEntryPhotoEdit.
        assertEquals(ShareEntryPhotoEdit.class.getName(), app.getPackageManager()
                .resolveActivity(send.setPackage(app.getPackageName()), 0).activityInfo.name);
        ShareEntryPhotoEdit entry = Robolectric.buildActivity(ShareEntryPhotoEdit.class, send).setup().get();

        Intent editor = null;
        // Polls at most 100 times, 20 ms apart (about 2 s), running main looper tasks each time,
        // and stops at the first started activity.
        for (int i = 0; i < 100 && editor == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            editor = shadowOf(entry).getNextStartedActivity();
        }
        assertEquals(PhotoEditActivity.class.getName(), editor.getComponent().getClassName());
        // The editor gets the copy's file path as its data; the copy must be in the cache
        // directory, end in .jpg and match the JPEG byte for byte.
        File copy = new File(editor.getData().getPath());
        assertEquals(app.getCacheDir(), copy.getParentFile());
        assertTrue(copy.getName().endsWith(".jpg"));
        assertArrayEquals(jpeg.toByteArray(), Files.readAllBytes(copy.toPath()));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void sharedVideoOpensTheCutScreen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A readable file in the app's external files directory, shared by its file uri.
        File video = TestVideos.video(new File(app.getExternalFilesDir(null), "clip.mp4"), 3000);
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video));
        assertEquals(ShareEntryVideoEdit.class.getName(), app.getPackageManager()
                .resolveActivity(send.setPackage(app.getPackageName()), 0).activityInfo.name);
        ShareEntryVideoEdit entry = Robolectric.buildActivity(ShareEntryVideoEdit.class, send).setup().get();

        // a file the entry can read is opened where it is, in the cut screen, which loads its length
        Intent cut = shadowOf(entry).getNextStartedActivity();
        assertEquals(CutActivity.class.getName(), cut.getComponent().getClassName());
        // The cut screen receives the original path, so no copy was made.
        assertEquals(video.getPath(), cut.getData().getPath());
        assertTrue(entry.isFinishing());
        CutActivity screen = Robolectric.buildActivity(CutActivity.class, cut).setup().get();
        ShadowLooper.idleMainLooper();
        // The seek bar's maximum is read after the looper runs, once the clip made with 3000 has
        // been loaded.
        assertEquals(30, ((SeekBar) screen.findViewById(R.id.play_seek)).getMax());
    }

    @Test
    public void shareWithoutStoragePermissionAsksForItAndEndsWhenRefused() {
        // No storage permission is granted here, so the entry must ask for it before reading the
        // content uri.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media.example/images/8"));
        ShareEntryPhotoEdit entry = Robolectric.buildActivity(ShareEntryPhotoEdit.class, send).setup().get();
        // The entry asks for the permission with request code 2.
        assertEquals(2, shadowOf(entry).getLastRequestedPermission().requestCode);
        // -1 is PackageManager.PERMISSION_DENIED, so this answers the request with a refusal.
        entry.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertTrue(entry.isFinishing());
        // The first started activity is the system permission request itself; the null that
        // follows shows that nothing else, such as the editor, was started after the refusal.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(entry).getNextStartedActivity().getAction());
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    /**
     * Finds the star view through the id that GalmenixApp resolves for the name, clicks it, then
     * moves the looper one second ahead so delayed reactions run.
     */
    private static void clickStar(Dialog dialog, String name) {
        dialog.findViewById(GalmenixApp.get().getViewId(name)).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void rateScreenSendsHighStarsToTheStoreAndLowStarsToFeedback() {
        // Built with rateDialogType 1; the second screen below uses type 2.
        ActivityController<RateActivity> controller = Robolectric.buildActivity(RateActivity.class,
                new Intent(app, RateActivity.class).putExtra("rateDialogType", 1)).setup();
        RateActivity rate = controller.get();
        ShadowLooper.idleMainLooper();
        // The rating dialog is shown once the looper has run.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Two stars lead to feedback: a chooser that wraps an ACTION_SENDTO mail intent, after
        // which the dialog closes and the screen finishes.
        clickStar(dialog, "asr_iv_second_normal_star");
        Intent feedback = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, feedback.getAction());
        Intent mail = feedback.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertFalse(dialog.isShowing());
        assertTrue(rate.isFinishing());

        RateActivity again = Robolectric.buildActivity(RateActivity.class,
                new Intent(app, RateActivity.class).putExtra("rateDialogType", 2)).setup().get();
        ShadowLooper.idleMainLooper();
        dialog = ShadowDialog.getLatestDialog();
        // Five stars open the app's store page by its market uri and store app_rated as true.
        clickStar(dialog, "asr_iv_fifth_normal_star");
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), store.getData());
        assertTrue(GalmenixApp.get().getSharedPreferences().getBoolean("app_rated", false));
        assertTrue(again.isFinishing());
    }

    @Test
    public void recordTileSendsFirstTimersToTheSplashThenRecordsAndStops() throws InterruptedException {
        // The tile service is created without binding, and onClick is called directly.
        QuickScreenRecordSettingService tile = Robolectric.buildService(QuickScreenRecordSettingService.class).create().get();
        tile.onClick();
        // The first click ever goes to the splash screen and stores HaveClickQuickRecordBtn.
        assertEquals(SplashBeforeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(PreferenceUtils.getPreferences(app).getBoolean("HaveClickQuickRecordBtn", false));

        // clicks within a second are dropped; later ones record once the permissions are there
        tile.onClick();
        // The second click comes within a second of the first, so no activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
        Thread.sleep(1100); // the tile times clicks by the wall clock
        // Storage and audio are granted, so this click takes the record path and not the splash.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        tile.onClick();
        // the record path: the guide comes first while it was never shown
        assertEquals(QuickRecordGuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // the recorder reports it is recording: the tile's next click stops it
        tile.onUpdateRecordingState(new unnamed.RecordingState(true, false));
        Thread.sleep(1100); // the tile times clicks by the wall clock
        // Empties the started service queue so that the next service read comes from the stop
        // click.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        tile.onClick();
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(ScreenRecorderService.class.getName(), stop.getComponent().getClassName());
        // A click while the tile holds a recording state sends ScreenRecorderService its stop
        // action.
        assertEquals("com.serenegiant.service.ScreenRecorderService.ACTION_STOP", stop.getAction());
    }

    @Test
    public void screenshotTileTakesTheShotHalfASecondLater() {
        QuickScreenshotSettingsService tile = Robolectric.buildService(QuickScreenshotSettingsService.class).create().get();
        tile.onClick();
        // After 400 ms nothing has started; peek leaves the queue as it is.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(app).peekNextStartedService());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // Within a further 200 ms the shot is requested, so the delay falls between 400 and 600
        // ms.
        Intent shot = shadowOf(app).getNextStartedService();
        assertEquals(FloatingService.class.getName(), shot.getComponent().getClassName());
        assertEquals("ACTION_START_SHOT_FROM_NOTIFICATION", shot.getAction());
    }

    /**
     * Launches StartRecordActivity through launch(app, 1), builds it from the started intent,
     * answers its capture request with RESULT_CANCELED and checks that it finishes. It returns the
     * intent for the explain screen if one was started, or null otherwise.
     */
    private Intent refuseCapture() {
        StartRecordActivity.launch(app, 1);
        StartRecordActivity start = Robolectric.buildActivity(StartRecordActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Intent capture = shadowOf(start).getNextStartedActivityForResult().intent;
        shadowOf(start).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertTrue(start.isFinishing());
        Intent next;
        // Reads through every queued activity and skips the others, so the application's queue is
        // empty when the helper returns.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(SystRecordPExplainActivity.class.getName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void refusedCaptureIsExplainedOnceThenOnlyToasted() {
        // Before the first refusal, these settings store that the guide was already shown and that
        // audio is off.
        PreferenceUtils.getPreferences(app).edit().putBoolean("HaveShowQuickRecordGuide", true)
                .putBoolean("RecordWithAudio", false).apply();
        // Free-space queries on the save path return these counts: 1 << 20 blocks in all, and 1 <<
        // 19 free and available.
        ShadowStatFs.registerStats(StorageUtils.getSavePath(), 1 << 20, 1 << 19, 1 << 19);
        Intent capture = ((MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
        ResolveInfo consent = new ResolveInfo();
        consent.activityInfo = new ActivityInfo();
        consent.activityInfo.packageName = "com.android.systemui";
        consent.activityInfo.name = "MediaProjectionPermissionActivity";
        // Resolves the capture consent intent to a system UI activity, so the start screen can
        // start it for a result.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(capture, consent);

        // The first refusal opens the explain screen.
        ActivityController<SystRecordPExplainActivity> explain = Robolectric.buildActivity(SystRecordPExplainActivity.class, refuseCapture()).setup();
        TextView reason = explain.get().findViewById(R.id.learn_more_tv);
        // The reason text ends with the "more" string followed by three dots.
        assertTrue(reason.getText().toString().endsWith(app.getString(R.string.more) + "..."));
        explain.get().findViewById(R.id.ok_tv).performClick();
        assertTrue(explain.get().isFinishing());
        // The explain screen is taken through its full teardown before the second refusal.
        explain.pause().stop().destroy();

        // The second refusal starts no explain screen; the user only sees the record_deny toast.
        assertNull(refuseCapture());
        assertEquals(app.getString(R.string.record_deny), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guideDialogsTakeTurnsAndActOnTheirButtons() {
        // The main activity gives the dialogs below their context.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final List<String> shown = new ArrayList<>();
        // The listener reports that it blocks and records each dialog name that DialogManager
        // switches to, in order.
        DialogManager.DialogListener host = new DialogManager.DialogListener() {
            @Override
            public boolean isDialogBlocking() {
                return true;
            }

            @Override
            public void onDialogChanged(String dialogName) {
                shown.add(dialogName);
            }
        };
        DialogManager.getInstance().addListener(host);
        // one dialog at a time: the Xiaomi guide first, the new function dialog once it closes
        DialogManager.getInstance().requestDialog("MiGuideDialog");
        DialogManager.getInstance().requestDialog("NewFunctionDialog");
        // While the first dialog is open, the second request waits, so only one name is recorded.
        assertEquals(Collections.singletonList("MiGuideDialog"), shown);

        // the Xiaomi guide's button opens the auto start settings (the app's page without MIUI)
        XiaomiGuideDialog mi = new XiaomiGuideDialog(main, 1);
        mi.show();
        // Empties the activities started during setup, so the next one read comes from the button.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        mi.findViewById(R.id.btn).performClick();
        ShadowLooper.idleMainLooper();
        Intent autoStart = shadowOf(main).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, autoStart.getAction());
        // The button stores 4 under ShowXiaomiGuideCount; the test below shows that the main
        // screen does not ask for the guide again after that.
        assertEquals(4, unnamed.AppPreferences.getPreferences(app).getInt("ShowXiaomiGuideCount", 0));
        // Once the guide closes, the waiting NewFunctionDialog request is granted, and it is the
        // second name recorded.
        assertEquals(Arrays.asList("MiGuideDialog", "NewFunctionDialog"), shown);

        // A one-element array, because the anonymous listener cannot assign to a local variable.
        final boolean[] tried = {false};
        NewFunctionDialog news = new NewFunctionDialog(main);
        news.setListener(new NewFunctionDialog.OnTryNowListener() {
            @Override
            public void onTryNow() {
                tried[0] = true;
            }
        });
        news.show();
        news.findViewById(R.id.try_now_tv).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(tried[0]);
        assertFalse(news.isShowing());
        // Tapping "try now" runs the listener and closes the dialog without recording another
        // dialog name.
        assertEquals(2, shown.size());
        // DialogManager is a shared instance, so the listener is removed to keep later dialogs out
        // of this list.
        DialogManager.getInstance().removeListener(host);
    }

    @Test
    public void mainScreenShowsTheXiaomiGuideUntilItsButtonIsTapped() {
        // The manufacturer is set before the main screen is built, and the main screen then shows
        // the guide dialog by itself.
        org.robolectric.shadows.ShadowBuild.setManufacturer("Xiaomi");
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof XiaomiGuideDialog && guide.isShowing());
        guide.findViewById(R.id.btn).performClick();
        assertEquals(4, unnamed.AppPreferences.getPreferences(app).getInt("ShowXiaomiGuideCount", 0));
        // stored 4: the main screen asks for it no more
        Robolectric.buildActivity(MainActivity.class).setup();
        // The newest dialog is still the first guide, so the second main screen showed none.
        assertTrue(ShadowDialog.getLatestDialog() == guide);
    }

    @Test
    public void recordScreenHandsTheCaptureGrantToTheRecorder() {
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        android.widget.CompoundButton toggle = record.findViewById(R.id.record_button);
        // Checking the toggle asks for capture consent for a result.
        toggle.setChecked(true);
        Intent capture = shadowOf(record).getNextStartedActivityForResult().intent;
        // A cancelled consent gives the "permission denied" toast and starts no recorder.
        shadowOf(record).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertEquals("permission denied", ShadowToast.getTextOfLatestToast());

        while (shadowOf(record).getNextStartedService() != null) {
        }
        // Turning the toggle off and on again asks for consent a second time.
        toggle.setChecked(false);
        toggle.setChecked(true);
        while (shadowOf(record).getNextStartedService() != null) {
        }
        capture = shadowOf(record).getNextStartedActivityForResult().intent;
        // The result's data carries a "projection" extra, which must reach the service together
        // with the result code.
        shadowOf(record).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("projection", "granted"));
        Intent start = shadowOf(record).getNextStartedService();
        assertEquals(ScreenRecorderService.class.getName(), start.getComponent().getClassName());
        assertEquals("com.serenegiant.service.ScreenRecorderService.ACTION_START", start.getAction());
        assertEquals(Activity.RESULT_OK, start.getIntExtra("com.serenegiant.service.ScreenRecorderService.EXTRA_RESULT_CODE", 0));
        assertEquals("granted", start.getStringExtra("projection"));
    }

    @Test
    public void permissionScreensReportTheDeniedPermissionAndTheAnswerOnce() throws Exception {
        // the failure screen tells which permission was denied (1 overlay, 2 notification access)
        String[] texts = {"show over other apps", "read notifications"};
        // kind runs over 1 and 2 and picks texts[kind - 1] as the expected part of the message.
        for (int kind = 1; kind <= 2; kind++) {
            // Reset so that getLatestDialog returns this iteration's dialog.
            ShadowDialog.reset();
            Intent intent = new Intent(app, PermissionFailureActivity.class).putExtra("key_permission", kind);
            Activity failure = Robolectric.buildActivity(PermissionFailureActivity.class, intent).setup().get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            String shown = ((TextView) dialog.findViewById(R.id.emoji_message)).getText().toString();
            assertTrue(shown, shown.contains(texts[kind - 1]));
            // The positive button closes the failure screen.
            dialog.findViewById(R.id.durec_custom_dialog_positive).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(failure.isFinishing());
        }
        // Setup without key_permission must fail with an AssertionError; if it succeeds, the
        // IllegalStateException is not caught and fails the test.
        try {
            Robolectric.buildActivity(PermissionFailureActivity.class).setup();
            throw new IllegalStateException("started without a permission kind");
        } catch (AssertionError expected) {
        }

        // the overlay and notification screens wait for the settings page's answer, report it
        // (granted or denied alike) to their callback once and close
        for (Class<? extends Activity> screen : Arrays.asList(WindowPermissionActivity.class, NotificationPermissionActivity.class)) {
            List<String> answers = new ArrayList<>();
            // Each screen has a nested Callback interface and a static callback field; the field
            // is set to a proxy that records the name of every method called on it.
            Class<?> callbackType = Class.forName(screen.getName() + "$Callback");
            java.lang.reflect.Field field = screen.getDeclaredField("callback");
            field.setAccessible(true);
            field.set(null, java.lang.reflect.Proxy.newProxyInstance(callbackType.getClassLoader(),
                    new Class<?>[]{callbackType}, (proxy, method, args) -> answers.add(method.getName())));
            Activity waiting = Robolectric.buildActivity(screen).setup().get();
            assertFalse(waiting.isFinishing());
            // Two results arrive, but only one onResult is recorded, so the screen reports only
            // the first answer and ignores the second.
            shadowOf(waiting).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
            shadowOf(waiting).callOnActivityResult(1, Activity.RESULT_OK, null);
            assertEquals("[onResult]", answers.toString());
            assertTrue(waiting.isFinishing());
        }
    }

    @Test
    public void sharedImageWhoseReadBrokeOffIsCopiedWholeWhenSharedAgain() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 10000 bytes, all 7, so a copy of only part of them is easy to tell from a full one.
        byte[] picture = new byte[10000];
        Arrays.fill(picture, (byte) 7);
        Uri shared = Uri.parse("content://media.example/images/9");
        // the provider's stream breaks off halfway
        shadowOf(app.getContentResolver()).registerInputStream(shared, new java.io.SequenceInputStream(
                new ByteArrayInputStream(picture, 0, 5000), new java.io.InputStream() {
                    @Override
                    public int read() throws java.io.IOException {
                        throw new java.io.IOException("connection lost");
                    }
                }));
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, shared);
        ShareEntryPhotoEdit entry = Robolectric.buildActivity(ShareEntryPhotoEdit.class, send).setup().get();
        // Waits up to about 2 s for the entry to give up and finish.
        for (int i = 0; i < 100 && !entry.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // After the failed read, no editor was started.
        assertNull(shadowOf(entry).getNextStartedActivity());

        // The same uri now returns the whole image; the copy handed to the editor must hold all
        // 10000 bytes, not the 5000 read the first time.
        shadowOf(app.getContentResolver()).registerInputStream(shared, new ByteArrayInputStream(picture));
        entry = Robolectric.buildActivity(ShareEntryPhotoEdit.class, send).setup().get();
        Intent editor = null;
        for (int i = 0; i < 100 && editor == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            editor = shadowOf(entry).getNextStartedActivity();
        }
        assertArrayEquals(picture, Files.readAllBytes(new File(editor.getData().getPath()).toPath()));
    }
}
