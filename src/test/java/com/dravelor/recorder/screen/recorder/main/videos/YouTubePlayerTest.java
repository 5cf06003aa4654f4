/*
 * Opens the YouTube player page with the app's view action, a video address, and title and
 * description extras, after installing a package named like the YouTube app and reporting a
 * connected Wi-Fi network. It checks that the page shows both texts and is already playing once it
 * is set up and made visible. It then finds the player controls among the window manager's views
 * and checks that the play button pauses and resumes.
 */
package com.dravelor.recorder.screen.recorder.main.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.videos.youtube.activity.YouTubePlayerActivity;
import com.dravelor.recorder.screen.recorder.main.videos.youtube.controller.PlayerController;
import com.dravelor.recorder.screen.recorder.main.videos.youtube.player.BaseYouTubePlayer;
import com.dravelor.recorder.screen.recorder.main.videos.youtube.player.DuYouTubePlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The YouTube player page plays a video by its address with its controls; the player is
 * the stand-in in stubs/ (it keeps state and position, shows no picture).
 */
@RunWith(RobolectricTestRunner.class)
public class YouTubePlayerTest {

    @Test
    public void playerPageLoadsTheVideoPlaysItAndThePlayButtonPauses() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        shadowOf(app.getPackageManager()).installPackage(youtube);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // The action string and the watch address are the same ones the feed's in-app play
        // behaviour sends.
        Intent intent = new Intent("com.dravelor.recorder.audio.videoeditor.VIEW_YOUTUBE_VIDEO",
                Uri.parse("https://www.youtube.com/watch?v=v1"), app, YouTubePlayerActivity.class)
                .putExtra("title", "Boss fight").putExtra("description", "Round two");
        // setup() runs create through resume and visible() attaches the window; the player is
        // expected to be playing right after.
        YouTubePlayerActivity page = Robolectric.buildActivity(YouTubePlayerActivity.class, intent).setup().visible().get();
        DuYouTubePlayer player = page.findViewById(R.id.durec_youtube_player);
        assertEquals("Boss fight", ((TextView) page.findViewById(R.id.youtube_video_title)).getText().toString());
        assertEquals("Round two", ((TextView) page.findViewById(R.id.youtube_video_desc)).getText().toString());
        assertTrue(player.isPlaying());
        assertEquals(BaseYouTubePlayer.PlayerState.PLAYING, player.getState());

        PlayerController controls = null;
        // The controls are added through the window manager rather than found in the activity's
        // view tree, so they are looked up among the views the window manager shadow holds; the
        // last PlayerController found is used.
        ShadowWindowManagerImpl windows = Shadow.extract(page.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view instanceof PlayerController) {
                controls = (PlayerController) view;
            }
        }
        // The play button toggles: the first click pauses and sets PAUSED, and the second resumes
        // playing.
        controls.findViewById(R.id.player_play).performClick();
        assertFalse(player.isPlaying());
        assertEquals(BaseYouTubePlayer.PlayerState.PAUSED, player.getState());
        controls.findViewById(R.id.player_play).performClick();
        assertTrue(player.isPlaying());
    }
}
