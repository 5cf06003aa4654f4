package com.dravelor.recorder.audio.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.view.View;

import com.dravelor.recorder.audio.videoeditor.activities.MainActivity;
import com.dravelor.recorder.audio.videoeditor.ad.BaseAd;
import com.dravelor.recorder.audio.videoeditor.ad.DummyActivity;
import com.dravelor.recorder.audio.videoeditor.ad.EditCardFactory;
import com.dravelor.recorder.audio.videoeditor.ad.FullScreenAdManager;
import com.dravelor.recorder.audio.videoeditor.ad.LoadableAd;
import com.dravelor.recorder.audio.videoeditor.ad.OutputListFactory;
import com.dravelor.videoglitch.CutActivity;
import com.dravelor.videoglitch.FinishActivity;
import com.dravelor.videoglitch.TestVideos;
import com.dravelor.videoglitch.edit.bean.VideoBean;
import com.dravelor.videoglitch.edit.save.SaveBean;
import com.dravelor.videocore.bean.CutInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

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

    @Test
    public void cutScreenAndResultPageGoOnWithoutTheirCardAndFullScreenAds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // as in a fresh process: no ad held, no dummy screen yet (a start ends an earlier test's cooldown)
        EditCardFactory.getInstance().clearCurrentAd(EditCardFactory.getInstance().getAd());
        Robolectric.buildActivity(DummyActivity.class).setup();
        DummyActivity.instance = null;
        File video = TestVideos.video(new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4"), 3000);
        Intent intent = new Intent(app, CutActivity.class).putExtra("aTSv8iGm", (byte) 1)
                .putExtra("MAsrEyPR", new ArrayList<>(Collections.singletonList(video.getPath())))
                .putExtra("p2D6pWz4", new ArrayList<>(Collections.singletonList(3000)));
        CutActivity cut = Robolectric.buildActivity(CutActivity.class, intent).setup().get();
        // the cut screen opens the dummy screen the full-screen ads need as their context
        Intent dummy = shadowOf(cut).getNextStartedActivity();
        assertEquals(DummyActivity.class.getName(), dummy.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(DummyActivity.class, dummy).setup().get().isFinishing());
        FullScreenAdManager.getInstance().clearCurrentAd(FullScreenAdManager.getInstance().getAd());

        // three seconds later it loads both; the network fills neither
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        BaseAd card = (BaseAd) EditCardFactory.getInstance().getAd();
        LoadableAd full = FullScreenAdManager.getInstance().getAd();
        assertNotNull(card);
        assertNotNull(full);
        assertFalse(card.isReady() || full.isReady());

        // the result page leaves its card slot empty and, a second after it shows, skips the
        // full-screen ad (a shown one would be taken from the loader)
        File saved = TestVideos.video(new File(StorageUtils.getSavePath(), "Edit_saved.mp4"), 3000);
        VideoBean edits = new VideoBean();
        edits.setCutInfo(new CutInfo());
        SaveBean bean = new SaveBean(7L, new String[]{saved.getPath()}, edits, false, saved.getPath(), null);
        FinishActivity finish = Robolectric.buildActivity(FinishActivity.class,
                new Intent(app, FinishActivity.class).putExtra("KeuBzAo9", bean)).setup().get();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(0, ((ViewGroup) finish.findViewById(R.id.ad_container)).getChildCount());
        assertSame(full, FullScreenAdManager.getInstance().getAd());
        assertFalse(finish.isFinishing());

        // two minutes after a load without fill the card ad is dropped and asked for again; after
        // three such retries the loader gives up
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertNotSame(card, EditCardFactory.getInstance().getAd());
        assertNotNull(EditCardFactory.getInstance().getAd());
        ShadowLooper.idleMainLooper(6, TimeUnit.MINUTES);
        assertNull(EditCardFactory.getInstance().getAd());
    }
}
