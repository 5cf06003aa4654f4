/*
 * Hosts a two-tab music picker, with local music on tab 0 and online music on tab 1, and returns
 * the picked track to the caller. Both fragments report a choice through onMediaSelected, which
 * wraps the item in a list under SELECTED_MEDIAS, sets RESULT_OK and finishes. Switching tabs
 * updates the static musicSource, notifies the shown fragment, reports an event and stops the
 * shared MusicPlayer. Playback is also paused on pause and stop. A local broadcast receiver,
 * registered in onCreate and removed in onDestroy, passes download state to the online fragment
 * and title text to the header.
 */
package com.dravelor.recorder.screen.recorder.main.picture.picker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.screen.recorder.main.picture.picker.data.music.MusicListAdapter;
import com.dravelor.recorder.screen.recorder.main.picture.picker.fragment.LocalMusicFragment;
import com.dravelor.recorder.screen.recorder.main.picture.picker.fragment.OnlineMusicFragment;
import com.dravelor.recorder.screen.recorder.main.picture.picker.model.PickedMediaItem;
import com.dravelor.recorder.screen.recorder.main.picture.picker.widget.MusicPlayer;
import com.dravelor.recorder.screen.recorder.report.EventReporter;
import com.dravelor.recorder.screen.recorder.ui.DuTabLayout;
import com.dravelor.recorder.screen.recorder.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class MusicPickerActivity extends BaseActivity implements MusicListAdapter.OnMusicSelectedListener {

    /**
     * Static, so it keeps the last tab value after the activity is gone. It is reset on opening
     * and on page selection.
     */
    public static String musicSource = "online";
    private ViewPager viewPager;
    private LocalMusicFragment localMusicFragment;
    private OnlineMusicFragment onlineMusicFragment;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.durec_music_picker_layout);
        initTitleBar();
        initViewPager();
        registerDownloadReceiver();
    }

    private void initTitleBar() {
        findViewById(R.id.durec_back).setOnClickListener(view -> finish());
        titleView = (TextView) findViewById(R.id.durec_title);
    }

    /**
     * Both fragments are created here, the online one taking the activity's intent extras as its
     * arguments. An offscreen limit of 2 keeps both pages alive while switching.
     */
    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.durec_view_pager);
        DuTabLayout tabLayout = (DuTabLayout) findViewById(R.id.durec_music_tab_bar);
        localMusicFragment = LocalMusicFragment.newInstance(null);
        localMusicFragment.setOnMusicSelectedListener(this);
        onlineMusicFragment = (OnlineMusicFragment) OnlineMusicFragment.instantiate(this,
                OnlineMusicFragment.class.getName(), getIntent().getExtras());
        onlineMusicFragment.setOnMusicSelectedListener(this);
        List<Fragment> pages = new ArrayList<>();
        pages.add(localMusicFragment);
        pages.add(onlineMusicFragment);
        viewPager.setAdapter(new PickerPagerAdapter(getSupportFragmentManager(), pages));
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions follow the order pages were added to the list: 0 is local, 1 is
                // online.
                if (position == 1) {
                    musicSource = "online";
                    onlineMusicFragment.onPageShown();
                    reportEvent("online_music");
                } else if (position == 0) {
                    musicSource = "local";
                    localMusicFragment.onPageShown();
                    reportEvent("local_music");
                }
                // Any track playing in the previous tab is stopped on every switch.
                MusicPlayer.getInstance().stop();

            }
        });
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setText(R.string.durec_local_music);
        tabLayout.getTabAt(1).setText(R.string.durec_online_music);
        // onPageSelected does not fire for the starting page, so the initial local state and its
        // event are set here.
        musicSource = "local";
        reportEvent("local_music");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MusicPlayer.getInstance().pausePlayback();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MusicPlayer.getInstance().pausePlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterDownloadReceiver();

    }

    private void reportEvent(String musicSource) {
        EventReporter.report("trim_details", musicSource, null);
    }

    /**
     * Called by either fragment. A null item still closes the picker with RESULT_OK and an empty
     * list, so the caller must handle zero items.
     */
    @Override
    public void onMediaSelected(int index, PickedMediaItem item) {
        Intent intent = new Intent();
        ArrayList<PickedMediaItem> pickedItems = new ArrayList<>();
        if (item != null) {
            pickedItems.add(item);
        }
        intent.putParcelableArrayListExtra("SELECTED_MEDIAS", pickedItems);

        setResult(RESULT_OK, intent);
        finish();
    }

    private void registerDownloadReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dravelor.recorder.audio.videoeditor.action.MUSIC_DOWNLOAD_END");
        intentFilter.addAction("com.dravelor.recorder.audio.videoeditor.action.MUSIC_DOWNLOAD_START");
        intentFilter.addAction("com.dravelor.recorder.audio.videoeditor.action.SET_TITLE");
        // LocalBroadcastManager delivers only broadcasts sent inside this process; the matching
        // unregister happens in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, intentFilter);
    }

    private void unregisterDownloadReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
    }

    /**
     * Handles three local actions: download start and end toggle the online fragment's downloading
     * state, and SET_TITLE copies EXTRA_TITLE into the header. Other actions are only logged.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Logger.debug("MusicPickerActivity", "action:" + intent.getAction());
                if (TextUtils.equals(intent.getAction(), "com.dravelor.recorder.audio.videoeditor.action.MUSIC_DOWNLOAD_START")) {
                    onlineMusicFragment.setDownloading(true);
                } else if (TextUtils.equals(intent.getAction(), "com.dravelor.recorder.audio.videoeditor.action.MUSIC_DOWNLOAD_END")) {
                    onlineMusicFragment.setDownloading(false);
                } else if (TextUtils.equals(intent.getAction(), "com.dravelor.recorder.audio.videoeditor.action.SET_TITLE")) {
                    String title = intent.getStringExtra(Intent.EXTRA_TITLE);
                    titleView.setText(title);
                }
            }
        }
    };

    /**
     * Serves the fixed page list built in initViewPager, so getCount is always that list's size.
     */
    private class PickerPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> pages;

        public PickerPagerAdapter(FragmentManager fm, List<Fragment> pages) {
            super(fm);
            this.pages = pages;
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        /**
         * The FragmentManager may hand back a fragment it already holds, such as one restored
         * after recreation, instead of the instance made in initViewPager. The fields and
         * listeners are rebound to whichever instance is actually shown, so selections and
         * broadcasts reach it.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item instanceof LocalMusicFragment) {
                localMusicFragment = (LocalMusicFragment) item;
                localMusicFragment.setOnMusicSelectedListener(MusicPickerActivity.this);
            } else if (item instanceof OnlineMusicFragment) {
                onlineMusicFragment = (OnlineMusicFragment) item;
                onlineMusicFragment.setOnMusicSelectedListener(MusicPickerActivity.this);
            }
            return item;
        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }

    @Override
    public String getPageName() {
        return "音频选择页面";
    }
}
