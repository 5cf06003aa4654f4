/*
 * Drives the YouTube live tool list in Robolectric. openTools builds the tool screen and lays out
 * its list so that rows exist. tap clicks a row and returns the intent that click started, and
 * each test then builds the started screen from that intent or calls the tool clients directly.
 * LiveServerRule gives every test a fresh server and signIn, and replies are awaited by running
 * the main looper. The assertions check both the screen outcome and what the server or the
 * preferences kept.
 */
package com.dravelor.recorder.screen.recorder.main.live;

import static com.dravelor.recorder.screen.recorder.main.live.LiveServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.data.remote.live.youtube.robot.MessageRobotResponse.RemoteConfig;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.LiveComponentLocationActivity;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.DonationSettingActivity;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.MessageRobotActivity;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.YoutubeLiveRewardGuideActivity;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.YoutubeLiveToolActivity;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.reply.CustomReplyManager;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.robot.MessageRobotApi;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.robot.model.MessageRobotSettings;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.robot.model.ReplyItem;
import com.dravelor.recorder.screen.recorder.main.live.tools.LiveConfig;
import com.dravelor.recorder.screen.recorder.main.live.tools.LiveToolsConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * YouTube live: the live tools screen and the tools it opens. The message robot,
 * donation, news and goal screens stop at hidden resources in onCreate (README); their clients
 * are tested against the live server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveToolsTest {
    /**
     * A JUnit rule, so every test gets a new server before it runs and its live is released after
     * it.
     */
    @Rule
    public LiveServerRule live = new LiveServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Without measure and layout the RecyclerView has no child rows and tap would find nothing;
     * EXACTLY fixes the list at 1080×1920.
     */
    private static YoutubeLiveToolActivity openTools() {
        YoutubeLiveToolActivity tools = Robolectric.buildActivity(YoutubeLiveToolActivity.class).setup().visible().get();
        RecyclerView list = tools.findViewById(R.id.recycleview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return tools;
    }

    /** Taps the tool row showing the text, or the view with the id. */
    private static Intent tap(YoutubeLiveToolActivity tools, String title, int id) {
        RecyclerView list = tools.findViewById(R.id.recycleview);
        // Only rows that are laid out are searched, and the first match decides. A row matches
        // when it holds a view with the id, which is then clicked itself, or else when its title
        // text equals the title, and then the whole row is clicked. Callers pass 0 as the id to
        // match by title and "" as the title to match by id.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View byId = row.findViewById(id);
            TextView text = row.findViewById(R.id.live_tool_item_title);
            if (byId != null) {
                byId.performClick();
            } else if (text != null && title.contentEquals(text.getText())) {
                row.performClick();
            } else {
                continue;
            }
            // The click is expected to start an activity; the shadow returns that intent, or null
            // if none was started.
            return shadowOf(tools).getNextStartedActivity();
        }
        throw new AssertionError("no tool " + title);
    }

    @Test
    public void toolsListOpensTheRobotAndTheComponentLocationWhereADraggedComponentIsSaved() {
        YoutubeLiveToolActivity tools = openTools();
        // The robot row opens the message robot screen.
        assertEquals(MessageRobotActivity.class.getName(),
                tap(tools, tools.getString(R.string.durec_message_robot), 0).getComponent().getClassName());
        // MessageRobotActivity.java:514 colours the example names from a drawable id.
        assertThrows(Resources.NotFoundException.class, () -> Robolectric.buildActivity(MessageRobotActivity.class).create());

        // Matched by the broadcaster-location view inside a row rather than by a title.
        Intent location = tap(tools, "", R.id.live_tool_item_location_broadcaster);
        assertEquals(LiveComponentLocationActivity.class.getName(), location.getComponent().getClassName());
        // The location screen is opened with broadcasterState true.
        assertTrue(location.getBooleanExtra("broadcasterState", false));
        ActivityController<LiveComponentLocationActivity> screen =
                Robolectric.buildActivity(LiveComponentLocationActivity.class, location).setup();
        FrameLayout components = screen.get().findViewById(R.id.component_container);
        List<Object> tags = new ArrayList<>();
        View donationRank = null;
        // Collects the tag of each tagged child in order and keeps the child tagged 1 for the
        // drag.
        for (int i = 0; i < components.getChildCount(); i++) {
            View child = components.getChildAt(i);
            if (child.getTag() != null) {
                tags.add(child.getTag());
            }
            if (Integer.valueOf(1).equals(child.getTag())) {
                donationRank = child;
            }
        }
        // Exactly components 1, 2 and 4 are shown; this also guarantees that donationRank is not
        // null below.
        assertEquals("[1, 2, 4]", tags.toString());
        // Laid out with its left edge at 10 so the drag starts from a known point: 10 plus the 100
        // px drag gives 110.
        donationRank.layout(10, 20, 60, 40);
        // The screen itself is the touch listener, so the events go straight to it.
        drag(screen.get(), donationRank, 100, 50);
        screen.get().findViewById(R.id.btn_save).performClick();
        // Saved as a fraction of the screen width under "1_port_x" in the
        // "live_component_location" prefs, with -1 if nothing was saved. For example, with a width
        // of 1080 px the value would be 110 / 1080 ≈ 0.102.
        float x = app.getSharedPreferences("live_component_location", Context.MODE_PRIVATE).getFloat("1_port_x", -1);
        assertEquals(110f / app.getResources().getDisplayMetrics().widthPixels, x, 0.01f);
        // Saving also closes the screen.
        assertTrue(screen.get().isFinishing());

        // Opened again, the component is where it was left.
        LiveComponentLocationActivity again = Robolectric.buildActivity(LiveComponentLocationActivity.class, location).setup().get();
        FrameLayout moved = again.findViewById(R.id.component_container);
        for (int i = 0; i < moved.getChildCount(); i++) {
            if (Integer.valueOf(1).equals(moved.getChildAt(i).getTag())) {
                // The saved fraction is turned back into a left margin of 110 px, allowing 2 px
                // for rounding.
                assertEquals(110, ((ViewGroup.MarginLayoutParams) moved.getChildAt(i).getLayoutParams()).leftMargin, 2);
            }
        }
    }

    /**
     * Sends a down at (100,100), one move by (dx,dy) and an up at the moved point, all with the
     * same timestamp, straight to the listener instead of through the view tree.
     */
    private static void drag(View.OnTouchListener screen, View view, int dx, int dy) {
        long t = SystemClock.uptimeMillis();
        screen.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        screen.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        screen.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }

    @Test
    public void donationsAskForAPayPalAccountFirstThenOpenTheirSettings() {
        // Signed in first so the donation requests have an account on the server.
        live.signIn();
        YoutubeLiveToolActivity tools = openTools();
        String donations = tools.getString(R.string.durec_ytb_tool_donate_info);
        // With no PayPal address saved yet, the donations row opens the reward guide.
        Intent guide = tap(tools, donations, 0);
        assertEquals(YoutubeLiveRewardGuideActivity.class.getName(), guide.getComponent().getClassName());

        ActivityController<YoutubeLiveRewardGuideActivity> screen = Robolectric.buildActivity(YoutubeLiveRewardGuideActivity.class, guide).setup();
        EditText email = screen.get().findViewById(R.id.paypal_email);
        email.setText("not an address");
        screen.get().findViewById(R.id.btn_save).performClick();
        // The invalid address is rejected before any request, so the server holds no paypalEmail.
        assertTrue(live.server.donation.get("paypalEmail") == null);
        email.setText("streamer@example.com");
        screen.get().findViewById(R.id.btn_save).performClick();
        // The valid address is sent, and the guide finishes only after the reply, hence the wait.
        await(() -> screen.get().isFinishing());
        assertEquals("streamer@example.com", live.server.donation.get("paypalEmail").getAsString());
        assertEquals("streamer@example.com", LiveToolsConfig.getPaypalEmail());
        // The reward URL is kept as well and ends in /donate/UC-test.
        assertTrue(LiveToolsConfig.getRewardUrl().endsWith("/donate/UC-test"));

        // Tapped again, now that an address is saved, the same row opens the donation settings
        // instead.
        Intent settings = tap(tools, donations, 0);
        assertEquals(DonationSettingActivity.class.getName(), settings.getComponent().getClassName());
        // DonationSettingActivity.java:75 sets a view id as its layout.
        assertThrows(Resources.NotFoundException.class, () -> Robolectric.buildActivity(DonationSettingActivity.class, settings).create());
    }

    @Test
    public void messageRobotSettingsAndRepliesAreKeptByTheRobotServer() {
        live.signIn();
        List<String> done = new ArrayList<>();
        // The remote config read back below has the robot on, the subscribe greeting off and a
        // welcome duration of 10 × 60 × 1000 = 600000 ms.
        MessageRobotApi.applySettings(new MessageRobotSettings(true, false, true, true, 10 * 60 * 1000L), new MessageRobotApi.SettingsCallback() {
            @Override
            public void onSuccess() {
                done.add("settings");
            }

            @Override
            public void onFailure(String error) {
                done.add(error);
            }
        });
        ReplyItem reply = new ReplyItem();
        reply.id = 42;
        reply.text = "Thanks for watching!";
        reply.duration = 5 * 60 * 1000L;
        CustomReplyManager.save(reply, new CustomReplyManager.SaveCallback() {
            @Override
            public void onSuccess() {
                done.add("saved");
            }

            @Override
            public void onFailure(String reason) {
                done.add(reason);
            }
        });
        // Both callbacks append to done, a fixed word on success and the reason on failure, so the
        // wait counts the two answers in either order.
        await(() -> done.size() == 2);
        // Read back from the server only after both writes have answered.
        RemoteConfig[] config = new RemoteConfig[1];
        MessageRobotApi.getRemoteInfo(new MessageRobotApi.RemoteInfoCallback() {
            @Override
            public void onSuccess(RemoteConfig remoteConfig) {
                config[0] = remoteConfig;
            }

            @Override
            public void onFailure(String error) {
                // A failure throws inside the callback instead of setting config.
                throw new AssertionError(error);
            }
        });
        await(() -> config[0] != null);
        assertTrue(config[0].getRobotEnabled());
        assertEquals(false, config[0].getSubscribeEnabled());
        assertEquals(10 * 60 * 1000L, config[0].getWelcomeDuration());
        // The saved reply comes back as the first item.
        assertEquals("Thanks for watching!", config[0].getItems().get(0).text);

        // Deleting twice: the first delete succeeds, and the second, with id 42 already gone,
        // reports a reason. Waiting between the two fixes their order in done as the third and
        // fourth entries.
        CustomReplyManager.delete(42, deleted(done));
        await(() -> done.size() == 3);
        CustomReplyManager.delete(42, deleted(done));
        await(() -> done.size() == 4);
        assertEquals("deleted", done.get(2));
        assertNotEquals("deleted", done.get(3));
        // The server keeps no replies after the delete.
        assertTrue(live.server.replies.isEmpty());

        // The robot needs a live chat: an account that cannot stream live gets code 2.
        live.server.channel.addProperty("liveStreamingEnabled", false);
        // 0 means no answer yet, and success sets -1 so the wait also ends then. A failure
        // carrying code 0 would leave the wait to time out.
        int[] code = new int[1];
        MessageRobotApi.authorizeModerator(new MessageRobotApi.ModeratorCallback() {
            @Override
            public void onSuccess(String accountId) {
                code[0] = -1;
            }

            @Override
            public void onFailure(int c) {
                code[0] = c;
            }
        });
        await(() -> code[0] != 0);
        assertEquals(2, code[0]);
    }

    private static CustomReplyManager.DeleteCallback deleted(List<String> done) {
        return new CustomReplyManager.DeleteCallback() {
            @Override
            public void onSuccess() {
                done.add("deleted");
            }

            @Override
            public void onFailure(String reason) {
                done.add(reason);
            }
        };
    }
}
