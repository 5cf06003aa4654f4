/*
 * Runs the video feed against the server held by LiveServerRule. The feed screen is launched from
 * the YouTube live tool screen and expected to throw on creation, so a category's page is built by
 * hand, its videos loaded and the first one clicked to see which intent the server's play
 * behaviour produces. A second test carries a channel through the channel page's intent. It then
 * runs SubscribeApi's subscribe, state, unsubscribe and own-channel calls in order against the
 * same server, awaiting each one.
 */
package com.dravelor.recorder.screen.recorder.main.videos;

import static com.dravelor.recorder.screen.recorder.main.live.LiveServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.live.LiveServerRule;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.YoutubeLiveToolActivity;
import com.dravelor.recorder.screen.recorder.main.videos.feed.FeedCategory;
import com.dravelor.recorder.screen.recorder.main.videos.feed.FeedManager;
import com.dravelor.recorder.screen.recorder.main.videos.feed.VideoFeedActivity;
import com.dravelor.recorder.screen.recorder.main.videos.feed.VideoFeedFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import android.content.res.Resources;

import com.dravelor.recorder.screen.recorder.main.videos.live.channel.ChannelVideosActivity;
import com.dravelor.recorder.screen.recorder.main.videos.live.detail.SubscribeApi;
import com.dravelor.recorder.screen.recorder.main.videos.live.model.LiveChannelInfo;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The video feed. Its screens stop where their empty view inflates a view id as its
 * layout (FeedEmptyView.java:36); the feed's categories and a category's page are tested below.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoFeedTest {
    @Rule
    public LiveServerRule live = new LiveServerRule();

    /**
     * Builds one JSON object with two string properties; the first value goes through
     * String.valueOf, so a category id of 7 is sent as "7".
     */
    private static JsonObject entry(String key, Object value, String key2, String value2) {
        JsonObject o = new JsonObject();
        o.addProperty(key, String.valueOf(value));
        o.addProperty(key2, value2);
        return o;
    }

    @Test
    public void feedListsACategorysVideosAndOpensOneWhereTheServerSays() {
        live.server.feedCategories.add(entry("id", 7, "name", "Games"));
        JsonArray games = new JsonArray();
        games.add(entry("title", "Boss fight", "videoUrl", "https://www.youtube.com/watch?v=v1"));
        live.server.feedVideos.put(7, games);
        live.server.feedVideos.put(8, new JsonArray());

        YoutubeLiveToolActivity host = Robolectric.buildActivity(YoutubeLiveToolActivity.class).setup().visible().get();
        VideoFeedActivity.start(host, "homePage");
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Only the launch intent is checked here; the screen itself is expected to throw while
        // being created.
        assertThrows(RuntimeException.class, () -> Robolectric.buildActivity(VideoFeedActivity.class, intent).create());

        // With the server's default play behaviour, the click hands the video's address to the
        // YouTube app's package, with the title as an extra.
        Intent open = openFirstVideo(host);
        assertEquals("https://www.youtube.com/watch?v=v1", open.getDataString());
        assertEquals("com.google.android.youtube", open.getPackage());
        assertTrue(open.getStringExtra("title").contains("Boss"));

        // The server has the feed's videos play in the app's player.
        live.server.playBehavior = 1;
        // openFirstVideo copies FeedManager.getPlayBehavior() into the new page's arguments, so
        // this second page is built after the change above and now starts the app's own view
        // action for the same address.
        open = openFirstVideo(host);
        assertEquals("com.dravelor.recorder.audio.videoeditor.VIEW_YOUTUBE_VIDEO", open.getAction());
        assertEquals("https://www.youtube.com/watch?v=v1", open.getDataString());
    }

    /** Loads the categories, shows the first one's page as the feed screen does, and clicks its first video. */
    private static Intent openFirstVideo(YoutubeLiveToolActivity host) {
        ArrayList<FeedCategory> categories = new ArrayList<>();
        // The categories arrive through the callback; an error fails the test at once instead of
        // leaving the list empty for the await below.
        FeedManager.loadCategories(new FeedManager.CategoryCallback() {
            @Override
            public void onCategoriesLoaded(ArrayList<FeedCategory> results) {
                categories.addAll(results);
            }

            @Override
            public void onError(String error) {
                throw new AssertionError(error);
            }
        });
        await(() -> !categories.isEmpty());
        assertEquals("Games", categories.get(0).name);

        VideoFeedFragment page = new VideoFeedFragment();
        // Same argument keys as the feed screen gives its pages: the category's id and name and
        // the current play behaviour.
        Bundle args = new Bundle();
        args.putInt("id", categories.get(0).id);
        args.putString("name", categories.get(0).name);
        args.putInt("behavior", FeedManager.getPlayBehavior());
        page.setArguments(args);
        // commitNow adds the page synchronously, so its view exists before onSelected is called
        // and the list is looked up.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.onSelected();
        RecyclerView list = page.getView().findViewById(R.id.recycleview);
        await(() -> list.getAdapter().getItemCount() == 1);

        // A RecyclerView creates child views only when it is laid out, so it is measured and laid
        // out by hand at 320x470; without this, getChildAt(0) would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 470);
        View first = list.getChildAt(0);
        assertEquals("Boss fight", ((TextView) first.findViewById(R.id.video_feed_name)).getText().toString());
        first.performClick();
        // The click's result is read as the next activity the host was asked to start.
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void channelPageStopsAtItsHiddenLayoutAndSubscriptionsGoToYoutube() {
        // The sign-in gives the account whose own channel, UC-test, is refused below.
        live.signIn();
        YoutubeLiveToolActivity host = Robolectric.buildActivity(YoutubeLiveToolActivity.class).setup().get();
        LiveChannelInfo channel = new LiveChannelInfo();
        channel.channelId = "UC-other";
        ChannelVideosActivity.start(host, channel, "v1");
        Intent intent = shadowOf(host).getNextStartedActivity();
        // The channel travels as a Parcelable under "channel_info", and its id must survive the
        // round trip.
        assertEquals(channel.channelId, ((LiveChannelInfo) intent.getParcelableExtra("channel_info")).channelId);
        // ChannelVideosActivity.java:107 sets a view id as its layout.
        assertThrows(Resources.NotFoundException.class, () -> Robolectric.buildActivity(ChannelVideosActivity.class, intent).create());

        List<String> results = new ArrayList<>();
        // Each call is awaited before the next, so the results list records them in order:
        // subscribe, state check, unsubscribe, own-channel subscribe.
        SubscribeApi.subscribe("UC-other", subscribeResult(results));
        await(() -> results.size() == 1);
        SubscribeApi.fetchSubscriptionState("UC-other", new SubscribeApi.SubscriptionStateCallback() {
            @Override
            public void onResult(boolean subscribed) {
                results.add("subscribed " + subscribed);
            }

            @Override
            public void onError() {
                results.add("error");
            }
        });
        await(() -> results.size() == 2);
        SubscribeApi.unsubscribe("UC-other", subscribeResult(results));
        await(() -> results.size() == 3);
        // One's own channel cannot be subscribed to: subscribing is disabled.
        SubscribeApi.subscribe("UC-test", subscribeResult(results));
        await(() -> results.size() == 4);
        assertEquals("[ok UC-other, subscribed true, ok UC-other, failed disable=true]", results.toString());
        // Subscribing and then unsubscribing UC-other, plus the refused own-channel request, leave
        // the server with no subscriptions.
        assertTrue(live.server.subscriptions.isEmpty());
    }

    /**
     * Turns the subscribe callbacks into strings in the shared list, so one assertion checks every
     * outcome and its order.
     */
    private static SubscribeApi.SubscribeCallback subscribeResult(List<String> results) {
        return new SubscribeApi.SubscribeCallback() {
            @Override
            public void onSuccess(String channelId) {
                results.add("ok " + channelId);
            }

            @Override
            public void onFailure(boolean disable) {
                results.add("failed disable=" + disable);
            }
        };
    }
}
