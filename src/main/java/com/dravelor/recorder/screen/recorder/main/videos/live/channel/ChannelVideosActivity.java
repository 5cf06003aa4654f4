/*
 * Shows a channel's past live videos in a paged list under a collapsing header, and lets the user
 * subscribe to or unsubscribe from the channel and open its donate page. onCreate checks the
 * launching intent, binds the views, requests page one and registers a local broadcast receiver.
 * Each loaded page is merged into the shared videos list that the inner adapter reads.
 * Subscription state lives on channelInfo: network callbacks, the YouTube channel lookup and
 * broadcasts all write its subscribed, subscribeDisabled, verified and subscriberCount fields,
 * then call refreshViews to redraw both the toolbar button and the header view. The subscribing
 * flag marks a request in flight so login broadcasts are ignored until refreshViews clears it.
 */
package com.dravelor.recorder.screen.recorder.main.videos.live.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.screen.recorder.DuRecorderApplication;
import com.dravelor.recorder.screen.recorder.config.DebugConfig;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.manager.YoutubeAccountManager;
import com.dravelor.recorder.screen.recorder.main.analytics.AnalyticsTracker;
import com.dravelor.recorder.screen.recorder.main.decoration.ItemSpacingDecoration;
import com.dravelor.recorder.screen.recorder.main.live.common.helper.callback.LoginCallback;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.YoutubeApi2;

import com.dravelor.recorder.screen.recorder.main.videos.feed.ui.FeedEmptyView;
import com.dravelor.recorder.screen.recorder.main.videos.live.model.DonateInfo;
import com.dravelor.recorder.screen.recorder.main.videos.live.model.LiveChannelInfo;
import com.dravelor.recorder.screen.recorder.main.videos.live.model.LiveVideoInfo;
import com.dravelor.recorder.screen.recorder.main.videos.live.holder.ChannelVideoViewHolder;
import com.dravelor.recorder.screen.recorder.main.videos.live.channel.donate.DonateWebActivity;
import com.dravelor.recorder.screen.recorder.main.videos.live.action.LiveActionTracker;
import com.dravelor.recorder.screen.recorder.main.videos.live.detail.SubscribeApi;
import com.dravelor.recorder.screen.recorder.main.videos.live.detail.checker.SubscribeChecker;
import com.dravelor.recorder.screen.recorder.main.videos.live.report.LiveEventTracker;
import com.dravelor.recorder.screen.recorder.ui.DuReTryView;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.Logger;
import com.dravelor.recorder.screen.recorder.utils.NetworkUtils;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class ChannelVideosActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "chvia";
    private static final String EXTRA_CHANNEL_INFO = "channel_info";
    private static final String EXTRA_VIDEO_ID = "video_id";

    /**
     * A null channelInfo is left out of the intent, so parseIntent returns false and the activity
     * finishes at once. videoId may be null; it is only passed on to analytics events.
     */
    public static void start(Context context, LiveChannelInfo channelInfo, String videoId) {
        Intent intent = new Intent(context, ChannelVideosActivity.class);
        if (channelInfo != null) {
            intent.putExtra(EXTRA_CHANNEL_INFO, channelInfo);
        }
        intent.putExtra(EXTRA_VIDEO_ID, videoId);
        context.startActivity(intent);
    }

    /**
     * The video that led to this screen, used only as a field of subscribe-status analytics
     * events.
     */
    private String videoId;
    private LiveChannelInfo channelInfo;
    private AppBarLayout appBarLayout;
    private TextView titleView;
    private TextView subscribeButton;
    private FrameLayout subscribeLayout;
    private ProgressBar subscribeProgress;

    private View loadingMoreView;
    private RecyclerView recyclerView;
    private FeedEmptyView emptyView;
    private VideoAdapter adapter;
    private ChannelInfoView channelInfoView;

    /**
     * True from the moment loadNextPage sends a request until onVideosLoaded runs. The scroll
     * listener reads it to avoid starting a second page request and to decide whether the bottom
     * spinner shows.
     */
    private boolean loading;
    /**
     * Backing list of the adapter: pages are appended to it, and it is emptied only by the retry
     * handler.
     */
    private final List<LiveVideoInfo> videos = new ArrayList<>();
    // Fades in the toolbar title and subscribe button as the header collapses
    private AppBarLayout.OnOffsetChangedListener offsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
            // The offset is 0 when the header is fully expanded and minus the total range when it
            // is collapsed, so alpha runs from 0 to 1. For example, a range of 300 and an offset
            // of -150 give 0.5.
            float range = appBarLayout.getTotalScrollRange();
            float alpha = Math.abs(offset) / range;
            titleView.setAlpha(alpha);
            subscribeLayout.setAlpha(alpha);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Added before super.onCreate and setContentView, while the window has no content yet.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);
        // On an invalid intent nothing is inflated and no receiver is registered. onDestroy copes
        // with this through its null check on appBarLayout, and LocalBroadcastManager ignores
        // unregistering a receiver that was never registered.
        boolean isValid = parseIntent();
        if (isValid) {
            setContentView(android.support.v4.R.id.notification_main_column_container);
            // bindHeader must come before initContent, because the status lookups started there
            // end in updateSubscribeButton, which uses the header fields.
            bindHeader();
            initContent();
            loadInitialPage();
            registerLoginReceiver();
        } else {
            finish();
        }
    }

    /**
     * Returns false when there is no intent or no channel extra. Most methods dereference
     * channelInfo without a check, so a true result is what guarantees it is non-null.
     */
    private boolean parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        channelInfo = intent.getParcelableExtra(EXTRA_CHANNEL_INFO);
        if (channelInfo == null) {
            return false;
        }
        videoId = intent.getStringExtra(EXTRA_VIDEO_ID);
        if (DebugConfig.debug) {
            Logger.debug(TAG, "mChannelInfo:" + channelInfo);
        }
        return true;
    }

    private void bindHeader() {
        titleView = (TextView) findViewById(R.id.durec_title);
        titleView.setText(channelInfo.name);
        findViewById(R.id.durec_back).setOnClickListener(this);

        subscribeButton = (TextView) findViewById(R.id.durec_subscribe_btn);
        subscribeButton.setOnClickListener(this);
        subscribeLayout = (FrameLayout) findViewById(R.id.durec_subscribe_btn_layout);
        subscribeProgress = (ProgressBar) findViewById(R.id.durec_subscribe_loading);
    }

    private void initContent() {
        loadingMoreView = findViewById(R.id.channel_feed_loading_more_view);
        loadingMoreView.setVisibility(View.GONE);

        emptyView = (FeedEmptyView) findViewById(R.id.channel_feed_empty_view);
        emptyView.setEmptyTip(R.string.durec_no_live);
        emptyView.setRetryMsg(getString(R.string.durec_fail_to_load));
        // Retry restarts the list from the first page with an empty list, and refreshes the
        // subscription and channel status as well.
        emptyView.setOnRetryClickListener(new DuReTryView.RefreshListener() {
            @Override
            public void onRefresh() {
                refreshChannelStatus();
                emptyView.showLoading();
                // The page is reset before clearing and loading, so the request asks for the first
                // page again.
                page = 1;
                videos.clear();
                loadNextPage();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.channel_feed_recycle_view);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A zero change duration means rows rebound after notifyDataSetChanged show no cross-fade.
        recyclerView.getItemAnimator().setChangeDuration(0L);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
                // The prefetch threshold is four rows from the end. With 10 items, scrolling down
                // while the last visible index is 6 or more starts the next page, unless a request
                // is running or the device is offline.
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                int itemCount = layoutManager.getItemCount();
                int lastCompletelyVisible = layoutManager.findLastCompletelyVisibleItemPosition();
                boolean isNetworkConnected = NetworkUtils.isNetworkConnected(ChannelVideosActivity.this);
                // Prefetch the next page when nearing the end of the list
                if (lastVisible >= itemCount - 4 && dy > 0 && !loading && isNetworkConnected) {
                    loadNextPage();
                }

                // The footer spinner is considered only when the final row is fully visible and
                // its index is above 0, so a list with one row or none (index -1) never shows it.
                // It appears only while a request runs with network; otherwise it is hidden, and
                // an offline device gets a toast.
                if (lastCompletelyVisible > 0 && lastCompletelyVisible >= itemCount - 1) {
                    if (loading && isNetworkConnected) {
                        setLoadingMoreVisibility(View.VISIBLE);
                    } else {
                        setLoadingMoreVisibility(View.GONE);

                        if (!isNetworkConnected) {
                            ToastUtils.showToast(R.string.durec_network_error);
                        }
                    }
                } else {
                    setLoadingMoreVisibility(View.GONE);
                }

                // Only let the list drive the collapsing header while it is scrolled to the top
                if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    if (!recyclerView.isNestedScrollingEnabled()) {
                        recyclerView.setNestedScrollingEnabled(true);
                    }
                } else {
                    if (recyclerView.isNestedScrollingEnabled()) {
                        recyclerView.setNestedScrollingEnabled(false);
                    }
                }
            }
        });
        adapter = new VideoAdapter();
        recyclerView.setAdapter(adapter);

        // The header view's subscribe and donate buttons lead to the same handlers as the toolbar
        // button, so both views share one state on channelInfo.
        channelInfoView = (ChannelInfoView) findViewById(R.id.channel_info);
        channelInfoView.setChannelInfo(channelInfo);
        channelInfoView.setOnButtonClickListener(new ChannelInfoView.ChannelActionListener() {
            @Override
            public void onSubscribeClick() {
                ChannelVideosActivity.this.onSubscribeClick();
            }

            @Override
            public void onDonateClick() {
                openDonate();
            }
        });

        appBarLayout = (AppBarLayout) findViewById(R.id.channel_video_appbarLayout);
        appBarLayout.addOnOffsetChangedListener(offsetListener);

        // Starts the subscription-state and YouTube channel lookups once, at creation. Their
        // callbacks redraw the header later.
        refreshChannelStatus();
    }

    /**
     * Changes the visibility only when it differs, because the scroll listener calls this on every
     * scroll event.
     */
    private void setLoadingMoreVisibility(int visibility) {
        if (loadingMoreView != null && loadingMoreView.getVisibility() != visibility) {
            loadingMoreView.setVisibility(visibility);
        }
    }

    /**
     * The next page number to request, starting at 1. It grows only in the success callback, so a
     * failed page is asked for again on the next trigger.
     */
    private int page = 1;

    private void loadInitialPage() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showLoading();
        loadNextPage();
    }

    private void loadNextPage() {
        loading = true;
        // Pages are requested 10 videos at a time for this channel id.
        ChannelVideosApi.loadVideos(page, 10, channelInfo.channelId, new ChannelVideosApi.ChannelVideosCallback() {
            @Override
            public void onSuccess(List<LiveVideoInfo> videos) {
                // The page advances on every success, even when the returned list is empty.
                page++;
                onVideosLoaded(false, videos);
            }

            @Override
            public void onFailure(VolleyError error) {
                onVideosLoaded(true, null);
            }
        });
    }

    /**
     * removeAll followed by addAll drops entries equal to incoming ones and re-adds them at the
     * end, so overlapping pages do not duplicate rows. For example, [A, B, C] plus a page [C, D]
     * gives [A, B, C, D].
     */
    private void onVideosLoaded(boolean hasError, List<LiveVideoInfo> infos) {
        loading = false;
        if (infos != null && !infos.isEmpty()) {
            videos.removeAll(infos);
            videos.addAll(infos);
            adapter.notifyDataSetChanged();
        }

        // With no videos, the empty view shows a retry button after an error or the empty tip
        // otherwise. With videos present, an error only shows a toast. The channel header is
        // hidden whenever the latest load failed.
        if (videos.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            if (hasError) {
                emptyView.showRetry();
            } else {
                emptyView.showEmpty();
            }
        } else {
            emptyView.setVisibility(View.GONE);
            if (hasError) {
                ToastUtils.showToast(R.string.durec_network_error);
            }
        }
        channelInfoView.setVisibility(hasError ? View.GONE : View.VISIBLE);
        setLoadingMoreVisibility(View.GONE);
    }

    /**
     * Handles the toolbar's back and subscribe buttons. The header view's buttons use
     * ChannelActionListener instead.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.durec_back) {
            onBackPressed();
        } else if (id == R.id.durec_subscribe_btn) {
            onSubscribeClick();
        }
    }

    /**
     * Removes the offset listener and calls cancelAll on the video and donate APIs before
     * unregistering the broadcast receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (appBarLayout != null) {
            appBarLayout.removeOnOffsetChangedListener(offsetListener);
        }
        ChannelVideosApi.cancelAll();
        DonateApi.cancelAll();
        unregisterLoginReceiver();
    }

    /**
     * Listens for two local actions: YouTube login changes and subscription changes broadcast for
     * any channel.
     */
    private void registerLoginReceiver() {
        IntentFilter intentFilter = new IntentFilter("action_youtube_login");
        intentFilter.addAction("action_subscribe_state_change");
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, intentFilter);
    }

    private void unregisterLoginReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
    }

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Login broadcasts are ignored while a subscribe request is in flight. A login
            // refetches both the state and the channel. A logout clears subscribed and re-enables
            // the button locally, with no request.
            if ("action_youtube_login".equals(action)) {
                if (subscribing) {
                    return;
                }
                boolean isLoggedIn = intent.getBooleanExtra("extra_youtube_login", false);
                if (isLoggedIn) {
                    fetchSubscriptionState();
                    fetchYoutubeChannel();
                } else {
                    channelInfo.subscribeDisabled = false;
                    channelInfo.subscribed = false;
                    updateSubscribeButton();
                    channelInfoView.bindSubscribeState(channelInfo);
                }
            } else if (TextUtils.equals(action, "action_subscribe_state_change")) {
                boolean subscribe = intent.getBooleanExtra("extra_subscribe_state", false);
                String channelId = intent.getStringExtra("extra_channel_id");
                // Subscription broadcasts for other channels are dropped.
                if (!TextUtils.equals(channelId, channelInfo.channelId)) {
                    return;
                }

                // The count moves only when the local state differs, so a repeated broadcast does
                // not count twice. For example, unsubscribed at 100 followed by two subscribe
                // broadcasts gives 101 and subscribed true.
                if (subscribe) {
                    if (!channelInfo.subscribed) {
                        channelInfo.subscriberCount += 1;
                    }
                    applySubscribeState(true, false);
                } else {
                    if (channelInfo.subscribed) {
                        channelInfo.subscriberCount -= 1;
                    }
                    // updateSubscribed(true) stores subscribed as false.
                    updateSubscribed(true);
                }
            }
        }
    };

    private void refreshChannelStatus() {
        fetchSubscriptionState();
        fetchYoutubeChannel();
    }

    private boolean isYoutubeLoggedIn() {
        return YoutubeAccountManager.getInstance(this).isLoggedIn();
    }

    /**
     * Offline, it shows a toast chosen by the current state and stops. Logged in, it calls
     * subscribe directly. Otherwise it logs in first and calls subscribe on success. Any login
     * failure tracks a failed event matching the current state, and codes 1001 or 1005 also show
     * the login-required toast.
     */
    private void onSubscribeClick() {
        if (!NetworkUtils.isNetworkConnected(DuRecorderApplication.getAppContext())) {
            if (channelInfo.subscribed) {
                ToastUtils.showToastInfo(appstacks.message.R.style.Widget_Compat_NotificationActionText);
            } else {
                ToastUtils.showToastInfo(R.string.durec_fail_to_subscribe);
            }
            return;
        }

        final YoutubeAccountManager manager = YoutubeAccountManager.getInstance(getApplicationContext());
        if (manager.isLoggedIn()) {
            subscribe();
        } else {
            manager.login(new LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    subscribe();
                }

                @Override
                public void onLoginFailed(int callbackResult) {
                    Logger.debug(TAG, "添加删除订阅失败，登录失败");

                    if (callbackResult == 1001 || callbackResult == 1005) {
                        ToastUtils.showToastInfo(R.string.durec_need_log_in_to_subscribe);
                    }

                    if (channelInfo.subscribed) {
                        LiveEventTracker.trackUnsubscribeFailed();
                    } else {
                        LiveEventTracker.trackSubscribeFailed();
                    }
                }
            });
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the layout does not shift while the
     * spinner shows.
     */
    private void setSubscribeLoading(boolean loading) {
        subscribeProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        subscribeButton.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Set by subscribe and cleared only by refreshViews, which every result path of subscribe
     * reaches.
     */
    private boolean subscribing = false;

    /**
     * Toggles the current state. The button stays disabled with the spinner shown until a callback
     * reaches refreshViews through applySubscribeState or updateSubscribed. Click tracking fires
     * right after the request is issued, before any result.
     */
    private void subscribe() {
        subscribing = true;
        subscribeButton.setEnabled(false);
        setSubscribeLoading(true);
        if (channelInfo.subscribed) {
            SubscribeApi.unsubscribe(channelInfo.channelId, new SubscribeApi.SubscribeCallback() {
                @Override
                public void onSuccess(String channelId) {
                    // On success the count drops by one and updateSubscribed(true) stores
                    // subscribed as false. On failure, updateSubscribed(false) keeps it true.
                    channelInfo.subscriberCount -= 1;
                    updateSubscribed(true);
                    ToastUtils.showToastInfo(appstacks.message.R.style.MessageCenterTheme);
                    LiveEventTracker.trackUnsubscribeSuccess();
                    AnalyticsTracker.trackSubscribeStatus(videoId, channelInfo.channelId, channelInfo.getLiveType(), false);
                }

                @Override
                public void onFailure(boolean verifyChannel) {
                    updateSubscribed(false);
                    ToastUtils.showToastInfo(appstacks.message.R.style.Widget_Compat_NotificationActionText);
                    LiveEventTracker.trackUnsubscribeFailed();
                }
            });
            LiveEventTracker.trackUnsubscribeClick("streamer");
            AnalyticsTracker.trackSubscribeAction(false);
        } else {
            // A subscribe request is sent only when SubscribeChecker.isSubscribed returns true for
            // this channel. Otherwise no request is made, and applySubscribeState only redraws
            // with the current subscribeDisabled and clears subscribing.
            if (SubscribeChecker.isSubscribed(this, channelInfo.channelId)) {
                SubscribeApi.subscribe(channelInfo.channelId, new SubscribeApi.SubscribeCallback() {
                    @Override
                    public void onSuccess(String channelId) {
                        channelInfo.subscriberCount += 1;
                        applySubscribeState(true, false);
                        ToastUtils.showToastInfo(R.string.durec_success_to_subscribed_youtuber);
                        LiveEventTracker.trackSubscribeSuccess();
                        LiveEventTracker.trackSubscribeEvent(null, channelInfo.channelId, "streamer", channelInfo.getLiveType());
                        LiveActionTracker.trackAction("0", channelInfo.channelId);
                        AnalyticsTracker.trackSubscribeStatus(videoId, channelInfo.channelId, channelInfo.getLiveType(), true);
                    }

                    @Override
                    public void onFailure(boolean shouldDisableSubscribe) {
                        // The callback flag may set subscribeDisabled, which makes
                        // updateSubscribeButton hide the toolbar button layout.
                        applySubscribeState(false, shouldDisableSubscribe);
                        ToastUtils.showToastInfo(R.string.durec_fail_to_subscribe);
                        LiveEventTracker.trackSubscribeFailed();
                    }
                });
                LiveEventTracker.trackSubscribeClick("streamer");
                AnalyticsTracker.trackSubscribeAction(true);
            } else {
                applySubscribeState(false, channelInfo.subscribeDisabled);
            }
        }

    }

    /**
     * Sets both flags and redraws, which also ends any subscribe request in flight.
     */
    private void applySubscribeState(boolean subscribed, boolean subscribeDisabled) {
        channelInfo.subscribed = subscribed;
        channelInfo.subscribeDisabled = subscribeDisabled;
        refreshViews();
    }

    /**
     * Stores the negation of its argument: true means now unsubscribed, false means still
     * subscribed.
     */
    private void updateSubscribed(boolean subscribed) {
        channelInfo.subscribed = !subscribed;
        refreshViews();
    }

    /**
     * Clears subscribing first, so every path that ends a subscribe request allows login
     * broadcasts again. It then redraws the toolbar button and the header view from channelInfo.
     */
    private void refreshViews() {
        subscribing = false;
        updateSubscribeButton();
        channelInfoView.bindSubscribeState(channelInfo);
    }

    /**
     * A channel counts as subscribed only when the user is logged in and the lookup says so.
     * Donate info is fetched only after a successful result. An error disables subscribing, which
     * hides the toolbar button.
     */
    private void fetchSubscriptionState() {
        SubscribeApi.fetchSubscriptionState(channelInfo.channelId, new SubscribeApi.SubscriptionStateCallback() {
            @Override
            public void onResult(boolean subscribed) {
                channelInfo.subscribed = isYoutubeLoggedIn() && subscribed;
                channelInfo.subscribeDisabled = false;
                refreshViews();
                fetchDonateInfo();
            }

            @Override
            public void onError() {
                channelInfo.subscribed = false;
                channelInfo.subscribeDisabled = true;
                refreshViews();
            }
        });
    }

    /**
     * When logged out, the channel is marked verified without a lookup. Otherwise
     * YoutubeApi2.getChannel runs on a new thread and its result is posted to the main thread. A
     * null result leaves the fields unchanged. The login is checked again on the main thread,
     * because the user may have logged out while the thread ran.
     */
    private void fetchYoutubeChannel() {
        if (!YoutubeAccountManager.getInstance().isLoggedIn()) {
            channelInfo.verified = true;
            refreshViews();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                final YoutubeApi2.YoutubeChannelInfo youtubeChannel = YoutubeApi2.getChannel(channelInfo.channelId);
                if (youtubeChannel != null) {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isYoutubeLoggedIn()) {
                                channelInfo.subscribed = false;
                            }
                            channelInfo.verified = youtubeChannel.verified;
                            channelInfo.subscriberCount = youtubeChannel.subscriberCount;
                            refreshViews();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Re-enables the button in every case, undoing the disable done in subscribe. A disabled state
     * hides the whole layout while keeping its space. Otherwise it shows the button, clears the
     * spinner and picks the icon, background, text and colors from subscribed.
     */
    private void updateSubscribeButton() {
        if (channelInfo == null) {
            return;
        }
        LiveChannelInfo info = channelInfo;
        subscribeButton.setEnabled(true);
        if (info.subscribeDisabled) {
            subscribeLayout.setVisibility(View.INVISIBLE);
        } else {
            subscribeLayout.setVisibility(View.VISIBLE);
            setSubscribeLoading(false);
            subscribeButton.setVisibility(View.VISIBLE);
            subscribeButton.setEnabled(true);
            if (info.subscribed) {
                subscribeButton.setCompoundDrawablesWithIntrinsicBounds(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar, 0, 0, 0);
                subscribeLayout.setBackgroundResource(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_DialogWhenLarge);
                subscribeButton.setText(appstacks.message.R.style.Theme_AppCompat_DayNight_DialogWhenLarge);
                subscribeButton.setTextColor(Color.WHITE);
                subscribeProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.text_light_gray), PorterDuff.Mode.SRC_IN);
            } else {
                subscribeButton.setCompoundDrawablesWithIntrinsicBounds(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_Dialog_MinWidth, 0, 0, 0);
                subscribeLayout.setBackgroundResource(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert);
                subscribeButton.setText(appstacks.message.R.style.Theme_AppCompat_DayNight_Dialog_MinWidth);
                subscribeButton.setTextColor(0xffff7e14);
                subscribeProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(com.rx2androidnetworking.R.drawable.notification_bg_normal_pressed), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Reads the URL from donateInfo, which donateCallback sets after a successful
     * subscription-state lookup.
     */
    private void openDonate() {
        DonateWebActivity.start(this, channelInfo.donateInfo.url, channelInfo.name, "打赏主播页");
        LiveEventTracker.trackDonateClick("streamer");
    }

    private void fetchDonateInfo() {
        DonateApi.fetchDonateInfo(channelInfo.channelId, donateCallback);
    }

    /**
     * A success stores the info on channelInfo and shows it in the header. A failure is only
     * logged, so the donate state stays as it was.
     */
    private DonateApi.DonateCallback donateCallback = new DonateApi.DonateCallback() {
        @Override
        public void onSuccess(DonateInfo info) {
            channelInfo.donateInfo = info;
            channelInfoView.bindDonateState(info);
        }

        @Override
        public void onFailure(VolleyError error) {
            Logger.debug(TAG, "get donate info error " + error);
        }
    };

    @Override
    public String getPageTitle() {
        return "主播历史直播页";
    }

    /**
     * Reads the activity's videos list directly, so each change to that list needs a notify call
     * before the next layout. Rows are created without dividers and with no top offset.
     */
    class VideoAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return ChannelVideoViewHolder.create(parent).setShowDivider(false).setTopOffset(0);
        }

        /**
         * The cast holds because onCreateViewHolder creates only ChannelVideoViewHolder rows. The
         * position is passed along with the video.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ChannelVideoViewHolder) holder).bind(videos.get(position), position);
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }
    }

}
