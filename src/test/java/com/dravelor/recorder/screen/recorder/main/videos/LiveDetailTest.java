/*
 * Tests of the live detail flow against the fake server that LiveServerRule provides. addLive
 * seeds one channel, one live video, an empty chat and a donate page, all linked through the
 * channel id "UC-live". The first test does by hand the lookups LiveDetailActivity2's task makes
 * and passes the resulting LiveVideoInfo to LiveDetailActivity.start. It then drives
 * CommentSender, ViewerCountTracker and SubscribeApi. Their callbacks append to one shared events
 * list, and await blocks until the list reaches the expected size, so the order of entries is
 * fixed. The other tests cover failure paths and a channel that hides its subscriber count.
 */
package com.dravelor.recorder.screen.recorder.main.videos;

import static com.dravelor.recorder.screen.recorder.main.live.LiveServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.dravelor.recorder.screen.recorder.main.live.LiveServerRule;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.YoutubeApi2;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.YoutubeLiveToolActivity;
import com.dravelor.recorder.screen.recorder.main.videos.live.channel.DonateApi;
import com.dravelor.recorder.screen.recorder.main.videos.live.detail.LiveDetailActivity;
import com.dravelor.recorder.screen.recorder.main.videos.live.detail.LiveDetailActivity2;
import com.dravelor.recorder.screen.recorder.main.videos.live.detail.SubscribeApi;
import com.dravelor.recorder.screen.recorder.main.videos.live.detail.comment.live.data.CommentCallback;
import com.dravelor.recorder.screen.recorder.main.videos.live.detail.comment.live.data.CommentSender;
import com.dravelor.recorder.screen.recorder.main.videos.live.detail.comment.live.data.LiveComment;
import com.dravelor.recorder.screen.recorder.main.videos.live.detail.helper.ViewerCountTracker;
import com.dravelor.recorder.screen.recorder.main.videos.live.model.LiveChannelInfo;
import com.dravelor.recorder.screen.recorder.main.videos.live.model.LiveVideoInfo;
import com.dravelor.recorder.screen.recorder.main.videos.live.model.YoutubeVideoInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Live detail. LiveDetailActivity2 stops where it sets a view id as its layout
 * (LiveDetailActivity2.java:49), LiveDetailActivity at its first line (LiveDetailActivity.java:281);
 * past those, the client classes the screens drive run against the live server.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveDetailTest {
    /**
     * Supplies the fake server's maps (channels, videos, chats, donate pages, subscriptions) and
     * signIn, which the comment and subscribe calls below use.
     */
    @Rule
    public LiveServerRule live = new LiveServerRule();

    /**
     * The video's channelId and the donate page's key both use "UC-live", so the chain from video
     * to channel to donate info resolves in one pass.
     */
    private void addLive() {
        JsonObject channel = new JsonObject();
        channel.addProperty("id", "UC-live");
        channel.addProperty("title", "Speedrunner");
        channel.addProperty("photo", "http://localhost/sr.png");
        channel.addProperty("subscriberCount", 41);
        live.server.channels.put("UC-live", channel);
        JsonObject video = new JsonObject();
        video.addProperty("title", "Any% run");
        video.addProperty("channelId", "UC-live");
        video.addProperty("live", true);
        video.addProperty("viewers", 12);
        live.server.videos.put("v-live", video);
        live.server.chats.put("chat-live", new JsonArray());
        JsonObject donate = new JsonObject();
        donate.addProperty("enabled", true);
        donate.addProperty("url", "http://localhost/donate/UC-live");
        live.server.donatePages.put("UC-live", donate);
    }

    @Test
    public void videoIdBecomesTheLivesInfoAndTheDetailDrivesChatAndSubscription() {
        addLive();
        YoutubeLiveToolActivity host = Robolectric.buildActivity(YoutubeLiveToolActivity.class).setup().get();
        Intent open = new Intent(host, LiveDetailActivity2.class).putExtra("videoId", "v-live").putExtra("liveChatId", "chat-live");
        // Building only to create is enough to reach the throw, so the steps of the screen's task
        // are repeated by hand below.
        assertThrows(Resources.NotFoundException.class, () -> Robolectric.buildActivity(LiveDetailActivity2.class, open).create());

        // What LiveDetailActivity2's task does with the video id.
        YoutubeVideoInfo video = YoutubeApi2.getVideoInfo("v-live");
        YoutubeApi2.YoutubeChannelInfo channel = YoutubeApi2.getChannel(video.channelId);
        LiveVideoInfo info = new LiveVideoInfo();
        info.videoId = "v-live";
        info.isLive = true;
        info.liveChatId = "chat-live";
        info.title = video.title;
        info.channel = new LiveChannelInfo();
        info.channel.channelId = channel.channelId;
        info.channel.name = channel.channelName;
        info.channel.subscriberCount = channel.subscriberCount;
        info.channel.donateInfo = DonateApi.getDonateInfo(channel.channelId);
        assertEquals("Any% run / Speedrunner / 41 / http://localhost/donate/UC-live",
                info.title + " / " + info.channel.name + " / " + info.channel.subscriberCount + " / " + info.channel.donateInfo.url);

        Bundle bundle = new Bundle();
        bundle.putParcelable("liveInfo", info);
        // start puts the bundle under the "bundle" extra, and the LiveVideoInfo is read back from
        // it under "liveInfo".
        LiveDetailActivity.start(host, bundle);
        Intent detail = shadowOf(host).getNextStartedActivity();
        LiveVideoInfo passed = detail.getBundleExtra("bundle").getParcelable("liveInfo");
        assertEquals("UC-live", passed.channel.channelId);
        assertThrows(Resources.NotFoundException.class, () -> Robolectric.buildActivity(LiveDetailActivity.class, detail).create());

        // The detail screen's chat, viewers and subscribe button.
        live.signIn();
        List<String> events = new ArrayList<>();
        CommentSender sender = new CommentSender();
        sender.setChatId(passed.liveChatId);
        sender.setCallback(recorder(events));
        // Each await holds the next call until the previous callback has arrived. The first load
        // is empty with 0 new. The send reports its "page" origin. Stopping and starting again
        // gives a new load that now holds the sent comment as 1 new.
        sender.start();
        await(() -> events.size() == 1);
        sender.sendComment(host, "gg", "page");
        await(() -> events.size() == 2);
        sender.stop();
        sender.start();
        await(() -> events.size() == 3);
        assertEquals("[loaded [] new 0, sent page, loaded [Test Channel: gg] new 1]", events.toString());

        // The tracker reports the video's 12 viewers and its live flag. It is released after its
        // first report, so exactly one entry is added.
        ViewerCountTracker viewers = new ViewerCountTracker(passed.videoId);
        viewers.setListener((count, isLive) -> events.add(count + " watching, live " + isLive));
        viewers.start();
        await(() -> events.size() == 4);
        viewers.release();
        assertEquals("12 watching, live true", events.get(3));

        // The callback's entry is only waited on; the test then checks that the server recorded
        // the subscription.
        SubscribeApi.subscribe(passed.channel.channelId, new SubscribeApi.SubscribeCallback() {
            @Override
            public void onSuccess(String channelId) {
                events.add("subscribed " + channelId);
            }

            @Override
            public void onFailure(boolean disable) {
                events.add("failed");
            }
        });
        await(() -> events.size() == 5);
        assertTrue(live.server.subscriptions.contains("UC-live"));
    }

    @Test
    public void noVideoIdClosesAndMissingVideoOrChatReportsFailure() {
        addLive();
        // Without a videoId the screen finishes during create instead of throwing.
        assertTrue(Robolectric.buildActivity(LiveDetailActivity2.class, new Intent()).create().get().isFinishing());
        // Unknown video: the task sends 0 and the page offers a retry.
        assertNull(YoutubeApi2.getVideoInfo("v-gone"));

        List<String> events = new ArrayList<>();
        CommentSender signedOut = new CommentSender();
        signedOut.setChatId("chat-live");
        signedOut.setCallback(recorder(events));
        // Sent before any sign-in and with no context, the send fails and reports its "player"
        // origin.
        signedOut.sendComment(null, "hi", "player");
        await(() -> events.size() == 1);
        CommentSender ended = new CommentSender();
        ended.setChatId("chat-gone");
        ended.setCallback(recorder(events));
        live.signIn();
        // After sign-in, a chat id the server does not hold is reported as unavailable rather than
        // as an empty load.
        ended.start();
        await(() -> events.size() == 2);
        LiveComment missing = new LiveComment();
        missing.id = "m-gone";
        // The comment id does not exist on the server, so the delete reports failure.
        signedOut.deleteComment(missing);
        await(() -> events.size() == 3);
        assertEquals("[send failed player, unavailable, delete failed]", events.toString());
        // The failed send left the real chat empty.
        assertTrue(live.server.chats.get("chat-live").size() == 0);
    }

    /**
     * Turns each callback into one string in the shared list. A load lists every comment as
     * "author: message" and the count of new ones, so the tests can compare whole sequences in one
     * assertion.
     */
    private static CommentCallback recorder(List<String> events) {
        return new CommentCallback() {
            @Override
            public void onCommentsLoaded(LinkedList<LiveComment> comments, List<LiveComment> newComments) {
                List<String> lines = new ArrayList<>();
                for (LiveComment c : comments) {
                    lines.add(c.author + ": " + c.message);
                }
                events.add("loaded " + lines + " new " + newComments.size());
            }

            @Override
            public void onCommentsUnavailable() {
                events.add("unavailable");
            }

            @Override
            public void onCommentsDisabled() {
                events.add("disabled");
            }

            @Override
            public void onCommentDeleteFailed() {
                events.add("delete failed");
            }

            @Override
            public void onCommentSendFailed(String from) {
                events.add("send failed " + from);
            }

            @Override
            public void onCommentSent(String from) {
                events.add("sent " + from);
            }
        };
    }

    @Test
    public void aChannelThatHidesItsSubscriberCountStillGivesItsInfo() {
        addLive();
        JsonObject channel = live.server.channels.get("UC-live");
        // The channel drops subscriberCount and sets hiddenSubscriberCount, which getChannel reads
        // into hideSubscriberCount while still returning the name.
        channel.remove("subscriberCount");
        channel.addProperty("hiddenSubscriberCount", true);
        YoutubeApi2.YoutubeChannelInfo info = YoutubeApi2.getChannel("UC-live");
        assertEquals("Speedrunner", info.channelName);
        assertTrue(info.hideSubscriberCount);
    }
}
