/*
 * Screen for configuring live-stream goals. The user picks a goal display style from a five-page
 * pager and enables and sets the subscriber and donation goals. onCreate builds the toolbar, pager
 * and both goal sections, then registers a local broadcast receiver; onDestroy unregisters it and
 * detaches the pager listener. Choices are written straight to YoutubeAccountManager,
 * YoutubeLiveConfig and LiveConfig, and each change is reported through LiveGoalTracker or
 * LiveStatistics. Turning the donation goal on needs a linked PayPal account. Without one, a guide
 * dialog opens another activity, and the awaitingPayPalReturn flag lets the receiver toggle
 * donation when the account-update broadcast arrives.
 */
package com.dravelor.recorder.screen.recorder.main.donation.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.BaseActivity;
import com.dravelor.recorder.screen.recorder.main.donation.ui.dialog.InputDialog;
import com.dravelor.recorder.screen.recorder.main.donation.ui.view.GoalOptionView;
import com.dravelor.recorder.screen.recorder.main.live.common.report.LiveStatistics;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.manager.YoutubeAccountManager;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.YoutubeLiveRewardGuideActivity;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.donation.config.YoutubeLiveConfig;
import com.dravelor.recorder.screen.recorder.main.live.tools.LiveConfig;
import com.dravelor.recorder.screen.recorder.main.live.tools.report.LiveGoalTracker;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.ui.DuSwitchButton;
import com.dravelor.recorder.screen.recorder.ui.FixedSpeedScroller;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.EmailValidator;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class GoalSettingActivity extends BaseActivity
        implements View.OnClickListener {

    public static final String TAG = "GoalSettingActivity";

    public static void start(Context context) {
        context.startActivity(new Intent(context, GoalSettingActivity.class));
    }

    private ViewPager previewPager;
    private GoalPagerAdapter pagerAdapter;
    /**
     * Non-null only after replaceScroller has swapped the pager's scroller; used later to put the
     * scroll speed back to default.
     */
    private FixedSpeedScroller fixedScroller;

    private View subscribeGoalArea;
    private DuSwitchButton subscribeSwitch;
    private TextView subscribeGoalSummary;
    /**
     * Both input dialogs are built once during setup and reused on every tap of their target rows.
     */
    private InputDialog subscribeGoalDialog;

    private View donationGoalArea;
    private DuSwitchButton donationSwitch;
    private TextView donationGoalSummary;
    private InputDialog donationGoalDialog;

    private CustomDialog youtubeGuideDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goal_setting);
        initViews();
        // The receiver is registered after the views exist because its callback calls
        // toggleDonation, which touches donationSwitch and donationGoalArea.
        registerPayPalReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterPayPalReceiver();
        this.previewPager.removeOnPageChangeListener(this.pagerAdapter);
    }

    private void initViews() {
        setupToolbar();
        setupPager();
        setupSubscribeSection();
        setupDonationSection();
    }

    private void setupPager() {
        previewPager = (ViewPager) findViewById(R.id.preview_view_pager);
        int selectedStyle = YoutubeAccountManager.getInstance().getGoalStyle();
        int position = 0;
        // Pages are added in style order 0, 3, 4, 2, 1, so pager position differs from style id;
        // style 2, for example, sits at position 3. Each page gets the list that is still being
        // built. It is complete before any selection listener can fire, which lets a page deselect
        // all the others.
        List<GoalOptionView> styles = new ArrayList<>(5);
        styles.add(createGoalPage(styles, 0));
        styles.add(createGoalPage(styles, 3));
        styles.add(createGoalPage(styles, 4));
        styles.add(createGoalPage(styles, 2));
        styles.add(createGoalPage(styles, 1));
        // The first page whose isStyle matches the stored style is marked selected and its index
        // becomes the start position. If none matches, position stays 0 and no page is marked.
        for (int i = 0; i < styles.size(); i++) {
            GoalOptionView view = styles.get(i);
            if (view.isStyle(selectedStyle)) {
                view.setOptionSelected(true);
                position = i;
                break;
            }
        }

        pagerAdapter = new GoalPagerAdapter(styles);
        // A limit of 5 covers every other page from any position among five, so pages are not
        // destroyed during normal swiping.
        previewPager.setOffscreenPageLimit(5);
        previewPager.setAdapter(pagerAdapter);
        previewPager.addOnPageChangeListener(pagerAdapter);
        // styles.size() (5) is passed as the starting page for the guide; ViewPager clamps an
        // out-of-range item to the last page, index 4.
        showPage(position, styles.size());
    }

    private GoalOptionView createGoalPage(final List<GoalOptionView> styles, int style) {
        final GoalOptionView page = new GoalOptionView(this);
        page.setStyle(style);
        // Saves the selectedPosition value the page supplies as the goal style, clears the
        // selection mark on every other page, and reports the pager's current item.
        page.setOnSelectedListener((styleSelected, selectedPosition) -> {
            YoutubeAccountManager.getInstance().setGoalStyle(selectedPosition);
            selectGoalPage(styles, styleSelected);
            LiveGoalTracker.reportStyleSelected(previewPager.getCurrentItem());
        });
        return page;
    }

    /**
     * Only the other pages are touched; the chosen page's own state is left as it is here.
     */
    private void selectGoalPage(List<GoalOptionView> styles, GoalOptionView selectedStyle) {
        for (GoalOptionView style : styles) {
            if (style != selectedStyle) {
                style.setOptionSelected(false);
            }
        }
    }

    /**
     * Without the guide, the pager jumps straight to the saved page. With it, the pager starts on
     * the last page and the scroller is slowed. After 500 ms it scrolls back to the saved page, so
     * the move is visible, and the guide flag is cleared so this plays once. 1500 ms later,
     * matching the slowed duration, the default speed is restored.
     */
    private void showPage(final int position, final int lastSelectedPosition) {
        if (!YoutubeAccountManager.getInstance().shouldShowStyleGuide()) {
            previewPager.setCurrentItem(position);
            return;
        }

        previewPager.setCurrentItem(lastSelectedPosition);
        replaceScroller();
        ThreadUtils.postDelayed(() -> {
            if (previewPager == null) {
                return;
            }
            previewPager.setCurrentItem(position);
            YoutubeAccountManager.getInstance().setShowStyleGuide(false);
            ThreadUtils.postDelayed(() -> {
                if (fixedScroller != null) {
                    fixedScroller.setDefaultSpeed(true);
                }
            }, 1500);
        }, 500);
    }

    // Swaps the pager's scroller via reflection to slow down the guide animation.
    private void replaceScroller() {
        try {
            // mScroller is a private ViewPager field reached by reflection. If the lookup fails,
            // fixedScroller stays null and the later speed-restore step is skipped; the guide
            // still runs at normal speed.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            fixedScroller = new FixedSpeedScroller(this);
            fixedScroller.setDuration(1500);
            mScroller.set(previewPager, fixedScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupSubscribeSection() {
        boolean isEnabled = YoutubeLiveConfig.getInstance().isSubscribeGoalEnabled();
        View switchArea = findViewById(R.id.subscribe_enable_switch_area);
        switchArea.setOnClickListener(this);
        subscribeSwitch = (DuSwitchButton) findViewById(R.id.subscribe_enable_switch);
        // The switch ignores taps itself; taps on the surrounding area go to onClick, which flips
        // the switch and keeps config and visibility in step.
        subscribeSwitch.setClickable(false);
        subscribeSwitch.setChecked(isEnabled);

        subscribeGoalSummary = (TextView) findViewById(R.id.subscribe_goal_target_area_summary);
        subscribeGoalSummary.setText(String.valueOf(LiveConfig.getSubscribeGoal()));
        subscribeGoalArea = findViewById(R.id.subscribe_goal_target_area);
        subscribeGoalArea.setOnClickListener(this);
        // The goal value row is shown only while the goal is enabled.
        subscribeGoalArea.setVisibility(isEnabled ? View.VISIBLE : View.GONE);

        subscribeGoalDialog = new InputDialog.InputDialogBuilder(this)
                .setTitle(getString(R.string.subscrption_goal_val))
                .setHint(getString(R.string.subscription_goal_setting))
                .setDefaultText(String.valueOf(LiveConfig.getSubscribeGoal()))
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .setCancelable(true)
                .setInputListener(new InputDialog.InputListener() {
                    @Override
                    public String formatInput(String input) {
                        // Normalizes the typed digits, e.g. "007" becomes "7".
                        return Integer.valueOf(input).toString();
                    }

                    @Override
                    public boolean onInputConfirmed(String input) {
                        try {
                            int value = Integer.parseInt(input);
                            // Accepted range is 1 to 9,999,999. Returning false rejects the input
                            // after a toast, and nothing is saved.
                            if (value >= 10_000_000) {
                                ToastUtils.show(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle);
                                return false;
                            }
                            if (value < 1) {
                                ToastUtils.show(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_ActionBar_Menu);
                                return false;
                            }
                            LiveConfig.setSubscribeGoal(value);
                            subscribeGoalSummary.setText(String.valueOf(value));
                            LiveGoalTracker.reportSubscribeGoalSet((long) value);
                            return true;
                        } catch (NumberFormatException e) {
                            for (char c : input.toCharArray()) {
                                if (c < 48 || c > 57) {
                                    ToastUtils.show(appstacks.message.R.style.Base_TextAppearance_AppCompat_Tooltip);
                                    return false;
                                }
                            }
                            ToastUtils.show(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle);
                        }
                        return false;
                    }
                })
                .build();
    }

    private void setupDonationSection() {
        boolean isEnabled = YoutubeLiveConfig.getInstance().isDonationGoalEnabled();
        View switchArea = findViewById(R.id.donation_enable_switch_area);
        switchArea.setOnClickListener(this);
        donationSwitch = (DuSwitchButton) findViewById(R.id.donation_enable_switch);
        donationSwitch.setClickable(false);
        donationSwitch.setChecked(isEnabled);

        donationGoalSummary = (TextView) findViewById(R.id.donation_goal_target_area_summary);
        float donationGoalVal = LiveConfig.getDonationGoal();
        // The summary is always shown with a leading "$" before the formatted amount.
        donationGoalSummary.setText("$" + EmailValidator.formatDecimal(donationGoalVal));
        donationGoalArea = findViewById(R.id.donation_goal_target_area);
        donationGoalArea.setOnClickListener(this);
        donationGoalArea.setVisibility(isEnabled ? View.VISIBLE : View.GONE);

        donationGoalDialog = new InputDialog.InputDialogBuilder(this)
                .setTitle(getString(appstacks.message.R.style.Base_Widget_AppCompat_ActionButton_CloseMode))
                .setHint(getString(appstacks.message.R.style.Base_Widget_AppCompat_ActionButton))
                .setDefaultText(EmailValidator.formatDecimal(LiveConfig.getDonationGoal()))
                .setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .setCancelable(true)
                .setInputListener(new InputDialog.InputListener() {
                    @Override
                    public String formatInput(String input) {
                        // Rounds to two decimal places before formatting: 12.3456 becomes 1234.56,
                        // rounds to 1235, then 12.35.
                        return EmailValidator.formatDecimal(Math.round(Float.parseFloat(input) * 100) / 100f);
                    }

                    @Override
                    public boolean onInputConfirmed(String input) {
                        try {
                            float value = Float.parseFloat(input);
                            // Range checks run on the unrounded value, so 0.999 is rejected even
                            // though it would round to 1.00.
                            if (value >= 10_000_000) {
                                ToastUtils.show(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle);
                                return false;
                            }
                            if (value < 1) {
                                ToastUtils.show(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_ActionBar_Menu);
                                return false;
                            }
                            // Same two-decimal rounding as formatInput, so the stored value, the
                            // summary and the reported value agree.
                            value = Math.round(value * 100) / 100f;
                            LiveConfig.setDonationGoal(value);
                            String valStr = EmailValidator.formatDecimal(value);
                            donationGoalSummary.setText("$" + valStr);
                            LiveGoalTracker.reportDonationGoalSet(value);
                            return true;
                        } catch (NumberFormatException e) {
                            ToastUtils.show(appstacks.message.R.style.Base_TextAppearance_AppCompat_Tooltip);
                            return false;
                        }
                    }
                })
                .build();

        // Inflated without a parent because the view is handed to the dialog builder.
        View dialogContent = LayoutInflater.from(this).inflate(android.support.v7.appcompat.R.id.custom, null);
        ((ImageView) dialogContent.findViewById(R.id.emoji_icon))
                .setImageResource(android.support.v7.appcompat.R.style.Widget_AppCompat_DropDownItem_Spinner);
        dialogContent.findViewById(R.id.emoji_title).setVisibility(View.GONE);
        ((TextView) dialogContent.findViewById(R.id.emoji_message))
                .setText(appstacks.message.R.style.Widget_AppCompat_Light_SearchView);
        youtubeGuideDialog = new CustomDialog.DialogBuilder(this)
                .setTitle((String) null)
                .setView(dialogContent)
                .setCancelable(true)
                .setPositiveButton(R.string.durec_go_set, (dialog, which) -> {
                    // Set before the guide activity starts so that a later account-update
                    // broadcast knows the user came through this dialog.
                    awaitingPayPalReturn = true;
                    YoutubeLiveRewardGuideActivity.start(GoalSettingActivity.this);
                    dialog.dismiss();
                    LiveGoalTracker.reportPayPalGuideClick("youtube_live_goals");
                })
                .build();
    }

    private void setupToolbar() {
        ((TextView) findViewById(R.id.durec_title)).setText(R.string.durec_live_goals);
        findViewById(R.id.durec_back).setOnClickListener(v -> finish());
    }

    @Override
    public void onClick(View v) {
        // The two target rows show their input dialogs and the two switch areas toggle their
        // goals. Only the donation toggle has a precondition.
        switch (v.getId()) {
            case R.id.donation_goal_target_area:
                // Reports 0 for the donation goal and 1 for the subscriber goal, together with the
                // summary text currently shown.
                LiveStatistics.reportGoalClick(0, donationGoalSummary.getText().toString());
                donationGoalDialog.show();
                break;
            case R.id.donation_enable_switch_area:
                if (!isPayPalLinked()) {
                    // With no linked account, the guide dialog is shown and the donation switch
                    // stays as it is.
                    youtubeGuideDialog.show();
                    return;
                }
                toggleDonation();
                break;
            case R.id.subscribe_goal_target_area:
                LiveStatistics.reportGoalClick(1, subscribeGoalSummary.getText().toString());
                subscribeGoalDialog.show();
                break;
            case R.id.subscribe_enable_switch_area:
                toggleSubscribe();
                break;
        }
    }

    private void toggleSubscribe() {
        // The new state is derived from the switch's current state, then written to config and
        // applied to row visibility, keeping all three in step.
        boolean enabled = !subscribeSwitch.getCheckStatus();
        subscribeSwitch.setChecked(enabled);
        YoutubeLiveConfig.getInstance().setSubscribeGoalEnabled(enabled);
        subscribeGoalArea.setVisibility(enabled ? View.VISIBLE : View.GONE);
        LiveGoalTracker.reportSubscribeGoalSwitch("youtube_live_goals", enabled, false);
    }

    private void toggleDonation() {
        boolean enabled = !donationSwitch.getCheckStatus();
        donationSwitch.setChecked(enabled);
        YoutubeLiveConfig.getInstance().setDonationGoalEnabled(enabled);
        donationGoalArea.setVisibility(enabled ? View.VISIBLE : View.GONE);
        LiveGoalTracker.reportDonationGoalSwitch("youtube_live_goals", enabled, false);
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    /**
     * Set only by the guide dialog's button and cleared on the first matching broadcast, so each
     * guide visit can trigger at most one automatic toggle.
     */
    private boolean awaitingPayPalReturn;

    private BroadcastReceiver payPalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both the action and the flag must match. The account is checked again, so donation
            // is toggled only if an account is now linked.
            if (TextUtils.equals(intent.getAction(),
                    "com.dravelor.recorder.audio.videoeditor.action.PAYPAL_UPDATED") &&
                    awaitingPayPalReturn) {
                awaitingPayPalReturn = false;
                if (isPayPalLinked()) {
                    toggleDonation();
                }
            }
        }
    };

    /**
     * An account counts as linked when its stored string is non-empty; null and "" both count as
     * unlinked.
     */
    private static boolean isPayPalLinked() {
        return !TextUtils.isEmpty(LiveConfig.getPayPalAccount());
    }

    private void registerPayPalReceiver() {
        IntentFilter filter = new IntentFilter("com.dravelor.recorder.audio.videoeditor.action.PAYPAL_UPDATED");
        // LocalBroadcastManager delivers only broadcasts sent inside this app process.
        LocalBroadcastManager.getInstance(this).registerReceiver(payPalReceiver, filter);
    }

    private void unregisterPayPalReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payPalReceiver);
    }

    @Override
    protected String getPageSource() {
        return "youtube";
    }

    /**
     * Serves the pre-built page views from the shared list and also listens for page changes to
     * report user scrolling.
     */
    private class GoalPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        private List<GoalOptionView> styles;
        private boolean scrolling;

        GoalPagerAdapter(List<GoalOptionView> styles) {
            this.styles = styles;
        }

        @Override
        public int getCount() {
            return this.styles.size();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            // The page view itself is returned as the key, which the identity check in
            // isViewFromObject relies on.
            View promotionView = this.styles.get(position);
            container.addView(promotionView);
            return promotionView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(this.styles.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only user drags are reported. The flag is set on DRAGGING and reported once the
            // pager reaches IDLE. Programmatic setCurrentItem scrolls, such as the guide
            // animation, never pass through DRAGGING, so they are not reported.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                scrolling = true;
            }
            if (scrolling && ViewPager.SCROLL_STATE_IDLE == state) {
                scrolling = false;
                LiveGoalTracker.reportPreviewScrolled(previewPager.getCurrentItem());
            }
        }

        @Override
        public void onPageSelected(int position) {
        }
    }
}
