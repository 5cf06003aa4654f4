/*
 * Lets the user pick the alert sound for one notification type, subscription or donation, passed
 * as the int extra "type". The choices come from a string-array resource, and the saved index in
 * LiveConfig marks the current row. Row 0 is a default with no sound. Tapping any other row plays
 * that sound; every tap saves the index at once and redraws only the old and new rows. When the
 * screen finishes, the chosen option name is reported to LiveGoalTracker. An unknown or missing
 * type closes the screen before any layout is set.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.BaseActivity;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.sound.NotificationType;
import com.dravelor.recorder.screen.recorder.main.live.tools.LiveConfig;
import com.dravelor.recorder.screen.recorder.main.live.tools.report.LiveGoalTracker;

import java.util.ArrayList;
import java.util.List;

public class NewsNotificationSelectAudioActivity extends BaseActivity {
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    /**
     * Holds a list position, which is also the array index and the value stored in LiveConfig for
     * the current type.
     */
    private int selectedIndex;
    private String defaultOption = "none";
    /**
     * Holds the name reported on finish. A tap on the default row sets the literal "none" rather
     * than the resource text.
     */
    private String selectedOption = defaultOption;

    /**
     * Items keep resource order, so list position i corresponds to array index i.
     */
    private List<AudioItem> items = new ArrayList<>();

    public static void launch(Activity context, int type) {
        Intent intent = new Intent(context, NewsNotificationSelectAudioActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing extra yields -1, which matches neither known type and leads to the else
        // branch.
        int type = intent.getIntExtra("type", -1);
        if (type == NotificationType.SOUND_SUBSCRIPTION) {
            selectedIndex = LiveConfig.getSubscriptionSoundIndex();
        } else if (type == NotificationType.SOUND_DONATION) {
            selectedIndex = LiveConfig.getDonationSoundIndex();
        } else {
            finish();
            // Returning here skips inflating the layout. The finish() override still runs, but
            // with an unknown type it tracks nothing.
            return;
        }

        setContentView(R.layout.durec_news_notification_select_audio_activity);
        initToolbar();
        // This must run after selectedIndex is set, because loadAudioOptions reads
        // options[selectedIndex]. It must also run before the adapter is attached, so getItemCount
        // sees the filled list.
        loadAudioOptions();
        recyclerView = (RecyclerView) findViewById(R.id.live_new_notification_sound_recyclerview);
        adapter = new RecyclerView.Adapter() {
            LayoutInflater inflater;

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createItemViewHolder(parent, viewType);
            }

            public AudioViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
                Context context = parent.getContext();
                if (inflater == null) {
                    // The inflater is created from the first parent's context and reused for every
                    // later row.
                    inflater = LayoutInflater.from(context);
                }
                View itemView = inflater.inflate(R.layout.durec_news_notification_select_audio_item, parent, false);
                AudioViewHolder viewHolder = new AudioViewHolder(itemView);
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindItem((AudioViewHolder) holder, position);
            }

            public void bindItem(AudioViewHolder holder, final int position) {
                int itemType = getItemViewType(position);
                Resources resources = getResources();
                // The highlight follows selectedIndex, so rows redrawn through notifyItemChanged
                // pick up the new selection.
                if (position == selectedIndex) {
                    holder.nameText.setTextColor(resources.getColor(appstacks.message.demo.R.drawable.ic_launcher_background));
                    holder.iconView.setImageResource(R.drawable.durec_radiobutton_checked);
                } else {
                    holder.nameText.setTextColor(resources.getColor(appstacks.message.R.drawable.tooltip_frame_light));
                    holder.iconView.setImageResource(R.drawable.durec_radiobutton_normal);
                }

                AudioItem item = items.get(position);
                holder.nameText.setText(item.name);
                if (itemType == 1) {
                    holder.itemView.setOnClickListener(v -> {
                        // Playback uses the list position as the sound index, the same number that
                        // is saved.
                        NotificationType.playSound(NewsNotificationSelectAudioActivity.this, position);
                        int lastSelectedIndex = selectedIndex;
                        selectedIndex = position;
                        saveSelection(selectedIndex);
                        selectedOption = items.get(selectedIndex).name;
                        // Refreshing the old and the new position updates both radio icons without
                        // rebinding the whole list. Tapping the already selected row refreshes
                        // that one row twice.
                        adapter.notifyItemChanged(lastSelectedIndex);
                        adapter.notifyItemChanged(selectedIndex);
                    });
                } else if (itemType == 0) {
                    // default value
                    holder.itemView.setOnClickListener(v -> {
                        // The default row plays no sound but still saves index 0, so the stored
                        // value always matches the highlighted row.
                        int lastSelectedIndex = selectedIndex;
                        selectedIndex = position;
                        saveSelection(selectedIndex);
                        selectedOption = defaultOption;
                        adapter.notifyItemChanged(lastSelectedIndex);
                        adapter.notifyItemChanged(selectedIndex);
                    });
                }
            }

            @Override
            public int getItemCount() {
                return items.size();
            }

            @Override
            public int getItemViewType(int position) {
                // Position 0 is the default row (type 0), and every later row has type 1. The -1
                // branch never occurs for the positions RecyclerView passes.
                if (position == 0) {
                    return 0;
                } else if (position > 0) {
                    return 1;
                } else {
                    return -1;
                }
            }
        };

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setLayoutAnimation(null);
    }

    private void initToolbar() {
        TextView title = (TextView) findViewById(R.id.durec_title);
        title.setText(appstacks.message.R.style.Base_Widget_AppCompat_PopupMenu_Overflow);

        View back = findViewById(R.id.durec_back);
        back.setOnClickListener(v -> finish());
    }

    private void loadAudioOptions() {
        Resources resources = getResources();
        // This is the same array NewsNotificationActivity reads in onResume. An empty array or a
        // saved index beyond its length makes the lookup below throw.
        String[] options = resources.getStringArray(com.rx2androidnetworking.R.bool.abc_config_showMenuShortcutsWhenKeyboardPresent);
        for (int i = 0; i < options.length; i++) {
            String option = options[i];
            AudioItem item = new AudioItem(option);
            items.add(item);
        }
        // The initial name is the resource text even for index 0, whereas a tap on row 0 records
        // "none".
        selectedOption = options[selectedIndex];
    }

    private void saveSelection(int selectedIndex) {
        Intent intent = getIntent();
        // The type is re-read from the launching intent on every save. An unknown type saves
        // nothing.
        int type = intent.getIntExtra("type", -1);
        if (type == NotificationType.SOUND_SUBSCRIPTION) {
            LiveConfig.setSubscriptionSoundIndex(selectedIndex);
        } else if (type == NotificationType.SOUND_DONATION) {
            LiveConfig.setDonationSoundIndex(selectedIndex);
        }
    }

    @Override
    public void finish() {
        // Tracking runs after super.finish(), so it fires for every path that calls finish(),
        // including the toolbar back arrow and Activity's default back handling.
        super.finish();

        Intent intent = getIntent();
        int type = intent.getIntExtra("type", -1);
        if (type == NotificationType.SOUND_SUBSCRIPTION) {
            LiveGoalTracker.trackSubscriptionSoundSelected(selectedOption);
        } else if (type == NotificationType.SOUND_DONATION) {
            LiveGoalTracker.trackDonationSoundSelected(selectedOption);
        }
    }

    @Override
    public String getPageName() {
        return "NewsNotificationSelectAudioActivity";
    }

    @Override
    protected String getPlatform() {
        return "youtube";
    }

    /**
     * Caches the name text and radio icon of one row, so binding does not search the row's views
     * again.
     */
    private class AudioViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView iconView;

        AudioViewHolder(View itemView) {
            super(itemView);
            this.nameText = (TextView) itemView.findViewById(R.id.news_notification_item_name);
            this.iconView = (ImageView) itemView.findViewById(R.id.news_notification_item_icon);
        }
    }

    /**
     * Wraps one option's display name; the option's position in items is its sound index.
     */
    private class AudioItem {
        String name;

        AudioItem(String name) {
            this.name = name;
        }
    }
}
