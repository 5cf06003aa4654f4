/*
 * Exercises the galmenix module: pushed messages, the latest-release check and the about screen.
 * setUp clears the module's singletons by reflection and then runs TaskCenter.init, so each test
 * starts from empty state. Push tests feed JSON through MessageCenterService.onMessageReceived and
 * check MessageCenter's count, the posted notifications and the screens that open. Release tests
 * point the networking stub at a LatestReleaseServer through the "androidnetworking.host" property
 * and poll with check(). tearDown stops that server and clears the property.
 */
package galmenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import galmenix.android.center.MessageCenter;
import galmenix.android.center.MessageCenterActivity;
import galmenix.android.center.MessageCenterService;
import galmenix.android.center.TaskCenter;
import galmenix.android.ltl.LatestRelease;
import galmenix.android.ltl.LatestReleaseCallback;
import galmenix.android.ltl.LatestReleaseInfo;
import galmenix.android.support.GalmenixAboutActivity;
import galmenix.android.view.ad.MessageCenterButton;
import releaseserver.LatestReleaseServer;

/**
 * The galmenix module inside the editor: pushed messages in the message center, the latest
 * release check against a release server on this machine, and the about screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GalmenixTest {
    private Application app;
    /**
     * Only the release tests set this; it stays null elsewhere, hence the check in tearDown.
     */
    private LatestReleaseServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // a fresh process: the module's singletons start empty, and the app start sets them up
        ReflectionHelpers.setStaticField(MessageCenter.class, "instance", null);
        // MessageDatabase is reached only by class name through the test's class loader. Its
        // static "instance" is cleared the same way as the imported classes' fields.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "galmenix.android.center.MessageDatabase"), "instance", null);
        ReflectionHelpers.setStaticField(LatestRelease.class, "instance", null);
        TaskCenter.init(app);
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
        // With the property unset, AndroidNetworking.route leaves every URL as it is, so a later
        // test is not sent to a stopped server.
        System.clearProperty("androidnetworking.host");
    }

    /**
     * Concatenates the text of every TextView below view in child order, each followed by "|";
     * other leaf views add nothing. For example, a layout holding TextViews "A" and "B" gives
     * "A|B|".
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /**
     * Of the three messages, the one whose tgTopic names some_other_app is not stored.
     * countMessage(false) drops by one as each stored message is opened: 2, then 1, then 0.
     */
    @Test
    public void pushedMessagesAreStoredNotifiedListedAndOpened() {
        String push = "[{\"title\":\"Welcome\",\"body\":\"Try the new brush, see https://docs.example/brush\"},"
                + "{\"title\":\"Elsewhere\",\"body\":\"not for this device\",\"tgTopic\":[\"some_other_app\"]},"
                + "{\"title\":\"Release notes\",\"body\":\"https://docs.example/notes\",\"ntitle\":\"News\"}]";
        MessageCenterService service = Robolectric.buildService(MessageCenterService.class).create().get();
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("data", push)));

        MessageCenter center = MessageCenter.get(app);
        assertEquals(2, center.countMessage(false));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification takes its title from the third message's ntitle, "News", rather
        // than from its title.
        assertEquals("News", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.title"));

        // the message button of a host screen opens the list
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        new MessageCenterButton(host).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        MessageCenterActivity list = Robolectric.buildActivity(MessageCenterActivity.class, open).setup().get();
        // Views of the module are found by resource name through getIdentifier rather than through
        // R fields.
        RecyclerView recycler = list.findViewById(list.getResources().getIdentifier("msc_rv_message", "id", app.getPackageName()));
        // Exact specs give the RecyclerView a real size, so layout creates its rows as children.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        assertEquals(2, recycler.getAdapter().getItemCount());
        String shown = texts(recycler);
        // The later message of the push is listed first, and the excluded one does not appear at
        // all.
        assertTrue(shown, shown.indexOf("Release notes") < shown.indexOf("Welcome") && !shown.contains("Elsewhere"));

        // a plain-text message opens in a dialog whose button follows the body's link
        recycler.getChildAt(1).performClick();
        // Opening the "Welcome" row, index 1, counts as reading it.
        assertEquals(1, center.countMessage(false));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View cta = dialog.findViewById(list.getResources().getIdentifier("msc_dialog_cta", "id", app.getPackageName()));
        cta.performClick();
        // The dialog's button starts its view intent from the application context, so the
        // application's shadow records it, not the list's.
        assertEquals(Uri.parse("https://docs.example/brush"), shadowOf(app).getNextStartedActivity().getData());

        // a message whose body is a link opens in the detail screen
        recycler.getChildAt(0).performClick();
        // The link-only message, index 0, starts MessageDetailActivity from the list activity with
        // its title in msc_title.
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals("galmenix.android.center.MessageDetailActivity", detail.getComponent().getClassName());
        assertEquals("Release notes", detail.getStringExtra("msc_title"));
        assertEquals(0, center.countMessage(false));
    }

    /**
     * Registers a callback and polls up to 200 times, sleeping 20 ms and idling the main looper
     * each time, about 4 s, until a result or a failure arrives. It returns null on failure or
     * timeout. failure is never cleared here, so once it holds a throwable a later call skips the
     * loop.
     */
    private LatestReleaseInfo check(final AtomicReference<Throwable> failure) throws InterruptedException {
        final AtomicReference<LatestReleaseInfo> found = new AtomicReference<>();
        LatestRelease.what().callback(app, new LatestReleaseCallback() {
            @Override
            public void onFetching() {
            }

            @Override
            public void onFetchSuccess(LatestReleaseInfo versionInfo) {
                found.set(versionInfo);
            }

            @Override
            public void onFetchFailure(Throwable throwable) {
                failure.set(throwable);
            }
        });
        for (int i = 0; i < 200 && found.get() == null && failure.get() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return found.get();
    }

    @Test
    public void releaseCheckAsksTheServerAndReportsANewerVersionOrNone() throws Exception {
        server = new LatestReleaseServer();
        System.setProperty("androidnetworking.host", server.getHost());
        // Sends the check to the local server through the host property set just above.
        LatestRelease.config(app, new LatestRelease.Options("dev-key", false));
        int current = LatestRelease.getAppVersionCode(app);
        AtomicReference<Throwable> failure = new AtomicReference<>();

        // Publishing one above the installed version code must be reported as available;
        // publishing the same code must not.
        server.publish(app.getPackageName(), current + 1);
        LatestReleaseInfo info = check(failure);
        assertEquals(current + 1, info.getVersion());
        assertTrue(LatestRelease.isUpdateAvailable(app, info));

        server.publish(app.getPackageName(), current);
        assertFalse(LatestRelease.isUpdateAvailable(app, check(failure)));

        // A new server listens on its own host and port, so the property is set again. It has no
        // release published, so the check fails with a 404.
        server.stop();
        server = new LatestReleaseServer(); // knows no release of this app: 404
        System.setProperty("androidnetworking.host", server.getHost());
        check(failure);
        assertTrue(String.valueOf(failure.get()), failure.get().getMessage().contains("404"));
    }

    @Test
    public void aboutScreenShowsTheAppsNameAndVersionAndRates() {
        // show(app) starts the screen from the application context, and the test builds the
        // activity from that recorded intent.
        GalmenixAboutActivity.show(app);
        GalmenixAboutActivity about = Robolectric.buildActivity(GalmenixAboutActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        String shown = texts(about.getWindow().getDecorView());
        // The app's label from labelRes and the version name "1.0" must both appear among the
        // screen's texts.
        assertTrue(shown, shown.contains(app.getString(app.getApplicationInfo().labelRes)));
        assertTrue(shown, shown.contains("1.0"));
        about.findViewById("consent_view_rate").performClick();
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void excludedOrBrokenPushesStoreNothingAndANotifiedLinkGoesBackToTheLauncher() {
        // An exTopic of "all" excludes the message here, and truncated JSON is dropped without
        // escaping onMessageReceived. Neither stores anything.
        MessageCenterService service = Robolectric.buildService(MessageCenterService.class).create().get();
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("data",
                "[{\"title\":\"Not here\",\"body\":\"x\",\"exTopic\":[\"all\"]}]")));
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("data", "[{\"title\":")));
        assertEquals(0, MessageCenter.get(app).countMessage(false));

        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("data",
                "[{\"title\":\"Notes\",\"body\":\"https://docs.example/notes\"}]")));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSavedIntent gives the intent that tapping the notification would send, which opens
        // MessageDetailActivity directly.
        Intent tapped = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        android.app.Activity detail = Robolectric.buildActivity(galmenix.android.center.MessageDetailActivity.class, tapped).setup().get();
        // Opening the detail screen from the notification marks the message read.
        assertEquals(0, MessageCenter.get(app).countMessage(false));
        // Back from the detail screen opened this way starts LauncherActivity.
        detail.onBackPressed();
        assertEquals(galmenix.android.act.LauncherActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cachedReleaseInfoAnswersUntilItExpires() throws Exception {
        server = new LatestReleaseServer();
        System.setProperty("androidnetworking.host", server.getHost());
        // cache(1, DAY_OF_MONTH) keeps a fetched result for one day, unlike the options without
        // cache used above.
        LatestRelease.config(app, new LatestRelease.Options("dev-key").cache(1, java.util.Calendar.DAY_OF_MONTH));
        server.publish(app.getPackageName(), 7);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        assertEquals(7, check(failure).getVersion());

        server.stop(); // the server is gone: the day-long cache still answers
        // The server is stopped, yet the cached 7 is returned and no failure is set.
        assertEquals(7, check(failure).getVersion());
        assertEquals(null, failure.get());
    }
}
