/*
 * Shows the YouTube live tools screen as a vertical list of tool rows, each opening its own screen
 * when tapped. In onCreate, toolItems, toolSparseItems and this activity (as click listener) go to
 * ToolListBinder. Then the adapter is built over toolItems and a local broadcast receiver is
 * registered. The adapter reads toolItems for the count, the view types and the binding, and the
 * list is redrawn on every resume and whenever a message robot settings failure is broadcast. Taps
 * come back through onToolSelected, which starts the matching screen and reports the click to
 * LiveGoalTracker.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.BaseActivity;
import com.dravelor.recorder.screen.recorder.main.donation.ui.activity.GoalSettingActivity;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.LiveComponentLocationActivity;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.item.ToolItem;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.holder.LocationItemHolder;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.holder.ToolItemHolder;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.holder.ToolViewHolder;
import com.dravelor.recorder.screen.recorder.main.live.tools.LiveConfig;
import com.dravelor.recorder.screen.recorder.main.live.tools.report.LiveGoalTracker;
import com.dravelor.recorder.screen.recorder.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * youtube直播页面：直播工具页面
 */
public class YoutubeLiveToolActivity extends BaseActivity implements ToolListBinder.ToolClickListener {
    /**
     * Reacts only to the message robot settings failure action: registered in onCreate, removed in
     * onDestroy, and on that action it rebinds every row on the UI thread.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_message_robot_settings_failed".equals(intent.getAction())) {
                runOnUiThread(() -> {
                    Logger.log("ytblvtlctvty", "ACTION_MESSAGE_ROBOT_SETTINGS_FAILED");
                    // The posted task may run after the activity has begun finishing, so the
                    // adapter is touched only while the activity is still alive.
                    if (!isFinishing() && !isDestroyed()) {
                        adapter.notifyDataSetChanged();
                    }
                });

            }
        }
    };
    private SparseArray<ToolItem> toolSparseItems = new SparseArray<>();
    /**
     * Null until setupRecyclerView runs in onCreate; onResume and the receiver both call it, so
     * they rely on onCreate having completed first.
     */
    private ToolAdapter adapter;
    /**
     * Backs the adapter: a position in this list is the row position, and each item's viewType
     * picks the row layout.
     */
    private List<ToolItem> toolItems = new ArrayList<>();


    public static void start(Context context) {
        context.startActivity(new Intent(context, YoutubeLiveToolActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.durec_youtube_live_tool_activity_layout);
        // Binding comes before setupRecyclerView so the adapter's first layout reads the list as
        // ToolListBinder leaves it; the receiver is registered last, once adapter exists for its
        // callback.
        ToolListBinder.bindToolItems(this, toolItems, toolSparseItems, this);
        initViews();
        setupRecyclerView();
        registerMessageReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerMessageReceiver so LocalBroadcastManager keeps no reference to this
        // destroyed activity.
        unregisterMessageReceiver();
    }

    private void initViews() {
        TextView textTitle = (TextView) findViewById(R.id.durec_title);
        textTitle.setText(R.string.durec_live_tools);
        findViewById(R.id.durec_back).setOnClickListener((v) -> finish());
    }

    private void registerMessageReceiver() {
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter("action_message_robot_settings_failed");
        instance.registerReceiver(messageReceiver, filter);
    }

    private void unregisterMessageReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getPageName() {
        return "YoutubeLiveToolActivity";
    }

    @Override
    protected String getPlatform() {
        return "youtube";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds every row whenever the screen comes back to the front, for example after a
        // screen opened by onToolSelected closes, so rows redraw from their current items.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onToolSelected(int id) {
        // Ids not listed fall to default and do nothing; each handled case opens its screen first
        // and then reports the click.
        switch (id) {
            case R.id.live_tool_item_goal: {
                GoalSettingActivity.start(this);
                LiveGoalTracker.reportGoalClick();
                break;
            }
            case R.id.live_tool_item_location_broadcaster: {
                // Both location cases pass the same view id list 4, 2, 1 with portrait,
                // non-rotating, opaque settings; they differ only in setBroadcasterState, true
                // here and false in the viewers case below.
                ArrayList<Integer> viewIds = new ArrayList<>();
                viewIds.add(4);
                viewIds.add(2);
                viewIds.add(1);
                LiveComponentLocationActivity.ComponentLocationBuilder builder =
                        new LiveComponentLocationActivity.ComponentLocationBuilder();
                builder.setViewIds(viewIds)
                        .setScreenRotate(false)
                        .setLand(false)
                        .setShowToUser(true)
                        .setTransparentBg(false)
                        .setBroadcasterState(true)
                        .setLiveState(false)
                        .start(this);
                LiveGoalTracker.reportBroadcasterLocationClick();
                break;
            }
            case R.id.live_tool_item_location_viewers: {
                ArrayList<Integer> viewIds = new ArrayList<>();
                viewIds.add(4);
                viewIds.add(2);
                viewIds.add(1);
                LiveComponentLocationActivity.ComponentLocationBuilder builder =
                        new LiveComponentLocationActivity.ComponentLocationBuilder();
                builder.setViewIds(viewIds)
                        .setScreenRotate(false)
                        .setLand(false)
                        .setShowToUser(true)
                        .setTransparentBg(false)
                        .setBroadcasterState(false)
                        .setLiveState(false)
                        .start(this);
                LiveGoalTracker.reportViewersLocationClick();
                break;
            }
            case R.id.live_tool_item_msg_robot: {
                MessageRobotActivity.start(this);
                LiveGoalTracker.reportMessageRobotClick();
                break;
            }
            case R.id.live_tool_item_donate_info: {
                openDonation();
                LiveGoalTracker.reportDonateInfoClick();
                break;
            }
            case R.id.live_tool_item_donate_rank: {
                DonationListActivity.start(this);
                LiveGoalTracker.reportDonateRankClick();
                break;
            }
            case R.id.live_tool_item_news_noti: {
                NewsNotificationActivity.launch(this);
                LiveGoalTracker.reportNewsNotificationClick();
                break;
            }
            default: {
                break;
            }
        }
    }

    private void openDonation() {
        String youtubeDonationAccount = LiveConfig.getYoutubeDonationAccount();
        // TextUtils.isEmpty treats both null and an empty string as no account, so a missing
        // account opens the reward guide and any set account opens donation settings.
        if (TextUtils.isEmpty(youtubeDonationAccount)) {
            YoutubeLiveRewardGuideActivity.start(YoutubeLiveToolActivity.this);
        } else {
            DonationSettingActivity.start(YoutubeLiveToolActivity.this);
        }
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycleview);
        adapter = new ToolAdapter();
        recyclerView.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAnimation(null);
    }

    /**
     * Builds rows straight from the activity's toolItems, so a change to that list appears only
     * after notifyDataSetChanged.
     */
    private class ToolAdapter extends RecyclerView.Adapter<ToolViewHolder> {
        private LayoutInflater inflater;

        ToolAdapter() {
            inflater = LayoutInflater.from(YoutubeLiveToolActivity.this);
        }

        @Override
        public ToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 1 is a plain tool row and 2 a location display row; any other viewType on
            // a ToolItem throws here, so a new item type needs its own case.
            if (viewType == 1) {
                View itemView = inflater.inflate(R.layout.durec_live_tool_item_layout, parent, false);
                return new ToolItemHolder(itemView);
            } else if (viewType == 2) {
                View itemView = inflater.inflate(R.layout.durec_live_tool_item_location_display_layout, parent, false);
                return new LocationItemHolder(itemView);
            }
            throw new IllegalArgumentException("Unknown type: " + viewType);
        }

        @Override
        public int getItemViewType(int position) {
            // The type comes from the item itself, so the holder created for a position matches
            // the item later handed to bind.
            ToolItem toolItem = toolItems.get(position);
            return toolItem.viewType;
        }

        @Override
        public void onBindViewHolder(ToolViewHolder holder, int position) {
            ToolItem toolItem = toolItems.get(position);
            holder.bind(toolItem);
        }

        @Override
        public int getItemCount() {
            return toolItems.size();
        }
    }

}
