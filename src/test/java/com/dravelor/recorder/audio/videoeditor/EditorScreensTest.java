/*
 * Runs the app's activities, fragments and notification receiver under Robolectric, with storage
 * files and shared preferences set up by each test, and checks what the screens show, which
 * preferences they write and which activities or services they start. The helpers grant
 * permissions through the shadow application and write small files. Two polling helpers idle the
 * main looper in a loop because list contents arrive from a background scan that posts back to the
 * main thread. Broadcast tests send intents scoped to the app's package, then idle the main looper
 * so the receiver runs before the shadow application's queue of started activities or services is
 * read.
 */
package com.dravelor.recorder.audio.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.activities.LogReportActivity;
import com.dravelor.recorder.audio.videoeditor.activities.MainActivity;
import com.dravelor.recorder.audio.videoeditor.activities.QuickRecordGuideActivity;
import com.dravelor.recorder.audio.videoeditor.activities.RequestPermissionActivity;
import com.dravelor.recorder.audio.videoeditor.activities.SplashActivity;
import com.dravelor.recorder.audio.videoeditor.activities.SplashBeforeActivity;
import com.dravelor.recorder.audio.videoeditor.application.MyApplication;
import com.dravelor.recorder.audio.videoeditor.recorder.RecordActivity;
import com.dravelor.recorder.audio.videoeditor.recorder.basicmode.BasicScreenRecordService;
import com.dravelor.recorder.audio.videoeditor.services.FloatingService;
import com.dravelor.recorder.audio.videoeditor.services.ScreenRecorderService;
import com.dravelor.recorder.audio.videoeditor.widget.ActivityStack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.PreferenceUtils;
import unnamed.SavePathHelper;
import unnamed.StorageUtils;

/**
 * The main screen's pages (video list, screenshots, settings), the quick entry
 * SplashBeforeActivity and the notification receiver, on files and settings made here.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorScreensTest {
    /**
     * The Robolectric application for the current test; its shadow records started activities and
     * services and holds the granted permissions.
     */
    private Application app;
    /**
     * Read through the same PreferenceUtils accessor the app code uses, so assertions see what the
     * screens stored right after each UI action.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceUtils.getPreferences(app);
    }

    /**
     * Grants apply to the whole application; tests that check the denied path rely on not calling
     * this first.
     */
    private void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    private static void write(File file) throws IOException {
        // Creates the save or screenshot folder, which may not exist yet in a fresh test
        // environment; an existing folder is left as it is.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a file of 2048 zero bytes, so each file has a non-zero size.
            out.write(new byte[2048]);
        }
    }

    /** Idles the main looper until the page's background scan has posted its result. */
    private static String waitForTexts(View view, String expected) throws InterruptedException {
        // Starting from an empty string makes the loop run at least once.
        String shown = "";
        // At most 100 rounds of 50 ms, about five seconds; on timeout the last text is returned,
        // so the caller's assertion message shows what was actually on screen.
        for (int i = 0; i < 100 && !shown.contains(expected); i++) {
            // The real sleep gives the background scan time to finish, and idling the main looper
            // then runs whatever it posted.
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            // Measuring and laying out at 1080 by 1920 makes a RecyclerView create its item views;
            // without a layout pass, bound items would not appear in the collected text.
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
            // Collects the view tree's texts in the bracketed form asserted in the settings test.
            shown = EditorStartTest.texts(view);
        }
        return shown;
    }

    @Test
    public void videoPageListsRecordingsAndScreenshotPageListsScreenshots() throws Exception {
        // Both storage permissions are granted before the screen starts, so its scan can read the
        // folders.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Two videos go into the recording folder and one picture into the screenshot folder, so
        // each page must show only its own kind of file.
        write(new File(StorageUtils.getSavePath(), "first.mp4"));
        write(new File(StorageUtils.getSavePath(), "second.mp4"));
        write(new File(SavePathHelper.getScreenshotDir(), "shot.png"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View videos = main.findViewById(R.id.recycler_view);
        // Waits for the second name only; the assertion below then checks that the same scan also
        // listed the first.
        String shown = waitForTexts(videos, "second.mp4");
        // Prints the collected text into the test output, which helps when the assertion fails.
        System.out.println("Video page shows: " + shown);
        assertTrue(shown, shown.contains("first.mp4") && shown.contains("second.mp4"));
        assertFalse(shown, shown.contains("shot.png"));

        ((android.view.ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(1).performClick();
        // Bottom bar child 1 switches to the screenshot page, whose fragment is looked up by its
        // class name used as the tag.
        View shots = main.getSupportFragmentManager()
                .findFragmentByTag(unnamed.ScreenShotFragment.class.getName()).getView();
        // Lets the fragment transaction and its first posted work run before counting.
        ShadowLooper.idleMainLooper();
        // The helper returns the count it reached, so on timeout the failure message shows the
        // real number.
        assertEquals(1, waitForCount(shots.findViewById(R.id.recycler_view), 1));
        assertFalse("no empty view over the grid", shots.findViewById(R.id.empty_layout).isShown());

        // the page's record link opens the record screen, whose record toggle asks for the capture
        shots.findViewById(R.id.screen_shot_tv).performClick();
        // The link starts the record screen from the main activity, so the intent is queued on
        // that activity's shadow.
        Intent record = shadowOf(main).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
        // Built with the captured intent so any extras it carries reach the record screen.
        RecordActivity recordScreen = Robolectric.buildActivity(RecordActivity.class, record).setup().get();
        ((CompoundButton) recordScreen.findViewById(R.id.record_button)).setChecked(true);
        // Only the request code 1 of the activity started for a result is checked, not its target.
        assertEquals(1, shadowOf(recordScreen).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void pagesWithoutFilesShowTheEmptyView() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No files were written, so the video page must fall back to its empty-view text.
        assertTrue(waitForTexts(main.findViewById(R.id.main_container), "Nothing here yet").contains("Nothing here yet"));
        ((android.view.ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(1).performClick();
        View shots = main.getSupportFragmentManager()
                .findFragmentByTag(unnamed.ScreenShotFragment.class.getName()).getView();
        assertTrue(waitForTexts(shots, "Nothing here yet").contains("Nothing here yet"));

        // two pictures added while away: coming back shows them and no empty view
        write(new File(SavePathHelper.getScreenshotDir(), "one.png"));
        write(new File(SavePathHelper.getScreenshotDir(), "two.png"));
        ((android.view.ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(0).performClick();
        ((android.view.ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(1).performClick();
        // Exactly two items are expected, one for each picture.
        assertEquals(2, waitForCount(shots.findViewById(R.id.recycler_view), 2));
        assertFalse("no empty view over the grid", shots.findViewById(R.id.empty_layout).isShown());
    }

    /**
     * Uses the same polling limits as waitForTexts but reads the adapter's item count, so no
     * layout pass is needed; a missing adapter counts as 0.
     */
    private static int waitForCount(View recycler, int expected) throws InterruptedException {
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) recycler;
        int count = 0;
        for (int i = 0; i < 100 && count != expected; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        }
        return count;
    }

    @Test
    public void settingsPageStoresWhatItsRowsAndSwitchesChoose() {
        // Overlay drawing is reported as allowed for this test.
        ShadowSettings.setCanDrawOverlays(true);
        // The same extra and value are passed by every test here that uses settings rows.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("z3IPa0OC", 4)).setup().get();
        ShadowLooper.idleMainLooper();

        // The row click opens a dialog; findList digs its ListView out of the dialog's decor view.
        main.findViewById(R.id.resolution_rl).performClick();
        // Clicking position 2 (with id 2 and no item view) must store 2 under "Resolution" and
        // show the label 720P.
        findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 2, 2);
        assertEquals(2, prefs.getInt("Resolution", -1));
        assertEquals("720P", ((TextView) main.findViewById(R.id.resolution_value_tv)).getText().toString());

        main.findViewById(R.id.count_down_rl).performClick();
        // Position 0 is stored unchanged as the countdown value.
        findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 0, 0);
        assertEquals(0, prefs.getInt("CountdownBeforeStart", -1));

        // Before the choice, the row reads "Standard mode"; choosing position 1 sets
        // "BasicScreenRecorderMode" to true and the label to "Performance mode".
        assertEquals("[Record mode] [Standard mode] ", EditorStartTest.texts(main.findViewById(R.id.record_mode_rl)));
        main.findViewById(R.id.record_mode_rl).performClick();
        findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 1, 1);
        assertTrue(prefs.getBoolean("BasicScreenRecorderMode", false));
        assertEquals("[Record mode] [Performance mode] ", EditorStartTest.texts(main.findViewById(R.id.record_mode_rl)));

        ((CompoundButton) main.findViewById(R.id.shake_switch)).setChecked(true);
        // Each switch writes its key as soon as its checked state changes.
        assertTrue(prefs.getBoolean("ShakeToStopRecord", false));
        ((CompoundButton) main.findViewById(R.id.keep_record_in_screen_off_switch)).setChecked(true);
        assertTrue(prefs.getBoolean("KeepRecordWhenScreenOff", false));
        // The screen-off setting is also mirrored into the MyApplication instance, not only into
        // preferences.
        assertTrue(MyApplication.getInstance().getKeepRecordWhenScreenOff());
        ((CompoundButton) main.findViewById(R.id.hide_record_float_view_switch)).setChecked(true);
        assertTrue(prefs.getBoolean("HideRecordFloatView", false));
        ((CompoundButton) main.findViewById(R.id.result_window_screenshot_switch)).setChecked(false);
        // Passing true as the default means a false result proves that a value was written.
        assertFalse(prefs.getBoolean("OpenScreenShotResultDialog", true));
    }

    @Test
    public void logReportFromTheSettingsPageOffersNoStopWhileNothingLogs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("z3IPa0OC", 4)).setup().get();
        main.findViewById(R.id.debug_log_rl).performClick();
        // The debug log row opens LogReportActivity from the settings page.
        Intent report = shadowOf(main).getNextStartedActivity();
        assertEquals(LogReportActivity.class.getName(), report.getComponent().getClassName());
        LogReportActivity screen = Robolectric.buildActivity(LogReportActivity.class, report).setup().get();
        // The stop row starts disabled.
        assertFalse(screen.findViewById(R.id.stop_rl).isEnabled());
    }

    @Test
    public void recordAudioSwitchStoresOnlyWithTheMicrophonePermission() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("z3IPa0OC", 4)).setup().get();
        CompoundButton audio = main.findViewById(R.id.record_audio_switch);
        // The stored value is preset to true so that a later false can only come from a write by
        // the switch.
        prefs.edit().putBoolean("RecordWithAudio", true).apply();
        // Checking and then unchecking makes sure at least one change fires whatever the switch's
        // starting state was, and leaves it unchecked.
        audio.setChecked(true);
        audio.setChecked(false);
        // Without RECORD_AUDIO the preset true survives, so the switch stored nothing.
        assertTrue("no permission: nothing stored", prefs.getBoolean("RecordWithAudio", true));

        grant(Manifest.permission.RECORD_AUDIO);
        audio.setChecked(true);
        audio.setChecked(false);
        // With the permission, the same toggles do store false.
        assertFalse(prefs.getBoolean("RecordWithAudio", true));
    }

    /**
     * Depth-first search in child order that returns the first ListView; it returns null if none
     * is found, which the callers do not check.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void quickEntryGoesToSplashWithoutOverlayPermission() {
        // Overlay drawing is denied and the face cam preference is on, to see both being handled
        // by the quick entry.
        ShadowSettings.setCanDrawOverlays(false);
        prefs.edit().putBoolean("OpenCamera", true).apply();
        SplashBeforeActivity entry = Robolectric.buildActivity(SplashBeforeActivity.class).setup().get();
        // The entry screen finishes itself right away and hands over to SplashActivity.
        assertTrue(entry.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        // The face cam preference is switched off when its permissions are missing.
        assertFalse("face cam turned off without its permissions", prefs.getBoolean("OpenCamera", true));
    }

    @Test
    public void quickEntryOpensTheFloatingMenuOnceTheAppWasEntered() {
        ShadowSettings.setCanDrawOverlays(true);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Starting MainActivity once marks the app as entered; the services it started are then
        // cleared, so the next queued service comes from the entry screen.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(app).clearStartedServices();
        SplashBeforeActivity entry = Robolectric.buildActivity(SplashBeforeActivity.class).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(FloatingService.class.getName(), service.getComponent().getClassName());
        // The floating service is started with this action, and no activity is started at all.
        assertEquals("ACTION_NORMAL_WITH_OPTION_OPEN", service.getAction());
        assertEquals(null, shadowOf(entry).getNextStartedActivity());
    }

    @Test
    public void notificationActionsOpenHomeAndExit() {
        // without a main screen the app starts from the splash, with one the main screen comes back
        ActivityStack.getInstance().removeAll(MainActivity.class);
        // setPackage makes the broadcast explicit to this app; idling the main looper delivers it
        // to the receiver.
        app.sendBroadcast(new Intent("Action83fZWwoB").setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        // With no MainActivity in ActivityStack, the receiver starts SplashActivity.
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class).setup();
        // Clears the earlier start so that the next assertion sees only what the second broadcast
        // caused.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent("Action83fZWwoB").setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        prefs.edit().putBoolean("OpenCamera", true).apply();
        MyApplication.getInstance().setAudioEnabled(true);
        // The close action must turn off the face cam preference and the application's audio flag.
        app.sendBroadcast(new Intent("ActionCloseBackgroundRecorder").setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertFalse(prefs.getBoolean("OpenCamera", true));
        assertFalse(MyApplication.getInstance().isAudioEnabled());
        // After the close action, the application also reports night mode as on.
        assertTrue(MyApplication.getInstance().isNightMode());
    }

    @Test
    public void notificationRecordActionNeedsStorageAndMicrophone() {
        // With no storage or microphone permission granted, the record action goes to
        // RequestPermissionActivity.
        app.sendBroadcast(new Intent("ActionRecorderStart").setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RequestPermissionActivity.class.getName(), next.getComponent().getClassName());

        // the permission screen carries on to the recording once both are granted, and stops on a denial
        RequestPermissionActivity ask = Robolectric.buildActivity(RequestPermissionActivity.class, next).setup().get();
        shadowOf(app).clearNextStartedActivities();
        // Request code 1 with one denied result: the screen finishes and starts nothing; only the
        // results array matters here, since the permission names are left empty.
        ask.onRequestPermissionsResult(1, new String[0], new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(ask.isFinishing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // Both permissions are now granted on the application as well as in the results array
        // passed below.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ask = Robolectric.buildActivity(RequestPermissionActivity.class, next).setup().get();
        shadowOf(app).clearNextStartedActivities();
        ask.onRequestPermissionsResult(1, new String[0], new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // the quick record guide comes first until it was seen
        assertEquals(QuickRecordGuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A second record broadcast again leads to the guide, because it still counts as not seen.
        app.sendBroadcast(new Intent("ActionRecorderStart").setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertEquals(QuickRecordGuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationPauseAndStopGoToTheRecorderOfTheChosenMode() {
        app.sendBroadcast(new Intent("ActionRecorderStop").setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        // With the default settings, the stop action reaches ScreenRecorderService with this
        // action string.
        assertTrue(startedActions(ScreenRecorderService.class).contains("com.serenegiant.service.ScreenRecorderService.ACTION_STOP"));

        // After touch indicators are turned on, the pause action is routed to
        // BasicScreenRecordService instead.
        MyApplication.getInstance().setTouchIndicator(true);
        app.sendBroadcast(new Intent("ActionRecorderPause").setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        java.util.List<String> basic = startedActions(BasicScreenRecordService.class);
        assertTrue(basic.toString(), basic.contains("com.serenegiant.service.ScreenRecorderService.ACTION_PAUSE"));
    }

    /**
     * Drains the whole queue of started services, keeping only the actions of intents aimed at the
     * given class; intents without a component are skipped, and a later call sees only services
     * started after this one.
     */
    private java.util.List<String> startedActions(Class<?> cls) {
        java.util.List<String> actions = new java.util.ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                actions.add(intent.getAction());
            }
        }
        return actions;
    }

    @Test
    public void screenshotPageShowsTheEmptyViewAgainInItsNewView() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.view.ViewGroup bar = main.findViewById(R.id.bottom_bar);
        bar.getChildAt(1).performClick();
        android.support.v4.app.Fragment shots = main.getSupportFragmentManager()
                .findFragmentByTag(unnamed.ScreenShotFragment.class.getName());
        assertTrue(waitForTexts(shots.getView(), "Nothing here yet").contains("Nothing here yet"));
        // Detaching and reattaching the fragment replaces its view, which is why shots.getView()
        // is read again below instead of keeping the old view.
        main.getSupportFragmentManager().beginTransaction().detach(shots).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(shots).commitNow();
        bar.getChildAt(0).performClick();
        bar.getChildAt(1).performClick();
        // The new view must show the empty-view text again after the page is revisited.
        assertTrue(waitForTexts(shots.getView(), "Nothing here yet").contains("Nothing here yet"));
    }

    @Test
    public void repairRowOpensTheOverlaySettingsOfThisApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("z3IPa0OC", 4)).setup().get();
        main.findViewById(R.id.repair_ui_rl).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // The repair row opens the system overlay permission screen with a "package:" URI naming
        // this app.
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started.getAction());
        assertEquals("package:" + app.getPackageName(), started.getDataString());
    }
}
