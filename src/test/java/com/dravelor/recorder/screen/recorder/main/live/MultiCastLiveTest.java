/*
 * Checks multicast live against two servers: LiveServerRule serves YouTube, and a second server
 * serves Twitch and Facebook, whose base URLs go into AppPrefs before each test. liveOn opens the
 * create screen, fills the multicast settings and attaches recording proxies to every callback
 * list, so tests compare the ordered events with what the servers kept. As these tests' events
 * show, platform bit 1 is YouTube, 2 is Facebook and 4 is Twitch. The settings tests build
 * MultiCastSettingActivity from its start intent and run its row setup by reflection.
 */
package com.dravelor.recorder.screen.recorder.main.live;

import static com.dravelor.recorder.screen.recorder.main.picture.picker.HiddenResourceStop.assertThrownAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.account.facebook.FacebookAccountManager;
import com.dravelor.recorder.screen.recorder.main.account.twitch.TwitchAccountManager;
import com.dravelor.recorder.screen.recorder.main.live.common.LiveManager;
import com.dravelor.recorder.screen.recorder.main.live.common.LiveManager.LivePlatform;
import com.dravelor.recorder.screen.recorder.main.live.common.core.callback.LiveCallbacks;
import com.dravelor.recorder.screen.recorder.main.live.common.core.error.LiveErrorInfo;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.config.FacebookConfigStore;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.live.FacebookLiveManager;
import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.activity.MultiCastCreateLiveActivity;
import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.activity.MultiCastSettingActivity;
import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.activity.adapter.MultiCastSettingItem;
import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.activity.adapter.MultiCastSettingAdapter;
import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.activity.adapter.MultiCastSettingModel;
import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.data.MultiCastSettings;
import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.live.MulticastConfig;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.manager.TwitchLiveManager;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.live.YoutubeLiveManager;
import com.dravelor.recorder.screen.recorder.prefs.AppPrefs;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The multicast live is made on each chosen platform, and each platform that fails is told. */
@RunWith(RobolectricTestRunner.class)
public class MultiCastLiveTest {
    /**
     * A fresh YouTube server for each test, with signIn available.
     */
    @Rule
    public LiveServerRule youtube = new LiveServerRule();
    /**
     * Serves the Twitch and Facebook APIs; it is created before each test and stopped after it.
     */
    private live.api.LiveApiServer platforms;
    /**
     * Filled by record's proxies in callback order; JUnit makes a new instance per test, so each
     * test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void startPlatforms() throws Exception {
        platforms = new live.api.LiveApiServer();
        for (String platform : new String[]{"twitch", "facebook"}) {
            // The keys are "twitch_api_url" and "facebook_api_url", each set to that platform's
            // base URL on the server.
            AppPrefs.putString(platform + "_api_url", platforms.baseUrl(platform));
        }
        // A Twitch user with token "tw-token", id "42" and name "streamer"; tests log in with
        // these same values.
        platforms.addUser("tw-token", "42", "streamer");
    }

    @After
    public void stopPlatforms() {
        platforms.stop();
    }

    /** Each callback the live gives, as "name" or "name:argument", in the order given. */
    @SuppressWarnings("unchecked")
    private <T> T record(Class<T> type, String prefix) {
        // A dynamic proxy for the one interface. Every call appends prefix plus the method name,
        // and adds ":" and the first argument when that argument is an Integer, as in
        // onPlatformStarted:4. Every call returns null.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            events.add(prefix + method.getName() + (args != null && args[0] instanceof Integer ? ":" + args[0] : ""));
            return null;
        });
    }

    /** Opens the create screen by its start intent (it stops at its hidden YouTube title) and ticks the platforms. */
    private MulticastConfig liveOn(int platformBits) {
        // A bare activity to start from; its shadow captures the intent that start() sends.
        Activity caller = Robolectric.buildActivity(Activity.class).get();
        MultiCastCreateLiveActivity.start(caller);
        // Setup is expected to throw NotFoundException, and assertThrownAt checks that it came
        // from the expected place in MultiCastCreateLiveActivity.
        assertThrownAt(assertThrows(Resources.NotFoundException.class, Robolectric.buildActivity(
                MultiCastCreateLiveActivity.class, shadowOf(caller).getNextStartedActivity())::setup), MultiCastCreateLiveActivity.class, 291);
        // The multicast settings are read from LiveManager after the create screen has run up to
        // that point.
        MultiCastSettings settings = (MultiCastSettings) LiveManager.getSettings(LivePlatform.MULTICAST);
        settings.liveInfo.setYoutubeTitle("Speedrun YT");
        settings.liveInfo.setTwitchTitle("Speedrun TW");
        // Each set bit of platformBits adds one platform, in bit order; 1 | 2 | 4 adds all three.
        for (int bit : new int[]{1, 2, 4}) {
            if ((platformBits & bit) != 0) {
                settings.addPlatform(bit);
            }
        }
        // The listeners are added before startLive, so no event is missed.
        MulticastConfig live = (MulticastConfig) LiveManager.getLiveController();
        live.addLiveSessionCallback(record(LiveCallbacks.LiveSessionCallback.class, ""));
        live.addLiveStartCallback(record(LiveCallbacks.LiveStartCallback.class, ""));
        live.addStatusListener(record(MulticastConfig.StatusListener.class, ""));
        // Platform listeners get a prefix so that their events read, for example,
        // twitch.onNeedLogin.
        live.addYoutubeListener(record(YoutubeLiveManager.LiveListener.class, "youtube."));
        live.addFacebookListener(record(FacebookLiveManager.LiveListener.class, "facebook."));
        live.addTwitchListener(record(TwitchLiveManager.LiveListener.class, "twitch."));
        return live;
    }

    @Test
    public void liveIsMadeOnEachChosenPlatformAndAFailedOneIsTold() {
        // YouTube and Twitch are signed in; Facebook is left signed out.
        youtube.signIn();
        TwitchAccountManager.getInstance().login("tw-token", "42", "streamer");
        MulticastConfig live = liveOn(1 | 2 | 4);
        MultiCastSettings settings = (MultiCastSettings) LiveManager.getSettings(LivePlatform.MULTICAST);
        live.startLive();
        // Waits until the live has been created on the platforms that could start.
        LiveServerRule.await(() -> events.contains("onLiveCreated"));

        // Facebook is not signed in: it is told and the live goes on on the other two.
        assertTrue(events.toString(), events.contains("facebook.onNeedLogin"));
        // YouTube (1) and Twitch (4) started; Facebook (2) did not.
        assertTrue(events.contains("onPlatformStarted:1") && events.contains("onPlatformStarted:4"));
        assertTrue(!events.contains("onPlatformStarted:2"));
        // The one broadcast the YouTube server holds carries the YouTube title and is live.
        JsonObject broadcast = youtube.server.broadcasts.values().iterator().next();
        assertEquals("Speedrun YT", broadcast.get("title").getAsString());
        assertEquals("live", broadcast.get("status").getAsString());
        assertTrue(settings.youtubeInfo.getIngestUrl().startsWith("rtmp://localhost/"));
        assertEquals("Speedrun TW", platforms.lives.get(0).optString("title"));
        assertEquals("rtmp://localhost/live/" + platforms.lives.get(0).optString("key"),
                settings.twitchLiveInfo.getStreamUrl());

        live.stopLive();
        // Stopping ends with onSessionStop and then onSessionEnd as the last two events, and
        // leaves the controller idle.
        assertEquals("[onSessionStop, onSessionEnd]", events.subList(events.size() - 2, events.size()).toString());
        assertTrue(live.isIdle());
    }

    @Test
    public void withNoPlatformStartedTheLiveFails() {
        youtube.signIn();
        // YouTube cannot stream and Twitch is not signed in, so neither chosen platform can start.
        youtube.server.channel.addProperty("liveStreamingEnabled", false);
        MulticastConfig live = liveOn(1 | 4);
        live.startLive();
        LiveServerRule.await(() -> events.contains("onSessionEnd"));
        // The full sequence in order: the session starts, each platform is tried in bit order and
        // reports its failure, then the start fails and the session ends.
        assertEquals("[onSessionStart, onPlatformStarting:1, onPlatformStarting:4, twitch.onNeedLogin, "
                + "youtube.onNeedUserEnabled, onStartFailed, onSessionEnd]", events.toString());
        assertTrue(live.isIdle());
        // The failed start leaves no broadcast on the YouTube server.
        assertTrue(youtube.server.broadcasts.isEmpty());
    }

    /** The settings list a sign-out row for each signed-in platform; its click hands the row on. */
    @Test
    public void settingsListTheSignedInPlatforms() {
        TwitchAccountManager.getInstance().login("tw-token", "42", "streamer");
        // Only Twitch is signed in here.
        MultiCastSettings settings = new MultiCastSettings();
        List<Object> clicks = new ArrayList<>();
        MultiCastSettingModel model = new MultiCastSettingModel(RuntimeEnvironment.getApplication(), settings);
        // The click listener keeps only the extra, which is the row's entry.
        MultiCastSettingAdapter adapter = new MultiCastSettingAdapter(RuntimeEnvironment.getApplication(), model,
                (id, extra) -> clicks.add(extra));
        // With only Twitch signed in there are three rows, and the resolution choice starts on
        // 720p.
        assertEquals(3, adapter.getItemCount());
        assertEquals("720p", model.getResolutionItems().get(model.getSelectedIndex()).label);
        android.widget.FrameLayout parent = new android.widget.FrameLayout(RuntimeEnvironment.getApplication());
        // The row is created and bound by hand, without a RecyclerView; position 2 is the Twitch
        // sign-out row.
        MultiCastSettingAdapter.Holder row = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(row, 2);
        row.itemView.performClick();
        MultiCastSettingItem.Entry entry = (MultiCastSettingItem.Entry) clicks.get(0);
        assertEquals(MultiCastSettingItem.Entry.Platform.TWITCH, entry.platform);
        // The entry carries the signed-in user's name and the logout id, so the click handler
        // knows which account to sign out.
        assertEquals("streamer", entry.message);
        assertEquals(R.id.multicast_live_setting_logout, entry.id);
    }

    /** The share with Facebook ticked makes the Facebook live, then asks for its page. */
    @Test
    public void shareWithFacebookTickedMakesTheFacebookLiveAndGetsItsPage() throws Exception {
        // A Facebook user with token fb-token, id 7 and name poster, who is then signed in.
        platforms.addUser("fb-token", "7", "poster");
        FacebookAccountManager.getInstance().login("fb-token", "poster");
        MultiCastSettings settings = new MultiCastSettings();
        // Facebook is enabled and bit 2 is chosen in the settings handed to the screen.
        settings.facebookLiveInfo.setEnabled(true);
        settings.addPlatform(2);
        android.app.Activity createScreen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        MultiCastSettingActivity.start(createScreen, settings);
        // The settings travel in this intent, and both screens below are built from it.
        android.content.Intent sent = shadowOf(createScreen).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<MultiCastSettingActivity> screen = Robolectric.buildActivity(
                MultiCastSettingActivity.class, sent);
        // onCreate stops at its hidden title (line 88); its next step, the rows, runs here
        assertThrows(Resources.NotFoundException.class, screen::create);
        // the device turns: the screen is destroyed, not finished, and rebuilt from the same intent
        screen.destroy();
        // Rebuilt from the same intent, so the settings must come back out of it.
        screen = Robolectric.buildActivity(MultiCastSettingActivity.class, sent);
        assertThrows(Resources.NotFoundException.class, screen::create);
        // initRecyclerView is private, so it is called by reflection on the rebuilt screen.
        Method rows = MultiCastSettingActivity.class.getDeclaredMethod("initRecyclerView");
        rows.setAccessible(true);
        rows.invoke(screen.get());

        // The click passes a null extra. The await that follows has a condition that never holds,
        // so it keeps running the main looper until the share step throws from inside idle. A
        // timeout would throw AssertionError instead and fail assertThrows.
        screen.get().onSettingClick(R.id.multicast_live_setting_share_live_address, null);
        // the share goes on with the live's page, up to Facebook's name in the share text (a hidden resource)
        assertThrownAt(assertThrows(Resources.NotFoundException.class, () -> LiveServerRule.await(() -> false)),
                MultiCastSettingActivity.class, 298);
        // The Facebook live was created through the me/live_videos path, and its page URL was
        // kept.
        assertEquals("/facebook/me/live_videos", platforms.lives.get(0).optString("path"));
        assertEquals("https://live.example/videos/1", FacebookConfigStore.getInstance().getShareUrl());
    }

    /** Closing the settings while the share waits for Twitch's page drops that request. */
    @Test
    public void closingTheSettingsDropsTheTwitchPageRequest() throws Exception {
        TwitchAccountManager.getInstance().login("tw-token", "42", "streamer");
        MultiCastSettings settings = new MultiCastSettings();
        // Twitch alone (bit 4), signed in.
        settings.addPlatform(4);
        Activity createScreen = Robolectric.buildActivity(Activity.class).setup().get();
        MultiCastSettingActivity.start(createScreen, settings);
        org.robolectric.android.controller.ActivityController<MultiCastSettingActivity> screen = Robolectric.buildActivity(
                MultiCastSettingActivity.class, shadowOf(createScreen).getNextStartedActivity());
        assertThrows(Resources.NotFoundException.class, screen::create);
        Method rows = MultiCastSettingActivity.class.getDeclaredMethod("initRecyclerView");
        rows.setAccessible(true);
        rows.invoke(screen.get());

        screen.get().onSettingClick(R.id.multicast_live_setting_share_live_address, null);
        // The screen is finished and destroyed before the Twitch answer is handled.
        screen.get().finish();
        screen.destroy();
        // Waits 2 s of wall time while running the main looper, so any late reply would have been
        // handled by then.
        long end = System.currentTimeMillis() + 2000;
        LiveServerRule.await(() -> System.currentTimeMillis() > end);
        // No share URL was kept, since the request was dropped.
        assertEquals(null, TwitchAccountManager.getInstance().getShareUrl());
    }
}
