package com.dravelor.recorder.audio.videoeditor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;

import com.dravelor.recorder.audio.videoeditor.activities.MainActivity;
import com.dravelor.recorder.audio.videoeditor.ad.OutputListFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.StorageUtils;

/**
 * The editor's ad placements around the ad network's stand-in, which never fills an ad.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorAdsTest {

    @Test
    public void videoListShowsAPromoWhenTheListAdIsNotFilled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File video = new File(StorageUtils.getSavePath(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[2048]);
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View list = main.findViewById(R.id.recycler_view);
        String shown = "";
        for (int i = 0; i < 100 && !shown.contains("clip.mp4"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            shown = EditorStartTest.texts(list);
        }
        System.out.println("Video page with its ad slot shows: " + shown);
        // the list ad got no fill, so the slot holds one of the built-in promos
        assertTrue(shown, shown.contains("Video to MP3 Converter") || shown.contains("XPlayer")
                || shown.contains("Glitch Video Effect"));
        assertFalse(OutputListFactory.getInstance().isAdReady());
    }
}
