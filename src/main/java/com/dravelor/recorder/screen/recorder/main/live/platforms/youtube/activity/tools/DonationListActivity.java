/*
 * Settings screen for the live-stream donation list. It offers a master switch, a top-donation
 * switch and a ranking-period picker above a preview rank view filled with three fixed entries.
 * Both switches are non-clickable, so taps on their rows go through onClick, which flips the
 * switch, persists the setting and shows or hides dependent rows. Turning the list on needs a
 * saved PayPal account. Without one, a dialog sends the user to the reward guide, and a later
 * local broadcast enables the list once an account exists. The receiver lives from onCreate to
 * onDestroy, and the rank view is active only between onResume and onPause.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.BaseActivity;
import com.dravelor.recorder.screen.recorder.main.donation.model.DonationInfo;
import com.dravelor.recorder.screen.recorder.main.donation.ui.view.DonationRankView;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.manager.YoutubeAccountManager;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.donation.config.YoutubeLiveConfig;
import com.dravelor.recorder.screen.recorder.main.live.tools.LiveToolsSettings;
import com.dravelor.recorder.screen.recorder.main.live.tools.report.LiveReporter;
import com.dravelor.recorder.screen.recorder.main.settings.picker.OptionPicker;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.ui.DuSwitchButton;

import java.util.ArrayList;
import java.util.List;

public class DonationListActivity extends BaseActivity implements View.OnClickListener {
    private static final String ACTION_PAYPAL_UPDATED =
            "com.dravelor.recorder.audio.videoeditor.action.PAYPAL_UPDATED";

    private DuSwitchButton rewardSwitch;
    /**
     * Set when the user leaves for the reward guide from payPalDialog. The next matching broadcast
     * clears it and may switch the list on.
     */
    private boolean awaitingReward;
    private DuSwitchButton topMaxSwitch;
    private CustomDialog payPalDialog;
    private View topMaxItem;
    /**
     * Days covered by the ranking, as mapped in showRankRangePicker: 1 for a single stream, 7 for
     * a week, 30 for a month, otherwise 0.
     */
    private int rankRange;
    private DonationRankView rankView;
    private BroadcastReceiver payPalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), ACTION_PAYPAL_UPDATED)) {
                if (awaitingReward) {
                    awaitingReward = false;
                    // Toggles only if an account now exists and the switch is still off, since
                    // toggleReward inverts and could otherwise turn the list off. The flag is
                    // cleared even when no account was saved, so later updates don't toggle.
                    if (hasPayPal() && !rewardSwitch.getCheckStatus()) {
                        toggleReward();
                    }
                }
            }
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, DonationListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(android.support.v7.appcompat.R.id.spacer);
        initTitleBar();
        initViews();

        registerPayPalReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterPayPalReceiver();
    }

    @Override
    public String getPageName() {
        return "DonationListActivity";
    }

    @Override
    protected String getPlatformName() {
        return "youtube";
    }

    private void initTitleBar() {
        TextView titleView = (TextView) findViewById(R.id.durec_title);
        titleView.setText(appstacks.message.R.style.Widget_AppCompat_CompoundButton_CheckBox);
        findViewById(R.id.durec_back).setOnClickListener(v -> finish());
    }

    private void initViews() {
        initRankList();
        findViewById(R.id.donation_list_item).setOnClickListener(this);
        boolean isRewardOn = YoutubeLiveConfig.getInstance().isDonationListEnabled();
        rewardSwitch = (DuSwitchButton) findViewById(R.id.donation_list_switch);
        // The switch only displays state. The row's click listener does the toggling, so the
        // PayPal check runs first.
        rewardSwitch.setClickable(false);
        rewardSwitch.setChecked(isRewardOn);
        topMaxItem = findViewById(R.id.top_max_item);
        topMaxItem.setOnClickListener(this);
        topMaxSwitch = (DuSwitchButton) findViewById(R.id.top_max_switch);
        topMaxSwitch.setChecked(LiveToolsSettings.isTopDonationEnabled());
        topMaxSwitch.setClickable(false);
        // At startup, the dependent rows follow the stored master setting.
        setTopMaxVisible(isRewardOn);
        setRankVisible(isRewardOn);

        rankRange = YoutubeAccountManager.getInstance().getRankRange();
        ((TextView) findViewById(R.id.rank_by_time)).setText(RankRangeUtils.getRangeText(this, rankRange));

        View customView = LayoutInflater.from(this).inflate(android.support.v7.appcompat.R.id.custom, null);
        ImageView iconView = (ImageView) customView.findViewById(R.id.emoji_icon);
        iconView.setImageResource(android.support.v7.appcompat.R.style.Widget_AppCompat_DropDownItem_Spinner);
        View titleView = customView.findViewById(R.id.emoji_title);
        titleView.setVisibility(View.GONE);
        TextView messageView = (TextView) customView.findViewById(R.id.emoji_message);
        messageView.setText(appstacks.message.R.style.Widget_AppCompat_Light_Spinner_DropDown_ActionBar);

        // Built once and reused on every tap while no PayPal account is set.
        payPalDialog = new CustomDialog
                .DialogBuilder(this)
                .setTitle((String) null)
                .setView(customView)
                .setCancelable(true)
                .setPositiveButton(R.string.durec_go_set, (dialog, which) -> {
                    awaitingReward = true;
                    YoutubeLiveRewardGuideActivity.start(this);
                    dialog.dismiss();
                    LiveReporter.reportGoSetPayPal("youtube_live_reward_list");
                })
                .create();

        findViewById(R.id.rank_by_item).setOnClickListener(this);
    }

    private DonationInfo createDonor(String name, Float totalAmount) {
        DonationInfo entry = new DonationInfo();
        entry.setName(name);
        entry.setAmount(totalAmount);
        // Every entry is given rank 0.
        entry.setRank(0);
        return entry;
    }

    private void initRankList() {
        // Applies the stored range before the list is filled.
        RankRangeUtils.applyRankRange(this, YoutubeAccountManager.getInstance().getRankRange());
        rankView = (DonationRankView) findViewById(R.id.rank_view);
        rankView.setTopDonationAreaVisible(LiveToolsSettings.isTopDonationEnabled());
        rankView.setVisibility(View.VISIBLE);

        List<DonationInfo> donors = new ArrayList<>();

        DonationInfo donor = createDonor("Alex Sample", 3925.0f);
        donors.add(donor);

        donor = createDonor("Nina", 977.8f);
        donors.add(donor);

        donor = createDonor("Sophia", 46.3f);
        donors.add(donor);

        rankView.setDonations(donors);
    }

    private void setTopMaxVisible(boolean visible) {
        topMaxItem.setVisibility(visible ? View.VISIBLE : View.GONE);
        topMaxSwitch.setVisibility(visible ? View.VISIBLE : View.GONE);
        findViewById(R.id.top_max_line).setVisibility(visible ? View.VISIBLE : View.GONE);
        findViewById(R.id.top_max_title).setVisibility(visible ? View.VISIBLE : View.GONE);
        findViewById(R.id.top_max_subtitle).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setRankVisible(boolean visible) {
        findViewById(R.id.rank_by_item).setVisibility(visible ? View.VISIBLE : View.GONE);
        findViewById(R.id.rank_by_time).setVisibility(visible ? View.VISIBLE : View.GONE);
        findViewById(R.id.rank_by_title).setVisibility(visible ? View.VISIBLE : View.GONE);
        findViewById(R.id.rank_by_line).setVisibility(visible ? View.VISIBLE : View.GONE);
        findViewById(R.id.rank_by_right_arrow).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Inverts the switch's current state rather than taking a value. It then persists the new
     * state and shows or hides the top-donation and ranking rows to match.
     */
    private void toggleReward() {
        boolean isRewardOn = !rewardSwitch.getCheckStatus();
        rewardSwitch.setChecked(isRewardOn);
        YoutubeLiveConfig.getInstance().setDonationListEnabled(isRewardOn);
        setTopMaxVisible(isRewardOn);
        setRankVisible(isRewardOn);
        LiveReporter.reportRewardSwitch("youtube_live_reward_list", isRewardOn, false);
    }

    /**
     * Same inversion pattern as toggleReward; the rank view's top area follows the new setting
     * immediately.
     */
    private void toggleTopMax() {
        boolean topMax = !topMaxSwitch.getCheckStatus();
        topMaxSwitch.setChecked(topMax);
        LiveToolsSettings.setTopDonationEnabled(topMax);
        rankView.setTopDonationAreaVisible(topMax);
        LiveReporter.reportTopDonationSwitch(topMax);
    }

    private void showRankRangePicker(Context context) {
        OptionPicker.OptionPickerBuilder builder = new OptionPicker.OptionPickerBuilder()
                .setOnOptionSelectedListener((view, index, option) -> {
                    ((TextView) findViewById(R.id.rank_by_time)).setText(option.text);

                    // Recovers the range by comparing the chosen label with the localized strings.
                    // For example, picking the week option gives 7, and any unmatched label gives
                    // 0.
                    int range = TextUtils.equals(option.text, getString(R.string.durec_live_tools_rank_range_by_single_stream)) ? 1
                            : TextUtils.equals(option.text, getString(R.string.durec_live_tools_rank_range_by_week)) ? 7
                            : TextUtils.equals(option.text, getString(R.string.durec_live_tools_rank_range_by_month)) ? 30
                            : 0;
                    // Saves and reports only on a real change, so reselecting the current option
                    // just relabels the row.
                    if (rankRange != range) {
                        rankRange = range;
                        YoutubeAccountManager.getInstance().setRankRange(rankRange);
                        LiveReporter.reportRankRange(rankRange);
                    }
                })
                .setOptions(RankRangeUtils.getRangeOptions(this))
                .setSelectedOption(RankRangeUtils.getRangeText(this, YoutubeAccountManager.getInstance().getRankRange()))
                .setTitle(getString(R.string.durec_live_tools_rank_range_title))
                .setContext(context);
        builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeRankView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseRankView();
    }

    private void resumeRankView() {
        rankView.setActive(true);
    }

    private void pauseRankView() {
        rankView.setActive(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_max_item:
                toggleTopMax();
                break;

            case R.id.donation_list_item:
                // Without an account, the toggle is blocked and the dialog offers setup instead.
                if (!hasPayPal()) {
                    payPalDialog.show();
                } else {
                    toggleReward();
                }
                break;

            case R.id.rank_by_item:
                showRankRangePicker(this);
                break;
        }
    }

    private static boolean hasPayPal() {
        String s = LiveToolsSettings.getPayPalAccount();
        // An account counts as present only when the stored string is non-null and non-empty.
        return !TextUtils.isEmpty(s);
    }

    private void registerPayPalReceiver() {
        IntentFilter filter = new IntentFilter(ACTION_PAYPAL_UPDATED);
        // A local broadcast reaches only receivers inside this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(payPalReceiver, filter);
    }

    private void unregisterPayPalReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payPalReceiver);
    }
}
