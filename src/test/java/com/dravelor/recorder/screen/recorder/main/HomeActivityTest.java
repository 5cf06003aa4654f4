package com.dravelor.recorder.screen.recorder.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dravelor.recorder.screen.recorder.config.AppSettings;
import com.dravelor.recorder.screen.recorder.main.guide.GuideHelper;
import com.dravelor.recorder.screen.recorder.main.picture.PictureCompositionActivity;
import com.dravelor.recorder.screen.recorder.main.picture.picker.image.ImageItem;
import com.dravelor.recorder.screen.recorder.main.picture.picker.media.MediaItem;
import com.dravelor.recorder.screen.recorder.main.picture.picker.media.VideoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.ArrayList;

/**
 * Job 2: HomeActivity. Its layout is a hidden resource (HomeActivity.java:120), so onCreate stops
 * there; the tab choice, the rate trigger and the picked-media results are checked on an activity
 * that was not created.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private static int tabIndexOf(HomeActivity home, String tab) {
        return ReflectionHelpers.callInstanceMethod(home, "tabIndexOf", ClassParameter.from(String.class, tab));
    }

    @Test
    public void tabNamesMapToPagePositions() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).get();
        assertEquals(0, tabIndexOf(home, "localVideos"));
        assertEquals(1, tabIndexOf(home, "screenShot"));
        assertEquals(2, tabIndexOf(home, "tools"));
        assertEquals(3, tabIndexOf(home, "settings"));
        assertEquals(-1, tabIndexOf(home, "liveVideos"));
        assertEquals(-1, tabIndexOf(home, null));
    }

    @Test
    public void changeTabBroadcastSelectsTheNamedTabAndIgnoresUnknownOnes() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).get();
        ViewPager pager = new ViewPager(RuntimeEnvironment.getApplication());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 4;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        ReflectionHelpers.setField(home, "viewPager", pager);
        BroadcastReceiver receiver = ReflectionHelpers.getField(home, "tabReceiver");
        String action = "com.dravelor.recorder.screen.recorder.action.change_home_tab";

        receiver.onReceive(home, new Intent(action).putExtra("key_tab", "settings"));
        assertEquals(3, pager.getCurrentItem());
        receiver.onReceive(home, new Intent(action).putExtra("key_tab", "liveVideos"));
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void rateIsTriggeredOnlyByAResultShare() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).get();
        BroadcastReceiver receiver = ReflectionHelpers.getField(home, "tabReceiver");
        String action = "com.dravelor.recorder.screen.recorder.action.trigger_rate";
        receiver.onReceive(home, new Intent(action).putExtra("reason", "other"));
        assertFalse((Boolean) ReflectionHelpers.getField(home, "shouldShowRate"));
        receiver.onReceive(home, new Intent(action).putExtra("reason", "resultShare"));
        assertTrue((Boolean) ReflectionHelpers.getField(home, "shouldShowRate"));
    }

    @Test
    public void pickedScreenshotsOpenTheStitchScreenInPickOrder() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).get();
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(new ImageItem("/sdcard/b.png"));
        picked.add(new ImageItem("/sdcard/a.png"));
        home.onActivityResult(2, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_MEDIAS", picked));

        Intent stitch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PictureCompositionActivity.class.getName(), stitch.getComponent().getClassName());
        ArrayList<String> paths = stitch.getStringArrayListExtra("extra_image_paths");
        assertEquals("/sdcard/b.png", paths.get(0));
        assertEquals("/sdcard/a.png", paths.get(1));
    }

    /** FileProvider keeps its roots for the process, while each test has its own storage folder. */
    public static void forgetFileProviderRoots() {
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Other apps get a content URI of the app's file provider with a read grant, never a file URI. */
    public static void assertReadableContent(Uri uri, Intent intent) {
        assertEquals("content", uri.getScheme());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".fileprovider", uri.getAuthority());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void pickedMediaGoToOtherAppsAsContentUris() {
        forgetFileProviderRoots();
        String video = new File(Environment.getExternalStorageDirectory(), "a.mp4").getPath();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).get();
        for (int request : new int[]{3, 5}) {
            ArrayList<VideoItem> picked = new ArrayList<>();
            picked.add(new VideoItem(video));
            home.onActivityResult(request, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_MEDIAS", picked));
            Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertReadableContent(open.getData(), open);
        }
        ArrayList<MediaItem> shared = new ArrayList<>();
        shared.add(new VideoItem(video));
        shared.add(new ImageItem(new File(Environment.getExternalStorageDirectory(), "b.png").getPath()));
        home.onActivityResult(4, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_MEDIAS", shared));
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        for (Uri uri : uris) {
            assertReadableContent(uri, send);
        }
    }

    @Test
    public void eachGuideIsShownOnce() {
        AppCompatActivity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        assertFalse(AppSettings.isGuideShown());
        GuideHelper.show(page);
        assertTrue(AppSettings.isGuideShown());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // once shown, the home page's guide checks do nothing more (they would reach its views)
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).get();
        ReflectionHelpers.callInstanceMethod(home, "showGuide");
        AppSettings.setRecGuideShown();
        ReflectionHelpers.callInstanceMethod(home, "showRecGuidance");
    }
}
