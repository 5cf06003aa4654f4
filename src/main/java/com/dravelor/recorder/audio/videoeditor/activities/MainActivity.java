package com.dravelor.recorder.audio.videoeditor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.application.MyApplication;
import com.dravelor.recorder.audio.videoeditor.services.FloatingService;
import com.dravelor.recorder.audio.videoeditor.widget.ActivityStack;
import com.dravelor.recorder.audio.videoeditor.widget.BottomBar;
import com.dravelor.recorder.audio.videoeditor.widget.DialogManager;
import com.dravelor.recorder.audio.videoeditor.widget.XiaomiGuideDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

import unnamed.BaseSwipeFragment;
import unnamed.FileUtils;
import unnamed.PreferenceUtils;
import unnamed.RomDetector;
import unnamed.ScreenShotFragment;
import unnamed.SettingsFragment;
import unnamed.VideoListFragment;

/**
 * The main screen: the video list, screenshot and settings pages, switched by the bottom bar
 * (TabChangeListener is its tab listener), with the record button and the recording time above it.
 * The extra "z3IPa0OC" names the page to open; 4 is the settings page. It hosts the Xiaomi guide,
 * which DialogManager names, while it lives.
 */
public class MainActivity extends BaseActivity implements DialogManager.DialogListener {
    static final String EXTRA_PAGE = "z3IPa0OC";
    static final int PAGE_SETTINGS = 4;
    /**
     * Below this much free space a recording can't be stored.
     */
    static final long MIN_FREE_BYTES = 100L * 1024 * 1024;
    /**
     * Bit rate for the available-time estimate when no recorder config is known yet.
     */
    static final int DEFAULT_BITRATE = 8 * 1000 * 1000;

    static int currentTabIndex;

    final BaseSwipeFragment[] fragments = new BaseSwipeFragment[3];
    private BottomBar bottomBar;
    private ImageView recordButton;
    private TextView recordTimeText;
    private boolean spaceWarningShown;

    public static void start(Context context, int page) {
        Intent intent = new Intent(context, MainActivity.class).putExtra(EXTRA_PAGE, page);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Brings a running main screen to the front, on the given page.
     */
    public static void launch(Context context, int page) {
        Intent intent = new Intent(context, MainActivity.class).putExtra(EXTRA_PAGE, page)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Leaves the given screen for the main screen, starting the main screen when it isn't open.
     */
    public static void backToMain(Activity activity) {
        if (!ActivityStack.getInstance().contains(MainActivity.class)) {
            start(activity, 0);
        }
        activity.finish();
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    void initViews(Bundle savedInstanceState) {
        recordButton = (ImageView) findViewById(R.id.start_record_iv);
        recordTimeText = (TextView) findViewById(R.id.record_time_tv);
        fragments[0] = new VideoListFragment();
        fragments[1] = new ScreenShotFragment();
        fragments[2] = new SettingsFragment();
        int page = pageIndex(getIntent());
        loadMultipleRootFragment(R.id.main_container, page, fragments);
        bottomBar = (BottomBar) findViewById(R.id.bottom_bar);
        bottomBar.setOnTabChangeListener(new TabChangeListener(this));
        bottomBar.selectTab(page);
    }

    @Override
    void initData() {
        if (getIntent().getBooleanExtra("exit", false)) {
            finish();
            return;
        }
        PreferenceUtils.getPreferences(this).edit().putBoolean("HaveEntryApp", true).apply();
        FloatingService.startWithAction(this, "ACTION_NORMAL");
        DialogManager.getInstance().addListener(this);
        // The guide's action and check box store 4, after which it is not asked for again.
        if (RomDetector.isMiui() && guideCount() < 4) {
            DialogManager.getInstance().requestDialog("MiGuideDialog");
        }
    }

    private int guideCount() {
        return PreferenceUtils.getPreferences(this).getInt("ShowXiaomiGuideCount", 0);
    }

    @Override
    protected void onDestroy() {
        DialogManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean isDialogBlocking() {
        return true;
    }

    @Override
    public void onDialogChanged(String dialogName) {
        if ("MiGuideDialog".equals(dialogName)) {
            new XiaomiGuideDialog(this, guideCount()).show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getBooleanExtra("exit", false)) {
            finish();
            return;
        }
        bottomBar.selectTab(pageIndex(intent));
    }

    private static int pageIndex(Intent intent) {
        return intent.getIntExtra(EXTRA_PAGE, 0) == PAGE_SETTINGS ? 2 : 0;
    }

    void switchFragment(BaseSwipeFragment from, BaseSwipeFragment to) {
        showHideFragment(to, from);
    }

    public ImageView getRecordButton() {
        return recordButton;
    }

    public TextView getRecordTimeText() {
        return recordTimeText;
    }

    /**
     * Sends the current recording state to the pages, which show it on the record button and the
     * time text. Safe to call from any thread.
     */
    public void refreshData() {
        EventBus.getDefault().post(MyApplication.getInstance().getSettings());
    }

    /** The Xiaomi guide closed: the pages show the recording state again. */
    public void onGuideDismissed() {
        refreshState();
    }

    /**
     * Refreshes the recording state and the page menus. Safe to call from any thread.
     */
    public void refreshState() {
        refreshData();
        MyApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                invalidateOptionsMenu();
            }
        });
    }

    /**
     * How long a recording the free space holds at the recorder's bit rate, or the "no enough
     * space" text when it can't hold one.
     */
    public String getAvailableTimeText() {
        long freeBytes = (long) FileUtils.getAvailableBytes();
        if (freeBytes < MIN_FREE_BYTES) {
            return getString(R.string.no_enough_space);
        }
        int bitrate = MyApplication.getInstance().getRecorderConfig() != null
                ? MyApplication.getInstance().getRecorderConfig().getBitrate() : DEFAULT_BITRATE;
        return DateUtils.formatElapsedTime(freeBytes * 8 / Math.max(bitrate, 1));
    }

    /**
     * Formats a size given in GB.
     */
    public static String formatSize(float gigabytes) {
        return String.format(Locale.US, "%.2f GB", gigabytes);
    }

    /**
     * Opens the space warning when the free space can't hold a recording, once while it stays low.
     */
    public synchronized void checkStorageSpace() {
        boolean low = FileUtils.getAvailableBytes() < MIN_FREE_BYTES;
        if (low && !spaceWarningShown) {
            SpaceWarningActivity.start(this);
        }
        spaceWarningShown = low;
    }

    /**
     * Tab listener for MainActivity's bottom bar.
     */
    static class TabChangeListener implements BottomBar.OnTabChangeListener {
        final MainActivity mainActivity;

        TabChangeListener(MainActivity activity) {
            mainActivity = activity;
        }

        @Override
        public void onTabChanging(int newIndex) {
        }

        @Override
        public void onTabReselected(int index) {
            int i;
            // Tabs above 2 map one lower: tab 3 uses fragments[2].
            if (index > 2) {
                i = index - 1;
            } else {
                i = index;
            }
            mainActivity.fragments[i].getChildFragmentManager().getBackStackEntryCount();
        }

        @Override
        public void onTabSwitched(int oldIndex, int newIndex) {
            MainActivity.currentTabIndex = newIndex;
            mainActivity.switchFragment(mainActivity.fragments[oldIndex], mainActivity.fragments[newIndex]);
            mainActivity.invalidateOptionsMenu();
        }
    }
}
