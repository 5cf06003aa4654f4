/*
 * Drives the app's start-up screens under Robolectric. Each activity is built from the intent the
 * previous screen started, so a test follows the real hand-off chain from the launcher through the
 * splash and the float view guide to the main screen. Timed steps run by idling the paused main
 * looper for fixed spans instead of waiting in real time. The static texts helper flattens a view
 * tree's visible text and is reused by EditorToolsTest; find resolves launcher views by resource
 * name. Two tests store the policy-accepted preference first so the launcher takes its path
 * without a click.
 */
package com.dravelor.recorder.audio.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.activities.FloatViewGuideActivity;
import com.dravelor.recorder.audio.videoeditor.activities.MainActivity;
import com.dravelor.recorder.audio.videoeditor.activities.SplashActivity;
import com.dravelor.recorder.audio.videoeditor.application.MyApplication;
import com.dravelor.recorder.audio.videoeditor.services.FloatingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import galmenix.android.act.LauncherActivity;
import unnamed.BaseSwipeFragment;
import unnamed.ScreenShotFragment;
import unnamed.SettingsFragment;
import unnamed.VideoListFragment;

/**
 * The editor's start: MyApplication, the launcher's policy screen, SplashActivity, the float view
 * guide on the first start and the main screen with its tabs. Prints what the screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorStartTest {

    /**
     * Collects the text of every visible TextView under view, depth first, each written as "[text]
     * ". A view that is not VISIBLE returns "" and so cuts off its whole subtree, even children
     * marked visible. Empty texts are skipped, but the recursion still walks a ViewGroup's
     * children. Example: a visible layout holding TextViews "OK" and "" gives "[OK] ".
     */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /**
     * Looks a view up by its resource entry name at run time instead of through an R constant. If
     * the name is unknown, getIdentifier returns 0. The unchecked cast lets callers assign the
     * result straight to TextView or View, and a wrong type fails with ClassCastException at that
     * assignment.
     */
    private static <T> T find(LauncherActivity launcher, String name) {
        int id = launcher.getResources().getIdentifier(name, "id", launcher.getPackageName());
        return (T) launcher.findViewById(id);
    }

    @Test
    public void launcherAcceptsPolicyThenSplashOpensGuideThenMainScreen() {
        // The Robolectric application must be the app's own class, with its singleton and the
        // galmenix singletons in place, before any screen is built.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertTrue(MyApplication.getInstance() != null);
        assertTrue("galmenix module initialised", galmenix.android.GalmenixApp.get() != null
                && galmenix.android.support.AppRemoteConfig.get() != null);

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Advances the looper 3.1 s so the launcher's delayed steps run; the policy layout is
        // checked after a further 1.6 s, 4.7 s in all.
        ShadowLooper.idleMainLooper(3100, java.util.concurrent.TimeUnit.MILLISECONDS);
        TextView appName = find(launcher, "appadx_iv_app_name");
        assertEquals(launcher.getString(R.string.app_name), appName.getText().toString());
        View policy = find(launcher, "appadx_layout_policy");
        ShadowLooper.idleMainLooper(1600, java.util.concurrent.TimeUnit.MILLISECONDS);
        // No policy acceptance is stored in this test's fresh preferences, so the launcher must
        // stop at its policy layout.
        assertEquals(View.VISIBLE, policy.getVisibility());
        System.out.println("Launcher shows: " + texts(launcher.getWindow().getDecorView()));

        View start = find(launcher, "appadx_view_start");
        // Clicking start must both finish the launcher and start SplashActivity; the splash is
        // then built from that exact intent so any extras carry over.
        start.performClick();
        assertTrue(launcher.isFinishing());
        Intent splashIntent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());

        // first start: the float view guide, whose button leads to the main screen
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        // Idling runs the work the splash posts, after which its next started activity on this
        // first start must be the guide.
        ShadowLooper.idleMainLooper();
        Intent guideIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(FloatViewGuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        FloatViewGuideActivity guide = Robolectric.buildActivity(FloatViewGuideActivity.class, guideIntent).setup().get();
        System.out.println("Guide shows: " + texts(guide.getWindow().getDecorView()));
        // The guide's OK button must start MainActivity; that intent is kept and used further down
        // to build the main screen.
        guide.findViewById(R.id.float_guide_ok).performClick();
        Intent mainIntent = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());

        // a later start goes from the splash straight to the main screen
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The second splash, built in the same test, sees the state left by the first start and so
        // must skip the guide.
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // Built from the guide's intent and idled so the default page and the services started on
        // creation are in place before the checks.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("Main screen shows: " + texts(main.getWindow().getDecorView()));
        // Pages are looked up with their class names as fragment tags; the video list is the page
        // shown first.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(VideoListFragment.class.getName()).isVisible());
        // the floating button the guide told of is started
        Intent floating;
        // Drains the started-service queue until the FloatingService intent, skipping any other
        // services the main screen started. If the queue runs out first, getNextStartedService
        // gives null and the loop ends in a NullPointerException, not an assertion failure.
        do {
            floating = shadowOf(main).getNextStartedService();
        } while (!FloatingService.class.getName().equals(floating.getComponent().getClassName()));
        assertEquals("ACTION_NORMAL", floating.getAction());
    }

    @Test
    public void bottomBarSwitchesBetweenVideoScreenshotAndSettingsPages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewGroup bar = main.findViewById(R.id.bottom_bar);
        // Bar child i selects pages[i]. The order 1, 2, 0 shows the screenshot and settings pages
        // before going back to the video list, so each page is seen both shown and hidden.
        // Example: after tab 2, only SettingsFragment is visible.
        Class<?>[] pages = {VideoListFragment.class, ScreenShotFragment.class, SettingsFragment.class};
        for (int tab : new int[]{1, 2, 0}) {
            bar.getChildAt(tab).performClick();
            ShadowLooper.idleMainLooper();
            for (int i = 0; i < pages.length; i++) {
                // All three pages must extend BaseSwipeFragment and stay in the fragment manager
                // under their tags even when hidden; otherwise this cast or the isVisible call
                // fails.
                BaseSwipeFragment page = (BaseSwipeFragment) main.getSupportFragmentManager().findFragmentByTag(pages[i].getName());
                assertEquals(pages[i].getSimpleName() + " after tab " + tab, i == tab, page.isVisible());
            }
        }
    }

    @Test
    public void settingsFlagOpensTheSettingsPageAndExitFinishes() {
        // With the integer 4 under this extra, the main screen must come up on the settings page
        // instead of the video list. No looper idle follows, so the choice is made during setup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("z3IPa0OC", 4)).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(SettingsFragment.class.getName()).isVisible());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag(VideoListFragment.class.getName()).isVisible());
        // A true exit extra must make the activity finish itself during setup.
        MainActivity exiting = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("exit", true)).setup().get();
        assertTrue(exiting.isFinishing());
    }

    @Test
    public void acceptedPolicyLetsTheLauncherPassOnItsOwn() {
        // Storing the acceptance in the default shared preferences before the launcher is built
        // sends it down the path that needs no click.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("spl_agree_policy", true).apply();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // After 5.1 s of looper time the launcher must have finished on its own and started the
        // splash.
        ShadowLooper.idleMainLooper(5100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(launcher.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        View policy = find(launcher, "appadx_layout_policy");
        // isShown is false if the policy layout or any of its ancestors is not visible.
        assertFalse(policy.isShown());
    }

    @Test
    public void aLauncherLeftDuringItsDelayOpensNoMainScreen() {
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("spl_agree_policy", true).apply();
        // The controller is kept so the test can drive the launcher's lifecycle by hand.
        org.robolectric.android.controller.ActivityController<LauncherActivity> launcher =
                Robolectric.buildActivity(LauncherActivity.class).setup();
        // the fade has ended (animations run at once here) and the two-second delay runs
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Leaving by back and then destroying the launcher before its delay ends must cancel the
        // pending start. After a further 2.1 s, 3.1 s in all, no activity may have been started.
        launcher.get().onBackPressed();
        launcher.pause().stop().destroy();
        ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNull(shadowOf(launcher.get()).getNextStartedActivity());
    }
}
