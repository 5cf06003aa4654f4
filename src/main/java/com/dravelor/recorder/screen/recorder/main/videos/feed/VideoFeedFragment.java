/*
 * Shows the videos of the category in the "id" argument, in a list built in code and filled
 * through FeedManager. Loading waits for the first onSelected call. If the view already exists it
 * loads at once; otherwise onCreateView loads when it builds the view. A tap passes the video to
 * ActionUtils, with an action chosen by the "behavior" argument, and reports the click.
 */
package com.dravelor.recorder.screen.recorder.main.videos.feed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.common.ActionUtils;
import com.dravelor.recorder.screen.recorder.main.videos.feed.ui.ScrollChildSwipeRefreshLayout;
import com.dravelor.recorder.screen.recorder.report.EventReporter;

import java.util.ArrayList;

/**
 * One category's videos, loaded when the page is first shown; pulling down loads them again and a
 * tap opens a video.
 */
public class VideoFeedFragment extends Fragment {
    /**
     * Backs the adapter: rows are read from it by position, and each load replaces its contents in
     * full.
     */
    private final ArrayList<FeedVideo> videos = new ArrayList<>();
    private RecyclerView list;
    private SwipeRefreshLayout refresh;
    /**
     * Set on the first onSelected and never cleared, so it means the page has been shown once, not
     * that data has arrived.
     */
    private boolean loaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        refresh = new ScrollChildSwipeRefreshLayout(getContext(), null);
        list = new RecyclerView(getContext());
        list.setId(R.id.recycleview);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.durec_video_feed_item_layout, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                FeedVideo video = videos.get(position);
                ((TextView) holder.itemView.findViewById(R.id.video_feed_name)).setText(video.title);
                // The listener captures this row's video; when the row is rebound to another
                // position, the listener is replaced.
                holder.itemView.setOnClickListener(v -> open(video));
            }

            @Override
            public int getItemCount() {
                return videos.size();
            }
        });
        refresh.addView(list);
        refresh.setOnRefreshListener(this::load);
        // Covers a page selected before its view existed, and a view rebuilt after the first
        // selection, which reloads.
        if (loaded) {
            load();
        }
        return refresh;
    }

    /** The page came to the front. */
    public void onSelected() {
        if (!loaded) {
            loaded = true;
            // Before onCreateView has run, list is null, so the load is left to onCreateView.
            if (list != null) {
                load();
            }
        }
    }

    private void load() {
        FeedManager.loadVideos(getArguments().getInt("id"), new FeedManager.VideoListCallback() {
            @Override
            public void onVideosLoaded(ArrayList<FeedVideo> more, int totalCount) {
                // Clear, then add: each reply is taken as the whole list for the category, not a
                // page to append.
                videos.clear();
                videos.addAll(more);
                list.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                // Ends the pull-down spinner once FeedManager reports the load finished.
                refresh.setRefreshing(false);
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    private void open(FeedVideo video) {
        ActionUtils.PromotionClickListener click = new ActionUtils.PromotionClickListener();
        click.data = video.videoUrl;
        // Value 1 opens the video with the app's own view action; any other value asks the YouTube
        // app to view the URL.
        if (getArguments().getInt("behavior") == 1) {
            click.action = "com.dravelor.recorder.audio.videoeditor.VIEW_YOUTUBE_VIDEO";
        } else {
            click.action = Intent.ACTION_VIEW;
            click.packageName = "com.google.android.youtube";
        }
        Bundle extras = new Bundle();
        extras.putString("title", video.title);
        extras.putString("description", video.description);
        click.extras = extras;
        click.launch(getContext());
        // The label joins the title and the "name" argument, e.g. title "Intro" in category
        // "Games" gives "Intro_Games".
        EventReporter.report("feed_details", "feed_video_click", video.title + "_" + getArguments().getString("name"));
    }
}
