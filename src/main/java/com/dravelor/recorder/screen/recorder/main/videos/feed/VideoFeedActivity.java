/*
 * Hosts the video feed as a ViewPager of category tabs, with one VideoFeedFragment per category
 * loaded from FeedManager. onCreate builds the views, sets the title, starts the category load and
 * reports how the screen was entered, while the empty view covers the pager during loading, after
 * an error (offering retry) and on an empty result. The pager adapter also serves as the
 * page-change listener, telling the selected fragment it was selected, and onDestroy detaches it,
 * reports time spent and, for shortcut launches, clears Glide's memory cache. The back key shows a
 * one-time exit dialog, and static helpers start the screen or add a home-screen shortcut that
 * opens it with source "shortcut".
 */
package com.dravelor.recorder.screen.recorder.main.videos.feed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.screen.recorder.ShortcutReceiver;
import com.dravelor.recorder.screen.recorder.config.AppSettings;
import com.dravelor.recorder.screen.recorder.main.videos.feed.ui.FeedEmptyView;
import com.dravelor.recorder.screen.recorder.report.EventReporter;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.ui.DuReTryView;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.ShortcutUtils;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoFeedActivity extends BaseActivity {

    private SlidingTabLayout tabLayout;

    private ViewPager pager;
    private FeedPagerAdapter adapter;

    private FeedEmptyView emptyView;

    /**
     * Source tag read from the "form" extra; it stays null when the extra is absent.
     */
    private String from = null;
    /**
     * Set at the end of onCreate; onDestroy reports the duration only when this is non-zero.
     */
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.durec_video_feed_layout);
        initViews();
        initTitle();
        loadFeed();
        readFromAndReport();

        startTime = System.currentTimeMillis();
    }

    private void initViews() {
        pager = (ViewPager) findViewById(R.id.feed_view_pager);
        tabLayout = (SlidingTabLayout) findViewById(R.id.feed_tab_layout);
        emptyView = (FeedEmptyView) findViewById(R.id.feed_empty_view);
        emptyView.setEmptyTip(R.string.durec_no_available_video);
        emptyView.setOnRetryClickListener(new DuReTryView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Retry reloads every category and logs a retry event.
                loadFeed();
                reportRetry();
            }
        });
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.durec_title);
        title.setText(R.string.durec_screen_vids);
        ((RelativeLayout.LayoutParams) title.getLayoutParams()).leftMargin =
                getResources().getDimensionPixelSize(R.dimen.durec_video_feed_toolbar_title_margin);

        findViewById(R.id.durec_back).setVisibility(View.GONE);
    }

    private void loadFeed() {
        // Made visible again because a successful earlier load hides it.
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showLoading();
        FeedManager.loadCategories(new FeedManager.CategoryCallback() {

            @Override
            public void onCategoriesLoaded(ArrayList<FeedCategory> results) {
                // A null or empty result counts as empty here.
                if (results != null && !results.isEmpty()) {
                    emptyView.setVisibility(View.GONE);
                    // The play behavior is read at setup time and passed to every fragment.
                    setupPages(results, getBehavior());
                } else {
                    emptyView.showEmpty();
                }
            }

            @Override
            public void onError(String error) {
                emptyView.showRetry();
            }
        });
    }

    private int getBehavior() {
        return FeedManager.getPlayBehavior();
    }

    /**
     * Fills pages and titles in the same order, so index i in both lists refers to the same
     * category.
     */
    private void setupPages(ArrayList<FeedCategory> results,
                            int defaultPlayBehavior) {
        List<Fragment> pages = new ArrayList<>(results.size());
        List<String> titles = new ArrayList<>(results.size());

        for (FeedCategory r : results) {
            VideoFeedFragment f = new VideoFeedFragment();
            Bundle args = new Bundle();
            args.putInt("behavior", defaultPlayBehavior);
            args.putInt("id", r.id);
            args.putString("name", r.name);
            f.setArguments(args);
            pages.add(f);
            titles.add(r.name);
        }

        adapter = new FeedPagerAdapter(getSupportFragmentManager(), pages, titles);
        pager.setAdapter(adapter);
        // The adapter is registered as a listener, which is why onDestroy removes it.
        pager.addOnPageChangeListener(adapter);

        // The first page gets no selection callback of its own.
        adapter.onPageSelected(0);
        // Keeps one page on each side of the current page alive.
        pager.setOffscreenPageLimit(1);
        tabLayout.setViewPager(pager);
    }

    private void showExitDialog() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setShowTitle(false);
        dialog.setShowCloseButton(false);
        View layout = LayoutInflater.from(this).inflate(android.support.v7.appcompat.R.id.custom, null);
        ((ImageView) layout.findViewById(R.id.emoji_icon)).setImageResource(R.drawable.durec_video_feed_exit_icon);
        layout.findViewById(R.id.emoji_title).setVisibility(View.GONE);
        ((TextView) layout.findViewById(R.id.emoji_message))
                .setText(getString(appstacks.message.R.style.Widget_AppCompat_RatingBar_Small));
        dialog.setView(layout);
        // Only the positive button finishes the activity.
        dialog.setPositiveButton(appstacks.message.R.style.TextAppearance_AppCompat_Widget_Button_Inverse,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setNegativeButton(appstacks.message.R.style.TextAppearance_AppCompat_Caption, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // The exit dialog is shown only once.
        if (AppSettings.shouldShowFeedExitDialog()) {
            // The flag is cleared before the dialog is shown, so a dismissed dialog still counts
            // as its one showing.
            AppSettings.setShouldShowFeedExitDialog(false);
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // pager is null only if onCreate never reached initViews.
        if (pager != null) {
            pager.removeOnPageChangeListener(adapter);
        }

        if (startTime != 0) {
            long duration = System.currentTimeMillis() - startTime;
            reportDuration(duration);
        }

        // Only launches from the shortcut clear Glide's memory cache on exit.
        if (TextUtils.equals(from, "shortcut")) {
            Glide.get(this).clearMemory();
        }
    }

    /**
     * Maps the "form" extra to a report label: "homePage" becomes "homepage", "shortcut" stays
     * "shortcut", and anything else, null included, becomes null.
     */
    private void readFromAndReport() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle args = intent.getExtras();
            if (args != null) {
                from = args.getString("form");
            }
        }
        String from2 = null;
        if (TextUtils.equals(from, "homePage")) {
            from2 = "homepage";
        } else if (TextUtils.equals(from, "shortcut")) {
            from2 = "shortcut";
        }
        EventReporter.report("feed_details", "feed_enter", from2);
    }

    private void reportDuration(long duration) {
        // The duration is in milliseconds, taken from the difference of two
        // System.currentTimeMillis readings.
        EventReporter.reportWithValue("feed_details", "feed_use_duration", null, duration);
    }

    private void reportRetry() {
        EventReporter.report("feed_details", "feed_load_retry", null);
    }

    /**
     * Keeps its fragments in a list that serves both for paging and for selection callbacks.
     */
    private class FeedPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        private List<Fragment> pages;
        private List<String> titles;

        public FeedPagerAdapter(FragmentManager fm, List<Fragment>
                pages, List<String> titles) {
            super(fm);
            this.pages = pages;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A recreated screen gets back its restored page, which replaces the new one.
            Fragment page = (Fragment) super.instantiateItem(container, position);
            // Storing the returned page keeps onPageSelected calling the fragment that is actually
            // shown.
            pages.set(position, page);
            return page;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override
        public void onPageSelected(int position) {
            ((VideoFeedFragment) pages.get(position)).onSelected();
        }
    }

    /**
     * The key "form" must match the one readFromAndReport reads.
     */
    public static void start(Context context, String from) {
        Intent intent = new Intent(context, VideoFeedActivity.class);
        intent.putExtra("form", from);
        context.startActivity(intent);
    }

    /**
     * Adds the shortcut on a background thread and shows the toast at once without waiting for it;
     * the bundle carries "form" set to "shortcut", so launches from the shortcut are reported as
     * such and clear Glide's memory on exit.
     */
    public static void createShortcut(final Context context) {
        final String title = context.getResources().getString(R.string.durec_screen_vids);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("form", "shortcut");
                ShortcutUtils.addShortcut(context.getApplicationContext(),
                        title, android.support.v4.R.integer.cancel_button_image_alpha, VideoFeedActivity.class.getName(),
                        ShortcutReceiver.class.getName(), bundle);
            }
        });
        ToastUtils.show(context.getResources().getString(appstacks.message.R.style.ThemeOverlay_AppCompat_DayNight_ActionBar,
                title));
    }

    @Override
    public String getPageName() {
        return "Featured Videos页";
    }
}
