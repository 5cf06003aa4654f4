package com.dravelor.recorder.screen.recorder.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import com.dravelor.recorder.screen.recorder.main.account.twitch.TwitchAccountManager;
import com.dravelor.recorder.screen.recorder.main.live.common.LiveManager;
import com.dravelor.recorder.screen.recorder.main.live.common.LiveManager.LivePlatform;
import com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.activity.TamagoCreateLiveActivity;
import com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.activity.TamagoLiveSettingActivity;
import com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.settings.TamagoLiveSettings;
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

/** Jobs 1-3 (R8): the platforms' live screens, from the intents their callers send to where they stop. */
@RunWith(RobolectricTestRunner.class)
public class LivePlatformsTest {

    private static Intent sent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Builds the activity the intent names and returns the line where its start stops. */
    private static String stopOf(Class<? extends Activity> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        try {
            Robolectric.buildActivity(type, intent).setup();
        } catch (Resources.NotFoundException e) {
            for (StackTraceElement element : e.getStackTrace()) {
                if (element.getClassName().startsWith(type.getName())) {
                    return element.getFileName() + ":" + element.getLineNumber();
                }
            }
        }
        fail("no hidden resource reached");
        return null;
    }

    @Test
    public void twitchScreensStopAtTheirHiddenResources() {
        TwitchCreateLiveActivity.start(RuntimeEnvironment.getApplication());
        Intent create = sent();
        assertTrue(Robolectric.buildActivity(TwitchCreateLiveActivity.class, create).create().get().isFinishing());

        TwitchAccountManager.getInstance().login("token1", "42", "streamer");
        LiveManager.setCurrentPlatform(LivePlatform.TWITCH);
        assertEquals("TwitchCreateLiveActivity.java:127", stopOf(TwitchCreateLiveActivity.class, create));

        Activity caller = Robolectric.buildActivity(TwitchCreateLiveActivity.class, create).get();
        TwitchLiveSettingActivity.start(caller, (TwitchLiveConfig) LiveManager.getLiveConfig(LivePlatform.TWITCH));
        assertEquals("TwitchLiveSettingActivity.java:155",
                stopOf(TwitchLiveSettingActivity.class, shadowOf(caller).getNextStartedActivity()));
    }

    @Test
    public void tamagoScreensStopAtTheirHiddenResources() {
        TamagoCreateLiveActivity.start(RuntimeEnvironment.getApplication());
        Intent create = sent();
        LiveManager.setCurrentPlatform(LivePlatform.TAMAGO);
        assertEquals("TamagoCreateLiveActivity.java:105", stopOf(TamagoCreateLiveActivity.class, create));

        Activity caller = Robolectric.buildActivity(TamagoCreateLiveActivity.class, create).get();
        TamagoLiveSettingActivity.start(caller, (TamagoLiveSettings) LiveManager.getSettings(LivePlatform.TAMAGO));
        assertEquals("TamagoLiveSettingActivity.java:139",
                stopOf(TamagoLiveSettingActivity.class, shadowOf(caller).getNextStartedActivity()));
    }

    @Test
    public void twitchCategoryIsStoredAndReadBack() {
        GameInfo game = new GameInfo();
        game.id = "509658";
        game.name = "Just Chatting";
        TwitchAccountManager.getInstance().saveCategory(GameInfoMapper.encode(game));
        assertEquals("Just Chatting", GameInfoMapper.decode(TwitchAccountManager.getInstance().getCategory()).name);
        assertNull(GameInfoMapper.decode("not json {"));
        assertNull(GameInfoMapper.decode(null));
    }
}
