/*
 * Shows one user's profile header (a blurred backdrop, a circular avatar, the name and a
 * published-video count) above a vertical list of that user's feed videos. start packs the user
 * fields into the launching Intent, and onCreate reads them back through readIntent, builds the
 * views, caches the play behavior and then asks FeedManager for videos. The load callback merges
 * each batch into the shared videos list, which the inner adapter reads by position, and switches
 * the empty or retry view. Each row's holder keeps its bound video so that its share and click
 * handlers act on it, and clicks go through openVideo, whose target depends on the cached
 * behavior.
 */
package com.dravelor.recorder.screen.recorder.main.videos.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.ImageLoader;
import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.screen.recorder.main.common.ActionUtils;
import com.dravelor.recorder.screen.recorder.main.image.BlurTransformation;
import com.dravelor.recorder.screen.recorder.main.common.CircleTransformation;
import com.dravelor.recorder.screen.recorder.main.common.ShareUtils;
import com.dravelor.recorder.screen.recorder.main.videos.feed.ui.FeedEmptyView;
import com.dravelor.recorder.screen.recorder.report.EventReporter;
import com.dravelor.recorder.screen.recorder.ui.DuReTryView;
import com.dravelor.recorder.screen.recorder.utils.DeviceUtils;

import java.util.ArrayList;

public class UserVideoActivity extends BaseActivity {
    private ImageView avatarBg;
    private ImageView avatar;
    private TextView nameView;
    private TextView countView;
    private RecyclerView recyclerView;
    private FeedEmptyView emptyView;

    /**
     * Profile fields copied from the launching Intent; a missing int extra becomes 0 and a missing
     * string stays null.
     */
    private int userId;
    private String userName;
    private String avatarUrl;
    private int videoCount;
    private String labelName;

    private VideoAdapter adapter;
    /**
     * Backing list for the adapter: the load callback and the retry listener change it, and
     * onBindViewHolder reads it by position.
     */
    private ArrayList<FeedVideo> videos = new ArrayList<>();
    /**
     * Computed once in initDimensions and applied to every thumbnail in the holder constructor.
     */
    private int itemHeight;
    private int itemWidth;

    /**
     * Read once in onCreate, so a later change to FeedManager's play behavior does not affect this
     * screen.
     */
    private int behavior;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.durec_video_feed_user);
        // readIntent fails only when there is no Intent, and the early return keeps initViews from
        // running on a finishing activity.
        if (!readIntent()) {
            finish();
            return;
        }
        initViews();

        // Cached before the first load starts; holders read it only when a row is clicked.
        behavior = FeedManager.getPlayBehavior();
        loadVideos();
    }

    /**
     * Returns true whenever an Intent exists, even without extras, and the fields then fall back
     * to 0 or null.
     */
    private boolean readIntent() {
        Intent intent = getIntent();
        if (intent == null) return false;

        userId = intent.getIntExtra("userId", 0);
        userName = intent.getStringExtra("userName");
        avatarUrl = intent.getStringExtra("avatarUrl");
        videoCount = intent.getIntExtra("videoCount", 0);
        labelName = intent.getStringExtra("labelName");

        return true;
    }

    private void initViews() {
        avatarBg = findViewById(R.id.user_avatar_bg);
        avatar = findViewById(R.id.user_avatar);
        nameView = findViewById(R.id.user_name);
        countView = findViewById(R.id.user_video_count);

        // The same avatar URL is loaded twice, once blurred into the backdrop and once cropped to
        // a circle.
        ImageLoader.with(this).load(avatarUrl).transform(new BlurTransformation(this, 2, 10))
                .into(avatarBg);

        int avatarSize = getResources().getDimensionPixelSize(appstacks.message.R.id.msc_video_play);
        ImageLoader.with(this).load(avatarUrl).placeholder(R.drawable.durec_live_default_icon_big)
                .error(R.drawable.durec_live_default_icon_big).transform(new CircleTransformation(this, avatarSize))
                .into(avatar);
        nameView.setText(userName);
        // The count is passed as a string by appending an empty string, so 12 becomes "12".
        countView.setText(getString(R.string.durec_user_publish_total_video, videoCount + ""));

        recyclerView = findViewById(R.id.user_video_recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        emptyView = findViewById(R.id.user_video_empty_view);
        emptyView.setEmptyTip(R.string.durec_no_available_video);
        emptyView.setOnRetryClickListener(new DuReTryView.RefreshListener() {
            @Override
            public void onRefresh() {
                // The list is cleared before reloading so that the next batch starts from an empty
                // list.
                videos.clear();
                loadVideos();
            }
        });

        // Runs before any holder exists, because the adapter is created only in the load callback
        // and the holder constructor reads itemWidth and itemHeight.
        initDimensions();
    }

    private void initDimensions() {
        // Thumbnails fill the screen width at 16:9.
        itemWidth = DeviceUtils.getScreenWidth(this);
        itemHeight = itemWidth * 9 / 16;
    }

    private void loadVideos() {
        FeedManager.loadVideos(new FeedManager.VideoListCallback() {
            @Override
            public void onVideosLoaded(ArrayList<FeedVideo> moreVideos, int totalCount) {
                if (moreVideos != null) {
                    // removeAll followed by addAll moves videos that are already present to the
                    // end instead of duplicating them, using FeedVideo equality; for example,
                    // [A,B] merged with [B,C] gives [A,B,C].
                    videos.removeAll(moreVideos);
                    videos.addAll(moreVideos);
                }
                // The adapter is created on the first callback, even when the batch is null or
                // empty.
                if (adapter == null) {
                    adapter = new VideoAdapter();
                    recyclerView.setAdapter(adapter);
                }
                // Only a non-empty batch triggers a refresh of the list.
                if (moreVideos != null && moreVideos.size() > 0) {
                    adapter.notifyDataSetChanged();
                }

                // The empty state is judged on the accumulated list, not on the batch.
                if (videos.size() == 0) {
                    emptyView.showEmpty();
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError(String error) {
                // On error the existing rows stay in place and only the retry view is shown.
                emptyView.showRetry();
            }
        });
    }

    /**
     * Reads the activity's videos list directly and keeps no copy of its own.
     */
    class VideoAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(UserVideoActivity.this)
                    .inflate(R.layout.durec_video_feed_item_layout, parent, false);
            return new VideoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((VideoViewHolder) holder).bind(videos.get(position));
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumb;
        private TextView title;
        private ImageView share;

        private FeedVideo video;

        /**
         * The thumbnail size is fixed once per holder, and recycled holders keep it.
         */
        private VideoViewHolder(View itemView) {
            super(itemView);

            thumb = itemView.findViewById(R.id.video_feed_image);
            ViewGroup.LayoutParams layoutParams = thumb.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
            thumb.setLayoutParams(layoutParams);


            title = itemView.findViewById(R.id.video_feed_name);

            share = itemView.findViewById(R.id.video_feed_share);
            // The shared text is the title and the URL joined by a space; for example, a title
            // Clip and a URL u give "Clip u".
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // video stays null until bind runs, so a click before binding does nothing.
                    if (video != null) {
                        String content = video.title + " " + video.videoUrl;
                        ShareUtils.shareText(UserVideoActivity.this, content, null);
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (video != null) {
                        openVideo(video);
                    }
                }
            });
        }

        public void bind(FeedVideo video) {
            this.video = video;

            ImageLoader.with(UserVideoActivity.this).load(video.thumbnailUrl)
                    .placeholder(R.drawable.durec_local_video_placeholder).error(R.drawable.durec_local_video_placeholder)
                    .into(thumb);

            title.setText(video.title);
        }

        /**
         * Builds a PromotionClickListener carrying the video URL as its data, picks the action
         * from the cached behavior, attaches the extras and launches it, then logs the click.
         */
        private void openVideo(FeedVideo video) {
            ActionUtils.PromotionClickListener clickListener = new ActionUtils.PromotionClickListener();
            clickListener.data = video.videoUrl;
            // Behavior 1 plays the video inside the app; otherwise it is handed to the YouTube app.
            if (behavior == 1) {
                clickListener.action = "com.dravelor.recorder.audio.videoeditor.VIEW_YOUTUBE_VIDEO";
            } else {
                clickListener.action = Intent.ACTION_VIEW;
                clickListener.packageName = "com.google.android.youtube";
            }
            Bundle extras = new Bundle();
            extras.putString("title", video.title);
            extras.putString("description", video.description);
            // The user fields, the same keys start uses minus labelName, are added only for
            // behavior 1.
            if (behavior == 1) {
                extras.putString("from", "userVideo");
                extras.putInt("userId", userId);
                extras.putString("userName", userName);
                extras.putString("avatarUrl", avatarUrl);
                extras.putInt("videoCount", videoCount);
            }
            clickListener.extras = extras;
            clickListener.launch(UserVideoActivity.this);

            // The label joins the title, labelName and "_user"; for example, Clip and Games give
            // "Clip_Games_user", and a null labelName appears as "null".
            EventReporter.report("feed_details", "feed_video_click",
                    video.title + "_" + labelName + "_user");
        }
    }

    /**
     * The extra keys written here must match the ones readIntent reads.
     */
    public static void start(Context context, int userId, String userName, String avatarUrl,
                             int videoCount, String labelName) {
        Intent intent = new Intent(context, UserVideoActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("userName", userName);
        intent.putExtra("avatarUrl", avatarUrl);
        intent.putExtra("videoCount", videoCount);
        intent.putExtra("labelName", labelName);
        context.startActivity(intent);
    }

    @Override
    public String getPageName() {
        return "用户视频界面";
    }

}
