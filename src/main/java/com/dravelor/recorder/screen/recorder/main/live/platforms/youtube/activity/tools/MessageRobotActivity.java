/*
 * Shows and edits the settings of a YouTube live chat message robot: a master switch, subscribe,
 * donation and welcome message switches, a welcome response duration, and up to five custom
 * replies. On create, settings are read from LiveConfig into two copies, originalSettings and
 * currentSettings. Unless LiveConfig reports the moderator as authorized, remote settings are then
 * loaded and copied into both. Taps change only currentSettings. On stop, a difference from
 * originalSettings is pushed through MessageRobotApi, except on the stop caused by opening the
 * reply editor. Custom replies come back from CustomReplyEditActivity through onActivityResult and
 * are applied to the list in place.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.data.remote.live.youtube.robot.MessageRobotResponse.RemoteConfig;
import com.dravelor.recorder.screen.recorder.BaseActivity;
import com.dravelor.recorder.screen.recorder.DuRecorderApplication;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.manager.YoutubeAccountManager;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.robot.MessageRobotApi;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.robot.RobotIconSpan;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.robot.model.MessageRobotSettings;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.robot.model.ReplyItem;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.channel.ChannelInfoFetcher;
import com.dravelor.recorder.screen.recorder.main.live.tools.LiveConfig;
import com.dravelor.recorder.screen.recorder.main.live.tools.report.LiveGoalTracker;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.ui.DuSwitchButton;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.Logger;
import com.dravelor.recorder.screen.recorder.utils.NetworkUtils;
import com.dravelor.recorder.screen.recorder.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Handles clicks for all rows listed in clickableIds through one onClick. It keeps the reply list,
 * the two settings copies and the editingReply flag as shared state for the callbacks below.
 */
public class MessageRobotActivity extends BaseActivity implements View.OnClickListener {

    private DuSwitchButton messageRobotSwitch;
    private DuSwitchButton subscribeMsgSwitch;
    private DuSwitchButton donationMsgSwitch;
    private DuSwitchButton welcomeMsgSwitch;

    private TextView exampleMsgOne;
    private TextView exampleMsgTwo;
    private TextView exampleMsgThree;
    private TextView welcomeMsgSubtitle;

    private ViewGroup sendMsgContainer;
    private ViewGroup welcomeMsgDurationContainer;
    private ScrollView mainScrollView;
    private View welcomeMsgDivideLine;

    private View loadingView;

    private View customReplyEmptyContainer;
    private RecyclerView customReplyRecyclerView;

    private ProgressBar enableLoading;

    /**
     * Baseline the current settings are compared against. It is filled from LiveConfig and
     * overwritten by remote settings, but is never changed by user taps, so hasSettingsChanged
     * compares against it.
     */
    private MessageRobotSettings originalSettings;
    /**
     * Working copy that every switch, the seek bar and the authorize flow write to. It is what
     * gets pushed and persisted.
     */
    private MessageRobotSettings currentSettings;

    /**
     * Set just before the reply editor is launched, so that the onStop caused by that launch skips
     * pushing settings. syncSettingsOnStop clears it on that stop.
     */
    private boolean editingReply;
    private TextView welcomeMsgDurationValue;
    private SeekBar durationSeekBar;

    private CustomDialog authorizeDialog;
    /**
     * Reply list backing replyAdapter, kept newest first. Both setTopItems and canAddReply cap it
     * at 5 entries.
     */
    private List<ReplyItem> customReplyItems = new ArrayList<>(5);

    /**
     * Listeners go on these container rows rather than the switches, which initViews makes
     * non-clickable, so a tap anywhere on a row reaches onClick.
     */
    private int[] clickableIds = {
            R.id.message_robot_switch_container,
            R.id.subscribe_msg_switch_container,
            R.id.donation_msg_switch_container,
            R.id.welcome_msg_switch_container,
            R.id.custom_reply_add_btn
    };


    /**
     * Created at field initialization, so it already exists when initViews attaches it and when
     * the notify helpers run.
     */
    private RecyclerView.Adapter replyAdapter = new RecyclerView.Adapter() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(MessageRobotActivity.this).inflate(R.layout.durec_robot_custom_reply_item_layout, parent, false);
            return new CustomReplyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CustomReplyViewHolder customH = (CustomReplyViewHolder) holder;
            // Reads straight from customReplyItems, so every change to that list must be followed
            // by one of the notify helpers to keep the view in step.
            ReplyItem item = customReplyItems.get(position);
            customH.bind(item);
        }

        @Override
        public int getItemCount() {
            return customReplyItems.size();
        }
    };

    /**
     * Plain launch with no extras; all state is read from LiveConfig and the remote API once the
     * activity is running.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MessageRobotActivity.class);
        context.startActivity(intent);
    }

    /**
     * Fetches the robot's server-side config and, on success, makes it both the baseline and the
     * working copy. It saves it to prefs, and replaces the reply list with at most five items
     * sorted newest id first. Failure and a null config only hide the loading view, leaving the
     * LiveConfig values on screen.
     */
    private void loadRemoteSettings() {
        MessageRobotApi.getRemoteInfo(new MessageRobotApi.RemoteInfoCallback() {
            @Override
            public void onSuccess(RemoteConfig remoteConfig) {
                Logger.log("mssgrbtcy", "get remote info success.");
                // The callback can arrive after the activity is closing, when touching views or
                // prefs is no longer wanted.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (remoteConfig == null) {
                    hideLoading();
                    return;
                }

                // Both copies are filled so they stay equal after the load, and hasSettingsChanged
                // does not report the remote values as a user change on stop.
                fillSettings(remoteConfig, originalSettings);
                fillSettings(remoteConfig, currentSettings);
                saveSettingsToPrefs(currentSettings);

                setTopItems(remoteConfig.getItems());
                // Sorts by descending id after truncation, so ids 3, 7, 5 display as 7, 5, 3.
                // Which five are kept depends on the order the server sent them in, not on their
                // ids.
                Collections.sort(customReplyItems, (r1, r2) -> Long.compare(r2.id, r1.id));
                refreshAdapter();
                refreshUi(originalSettings);
                hideLoading();
            }

            @Override
            public void onFailure(String error) {
                Logger.log("mssgrbtcy", "get remote info failed.");
                hideLoading();
            }
        });
    }

    /**
     * Clears first, so a null list leaves the reply section empty instead of keeping stale items.
     */
    private void setTopItems(List<ReplyItem> items) {
        customReplyItems.clear();
        if (items == null) {
            return;
        }
        int count = items.size();
        int maxCount = 5;
        // With 8 remote items, count becomes 5 and only items 0 to 4 are copied.
        count = Math.min(count, maxCount);
        for (int i = 0; i < count; i++) {
            ReplyItem replyItem = items.get(i);
            customReplyItems.add(replyItem);
        }
    }

    /**
     * Copies only the five switch and duration fields. Custom replies are handled separately by
     * setTopItems.
     */
    private void fillSettings(RemoteConfig remoteConfig, MessageRobotSettings settings) {
        if (settings == null || remoteConfig == null) {
            return;
        }
        settings.setRobotEnabled(remoteConfig.getRobotEnabled());
        settings.setSubscribeEnabled(remoteConfig.getSubscribeEnabled());
        settings.setDonationEnabled(remoteConfig.getDonationEnabled());
        settings.setWelcomeEnabled(remoteConfig.getWelcomeEnabled());
        settings.setWelcomeDuration(remoteConfig.getWelcomeDuration());
    }

    /**
     * Applies every switch, the section visibility, the duration and the empty state from one
     * settings object. It is guarded against running on a closing activity, since remote callbacks
     * call it.
     */
    private void refreshUi(MessageRobotSettings settings) {
        if (settings == null || isFinishing() || isDestroyed()) {
            return;
        }
        setSendMsgVisible(settings.isRobotEnabled());
        setWelcomeDurationVisible(settings.isWelcomeEnabled());
        messageRobotSwitch.setChecked(settings.isRobotEnabled());
        subscribeMsgSwitch.setChecked(settings.isSubscribeEnabled());
        donationMsgSwitch.setChecked(settings.isDonationEnabled());
        welcomeMsgSwitch.setChecked(settings.isWelcomeEnabled());
        setDivideLineVisible(settings.isWelcomeEnabled());
        // Stored milliseconds are rounded to whole minutes before they reach the seek bar, for
        // example 600000 ms gives 10 min.
        updateDurationText(msToMinutes(settings.getWelcomeDuration()));
        updateEmptyState();
    }

    private void refreshAdapter() {
        if (replyAdapter != null) {
            replyAdapter.notifyDataSetChanged();
        }
    }

    private void notifyItemAdded(int index) {
        if (replyAdapter != null) {
            replyAdapter.notifyItemInserted(index);
        }
    }

    private void notifyItemUpdated(int index) {
        if (replyAdapter != null) {
            replyAdapter.notifyItemChanged(index);
        }
    }

    private void notifyItemRemoved(int index) {
        if (replyAdapter != null) {
            replyAdapter.notifyItemRemoved(index);
        }
    }

    /**
     * Exactly one of the list and its empty placeholder is visible: the placeholder shows for zero
     * items, the list for one or more.
     */
    private void updateEmptyState() {
        boolean empty = customReplyItems.size() == 0;
        customReplyRecyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        customReplyEmptyContainer.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the baseline from persisted LiveConfig values. It must run before initViews, whose
     * refreshUi(originalSettings) reads it.
     */
    private void initSettings() {
        boolean messageRobotEnabled = LiveConfig.isRobotEnabled();
        boolean subscribeMsgEnabled = LiveConfig.isSubscribeEnabled();
        boolean donationMsgEnabled = LiveConfig.isDonationEnabled();
        boolean welcomeMsgEnabled = LiveConfig.isWelcomeEnabled();
        long welcomeResponseDuration = LiveConfig.getWelcomeDuration();
        originalSettings = new MessageRobotSettings(
                messageRobotEnabled,
                subscribeMsgEnabled,
                donationMsgEnabled,
                welcomeMsgEnabled,
                welcomeResponseDuration);

        // The copy constructor gives currentSettings its own object, so edits to it leave
        // originalSettings intact for comparison.
        currentSettings = new MessageRobotSettings(originalSettings);
    }

    /**
     * Writes all five values to LiveConfig. A null settings object writes nothing.
     */
    private void saveSettingsToPrefs(MessageRobotSettings settings) {
        if (settings == null) {
            return;
        }
        LiveConfig.setRobotEnabled(settings.isRobotEnabled());
        LiveConfig.setSubscribeEnabled(settings.isSubscribeEnabled());
        LiveConfig.setDonationEnabled(settings.isDonationEnabled());
        LiveConfig.setWelcomeEnabled(settings.isWelcomeEnabled());
        LiveConfig.setWelcomeDuration(settings.getWelcomeDuration());
    }

    /**
     * Checks the current visibility first, so repeated calls do not reset it.
     */
    private void showLoading() {
        if (loadingView != null) {
            if (loadingView.getVisibility() != View.VISIBLE) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            if (loadingView.getVisibility() == View.VISIBLE) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Depends on MessageRobotSettings.equals comparing the five values; both copies are set in
     * initSettings before this can run.
     */
    private boolean hasSettingsChanged() {
        return !originalSettings.equals(currentSettings);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.durec_message_robot_activity);

        initSettings();
        setupTitleBar();
        initViews();

        // When LiveConfig reports the moderator as authorized, the robot switch is turned off in
        // currentSettings and no remote load happens. Otherwise the loading view stays up until
        // loadRemoteSettings reports back.
        if (LiveConfig.isModeratorAuthorized()) {
            setRobotEnabled(false);
        } else {
            showLoading();
            loadRemoteSettings();
        }
    }

    /**
     * Finds views, wires listeners and shows originalSettings. initDurationSeekBar must run before
     * refreshUi, because updateDurationText returns early while the seek bar fields are still
     * null.
     */
    private void initViews() {
        adjustPreviewSize();

        mainScrollView = findViewById(R.id.main_scroll_view);
        loadingView = findViewById(R.id.loading_view);
        sendMsgContainer = findViewById(R.id.send_msg_container);
        welcomeMsgDurationContainer = findViewById(R.id.welcome_msg_response_duration_container);
        messageRobotSwitch = findViewById(R.id.message_robot_switch);
        // Each switch is made non-clickable so its row container receives the tap. onClick then
        // decides the new state, and for the robot switch that can mean an authorization dialog
        // first.
        messageRobotSwitch.setClickable(false);
        subscribeMsgSwitch = findViewById(R.id.subscribe_msg_switch);
        subscribeMsgSwitch.setClickable(false);
        donationMsgSwitch = findViewById(R.id.donation_msg_switch);
        donationMsgSwitch.setClickable(false);
        welcomeMsgSwitch = findViewById(R.id.welcome_msg_switch);
        welcomeMsgSwitch.setClickable(false);
        welcomeMsgDivideLine = findViewById(R.id.welcome_msg_divide_line);
        welcomeMsgSubtitle = findViewById(R.id.welcome_msg_subtitle);

        enableLoading = findViewById(R.id.message_robot_enable_loading);

        customReplyEmptyContainer = findViewById(R.id.custom_reply_empty_container);
        customReplyRecyclerView = findViewById(R.id.custom_reply_items_recycler_view);
        customReplyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        customReplyRecyclerView.setAdapter(replyAdapter);

        for (int clickableId : clickableIds) {
            findViewById(clickableId).setOnClickListener(this);
        }


        // The seek bar's listener is attached before refreshUi sets its progress, so the minute
        // label is also updated by onProgressChanged.
        initDurationSeekBar();
        initExamples();
        refreshUi(originalSettings);
    }

    private void setupTitleBar() {
        TextView title = findViewById(R.id.durec_title);
        title.setText(R.string.durec_message_robot);
        findViewById(R.id.durec_back).setOnClickListener(v -> onBackPressed());
    }

    /**
     * Sizes the preview box to 16:9 of the width left after its margins. A 1080 px screen with 30
     * px margins on each side gives 1020 wide and 1020*9/16 = 573 high, using integer division. It
     * mutates the existing layout params in place before the first layout pass.
     */
    private void adjustPreviewSize() {
        View previewContainer = findViewById(R.id.preview_container);
        int screenWidth = ScreenUtils.getScreenWidth(this);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) previewContainer.getLayoutParams();
        int containerWidth = screenWidth - params.leftMargin - params.rightMargin;
        int containerHeight = containerWidth * 9 / 16;
        params.width = containerWidth;
        params.height = containerHeight;
    }

    private void updateDurationText(int duration) {
        if (welcomeMsgDurationValue == null || durationSeekBar == null) {
            return;
        }
        // Converts minutes back to seek bar progress by subtracting the 5 minute floor, so 10
        // minutes sets progress 5. A programmatic change does not fire onStopTrackingTouch, so
        // currentSettings is left untouched here.
        durationSeekBar.setProgress(duration - 5);
        welcomeMsgDurationValue.setText(duration + "min");
    }

    // Seek bar progress 0..25 maps to 5..30 minutes
    private void initDurationSeekBar() {
        // The label follows the thumb live, while currentSettings is written only when the user
        // releases the thumb.
        welcomeMsgDurationValue = findViewById(R.id.welcome_msg_response_current_value);
        durationSeekBar = findViewById(R.id.welcome_msg_response_duration_seekbar);
        durationSeekBar.setMax(30 - 5);
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                welcomeMsgDurationValue.setText((progress + 5) + "min");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress 5 becomes 10 minutes, so 600000 ms is stored.
                long durationMs = minutesToMs(seekBar.getProgress() + 5);
                currentSettings.setWelcomeDuration(durationMs);
            }
        });
    }

    /**
     * Fills three static preview lines for the chat layout. Only the third, sent under the robot's
     * own name, carries the robot icon.
     */
    private void initExamples() {
        exampleMsgOne = findViewById(R.id.example_msg_one);
        exampleMsgTwo = findViewById(R.id.example_msg_two);
        exampleMsgThree = findViewById(R.id.example_msg_three);

        String robotName = getResources().getString(R.string.durec_message_robot_name);
        exampleMsgOne.setText(buildExampleMessage("Milkman", "wish my luck friend :)", false));
        exampleMsgTwo.setText(buildExampleMessage("Ashe", "watch ur back!!!", false));
        exampleMsgThree.setText(buildExampleMessage(robotName, "Ashe just donated $10!", true));
    }

    /**
     * Swaps the robot switch for a spinner while authorization runs. INVISIBLE keeps the switch's
     * space, so the row does not shift.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            messageRobotSwitch.setVisibility(View.INVISIBLE);
            enableLoading.setVisibility(View.VISIBLE);
        } else {
            messageRobotSwitch.setVisibility(View.VISIBLE);
            enableLoading.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each row toggles its value in currentSettings and mirrors it on its switch, then reports the
     * new state to LiveGoalTracker. The robot switch is the exception: turning it on goes through
     * showAuthorizeDialog instead of being set directly.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.message_robot_switch_container) {
            // This is the state the tap would produce, computed before anything changes. It is
            // tracked even if authorization later fails or is cancelled.
            boolean robotEnabled = !currentSettings.isRobotEnabled();
            LiveGoalTracker.trackRobotEnabled(robotEnabled);
            if (robotEnabled) {
                // The robot is switched on only from the authorization success callback, so a
                // failed or cancelled authorization leaves it off.
                showAuthorizeDialog();
            } else {
                setRobotEnabled(false);
            }
        } else if (v.getId() == R.id.subscribe_msg_switch_container) {
            currentSettings.setSubscribeEnabled(!currentSettings.isSubscribeEnabled());
            subscribeMsgSwitch.setChecked(currentSettings.isSubscribeEnabled());
            LiveGoalTracker.trackSubscribeSwitch(currentSettings.isSubscribeEnabled());
        } else if (v.getId() == R.id.donation_msg_switch_container) {
            currentSettings.setDonationEnabled(!currentSettings.isDonationEnabled());
            donationMsgSwitch.setChecked(currentSettings.isDonationEnabled());
            LiveGoalTracker.trackDonationSwitch(currentSettings.isDonationEnabled());
        } else if (v.getId() == R.id.welcome_msg_switch_container) {
            currentSettings.setWelcomeEnabled(!currentSettings.isWelcomeEnabled());
            welcomeMsgSwitch.setChecked(currentSettings.isWelcomeEnabled());
            setWelcomeDurationVisible(currentSettings.isWelcomeEnabled());
            setDivideLineVisible(currentSettings.isWelcomeEnabled());
            if (currentSettings.isWelcomeEnabled()) {
                scrollToBottom();
            }
            LiveGoalTracker.trackWelcomeSwitch(currentSettings.isWelcomeEnabled());
        } else if (v.getId() == R.id.custom_reply_add_btn) {
            // At 5 replies, the editor is not opened and a toast shows the limit; the tap is
            // tracked either way.
            if (canAddReply()) {
                editingReply = true;
                // A null item opens the editor for a new reply, and its result returns to
                // onActivityResult under request code 256.
                CustomReplyEditActivity.start(this, null, 256);
            } else {
                ToastUtils.show(getString(R.string.durec_robot_reply_content_items_counts_exceed_limit, 5));
            }
            LiveGoalTracker.trackAddReply();
        }
    }

    /**
     * Caps the list at 5. This covers both the add button and replies returned from the editor.
     */
    private boolean canAddReply() {
        int count = customReplyItems.size();
        return count < 5;
    }

    private void scrollToBottom() {
        // Posting waits until the newly shown duration row has been laid out, so the scroll
        // reaches the true bottom.
        mainScrollView.post(() -> {
            mainScrollView.fullScroll(View.FOCUS_DOWN);
        });
    }

    /**
     * Updates the working copy, the switch and the send-message section together. It does not
     * write LiveConfig; that happens on back press or after a successful push.
     */
    private void setRobotEnabled(boolean enabled) {
        currentSettings.setRobotEnabled(enabled);
        messageRobotSwitch.setChecked(enabled);
        setSendMsgVisible(enabled);
    }

    private void setSendMsgVisible(boolean visible) {
        sendMsgContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setWelcomeDurationVisible(boolean visible) {
        welcomeMsgDurationContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Inverted relative to its argument: passing true hides the divider, so the divider shows only
     * while the welcome duration block is hidden.
     */
    private void setDivideLineVisible(boolean visible) {
        welcomeMsgDivideLine.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Produces "name : message" with the name coloured. With hasIcon, a leading placeholder word
     * is covered by an image span.
     */
    private SpannableStringBuilder buildExampleMessage(String name, String message, boolean hasIcon) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString namePart = new SpannableString(name);
        if (hasIcon) {
            String iconDesc = "icon ";
            builder.append(iconDesc);
            // The span covers index 0 up to length - 1, so the image replaces "icon" and the
            // trailing space stays as a gap before the name.
            builder.setSpan(new RobotIconSpan(DuRecorderApplication.getAppContext(), R.drawable.durec_robot_message_icon, 1), 0, iconDesc.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        namePart.setSpan(new ForegroundColorSpan(getResources().getColor(appstacks.message.R.drawable.notification_bg_low_normal)), 0, namePart.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The name is appended after the optional icon, so the coloured name span keeps its own
        // offsets inside namePart.
        builder.append(namePart).append(" : ").append(message);
        return builder;
    }

    /**
     * Applies one edit from CustomReplyEditActivity to the in-memory list and notifies only the
     * affected row, not the whole adapter.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 256 is the one used by both the add button and item taps. Other request codes and
        // cancelled results are ignored.
        if (resultCode == RESULT_OK && requestCode == 256) {
            int operationCode = data.getIntExtra("reply_extra_operation", -1);
            Parcelable parcelableExtra = data.getParcelableExtra("reply_extra_item");
            // Results without a ReplyItem extra are dropped before any list change.
            if (!(parcelableExtra instanceof ReplyItem)) {
                return;
            }
            ReplyItem replyItem = (ReplyItem) parcelableExtra;
            Logger.log("mssgrbtcy", "result ok, item = " + replyItem.toString());
            // Operation codes: 1 = add, 2 = update, 3 = delete
            if (operationCode == 1) {
                if (canAddReply()) {
                    // New items go to index 0, keeping the newest-first order set by the sort in
                    // loadRemoteSettings. When the list is already full the item is dropped
                    // without a message.
                    customReplyItems.add(0, replyItem);
                    notifyItemAdded(0);
                }
            } else if (operationCode == 2) {
                // Matching is by id, not position, because the list can differ from the order the
                // editor saw it in. An update copies fields into the existing object.
                int position = findItemPosition(replyItem.id);
                Logger.log("mssgrbtcy", "update position = " + position);
                if (position >= 0) {
                    ReplyItem item = customReplyItems.get(position);
                    item.update(replyItem);
                    notifyItemUpdated(position);
                }
            } else if (operationCode == 3) {
                int position = findItemPosition(replyItem.id);
                Logger.log("mssgrbtcy", "delete position = " + position);
                if (position >= 0) {
                    // Removal by int index, after findItemPosition returned a valid position.
                    customReplyItems.remove(position);
                    notifyItemRemoved(position);
                }
            }
            // Runs after every handled result, so adding the first reply or removing the last one
            // swaps the list and its placeholder.
            updateEmptyState();
        }
    }

    /**
     * Linear scan returning the first index whose id matches, or -1 if none does. With at most 5
     * items this is cheap.
     */
    private int findItemPosition(long id) {
        int count = customReplyItems.size();
        for (int i = 0; i < count; i++) {
            if (customReplyItems.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Asks for confirmation before making the robot a chat moderator through MessageRobotApi.
     */
    protected void showAuthorizeDialog() {
        LiveGoalTracker.trackShowAuthorize();
        // Built once and reused; the isShowing check stops a second tap from stacking a duplicate.
        if (authorizeDialog == null) {
            View dialogView = LayoutInflater.from(this).inflate(android.support.v7.appcompat.R.id.custom, null);
            ImageView emojiIcon = (ImageView) dialogView.findViewById(R.id.emoji_icon);
            emojiIcon.setImageResource(R.drawable.durec_share_guide_dialog_img);

            View emojiTitle = dialogView.findViewById(R.id.emoji_title);
            emojiTitle.setVisibility(View.GONE);

            TextView emojiMessage = (TextView) dialogView.findViewById(R.id.emoji_message);
            emojiMessage.setText(appstacks.message.R.style.Widget_AppCompat_ListMenuView);

            CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(this)
                    .setTitle((String) null)
                    .setView(dialogView)
                    .setCancelable(true)
                    .setPositiveButton(appstacks.message.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse, (dialog, which) -> {
                        LiveGoalTracker.trackAuthorizeConfirm();
                        dialog.dismiss();
                        // The network check comes after dismissing, so a failure shows only the
                        // error toast and no spinner.
                        if (!NetworkUtils.isNetworkAvailable(MessageRobotActivity.this, true)) {
                            ToastUtils.showError(R.string.durec_network_error);
                            LiveGoalTracker.trackError("net work is not available");
                            return;
                        }
                        setLoading(true);
                        // The spinner stays up until one of the two callbacks runs; both hide it.
                        MessageRobotApi.authorizeModerator(new MessageRobotApi.ModeratorCallback() {
                            @Override
                            public void onSuccess(String accountId) {
                                setLoading(false);
                                // Only here is the robot turned on in currentSettings, which
                                // onStop later pushes because it now differs from
                                // originalSettings.
                                setRobotEnabled(true);
                                LiveConfig.setModeratorAuthorized(false);
                                LiveGoalTracker.trackAuthorized();
                            }

                            @Override
                            public void onFailure(int code) {
                                Logger.log("mssgrbtcy", "add moderator failed!");
                                // Code 2: no live broadcast running
                                if (code == 2) {
                                    // Both failure branches leave the robot off and show a toast
                                    // specific to the cause.
                                    ToastUtils.show(R.string.durec_failed_enable_bot_no_live);
                                    LiveGoalTracker.trackError("live streaming not enable");
                                } else {
                                    ToastUtils.show(R.string.durec_failed_set_moderator_no_bot);
                                    LiveGoalTracker.trackError("authorize moderator failed");
                                }
                                setLoading(false);
                            }
                        });
                    })
                    .setNegativeButton(appstacks.message.R.style.TextAppearance_AppCompat_Caption, (dialog, which) -> {
                        dialog.dismiss();
                        LiveGoalTracker.trackError("cancel authorize moderator");
                    });
            authorizeDialog = builder.create();
        }
        if (!authorizeDialog.isShowing()) {
            authorizeDialog.show();
        }
    }

    /**
     * Fills the welcome hint with the account id when one is known. Otherwise it uses the fetched
     * channel title, falling back to "Streamer" when the channel is empty or the fetch errors.
     */
    private void loadWelcomeName() {
        String accountId = YoutubeAccountManager.getInstance().getAccountId();
        if (accountId == null) {
            ChannelInfoFetcher.fetch(new ChannelInfoFetcher.ChannelCallback() {
                @Override
                public void onSuccess(ChannelInfoFetcher.ChannelInfo info) {
                    setWelcomeText(info.getTitle());
                }

                @Override
                public void onEmpty() {
                    setWelcomeText("Streamer");
                }

                @Override
                public void onError(Exception e) {
                    setWelcomeText("Streamer");
                }
            });
        } else {
            setWelcomeText(accountId);
        }
    }

    /**
     * The format string takes two arguments: the stream name and an angle-bracketed tag from
     * buildChannelTag.
     */
    private void setWelcomeText(String streamName) {
        String hintChannel = buildChannelTag();
        String content = getResources().getString(R.string.durec_welcome_message_hint, streamName, hintChannel);
        welcomeMsgSubtitle.setText(content);
    }

    private String buildChannelTag() {
        return "<" + getResources().getString(appstacks.message.R.style.Base_Widget_AppCompat_ActivityChooserView) + ">";
    }

    /**
     * Sends the settings to the server asynchronously. On success it persists currentSettings,
     * which is read when the callback runs, not the argument. On failure it restores the previous
     * robot flag in prefs and sends a local broadcast.
     */
    private void pushSettings(MessageRobotSettings settings) {
        Logger.log("mssgrbtcy", "applyMessageRobotSettings");
        MessageRobotApi.applySettings(settings, new MessageRobotApi.SettingsCallback() {
            // Captured when the callback is created, that is at the time of the push, so the robot
            // flag can be restored to the value the baseline held then.
            boolean prevEnabled = originalSettings.robotEnabled;

            @Override
            public void onSuccess() {
                saveSettingsToPrefs(currentSettings);
                Logger.log("mssgrbtcy", "applyMessageRobotSettings success");
            }

            @Override
            public void onFailure(String error) {
                // Only the robot flag is rolled back in prefs; the other four values are not
                // written on failure.
                LiveConfig.setRobotEnabled(prevEnabled);
                Intent broadcastIntent = new Intent("action_message_robot_settings_failed");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
                ToastUtils.show(R.string.durec_message_robot_info_save_failed);
            }
        });
    }

    /**
     * Runs on every return to the screen, so the welcome hint follows changes to the account or
     * channel.
     */
    @Override
    protected void onStart() {
        super.onStart();
        loadWelcomeName();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Persists the robot flag right away on back, ahead of the asynchronous push from onStop.
        LiveConfig.setRobotEnabled(currentSettings.isRobotEnabled());
    }

    @Override
    protected void onStop() {
        super.onStop();
        syncSettingsOnStop();
    }

    private void syncSettingsOnStop() {
        // Pushes only when something changed and the stop was not caused by opening the reply
        // editor.
        if (hasSettingsChanged() && !editingReply) {
            Logger.log("mssgrbtcy", "update change setting.");
            pushSettings(currentSettings);
        } else if (editingReply) {
            editingReply = false;
        }
    }

    /**
     * Rounds to the nearest minute: 150000 ms is 2.5 + 0.5 = 3.0, giving 3, and 89999 ms gives 1.
     * Zero or negative input gives 0.
     */
    private int msToMinutes(long ms) {
        if (ms <= 0) {
            return 0;
        }
        return (int) (1.0f * ms / (60 * 1000) + 0.5f);
    }

    private long minutesToMs(int minutes) {
        if (minutes <= 0) {
            return 0;
        }
        // The product is computed as int before widening to long; for the 5 to 30 minutes the seek
        // bar produces, 30 gives 1800000.
        return minutes * 60 * 1000;

    }

    @Override
    protected String getPlatformName() {
        return "youtube";
    }

    @Override
    public String getPageName() {
        return "MessageRobotActivity";
    }

    /**
     * Shows one reply's text and either its duration in minutes or a disabled label. A tap reopens
     * it in the editor.
     */
    private class CustomReplyViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private TextView subtitleView;
        private TextView statusView;

        public CustomReplyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            subtitleView = itemView.findViewById(R.id.custom_reply_item_subtitle);
            statusView = itemView.findViewById(R.id.custom_reply_item_status);
        }

        public void bind(ReplyItem replyItem) {
            if (replyItem == null) {
                return;
            }
            subtitleView.setText(replyItem.text);
            if (replyItem.enabled) {
                // Duration is stored in milliseconds and rounded by msToMinutes, so 300000 shows
                // "5 min".
                statusView.setText(msToMinutes(replyItem.duration) + " min");
            } else {
                statusView.setText(R.string.durec_watermark_disabled);
            }
            // The listener captures this bound item, and since it is rebound on every bind, a
            // recycled row never opens a stale item. editingReply is set first so the following
            // onStop skips the push.
            itemView.setOnClickListener(v -> {
                editingReply = true;
                Logger.log("mssgrbtcy", "click id = " + replyItem.id);
                CustomReplyEditActivity.start(
                        MessageRobotActivity.this,
                        replyItem,
                        256
                );
            });
        }
    }
}
