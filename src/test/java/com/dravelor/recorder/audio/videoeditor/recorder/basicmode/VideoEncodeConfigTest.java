package com.dravelor.recorder.audio.videoeditor.recorder.basicmode;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.PreferenceUtils;

/**
 * The video encoder settings that a recording is prepared with, from the settings page's choices.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEncodeConfigTest {

    @Test
    public void sizeFollowsTheChosenResolutionAndBitRateTheQuality() {
        PreferenceUtils.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("Resolution", 2) // 720P
                .putInt("Quality", 1)    // high: 1.5 x
                .apply();
        VideoEncodeConfig config = new VideoEncodeConfig(1080, 2160, "OMX.google.h264.encoder", "video/avc", null);
        assertEquals(720, config.getWidth());
        assertEquals(1440, config.getHeight());
        assertEquals(30, config.getFrameRate());
        assertEquals((int) (30 * 0.25f * 720 * 1440 * 1.5f), config.bitrate);

        // a retry steps down one resolution, and landscape swaps the sides
        config.configure(1, 30, 2160, 1080);
        assertEquals(960, config.getWidth());
        assertEquals(480, config.getHeight());
    }
}
