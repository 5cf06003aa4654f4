/*
 * Checks HomeActivity's routing by calling into an activity that was built but never had onCreate
 * run. The tests reach the private tabIndexOf, the tabReceiver field and onActivityResult through
 * reflection or the public method, and read the started intent from the application's queue.
 * Picker results arrive as a SELECTED_MEDIAS list, and the request code chooses the tool. The two
 * public static helpers serve file-sharing checks: one clears FileProvider's cached roots before
 * URIs are built, and the other checks a shared URI's scheme, authority and read grant.
 */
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

import com.dravelor.recorder.screen.recorder.main.picture.PictureCompositionActivity;
import com.dravelor.recorder.screen.recorder.main.picture.PictureEditActivity;
import com.dravelor.recorder.screen.recorder.main.picture.picker.image.ImageItem;
import com.dravelor.recorder.screen.recorder.main.picture.picker.media.MediaItem;
import com.dravelor.recorder.screen.recorder.main.picture.picker.media.VideoItem;
import com.dravelor.recorder.screen.recorder.main.shortcut.VideoEdit2Activity;
import com.dravelor.recorder.screen.recorder.main.videos.merge.MergeActivity;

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
 * HomeActivity. Its layout is a hidden resource (HomeActivity.java:120), so onCreate stops
 * there; the tab choice, the rate trigger and the picked-media results are checked on an activity
 * that was not created.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private static int tabIndexOf(HomeActivity home, String tab) {
        // Called through reflection with an explicit String parameter type, so a null tab still
        // finds the method.
        return ReflectionHelpers.callInstanceMethod(home, "tabIndexOf", ClassParameter.from(String.class, tab));
    }

    @Test
    public void tabNamesMapToPagePositions() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).get();
        assertEquals(0, tabIndexOf(home, "localVideos"));
        assertEquals(1, tabIndexOf(home, "screenShot"));
        assertEquals(2, tabIndexOf(home, "tools"));
        assertEquals(3, tabIndexOf(home, "settings"));
        // Names outside the four tabs, and null, give -1.
        assertEquals(-1, tabIndexOf(home, "liveVideos"));
        assertEquals(-1, tabIndexOf(home, null));
    }

    @Test
    public void rateIsTriggeredOnlyByAResultShare() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).get();
        // The receiver is read from the private field and given intents directly, so it needs no
        // registration.
        BroadcastReceiver receiver = ReflectionHelpers.getField(home, "tabReceiver");
        String action = "com.dravelor.recorder.screen.recorder.action.trigger_rate";
        // A trigger_rate broadcast whose reason is anything but resultShare leaves shouldShowRate
        // false.
        receiver.onReceive(home, new Intent(action).putExtra("reason", "other"));
        assertFalse((Boolean) ReflectionHelpers.getField(home, "shouldShowRate"));
        receiver.onReceive(home, new Intent(action).putExtra("reason", "resultShare"));
        assertTrue((Boolean) ReflectionHelpers.getField(home, "shouldShowRate"));
    }

    @Test
    public void pickedScreenshotsOpenTheStitchScreenInPickOrder() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted external storage with 50,000 free blocks of 4096 bytes, 204,800,000 bytes,
        // before the stitch result is handled.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).get();
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(new ImageItem("/sdcard/b.png"));
        picked.add(new ImageItem("/sdcard/a.png"));
        // Request code 2 sends the picked images to PictureCompositionActivity. b.png is picked
        // before a.png, and the paths must keep that order rather than being sorted.
        home.onActivityResult(2, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_MEDIAS", picked));

        Intent stitch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PictureCompositionActivity.class.getName(), stitch.getComponent().getClassName());
        ArrayList<String> paths = stitch.getStringArrayListExtra("extra_image_paths");
        assertEquals("/sdcard/b.png", paths.get(0));
        assertEquals("/sdcard/a.png", paths.get(1));
    }

    /** FileProvider keeps its roots for the process, while each test has its own storage folder. */
    public static void forgetFileProviderRoots() {
        // Clears the static sCache map, so the next URI lookup reads the roots again for this
        // test's folder.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Other apps get a content URI of the app's file provider with a read grant, never a file URI. */
    public static void assertReadableContent(Uri uri, Intent intent) {
        assertEquals("content", uri.getScheme());
        // The authority is the package name followed by .fileprovider.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".fileprovider", uri.getAuthority());
        // Tested bit by bit, so other flags on the intent don't matter.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void pickedMediaOpenTheToolThatAskedForThem() {
        // Roots cached by an earlier test would point at that test's storage folder; clearing them
        // first lets request 5 build its URI for this test's folder.
        forgetFileProviderRoots();
        String video = new File(Environment.getExternalStorageDirectory(), "a.mp4").getPath();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).get();
        ArrayList<MediaItem> picture = new ArrayList<>();
        picture.add(new ImageItem("/sdcard/a.png"));
        // Request 1 with one image opens PictureEditActivity with the image's path.
        home.onActivityResult(1, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_MEDIAS", picture));
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PictureEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("/sdcard/a.png", edit.getStringExtra("path"));

        ArrayList<VideoItem> videos = new ArrayList<>();
        videos.add(new VideoItem(video));
        // Request 3 with one video opens VideoEdit2Activity with the video's path.
        home.onActivityResult(3, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_MEDIAS", videos));
        Intent editor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoEdit2Activity.class.getName(), editor.getComponent().getClassName());
        assertEquals(video, editor.getStringExtra("extra_video_path"));

        // The same list gains a second video, so request 4 sends two items, and MergeActivity must
        // receive both.
        videos.add(new VideoItem("/sdcard/b.mp4"));
        home.onActivityResult(4, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_MEDIAS", videos));
        Intent merge = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MergeActivity.class.getName(), merge.getComponent().getClassName());
        assertEquals(2, merge.getParcelableArrayListExtra("extra_video_paths").size());

        // request 5 names no tool: the video goes to the app that plays it, as a readable content URI
        home.onActivityResult(5, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_MEDIAS", videos));
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The view intent must carry a content URI of this app's provider with a read grant, not a
        // file path.
        assertReadableContent(open.getData(), open);
    }
}
