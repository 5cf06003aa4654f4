/*
 * Checks DebugActivity's settings list by finding its RecyclerView in the window, laying out the
 * row at a given adapter position and then clicking or reading it. row scrolls, idles the looper,
 * and measures and lays out the list at a fixed 480 by 800 size so a view holder exists for that
 * position. findList walks the view tree depth first. Tests check the stored settings a row
 * changes, a multicast live ended by a timer, and the screens rows start, using assertThrownAt to
 * pin where setup or a click throws Resources.NotFoundException. Rows are addressed by fixed
 * positions, so reordering the list changes what each test clicks.
 */
package com.dravelor.recorder.screen.recorder.main.settings.debug;

import static com.dravelor.recorder.screen.recorder.main.picture.picker.HiddenResourceStop.assertThrownAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.WhatIsNewActivity;
import com.dravelor.recorder.screen.recorder.config.AppSettings;
import com.dravelor.recorder.screen.recorder.main.account.twitch.TwitchAccountManager;
import com.dravelor.recorder.screen.recorder.main.live.LiveServerRule;
import com.dravelor.recorder.screen.recorder.main.live.common.LiveManager;
import com.dravelor.recorder.screen.recorder.main.live.common.LiveManager.LivePlatform;
import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.data.MultiCastSettings;
import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.live.MulticastConfig;
import com.dravelor.recorder.screen.recorder.media.RecordSettings;
import com.dravelor.recorder.screen.recorder.prefs.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import live.api.LiveApiServer;

/** The debug screen's list: its settings, and the screens it opens up to where they stop. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    private static View row(Activity debug, int position) {
        RecyclerView list = findList(debug.getWindow().getDecorView());
        // scrollToPosition only takes effect on the next layout, so the explicit measure and
        // layout below bind the target row.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // If the row is still not laid out within the 800-pixel height, the holder is null and
        // this line throws a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Depth-first search for the first RecyclerView; returns null if the tree has none.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView list = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Each call builds a fresh DebugActivity from an explicit intent.
     */
    private Activity open() {
        return Robolectric.buildActivity(DebugActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DebugActivity.class)).setup().get();
    }

    @Test
    public void debugListStoresItsSettings() {
        Activity debug = open();
        View level = row(debug, 0);
        assertEquals("Encoder level", text(level, R.id.setting_item_title));
        assertEquals("Standard", text(level, R.id.setting_item_detail));
        // The level row opens a list dialog. Clicking item 2 stores encode level 2, which the row
        // then shows as Basic.
        level.performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(picker).clickOnItem(2);
        assertEquals(2, RecordSettings.getEncodeLevel());
        // The row is fetched again after the change, so its detail text is read after the list
        // re-binds it.
        assertEquals("Basic", text(row(debug, 0), R.id.setting_item_detail));

        // Row 2's switch turns on the FPS display setting.
        row(debug, 2).findViewById(R.id.setting_item_switch).performClick();
        assertTrue(AppSettings.isFpsDisplayEnabled());
    }

    /** "1 minute": a multicast live (on Twitch, the stand-in server) ends once it has run a minute. */
    @Test
    public void oneMinuteRowEndsTheMulticastLiveAfterAMinute() throws Exception {
        LiveApiServer twitch = new LiveApiServer();
        // Points the Twitch client at the local LiveApiServer and logs in as a user that server
        // knows.
        AppPrefs.putString("twitch_api_url", twitch.baseUrl("twitch"));
        twitch.addUser("tw-token", "42", "streamer");
        TwitchAccountManager.getInstance().login("tw-token", "42", "streamer");
        // Row 9 is clicked before the live starts.
        row(open(), 9).performClick();
        MultiCastSettings settings = (MultiCastSettings) LiveManager.getSettings(LivePlatform.MULTICAST);
        // Adds platform 4 to the multicast settings before starting the live.
        settings.addPlatform(4);
        MulticastConfig live = (MulticastConfig) LiveManager.getLiveController();
        live.startLive();
        // Waits until the Twitch info holds a stream URL, i.e. the live has started on that
        // server.
        LiveServerRule.await(() -> settings.twitchLiveInfo.getStreamUrl() != null);
        // 59 s of looper time keep the live running; one more second ends it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(live.isIdle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(live.isIdle());
        twitch.stop();
    }

    @Test
    public void debugListOpensItsScreensUpToTheirHiddenResources() {
        Activity debug = open();
        // Row 4 starts WhatIsNewActivity, whose title includes 1.7.2.3.
        row(debug, 4).performClick();
        Intent whatsNew = shadowOf(debug).getNextStartedActivity();
        Activity shown = Robolectric.buildActivity(WhatIsNewActivity.class, whatsNew).setup().get();
        assertTrue(((TextView) shown.findViewById(R.id.whats_new_title)).getText().toString()
                .contains("1.7.2.3"));

        row(debug, 13).performClick();
        Intent remind = shadowOf(debug).getNextStartedActivity();
        assertEquals(NewMessageRemindActivity.class.getName(), remind.getComponent().getClassName());
        // assertThrownAt pins where the exception was raised, so a throw from another place during
        // setup fails the test.
        assertThrownAt(assertThrows(Resources.NotFoundException.class,
                Robolectric.buildActivity(NewMessageRemindActivity.class, remind)::setup), NewMessageRemindActivity.class, 42);

        row(debug, 15).performClick();
        Intent push = shadowOf(debug).getNextStartedActivity();
        assertThrownAt(assertThrows(Resources.NotFoundException.class,
                Robolectric.buildActivity(RtmpPushActivity.class, push)::setup), RtmpPushActivity.class, 151);

        // the toast and operator dialogs take their button labels from style ids
        assertThrownAt(assertThrows(Resources.NotFoundException.class, row(debug, 6)::performClick), DebugActivity.class, 286);
        // The operator row reacts to its switch, not to a click on the whole row.
        View operator = row(debug, 14).findViewById(R.id.setting_item_switch);
        assertThrownAt(assertThrows(Resources.NotFoundException.class, operator::performClick), DebugActivity.class, 451);
    }
}
