/*
 * Settings screen for live-stream notifications. Two switches, one for news messages and one for
 * sound alerts, load their state from YoutubeLiveConfig and LiveConfig. Clicking a switch's
 * container row flips the switch, saves the flag, shows or hides the rows that depend on it, and
 * reports the change to LiveGoalTracker. A seek bar stores how long messages stay on screen, and a
 * MessageRemindView shows a fixed sample donation as a preview. The two sound rows open
 * NewsNotificationSelectAudioActivity for one notification type. onResume re-reads the saved sound
 * indices, so the names shown reflect a choice made on that screen.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.BaseActivity;
import com.dravelor.recorder.screen.recorder.main.donation.model.DonationInfo;
import com.dravelor.recorder.screen.recorder.main.donation.ui.view.MessageRemindView;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.donation.config.YoutubeLiveConfig;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.sound.NotificationType;
import com.dravelor.recorder.screen.recorder.main.live.tools.LiveConfig;
import com.dravelor.recorder.screen.recorder.main.live.tools.report.LiveGoalTracker;
import com.dravelor.recorder.screen.recorder.ui.DuSwitchButton;

public class NewsNotificationActivity extends BaseActivity implements View.OnClickListener {
    private DuSwitchButton newsSwitch;
    private DuSwitchButton soundSwitch;
    /**
     * Shown only while news messages are enabled; toggleNewsSwitch keeps it in step with the news
     * switch.
     */
    private View displayDurationContainer;

    /**
     * Both sound rows are visible only while sound notifications are on, and they are always shown
     * or hidden together.
     */
    private View soundSubscriptionLayout;
    private View soundDonationLayout;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, NewsNotificationActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.durec_news_notification_activity);
        initToolbar();
        // This runs after setContentView because every init step looks up views in the inflated
        // layout.
        initSwitches();
    }

    private void initToolbar() {
        TextView title = (TextView) findViewById(R.id.durec_title);
        title.setText(R.string.new_info_notification);

        View back = findViewById(R.id.durec_back);
        back.setOnClickListener(v -> finish());
    }

    private void initSwitches() {
        initMessageRemind();
        findViewById(R.id.news_notification_switch_container).setOnClickListener(this);
        newsSwitch = (DuSwitchButton) findViewById(R.id.news_notification_switch);
        // The switch itself ignores touches, so the container's onClick is the single place that
        // flips the state and saves it; a self-toggling switch would change without updating
        // config.
        newsSwitch.setClickable(false);
        newsSwitch.setChecked(YoutubeLiveConfig.getInstance().isNewsEnabled());

        initDisplayDuration();

        findViewById(R.id.sound_notification_switch_container).setOnClickListener(this);
        soundSwitch = (DuSwitchButton) findViewById(R.id.sound_notification_switch);
        soundSwitch.setClickable(false);
        // The same flag sets the switch and the visibility of both sound rows, so they start
        // consistent.
        boolean enabled = LiveConfig.isSoundNotificationEnabled();
        soundSwitch.setChecked(enabled);

        soundSubscriptionLayout = findViewById(R.id.sound_new_subscription_layout);
        soundSubscriptionLayout.setOnClickListener(this);
        soundSubscriptionLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);

        soundDonationLayout = findViewById(R.id.sound_new_donation_layout);
        soundDonationLayout.setOnClickListener(this);
        soundDonationLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Resources resources = getResources();
        // The saved index is used directly as a position in the string array. It must be below the
        // array length, or the lookup throws ArrayIndexOutOfBoundsException. This runs in
        // onResume, not onCreate, so the name updates after the user returns from the selection
        // screen.
        int index = LiveConfig.getSubscriptionSoundIndex();
        String name = resources.getStringArray(com.rx2androidnetworking.R.bool.abc_config_showMenuShortcutsWhenKeyboardPresent)[index];
        TextView notificationSoundSubscriptionName = (TextView) findViewById(R.id.sound_new_subscription_sound_name);
        notificationSoundSubscriptionName.setText(name);

        // The donation sound index is read from the same array as the subscription index, matching
        // the list that the selection screen shows.
        index = LiveConfig.getDonationSoundIndex();
        name = resources.getStringArray(com.rx2androidnetworking.R.bool.abc_config_showMenuShortcutsWhenKeyboardPresent)[index];
        TextView notificationSoundDonationName = (TextView) findViewById(R.id.sound_new_donation_sound_name);
        notificationSoundDonationName.setText(name);
    }

    private void initMessageRemind() {
        showMessageRemind();
    }

    // Sample donation shown in the preview
    private DonationInfo createSampleDonation() {
        DonationInfo donation = new DonationInfo();
        donation.setName("viewer01");
        donation.setAmount(Float.valueOf(7777f));
        donation.setType(0);
        return donation;
    }

    private void showMessageRemind() {
        MessageRemindView remindView = (MessageRemindView) findViewById(R.id.message_remind_view);
        // The preview is forced into landscape layout at 80% scale whatever the device orientation
        // is. postInvalidate then asks for a redraw with those settings.
        remindView.setVisibility(View.VISIBLE);
        remindView.showMessage(createSampleDonation());
        remindView.setScreenOrientation(Configuration.ORIENTATION_LANDSCAPE);
        remindView.setScale(0.8f);
        remindView.postInvalidate();
    }

    @SuppressLint("SetTextI18n")
    private void initDisplayDuration() {
        displayDurationContainer = findViewById(R.id.display_duration_container);
        displayDurationContainer.setVisibility(YoutubeLiveConfig.getInstance().isNewsEnabled() ? View.VISIBLE : View.GONE);

        final TextView currentValue = (TextView) findViewById(R.id.current_value);
        SeekBar seekBar = (SeekBar) findViewById(R.id.display_duration_seekbar);
        // Progress 0..9 maps to 1..10 seconds by adding 1; for example, progress 4 shows and saves
        // "5s".
        seekBar.setMax(9);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label changes here, on every step of a drag or a programmatic
                // setProgress; nothing is saved.
                currentValue.setText((progress + 1) + "s");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value is saved once, when the touch is released, not on each intermediate
                // step of a drag.
                int progress = seekBar.getProgress();
                int displayDuration = progress + 1;
                LiveConfig.setDisplayDuration(displayDuration);

                LiveGoalTracker.trackDisplayDuration(displayDuration);
            }
        });

        // The stored seconds convert back to progress by subtracting 1, so 3 gives progress 2. The
        // label is set explicitly because setProgress may not fire onProgressChanged when the
        // value is unchanged, for example a stored 1 gives progress 0.
        int displayDuration = LiveConfig.getDisplayDuration();
        seekBar.setProgress(displayDuration - 1);
        currentValue.setText(displayDuration + "s");
    }

    @Override
    public void onClick(View v) {
        // Only the four views registered in initSwitches use this listener, and each id selects
        // one action.
        int i = v.getId();
        if (i == R.id.news_notification_switch_container) {
            toggleNewsSwitch();
        } else if (i == R.id.sound_notification_switch_container) {
            toggleSoundSwitch();
        } else if (i == R.id.sound_new_subscription_layout) {
            // The type extra tells the selection screen which saved index to read and write.
            NewsNotificationSelectAudioActivity.launch(this, NotificationType.SOUND_SUBSCRIPTION);

            LiveGoalTracker.trackSubscriptionSoundClick();
        } else if (i == R.id.sound_new_donation_layout) {
            NewsNotificationSelectAudioActivity.launch(this, NotificationType.SOUND_DONATION);

            LiveGoalTracker.trackDonationSoundClick();
        }
    }

    private void toggleNewsSwitch() {
        // The new state comes from flipping the switch's current state, not from re-reading
        // config.
        boolean newsEnabled = !newsSwitch.getCheckStatus();
        newsSwitch.setChecked(newsEnabled);
        YoutubeLiveConfig.getInstance().setNewsEnabled(newsEnabled);
        displayDurationContainer.setVisibility(newsEnabled ? View.VISIBLE : View.GONE);

        // The new news state is reported right after it is saved.
        LiveGoalTracker.trackNewsMessage("youtube_live_new_msg", newsEnabled, false);
    }

    private void toggleSoundSwitch() {
        // The new state is the inverse of the switch's current check status.
        boolean soundEnabled = !soundSwitch.getCheckStatus();
        soundSwitch.setChecked(soundEnabled);
        LiveConfig.setSoundNotificationEnabled(soundEnabled);

        soundSubscriptionLayout.setVisibility(soundEnabled ? View.VISIBLE : View.GONE);
        soundDonationLayout.setVisibility(soundEnabled ? View.VISIBLE : View.GONE);
        // The event also carries the news switch's current state next to the new sound state.
        LiveGoalTracker.trackSoundMessage("youtube_live_new_msg", soundEnabled, false, newsSwitch.getCheckStatus());
    }

    @Override
    public String getPageName() {
        // Page and platform names are plain string identifiers returned to BaseActivity.
        return "NewsNotificationActivity";
    }

    @Override
    protected String getPlatform() {
        return "youtube";
    }
}
