/*
 * Drives each permission-related activity under Robolectric from the intent its caller starts. It
 * checks what each screen shows, which screen it starts for a result, and what it reports back.
 * setUp registers a local receiver for ScreenRecordService.ACTION_PERMISSION that collects every
 * reply in recorderAnswers, so tests can count replies and read their result_code and data extras.
 * deviceHas gives a system intent a target in the package manager, and idle advances the main
 * looper's clock for timed steps. Tests that expect Resources.NotFoundException then check the
 * state reached before the throw.
 */
package com.dravelor.recorder.screen.recorder.main.recorder.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.projection.MediaProjectionManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.config.AppSettings;
import com.dravelor.recorder.screen.recorder.main.HomeActivity;
import com.dravelor.recorder.screen.recorder.main.device.ChannelHelper;
import com.dravelor.recorder.screen.recorder.main.recorder.ScreenRecordService;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The recorder's permission screens, each started from the intent its caller sends. */
@RunWith(RobolectricTestRunner.class)
public class PermissionScreensTest {
    private Application app;
    /**
     * Filled only by the receiver registered in setUp. JUnit builds a new test instance per test,
     * so each test starts with an empty list.
     */
    private final List<Intent> recorderAnswers = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Uses LocalBroadcastManager, so only local broadcasts with this action reach the list;
        // app-wide broadcasts with the same action are not collected.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                recorderAnswers.add(intent);
            }
        }, new IntentFilter(ScreenRecordService.ACTION_PERMISSION));
    }

    /** The system screen an intent opens is the device's: the test installs one for it. */
    private void deviceHas(Intent intent) {
        // An explicit intent keeps its own component. An implicit one gets a component under
        // com.android.settings whose class name is the action string, e.g.
        // Settings.ACTION_MANAGE_OVERLAY_PERMISSION.
        ComponentName screen = intent.getComponent() != null ? intent.getComponent()
                : new ComponentName("com.android.settings", intent.getAction());
        // addActivityIfNotPresent leaves an already registered component as it is, so calling this
        // twice for the same intent in one test does not fail.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(screen);
        // A filter is added only when the intent has an action. It copies the scheme, such as
        // package, and adds CATEGORY_DEFAULT, which implicit activity resolution requires.
        if (intent.getAction() != null) {
            IntentFilter filter = new IntentFilter(intent.getAction());
            if (intent.getScheme() != null) {
                filter.addDataScheme(intent.getScheme());
            }
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                shadowOf(app.getPackageManager()).addIntentFilterForActivity(screen, filter);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Moves the main looper's clock forward by millis and runs every task due by then; e.g.
     * idle(500) runs posts delayed up to 500 ms.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Asks the platform's MediaProjectionManager for its consent intent, so assertions compare
     * against the same component the prompt screen starts.
     */
    private Intent captureIntent() {
        return ((MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .createScreenCaptureIntent();
    }

    @Test
    public void recordStartGoesThroughTheConsentScreenToTheRecorder() {
        // The consent intent must resolve before the prompt screen can start it for a result.
        deviceHas(captureIntent());
        ScreenRecordService service = ScreenRecordService.getInstance(app);
        // start() opens the prompt activity through the application, which the shadow records as
        // the next started activity.
        service.start();
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(DuRecordPermissionPromptActivity.class.getName(), prompt.getComponent().getClassName());

        // the first time, the explanation dialog: it stops at its hidden text
        // (DuRecordPermissionPromptActivity.java:108) once it has marked itself shown
        assertThrows(Resources.NotFoundException.class,
                () -> Robolectric.buildActivity(DuRecordPermissionPromptActivity.class, prompt).setup());
        // The first, throwing setup has already cleared this flag, so the second build skips the
        // explanation and goes straight to the consent request.
        assertFalse(AppSettings.shouldShowPermissionPrompt());

        Activity activity = Robolectric.buildActivity(DuRecordPermissionPromptActivity.class, prompt).setup().get();
        // Request code 1 is the consent request; the result below is fed back with the same
        // intent.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, asked.requestCode);
        assertEquals(captureIntent().getComponent(), asked.intent.getComponent());
        Intent grant = new Intent();
        // receiveResult calls onActivityResult directly, and idling the looper then delivers the
        // local broadcast to the receiver.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, grant);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        // The grant is forwarded exactly once, with RESULT_OK as the code and the very Intent
        // object passed in as data.
        assertEquals(1, recorderAnswers.size());
        assertEquals(Activity.RESULT_OK, recorderAnswers.get(0).getIntExtra("result_code", 0));
        assertSame(grant, recorderAnswers.get(0).getParcelableExtra("data"));
        // the recorder gets no MediaProjection on this host (ScreenRecordService.java:114)
        assertEquals(0, service.getState());
    }

    @Test
    public void consentScreenEndsWithOneCancelOnHomeAndIgnoresBack() {
        deviceHas(captureIntent());
        // Marks the explanation as already shown, so setup reaches the consent request instead of
        // the throwing dialog.
        AppSettings.setPermissionPromptShown();
        ActivityController<DuRecordPermissionPromptActivity> controller =
                Robolectric.buildActivity(DuRecordPermissionPromptActivity.class).setup();
        // Back is swallowed: the activity keeps running.
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());

        // A close-system-dialogs broadcast with reason homekey acts as the Home key; it goes out
        // app-wide, and idling delivers it.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        // Running the remaining lifecycle after Home must not add a second reply: the count stays
        // at one cancel with no data.
        controller.pause().stop().destroy();
        assertTrue(controller.get().isFinishing());
        assertEquals(1, recorderAnswers.size());
        assertEquals(Activity.RESULT_CANCELED, recorderAnswers.get(0).getIntExtra("result_code", 0));
        assertNull(recorderAnswers.get(0).getParcelableExtra("data"));
    }

    @Test
    public void overlayRequestFromTheMiuiGuideOpensSettingsShowsTheGuidanceAndHandlesTheAnswer() {
        // With manufacturer Xiaomi and the default model, the overlay request also shows the MIUI
        // guidance.
        ShadowBuild.setManufacturer("Xiaomi");
        deviceHas(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, android.net.Uri.parse("package:x")));
        // The "guide" source starts RequestDrawOverlayPermissionActivity. Its intent is kept and
        // reused for a second run below.
        ChannelHelper.getInstance().openFloatWindowPermission(app, "guide");
        Intent request = shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(RequestDrawOverlayPermissionActivity.class, request).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // Request 12 targets this app's own package, not the package:x used when registering the
        // filter.
        assertEquals(12, asked.requestCode);
        assertEquals("package:" + app.getPackageName(), asked.intent.getDataString());
        // The guidance starts after a delay of at most 500 ms.
        idle(500);
        assertEquals(MiuiDrawOverlayAuthorizeGuidance.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // denied: on to the videos tab
        ShadowSettings.setCanDrawOverlays(false);
        // With overlays still not allowed, a cancel sends the user to HomeActivity on the
        // localVideos tab and finishes the request screen.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("localVideos", home.getStringExtra("key_tab"));
        assertTrue(activity.isFinishing());

        // granted: the guidance closes, the videos tab opens, then the hidden toast text stops it
        // (RequestDrawOverlayPermissionActivity.java:151)
        Activity guidance = Robolectric.buildActivity(MiuiDrawOverlayAuthorizeGuidance.class).setup().get();
        // A second run from the same request, so the guidance built above is still open when the
        // grant arrives.
        Activity again = Robolectric.buildActivity(RequestDrawOverlayPermissionActivity.class, request).setup().get();
        ShadowActivity.IntentForResult askedAgain = shadowOf(again).getNextStartedActivityForResult();
        // Overlays are allowed before the result arrives, so this run takes the granted path.
        ShadowSettings.setCanDrawOverlays(true);
        assertThrows(Resources.NotFoundException.class,
                () -> shadowOf(again).receiveResult(askedAgain.intent, Activity.RESULT_OK, null));
        // Before the throw, the granted path has already closed the guidance and started the
        // videos tab.
        assertTrue(guidance.isFinishing());
        assertEquals("localVideos", shadowOf(app).getNextStartedActivity().getStringExtra("key_tab"));
    }

    @Test
    public void overlayRequestElsewhereAndOnRedmiShowsNoMiuiGuidance() {
        deviceHas(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, android.net.Uri.parse("package:x")));
        // Neither a non-Xiaomi maker nor the Redmi Note 8 model may start the guidance, unlike the
        // Xiaomi case with the default model above.
        for (String[] device : new String[][]{{"Google", "Pixel 8"}, {"Xiaomi", "Redmi Note 8"}}) {
            ShadowBuild.setManufacturer(device[0]);
            ShadowBuild.setModel(device[1]);
            ChannelHelper.getInstance().openFloatWindowPermission(app, "guide");
            Activity activity = Robolectric.buildActivity(RequestDrawOverlayPermissionActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            assertEquals(12, shadowOf(activity).getNextStartedActivityForResult().requestCode);
            // One second covers the 500 ms delay seen above, so a delayed guidance start would
            // surface here.
            idle(1000);
            Intent started;
            // Drains every started activity and fails if any of them is not the overlay settings
            // action.
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started.getAction());
            }
        }
    }

    @Test
    public void miuiGuidanceShowsItsHintAndClosesByKeyOrAfterFiveSeconds() {
        // start queues one intent, and the activity is built from it twice below.
        MiuiDrawOverlayAuthorizeGuidance.start(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity shown = Robolectric.buildActivity(MiuiDrawOverlayAuthorizeGuidance.class, intent).setup().get();
        assertEquals(app.getString(R.string.durec_guide_open_popup_window_permission_text),
                ((TextView) shown.findViewById(R.id.hint)).getText().toString());
        // The static stop closes the showing instance without any input on the activity itself.
        MiuiDrawOverlayAuthorizeGuidance.stop();
        assertTrue(shown.isFinishing());

        Activity waiting = Robolectric.buildActivity(MiuiDrawOverlayAuthorizeGuidance.class, intent).setup().get();
        // After 4900 ms the screen is still open; 100 ms more reaches 5000 ms and finishes it.
        idle(4900);
        assertFalse(waiting.isFinishing());
        idle(100);
        assertTrue(waiting.isFinishing());
    }

    @Test
    public void dialogActivityShowsTheGivenDialogAndActsOnItsButton() {
        final List<String> clicks = new ArrayList<>();
        final List<CustomDialog> ready = new ArrayList<>();
        // The builder is passed, not a dialog. DialogActivity builds the dialog itself and hands
        // it to the ready callback.
        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(app).setMessage("Stop recording?")
                .setPositiveButton(R.string.durec_no_permission_tip, (dialog, which) -> {
                    clicks.add("ok " + which);
                    dialog.dismiss();
                });
        // The last argument becomes the activity's page name.
        DialogActivity.show(app, builder, true, false, ready::add, "stop dialog");
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<DialogActivity> controller = Robolectric.buildActivity(DialogActivity.class, intent).setup();
        // Idling lets any posted show run before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertSame(dialog, ready.get(0));
        assertEquals("stop dialog", controller.get().getPageName());
        dialog.findViewById(R.id.durec_custom_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // which is -1, DialogInterface.BUTTON_POSITIVE; dismissing the dialog also finishes the
        // activity.
        assertEquals("[ok -1]", clicks.toString());
        assertTrue(controller.get().isFinishing());

        // the entry is used once: the same intent again shows nothing
        ShadowDialog.reset();
        // Building from the same intent again shows nothing, because the entry was consumed by the
        // first show.
        Robolectric.buildActivity(DialogActivity.class, intent).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void transparentActivityRunsItsActionAndClosesAfterItsTime() {
        final List<String> ran = new ArrayList<>();
        // The Runnable goes to the screen together with a 1000 ms lifetime.
        TransparentActivity.start(app, () -> ran.add("action"), 1000);
        Activity activity = Robolectric.buildActivity(TransparentActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        // The action runs on the first idle, without waiting for the lifetime.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[action]", ran.toString());
        assertFalse(activity.isFinishing());
        // Exactly 1000 ms later the screen finishes.
        idle(1000);
        assertTrue(activity.isFinishing());
    }

    /** The other screens: what they do before their hidden dialog texts (README lists where they stop). */
    @Test
    public void screensWithoutInputCloseAndTheOthersStopAtTheirHiddenTexts() {
        // Type 0 shows nothing and finishes straight after setup.
        RequestPermissionFailureActivity.start(app, 0);
        assertTrue(Robolectric.buildActivity(RequestPermissionFailureActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get().isFinishing());
        // A blank text finishes at once; the non-blank text below goes on to the dialog.
        RequestNotiAccessPermissionActivity.start(app, "  ", false);
        assertTrue(Robolectric.buildActivity(RequestNotiAccessPermissionActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get().isFinishing());

        // Type 2, unlike 0, goes on to the dialog, where setup throws.
        RequestPermissionFailureActivity.start(app, 2);
        Intent failure = shadowOf(app).getNextStartedActivity();
        assertThrows(Resources.NotFoundException.class,
                () -> Robolectric.buildActivity(RequestPermissionFailureActivity.class, failure).setup());
        RequestNotiAccessPermissionActivity.start(app, "Allow notification access", true);
        Intent access = shadowOf(app).getNextStartedActivity();
        assertThrows(Resources.NotFoundException.class,
                () -> Robolectric.buildActivity(RequestNotiAccessPermissionActivity.class, access).setup());
        assertThrows(Resources.NotFoundException.class,
                () -> Robolectric.buildActivity(RequestNotificationPermissionActivity.class).setup());
        assertThrows(Resources.NotFoundException.class,
                () -> Robolectric.buildActivity(SystemUIAlertDialogActivity.class).setup());
        FloatWindowGuideActivity.start(app);
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertThrows(Resources.NotFoundException.class,
                () -> Robolectric.buildActivity(FloatWindowGuideActivity.class, guide).setup());
        MiuiFloatWindowGuideActivity.start(app);
        Intent miuiGuide = shadowOf(app).getNextStartedActivity();
        assertThrows(Resources.NotFoundException.class,
                () -> Robolectric.buildActivity(MiuiFloatWindowGuideActivity.class, miuiGuide).setup());
    }
}
