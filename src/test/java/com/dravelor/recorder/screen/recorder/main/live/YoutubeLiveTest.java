/*
 * Drives the YouTube live flow under Robolectric against a local live API server held by the
 * LiveServerRule: code sign-in and sign-out, starting and stopping a broadcast through the live
 * controller, start failures, the result and authorization screens, settings rules and the VIP
 * request. The tests share static singletons (YoutubeAccountManager, the LiveManager controller
 * and stream manager, LiveConfig) and the rule's server, whose recorded broadcasts, streams and
 * vipRequests are checked after each action. Background work is awaited with the rule's await,
 * which polls until a condition holds. sessionEvents turns controller callbacks into a string
 * list, so the order of outcomes can be asserted as text such as "[blocked, disabled, failed]".
 * Several screens throw Resources.NotFoundException in onCreate, and those tests assert that stop
 * and then check the logic behind the screen directly.
 */
package com.dravelor.recorder.screen.recorder.main.live;

import static com.dravelor.recorder.screen.recorder.main.live.LiveServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.data.remote.api.bean.response.ChannelResponse;
import com.dravelor.recorder.audio.videoeditor.data.remote.api.request.vip.ChannelRequest;
import com.dravelor.recorder.audio.videoeditor.live.api.core.request.base.ApiRequest;
import com.dravelor.recorder.screen.recorder.main.account.AccountHelper;
import com.dravelor.recorder.screen.recorder.main.account.youtube.BdussLoginActivity;
import com.dravelor.recorder.screen.recorder.main.live.common.LiveManager;
import com.dravelor.recorder.screen.recorder.main.live.common.core.callback.LiveCallbacks;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.YoutubeApi;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.RequestVipActivity;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.TargetSelector;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.YoutubeAuthorizationActivity;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.YoutubeCreateLiveActivity;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.YoutubeLiveResultActivity;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.YoutubeLiveSettingActivity;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.YoutubeSettingsHelper;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.controller.YoutubeLiveController;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.manager.YoutubeAccountManager;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.stream.YoutubeStreamManager;
import com.dravelor.recorder.screen.recorder.main.live.tools.BdussLoginManager;
import com.dravelor.recorder.screen.recorder.main.live.tools.LiveConfig;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * YouTube live: sign-in, create live, settings, VIP request; the live server
 * is the stand-in in stubs/ (youtube.live.LiveApiServer) on localhost.
 */
@RunWith(RobolectricTestRunner.class)
public class YoutubeLiveTest {
    /**
     * Supplies the server (live.server), a signIn helper and await; one test replaces live.server
     * when it restarts the server.
     */
    @Rule
    public LiveServerRule live = new LiveServerRule();

    /**
     * Start helpers record the intents they launch on this application's shadow, and tests read
     * them back with getNextStartedActivity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the code-exchange screen and returns "ok", "retry" or the error message the listener
     * got. Whatever the outcome, the screen must be finishing by the time a callback has fired.
     */
    private String signInWith(String code) {
        // One-element array so the anonymous listener can write the result; null means no callback
        // yet, which is what await polls on.
        String[] outcome = new String[1];
        BdussLoginActivity.start(app, code, new BdussLoginManager.BdussLoginListener() {
            @Override
            public void onSuccess() {
                outcome[0] = "ok";
            }

            @Override
            public void onRetry() {
                outcome[0] = "retry";
            }

            @Override
            public void onError(String msg) {
                outcome[0] = msg;
            }
        });
        // start only records the intent; the screen runs the exchange only once it is built from
        // that same intent, which carries the code, and created.
        ActivityController<BdussLoginActivity> screen =
                Robolectric.buildActivity(BdussLoginActivity.class, shadowOf(app).getNextStartedActivity()).create();
        await(() -> outcome[0] != null);
        assertTrue(screen.get().isFinishing());
        return outcome[0];
    }

    @Test
    public void signInExchangesTheCodeKeepsTheAccountAndSignOutForgetsIt() {
        // The server mints the code and the account behind it, which is where "UC-test" and "Test
        // Channel" come from.
        String code = live.server.signIn();
        assertEquals("ok", signInWith(code));
        YoutubeAccountManager account = YoutubeAccountManager.getInstance();
        assertTrue(account.isLoggedIn());
        assertEquals("UC-test", LiveConfig.getAccountId());
        assertEquals("Test Channel", AccountHelper.getRepository(app).getFirstInfo().getValue().getName());

        // A code is good once; a refused code leaves the account as it was.
        account.logout();
        // After logout the repository's first account info is null, so the account data is gone as
        // well as the login.
        assertNull(AccountHelper.getRepository(app).getFirstInfo().getValue());
        assertEquals("invalid_grant", signInWith(code));
        assertFalse(account.isLoggedIn());
    }

    @Test
    public void createLiveStopsAtItsHiddenTitleHintAndTheLiveClientGoesLiveAndEnds() {
        // The rule's signIn is used here instead of the code-exchange screen.
        live.signIn();
        YoutubeCreateLiveActivity.start(app, false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(YoutubeCreateLiveActivity.class.getName(), intent.getComponent().getClassName());
        // YoutubeCreateLiveActivity.java:778 (updateTitleHint, from onCreate) reads a string from a style id.
        assertThrows(Resources.NotFoundException.class,
                () -> Robolectric.buildActivity(YoutubeCreateLiveActivity.class, intent).create());
        // YouTube is already enabled as a platform after the failed create, so the steps below
        // drive the stream manager and controller directly instead of the screen.
        assertTrue(LiveManager.isEnabled(LiveManager.LivePlatform.YOUTUBE));

        // What startLive() hands on: title, description, target, resolution, latency and category.
        YoutubeStreamManager stream = (YoutubeStreamManager) LiveManager.getPlatformInstance(LiveManager.LivePlatform.YOUTUBE);
        // Both come from LiveManager's shared state; the values set on the stream below are what
        // startStream sends to the server.
        YoutubeLiveController controller = (YoutubeLiveController) LiveManager.getController();
        // Choosing UNLISTED here is what the server later records as privacyStatus "unlisted".
        new TargetSelector(app).select(TargetSelector.UNLISTED);
        stream.setTitle("Speedrun");
        stream.setDescription("Any%");
        // Resolution and latency come from the account's saved preferences; the server records
        // this resolution on the ingest stream as "720p".
        stream.setResolution(YoutubeAccountManager.getInstance().getResolution());
        stream.setLatencyPreference(YoutubeAccountManager.getInstance().getLatencyPreference());
        // The channel id set here reaches the server as the broadcast's categoryId "20".
        stream.setChannelId("20");
        // Listeners go on before startStream so that no early callback is missed.
        List<String> events = sessionEvents(controller);
        controller.startStream();
        // The first event, "started" from onSessionConnected, means the broadcast has gone live on
        // the server.
        await(() -> !events.isEmpty());

        // The first broadcast created in this test is keyed "b1", which is also the id in the
        // watch URL checked below.
        JsonObject broadcast = live.server.broadcasts.get("b1");
        assertEquals("[started]", events.toString());
        assertEquals("Speedrun", broadcast.get("title").getAsString());
        assertEquals("unlisted", broadcast.get("privacyStatus").getAsString());
        assertEquals("20", broadcast.get("categoryId").getAsString());
        assertEquals("live", broadcast.get("status").getAsString());
        // The broadcast names its ingest stream by streamId; the client's ingest URL is the
        // server's rtmp base joined with that stream's streamName.
        JsonObject ingest = live.server.streams.get(broadcast.get("streamId").getAsString());
        assertEquals("720p", ingest.get("resolution").getAsString());
        assertEquals("rtmp://localhost/live2/" + ingest.get("streamName").getAsString(), stream.getIngestUrl());
        assertEquals("https://www.youtube.com/watch?v=b1", LiveConfig.getLiveUrl());
        assertTrue(controller.isStreaming());

        // Ending runs in the background: the server's status turns "complete" and onSessionStop
        // appends "stopped".
        controller.stopStream();
        await(() -> "complete".equals(broadcast.get("status").getAsString()));
        assertEquals("[started, stopped]", events.toString());
    }

    @Test
    public void liveStartFailuresReachTheScreensListeners() {
        YoutubeStreamManager stream = (YoutubeStreamManager) LiveManager.getPlatformInstance(LiveManager.LivePlatform.YOUTUBE);
        YoutubeLiveController controller = (YoutubeLiveController) LiveManager.getController();
        stream.setTitle("t");
        List<String> events = sessionEvents(controller);
        // Without a signed-in account the start is refused synchronously: onBlocked fires before
        // startStream returns, so no await is needed.
        controller.startStream();
        assertEquals("[blocked]", events.toString());

        live.signIn();
        // With live streaming off on the channel, the controller reports onLiveDisabled and then
        // onSessionEnd ("disabled, failed") and creates no broadcast.
        live.server.channel.addProperty("liveStreamingEnabled", false);
        controller.startStream();
        // Three in total: the earlier "blocked" plus the two from this attempt.
        await(() -> events.size() == 3);
        assertEquals("[blocked, disabled, failed]", events.toString());
        assertTrue(live.server.broadcasts.isEmpty());
        // The failed attempt leaves the controller not running, so the next startStream begins
        // afresh.
        assertFalse(controller.isRunning());

        // Tokens the server does not know (another server) ask for authorization again.
        live.server.stop();
        // The new server does not know the old server's tokens, so the start gets onReauthRequired
        // and then onSessionEnd, adding "reauth, failed".
        live.server = rebootServer();
        controller.startStream();
        await(() -> events.size() == 5);
        assertEquals("[blocked, disabled, failed, reauth, failed]", events.toString());
    }

    /**
     * Starts a fresh server and points LiveConfig's API URL at it so later requests reach it; an
     * IOException from starting it fails the test as an AssertionError.
     */
    private youtube.live.LiveApiServer rebootServer() {
        try {
            youtube.live.LiveApiServer server = new youtube.live.LiveApiServer();
            LiveConfig.setApiUrl(server.getUrl());
            return server;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Registers two listeners on the controller and returns the list both append to. Only some
     * callbacks add anything: connected "started", stop "stopped", end "failed", blocked
     * "blocked", reauth "reauth", live disabled "disabled", start failed "connect", and a failure
     * with a message adds that message, so an assertion such as "[stopped]" also proves that none
     * of the others fired.
     */
    private static List<String> sessionEvents(YoutubeLiveController controller) {
        List<String> events = new ArrayList<>();
        controller.addListener(new LiveCallbacks.LiveSessionCallback() {
            // onSessionStart adds nothing, so a start that later connects shows up only as
            // "started".
            @Override
            public void onSessionStart() {
            }

            @Override
            public void onSessionConnected() {
                events.add("started");
            }

            @Override
            public void onSessionStop() {
                events.add("stopped");
            }

            @Override
            public void onSessionEnd() {
                events.add("failed");
            }
        });
        controller.addListener(new YoutubeLiveController.Listener() {
            public void onBlocked(String msg) {
                events.add("blocked");
            }

            public void onAuthIntent(Intent intent) {
            }

            public void onReauthRequired() {
                events.add("reauth");
            }

            public void onNoticeShown() {
            }

            public void onDismissed() {
            }

            public void onStartFailed() {
                events.add("connect");
            }

            // The message itself becomes the event, so an unexpected server error shows up by its
            // text in a failed assertion.
            public void onStartFailedWithMessage(String errorMsg) {
                events.add(errorMsg);
            }

            public void onAuthFailed() {
            }

            public void onAuthFailedWithMessage(String ytbErrorMsg) {
            }

            public void onLiveDisabled() {
                events.add("disabled");
            }

            public void onError(String errorMsg) {
            }
        });
        return events;
    }

    @Test
    public void resultPageShowsTheLiveAndPlaysItOnYoutube() {
        // The watch count "12" and comment count "3" passed here are what the dialog's text views
        // must show.
        YoutubeLiveResultActivity.startResultPage(app, "https://www.youtube.com/watch?v=b1", null, "12", "3", null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<YoutubeLiveResultActivity> screen = Robolectric.buildActivity(YoutubeLiveResultActivity.class, intent).create();
        // The result page is drawn as a dialog, so its views are looked up on the latest dialog
        // and not on the activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("12", ((TextView) dialog.findViewById(R.id.watch_count)).getText().toString());
        assertEquals("3", ((TextView) dialog.findViewById(R.id.comment_count)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.gift_withdraw).getVisibility());

        // Play opens the live's URL in the YouTube app's package.
        dialog.findViewById(R.id.play_btn).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals("com.google.android.youtube", play.getPackage());
        assertEquals("https://www.youtube.com/watch?v=b1", play.getDataString());
        // Idling the main looper runs work posted after the click, after which the screen must be
        // finishing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void authorizationScreenRunsTheTargetAndBroadcastsTheOutcome() {
        // Collects auth_result from each LIVE_AUTH local broadcast; the receiver also checks that
        // "from" carries the tag passed to launch.
        List<Boolean> results = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                assertEquals("live_stream_create", intent.getStringExtra("from"));
                results.add(intent.getBooleanExtra("auth_result", false));
            }
        }, new IntentFilter("LIVE_AUTH"));
        Intent target = new Intent(app, YoutubeLiveSettingActivity.class);
        YoutubeAuthorizationActivity.launch(app, target, "live_stream_create");
        ActivityController<YoutubeAuthorizationActivity> screen =
                Robolectric.buildActivity(YoutubeAuthorizationActivity.class, shadowOf(app).getNextStartedActivity()).create();
        // On create the authorization screen starts the given target for a result.
        assertEquals(target.getComponent(), shadowOf(screen.get()).getNextStartedActivityForResult().intent.getComponent());

        // Feeding RESULT_OK back as the target's result makes the screen broadcast auth_result
        // true and finish; idling delivers the broadcast to the receiver.
        shadowOf(screen.get()).receiveResult(target, Activity.RESULT_OK, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("[true]", results.toString());
        assertTrue(screen.get().isFinishing());
    }

    /** The live tools screen stands in as the caller of the screens the create-live screen opens. */
    private static Activity toolsScreen() {
        // setup runs the whole lifecycle so this activity can start others; the intents it starts
        // are recorded on its own shadow, not the application's.
        return Robolectric.buildActivity(com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.YoutubeLiveToolActivity.class).setup().get();
    }

    @Test
    public void settingsStopAtTheirHiddenTitleAndResolutionAndLatencyExcludeEachOther() {
        Activity createLive = toolsScreen();
        YoutubeLiveSettingActivity.start2(createLive);
        Intent intent = shadowOf(createLive).getNextStartedActivity();
        // YoutubeLiveSettingActivity.java:188 sets the title from a style id.
        assertThrows(Resources.NotFoundException.class,
                () -> Robolectric.buildActivity(YoutubeLiveSettingActivity.class, intent).create());

        // The settings rules are checked through the helper, since the screen itself stops in
        // create.
        YoutubeSettingsHelper settings = new YoutubeSettingsHelper(app);
        // Trace: with latency 2, resolution 2 is refused; after resolution 0 and latency 0 it is
        // allowed; once resolution 2 is set, latency 2 is refused. The saved values read back as
        // "1080p" and "normal".
        settings.setLatency(2);
        assertFalse(settings.canSetResolution(2));
        settings.setResolution(0);
        settings.setLatency(0);
        assertTrue(settings.canSetResolution(2));
        settings.setResolution(2);
        assertFalse(settings.canSetLatency(2));
        assertEquals("1080p", YoutubeAccountManager.getInstance().getResolution());
        assertEquals("normal", YoutubeAccountManager.getInstance().getLatencyPreference());
    }

    @Test
    public void vipRequestIsSentWhenTheChannelQualifiesAndAVerifiedAccountIsTold() throws Exception {
        live.signIn();
        // The subscriber count set on the server's channel is what getSubscriberCount reads back.
        live.server.channel.addProperty("subscriberCount", 150);
        assertEquals(150, YoutubeApi.getSubscriberCount());
        assertTrue(YoutubeApi.isEmbedEnabled());

        ChannelResponse[] reply = new ChannelResponse[1];
        // The reply lands in the one-element array on success, which is what the await below polls
        // for.
        new ChannelRequest(new ApiRequest.RequestCallback<ChannelResponse>() {
            @Override
            public void onSuccess(ChannelResponse result) {
                reply[0] = result;
            }

            @Override
            public void onFailure(String message) {
                throw new AssertionError(message);
            }
        }, LiveConfig.getAccountId(), "g1", "me@example.com", "fb.me", "notes").execute();
        await(() -> reply[0] != null);
        assertEquals(2, reply[0].status);
        // The server keeps each VIP request it receives; the first carries the email and the
        // signed-in account id.
        JsonObject sent = live.server.vipRequests.get(0).getAsJsonObject();
        assertEquals("me@example.com", sent.get("email").getAsString());
        assertEquals("UC-test", sent.get("accountId").getAsString());

        // The request screen sets its title from a style id (RequestVipActivity.java:86); a
        // verified account is told so before that and the screen closes.
        Activity createLive = toolsScreen();
        RequestVipActivity.start(createLive);
        Intent intent = shadowOf(createLive).getNextStartedActivity();
        assertThrows(Resources.NotFoundException.class, () -> Robolectric.buildActivity(RequestVipActivity.class, intent).create());
        // With VIP status 3 the same intent is built again and this time the screen finishes with
        // the durec_vip_gained toast instead of throwing.
        LiveConfig.setVipStatus(3);
        assertTrue(Robolectric.buildActivity(RequestVipActivity.class, intent).create().get().isFinishing());
        assertEquals(app.getString(R.string.durec_vip_gained), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLiveStoppedWhileItStartsIsEndedOnYoutube() {
        live.signIn();
        YoutubeStreamManager stream = (YoutubeStreamManager) LiveManager.getPlatformInstance(LiveManager.LivePlatform.YOUTUBE);
        YoutubeLiveController controller = (YoutubeLiveController) LiveManager.getController();
        stream.setTitle("t");
        List<String> events = sessionEvents(controller);
        controller.startStream();
        // Stopping right after starting, before the start completes: the server still ends up with
        // "b1" marked "complete", and the only event is "stopped", so the live never reports
        // connected or failed.
        controller.stopStream();
        await(() -> live.server.broadcasts.containsKey("b1")
                && "complete".equals(live.server.broadcasts.get("b1").get("status").getAsString()));
        assertEquals("[stopped]", events.toString());
    }
}
