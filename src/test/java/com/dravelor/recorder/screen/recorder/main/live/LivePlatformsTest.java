/*
 * Tests the live platforms' screens by taking the intent each static start method sends, building
 * the named activity, and finding where its setup stops. stopOf reports the file and line of the
 * first stack frame from that activity when a Resources.NotFoundException ends setup. Other tests
 * cover the Facebook result dialog and its play button, and JSON round trips of Facebook targets
 * and Twitch categories. The multicast test checks the view model's fallback to the stored
 * platform ticks.
 */
package com.dravelor.recorder.screen.recorder.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;

import com.dravelor.recorder.screen.recorder.main.account.twitch.TwitchAccountManager;
import com.dravelor.recorder.screen.recorder.main.live.common.LiveManager;
import com.dravelor.recorder.screen.recorder.main.live.common.LiveManager.LivePlatform;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.activity.FacebookLiveResultActivity;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.config.FacebookJsonUtils;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.data.FacebookPrivacyCategory;
import com.dravelor.recorder.screen.recorder.ui.widget.item.LiveTargetItem;
import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.MultiCastConfig;
import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.viewmodel.MultiCastViewModel;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.activity.TwitchCreateLiveActivity;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.activity.TwitchLiveSettingActivity;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.config.TwitchLiveConfig;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.model.GameInfo;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.storage.GameInfoMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

/** The platforms' live screens, from the intents their callers send to where they stop. */
@RunWith(RobolectricTestRunner.class)
public class LivePlatformsTest {

    /**
     * Pops the next activity intent started on the application, so each call consumes one.
     */
    private static Intent sent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Builds the activity the intent names and returns the line where its start stops. */
    private static String stopOf(Class<? extends Activity> type, Intent intent) {
        // The intent must name the expected activity before it is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        try {
            Robolectric.buildActivity(type, intent).setup();
        } catch (Resources.NotFoundException e) {
            // Frames are scanned from the top. startsWith also matches the activity's inner
            // classes, so the first frame in the type or any nested class gives the answer.
            for (StackTraceElement element : e.getStackTrace()) {
                if (element.getClassName().startsWith(type.getName())) {
                    return element.getFileName() + ":" + element.getLineNumber();
                }
            }
        }
        // Reached when setup finishes or no frame of the type appears. fail throws, and the return
        // only satisfies the compiler.
        fail("no hidden resource reached");
        return null;
    }

    @Test
    public void twitchScreensStopAtTheirHiddenResources() {
        TwitchCreateLiveActivity.start(RuntimeEnvironment.getApplication());
        Intent create = sent();
        // Before any sign-in, the created screen is already finishing after create().
        assertTrue(Robolectric.buildActivity(TwitchCreateLiveActivity.class, create).create().get().isFinishing());

        TwitchAccountManager.getInstance().login("token1", "42", "streamer");
        // Signed in, the screen makes Twitch the current platform and goes on to its hidden name hint.
        assertEquals("TwitchCreateLiveActivity.java:127", stopOf(TwitchCreateLiveActivity.class, create));

        // Built without lifecycle calls, only as the caller whose shadow records the next started
        // intent.
        Activity caller = Robolectric.buildActivity(TwitchCreateLiveActivity.class, create).get();
        TwitchLiveSettingActivity.start(caller, (TwitchLiveConfig) LiveManager.getLiveConfig(LivePlatform.TWITCH));
        assertEquals("TwitchLiveSettingActivity.java:155",
                stopOf(TwitchLiveSettingActivity.class, shadowOf(caller).getNextStartedActivity()));
    }

    @Test
    public void facebookResultShowsTheCountsAndPlaysTheLive() throws Exception {
        File thumb = new File(RuntimeEnvironment.getApplication().getCacheDir(), "thumb.png");
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            // A real 64x36 PNG, so the thumbnail URI points at a decodable image.
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The two counts passed here, 12 and 3, are expected as the dialog's watch and comment
        // texts.
        FacebookLiveResultActivity.start(RuntimeEnvironment.getApplication(),
                "https://www.facebook.com/video.php?v=77", Uri.fromFile(thumb).toString(), 12, 3);
        FacebookLiveResultActivity result = Robolectric.buildActivity(FacebookLiveResultActivity.class, sent())
                .setup().get();
        // Idling runs posted work so the dialog is showing before ShadowDialog.getLatestDialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("12", ((TextView) dialog.findViewById(R.id.watch_count)).getText().toString());
        assertEquals("3", ((TextView) dialog.findViewById(R.id.comment_count)).getText().toString());

        dialog.findViewById(R.id.play_btn).performClick();
        Intent play = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("https://www.facebook.com/video.php?v=77", play.getDataString());
        // After the play button's posted work runs, the result screen finishes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result.isFinishing());
    }

    @Test
    public void facebookTargetAndGroupsAreStoredAndReadBack() {
        FacebookPrivacyCategory group = new FacebookPrivacyCategory();
        group.id = "g1";
        group.name = "Gamers";
        FacebookPrivacyCategory back = (FacebookPrivacyCategory) FacebookJsonUtils.parseTarget(
                FacebookJsonUtils.targetToJson(group).toString());
        assertEquals("g1", back.id);
        // parseTarget returns the default target as the string EVERYONE, and broken JSON as null.
        assertEquals("EVERYONE", FacebookJsonUtils.parseTarget(FacebookJsonUtils.getDefaultTargetJson()));
        assertNull(FacebookJsonUtils.parseTarget("{broken"));

        LiveTargetItem add = new LiveTargetItem();
        add.type = 5;
        LiveTargetItem item = new LiveTargetItem();
        item.type = 4;
        item.data = group;
        // Of the two items, only the type-4 one carrying the group comes back, titled with the
        // group's name.
        List<LiveTargetItem> groups = FacebookJsonUtils.parseTargetItems(
                FacebookJsonUtils.targetItemsToJson(java.util.Arrays.asList(add, item)));
        assertEquals(1, groups.size());
        assertEquals("Gamers", groups.get(0).title);
    }

    /** Until a platform is switched on the screen, the ticks kept from the last live count. */
    @Test
    public void multicastPlatformsFallBackToTheKeptTicks() {
        MultiCastConfig.getInstance().setFacebookChecked(true);
        MultiCastViewModel viewModel = new MultiCastViewModel();
        // With only Facebook ticked in the config, the view model reports the second platform on
        // and the first off.
        assertTrue(viewModel.isSecondPlatformEnabled());
        assertTrue(!viewModel.isFirstPlatformEnabled());
        viewModel.setSecondPlatformEnabled(false);
        assertTrue(!viewModel.isSecondPlatformEnabled());
        // Switching the platform off in the view model leaves the stored tick unchanged.
        assertTrue(MultiCastConfig.getInstance().isFacebookChecked());
    }

    @Test
    public void twitchCategoryIsStoredAndReadBack() {
        GameInfo game = new GameInfo();
        game.id = "509658";
        game.name = "Just Chatting";
        // The category is encoded, saved, read back and decoded; both malformed text and null
        // decode to null.
        TwitchAccountManager.getInstance().saveCategory(GameInfoMapper.encode(game));
        assertEquals("Just Chatting", GameInfoMapper.decode(TwitchAccountManager.getInstance().getCategory()).name);
        assertNull(GameInfoMapper.decode("not json {"));
        assertNull(GameInfoMapper.decode(null));
    }
}
