/*
 * Tests that each live platform's controller or manager creates a live through a LiveApiServer
 * started per test. Before each test, each platform's base URL is stored in AppPrefs and one user
 * with the token tw-token is registered. Each test then signs in, fills the platform's config,
 * info or settings through LiveManager and attaches callbacks that log event names. It starts the
 * live, polls until an expected event appears, and checks the event order and the request the
 * server recorded in its lives list.
 */
package com.dravelor.recorder.screen.recorder.main.live;

import static com.dravelor.recorder.screen.recorder.main.picture.picker.HiddenResourceStop.assertThrownAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;

import com.dravelor.recorder.screen.recorder.main.account.facebook.FacebookAccountManager;
import com.dravelor.recorder.screen.recorder.main.account.tamago.TamagoAccount;
import com.dravelor.recorder.screen.recorder.main.account.twitch.TwitchAccountManager;
import com.dravelor.recorder.screen.recorder.main.live.common.LiveManager;
import com.dravelor.recorder.screen.recorder.main.live.common.LiveManager.LivePlatform;
import com.dravelor.recorder.screen.recorder.main.live.common.core.callback.LiveCallbacks;
import com.dravelor.recorder.screen.recorder.main.live.common.core.error.LiveErrorInfo;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.config.FacebookConfigStore;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.controller.FacebookLiveController;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.data.FacebookPrivacyCategory;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.model.FacebookLiveInfo;
import com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.activity.TamagoCreateLiveActivity;
import com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.controller.TamagoLiveController;
import com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.settings.TamagoLiveSettings;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.config.TwitchLiveConfig;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.manager.TwitchLiveManager;
import com.dravelor.recorder.screen.recorder.prefs.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import live.api.LiveApiServer;

/** Each platform's controller creates the live through its API (the stand-in on this machine). */
@RunWith(RobolectricTestRunner.class)
public class LiveControllersTest {
    /**
     * A new server for every test, stopped in stopServer.
     */
    private LiveApiServer server;
    /**
     * Callbacks append names in the order they fire; tests compare the whole list, so both order
     * and count matter.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Session callback that logs the lifecycle events of a live.
     */
    private final LiveCallbacks.LiveSessionCallback session = new LiveCallbacks.LiveSessionCallback() {
        public void onSessionStart() { events.add("start"); }
        public void onSessionConnected() { events.add("connected"); }
        public void onSessionStop() { events.add("stop"); }
        public void onSessionEnd() { events.add("end"); }
    };
    /**
     * Start callback that logs each possible start outcome under its own name.
     */
    private final LiveCallbacks.LiveStartCallback start = new LiveCallbacks.LiveStartCallback() {
        public void onNoPermission() { events.add("no permission"); }
        public void onConnectFailed() { events.add("failed"); }
        public void onConnectError(Exception exception) { events.add("error"); }
        public void onLiveError(LiveErrorInfo errorInfo, String log) { events.add("live error"); }
        public void onLiveCreated() { events.add("created"); }
    };

    @Before
    public void startServer() throws Exception {
        server = new LiveApiServer();
        for (String platform : new String[]{"twitch", "facebook", "tamago"}) {
            // The pref keys are built per platform, for example twitch_api_url.
            AppPrefs.putString(platform + "_api_url", server.baseUrl(platform));
        }
        // Registers token tw-token with user id 42 and name streamer. The tests that sign in with
        // this token expect success, and stale-token, which is not registered, is expected to
        // fail.
        server.addUser("tw-token", "42", "streamer");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls through RtmpServerTest.waitFor until the named event is in the list.
     */
    private void waitForEvent(String last) throws Exception {
        RtmpServerTest.waitFor(() -> events.contains(last));
    }

    @Test
    public void twitchLiveIsCreatedWithTitleAndCategory() throws Exception {
        TwitchAccountManager.getInstance().login("tw-token", "42", "streamer");
        // getLiveConfig(TWITCH) runs before getLiveManager, here and in the failing test, where
        // its result is not used.
        TwitchLiveConfig config = (TwitchLiveConfig) LiveManager.getLiveConfig(LivePlatform.TWITCH);
        config.setStreamName("Speedrun");
        config.setCategory("Games");
        TwitchLiveManager manager = (TwitchLiveManager) LiveManager.getLiveManager();
        manager.addSessionCallback(session);
        manager.addStartCallback(start);
        manager.startLive();
        waitForEvent("created");

        // Three events are expected, in this order: start, connected, then created.
        assertEquals("[start, connected, created]", events.toString());
        assertTrue(manager.isConnected());
        String key = server.lives.get(0).getString("key");
        // The stream URL is the server's RTMP base plus the key it gave the first recorded live.
        assertEquals("rtmp://localhost/live/" + key, config.getStreamUrl());
        assertEquals("Speedrun", server.lives.get(0).getString("title"));
        assertEquals("Games", server.lives.get(0).getString("category"));
    }

    @Test
    public void twitchStartFailsForAnUnknownAccount() throws Exception {
        TwitchAccountManager.getInstance().login("stale-token", "42", "streamer");
        LiveManager.getLiveConfig(LivePlatform.TWITCH);
        TwitchLiveManager manager = (TwitchLiveManager) LiveManager.getLiveManager();
        manager.addSessionCallback(session);
        manager.addStartCallback(start);
        manager.startLive();
        waitForEvent("end");

        // An unknown token gives failed and then end, and no live is recorded.
        assertEquals("[start, failed, end]", events.toString());
        assertEquals(0, server.lives.size());
    }

    @Test
    public void facebookLiveIsCreatedInTheChosenGroup() throws Exception {
        FacebookAccountManager.getInstance().login("tw-token", "streamer");
        FacebookConfigStore.getInstance().setPrivacy("ALL_FRIENDS");
        FacebookLiveInfo info = (FacebookLiveInfo) LiveManager.getLiveInfo(LivePlatform.FACEBOOK);
        FacebookPrivacyCategory group = new FacebookPrivacyCategory();
        group.id = "g7";
        info.setPrivacyCategory(group);
        info.setLiveTitle("Raid night");
        FacebookLiveController controller = (FacebookLiveController) LiveManager.getLiveController();
        controller.addStartCallback(start);
        controller.startLive();
        waitForEvent("created");

        // The group's id g7 appears in the recorded request path, and the stored privacy value is
        // sent with it.
        assertEquals("/facebook/g7/live_videos", server.lives.get(0).getString("path"));
        assertEquals("ALL_FRIENDS", server.lives.get(0).getString("privacy"));
        assertEquals("rtmp://localhost/live/", info.getHostUrl());
        // The permalink is built from the live video id that comes back after creation.
        assertEquals("https://www.facebook.com/video.php?v=" + info.getLiveVideoId(), info.getPermalink());
    }

    @Test
    public void tamagoLiveIsCreatedInTheChosenCategory() throws Exception {
        TamagoAccount.getInstance().setAccessToken("tw-token");
        // Its create screen, opened by its start intent, makes Tamago current and stops at its hidden name hint.
        TamagoCreateLiveActivity.start(RuntimeEnvironment.getApplication());
        Intent create = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // assertThrows returns the exception thrown by setup, and assertThrownAt checks it against
        // the given class and number.
        assertThrownAt(assertThrows(Resources.NotFoundException.class,
                Robolectric.buildActivity(TamagoCreateLiveActivity.class, create)::setup), TamagoCreateLiveActivity.class, 106);
        // The settings and controller are read only after the create screen has run, once Tamago
        // is current.
        TamagoLiveSettings settings = (TamagoLiveSettings) LiveManager.getSettings(LivePlatform.TAMAGO);
        settings.setStreamName("Chill");
        settings.setCategoryId("9");
        TamagoLiveController controller = (TamagoLiveController) LiveManager.getController();
        controller.addStartCallback(start);
        controller.startLive();
        waitForEvent("created");

        assertTrue(controller.isStarted());
        assertEquals("9", server.lives.get(0).getString("category"));
        // As with Twitch, the stream URL ends with the key the server assigned.
        assertEquals("rtmp://localhost/live/" + server.lives.get(0).getString("key"), settings.getStreamUrl());
    }
}
