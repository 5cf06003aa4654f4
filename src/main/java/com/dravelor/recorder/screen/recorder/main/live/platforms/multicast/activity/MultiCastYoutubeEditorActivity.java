/*
 * Edits the YouTube part of a shared multicast settings object: title, description, live status,
 * category, and whether the title is copied to Facebook and Twitch. start() passes the settings
 * through a static field, and initContentViews loads the text fields from it and the status and
 * category from YoutubeLiveConfig. Both text fields strip '<' and '>' as the user types, and
 * report the first text entered after a field is empty. Save, or the exit dialog's positive
 * button, writes the settings back in saveSettings and returns RESULT_OK. Back presses compare the
 * screen with the values captured at start and ask before dropping edits.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.live.api.core.model.category.ChannelResult.ChannelInfo;
import com.dravelor.recorder.screen.recorder.BaseActivity;
import com.dravelor.recorder.screen.recorder.main.account.facebook.FacebookAccountManager;
import com.dravelor.recorder.screen.recorder.main.account.twitch.TwitchAccountManager;
import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.MultiCastConfig;
import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.data.MultiCastSettings;
import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.stats.MultiCastStatistics;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.category.CategoryDialog;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.report.YoutubeAnalytics;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.category.YoutubeCategoryUtils;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.donation.config.YoutubeLiveConfig;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.status.LiveStatusDialog;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.target.YoutubeLiveStatusUtils;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.DateUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MultiCastYoutubeEditorActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared by every instance and set by start() before launch. Edits go straight into this
     * object, which the caller also holds.
     */
    private static MultiCastSettings settings;

    private TextView saveButton;
    private TextView liveStatusSummary;
    private TextView categorySummary;
    private CheckBox syncCheckBox;
    private EditText titleInput;
    private EditText descriptionInput;

    /**
     * Sync flag as loaded, kept so a toggle can be detected. The checkbox listener has already
     * written the new value to the config.
     */
    private boolean syncEnabled = false;
    /**
     * Built by buildDefaultTitle from the current date. Its length is reserved out of the
     * description limit.
     */
    private String defaultTitle;
    /**
     * Both lengths start at -1, so loading the stored text never reports; they are then set to the
     * loaded lengths. Only a step from 0 to non-zero counts as an edit.
     */
    private int lastTitleLength = -1;
    private int lastDescriptionLength = -1;

    /**
     * Null until a status is picked in this screen. Only then does saveSettings write the live
     * status.
     */
    private LiveStatusDialog.LiveStatus selectedLiveStatus;
    /**
     * Set by showCategory, both from the stored config at start and from later picks. Null means
     * no category.
     */
    private ChannelInfo selectedCategory;
    private CustomDialog exitDialog;
    /**
     * Display texts at start. Changes are judged by comparing summary text, not by ids.
     */
    private String originalLiveStatus;
    private String originalCategory;

    /**
     * Must be used to open this screen: onCreate finishes at once when settings are null.
     */
    public static void start(Activity activity, int requestCode, MultiCastSettings settings) {
        MultiCastYoutubeEditorActivity.settings = settings;
        Intent intent = new Intent(activity, MultiCastYoutubeEditorActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (settings == null) {
            finish();
            return;
        }
        setContentView(R.layout.durec_multicast_youtube_editor_activity);
        initTopBar();
        initContentViews();
    }

    private void initTopBar() {
        ((TextView) findViewById(R.id.durec_title)).setText(appstacks.message.R.style.Theme_AppCompat_Light_NoActionBar);
        findViewById(R.id.durec_back).setOnClickListener(this);
        saveButton = (TextView) findViewById(R.id.durec_save);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(appstacks.message.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse);
        saveButton.setOnClickListener(this);
    }

    private void initContentViews() {
        findViewById(R.id.platform_edit_description_item_line).setVisibility(View.GONE);

        View itemLiveStatus = findViewById(R.id.item_live_to);
        TextView titleTextView = (TextView) itemLiveStatus.findViewById(R.id.platform_edit_choose_item_title);
        titleTextView.setText(R.string.durec_live_status);
        liveStatusSummary = (TextView) itemLiveStatus.findViewById(R.id.platform_edit_choose_item_summary);
        // Shows the stored status's display name, and keeps that text as the baseline for
        // hasUnsavedChanges.
        liveStatusSummary.setText(YoutubeLiveStatusUtils.formatTargetName(this, YoutubeLiveConfig.getInstance().getLiveStatus()));
        originalLiveStatus = liveStatusSummary.getText().toString();

        View itemChooseGame = findViewById(R.id.item_choose_game);
        ((TextView) itemChooseGame.findViewById(R.id.platform_edit_choose_item_title))
                .setText(appstacks.message.R.style.TextAppearance_AppCompat_Medium_Inverse);
        categorySummary = (TextView) itemChooseGame.findViewById(R.id.platform_edit_choose_item_summary);
        // Also sets selectedCategory, which updateTitleHint reads below, so this call has to come
        // first.
        showCategory(YoutubeLiveConfig.getInstance().getCategory());
        originalCategory = categorySummary.getText().toString();

        syncCheckBox = (CheckBox) findViewById(R.id.platform_edit_title_item_check_box);
        syncEnabled = MultiCastConfig.getInstance().isYoutubeTitleSyncEnabled();
        syncCheckBox.setChecked(syncEnabled);
        // Writes the sync flag on every toggle, independent of saving.
        syncCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> MultiCastConfig.getInstance().setYoutubeTitleSyncEnabled((isChecked)));

        itemLiveStatus.setOnClickListener(this);
        itemChooseGame.setOnClickListener(this);
        findViewById(R.id.platform_edit_title_item_check_box_container).setOnClickListener(this);

        titleInput = (EditText) findViewById(R.id.platform_edit_title_item_input_view);
        // Caps the title at maxTitleLength(), which is 100.
        titleInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(maxTitleLength())
        });
        updateTitleHint();
        titleInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String text = s.toString();
                String sanitize = stripIllegalChars(text);
                // When '<' or '>' was typed, shows a tip and puts back the stripped text. That
                // setText re-enters this method with clean text, which makes no further change, so
                // there is no loop.
                if (!TextUtils.equals(sanitize, s.toString())) {
                    ToastUtils.showTip(getString(R.string.durec_rename_video_dialog_illegal_tip, "< >"));
                    titleInput.setText(sanitize);
                    titleInput.setSelection(titleInput.length());
                }

                // Reads the field again after any stripping. For example, typing "<" into an empty
                // title leaves "", so the length stays 0 and nothing is reported; typing "a" next
                // goes 0→1 and reports.
                int titleLength = titleInput.getText().toString().trim().length();
                if (lastTitleLength == 0 && titleLength != 0) {
                    MultiCastStatistics.reportYoutubeTitleEdited();
                }
                lastTitleLength = titleLength;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        descriptionInput = (EditText) findViewById(R.id.platform_edit_description_item_input_view);
        descriptionInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String text = s.toString();
                String sanitize = stripIllegalChars(text);
                // Same stripping as the title. For example, "a<b>" becomes "ab", and the cursor
                // moves to the end.
                if (!TextUtils.equals(sanitize, s.toString())) {
                    ToastUtils.showTip(getString(R.string.durec_rename_video_dialog_illegal_tip, "< >"));
                    descriptionInput.setText(sanitize);
                    descriptionInput.setSelection(descriptionInput.length());
                }

                // Reports only when the trimmed description goes from empty to non-empty.
                int descriptionLength = descriptionInput.getText().toString().trim().length();
                if (lastDescriptionLength == 0 && descriptionLength != 0) {
                    MultiCastStatistics.reportYoutubeDescriptionEdited();
                }
                lastDescriptionLength = descriptionLength;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Must run before maxDescriptionLength(), which measures defaultTitle.
        buildDefaultTitle();
        int maxDescriptionLength = maxDescriptionLength();
        // The filter is set after the watcher, so text loaded below is also limited by it.
        descriptionInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(maxDescriptionLength)
        });

        String originTitle = settings.liveInfo.getYoutubeTitle();
        if (!TextUtils.isEmpty(originTitle)) {
            // Loading goes through the watchers while the baselines are still -1, so nothing is
            // reported.
            titleInput.setText(originTitle);
            titleInput.setSelection(titleInput.length());
        }
        String originDescription = settings.liveInfo.getYoutubeDescription();
        if (!TextUtils.isEmpty(originDescription)) {
            descriptionInput.setText(originDescription);
        }
        // Resets both baselines to the trimmed loaded lengths, for example 0 when nothing was
        // stored.
        lastTitleLength = getTitleText().length();
        lastDescriptionLength = getDescriptionText().length();
    }

    @Override
    public String getPageName() {
        return "multicast_youtube_editor";
    }

    @Override
    protected String getCategory() {
        return "multicast";
    }

    /**
     * Removes every '<' and '>', for example "x<y>z" → "xyz". The pattern is compiled on every
     * call.
     */
    public String stripIllegalChars(String text) {
        Pattern pattern = Pattern.compile("[<>]");
        Matcher matcher = pattern.matcher(text);
        return matcher.replaceAll("");
    }

    private void showCategory(ChannelInfo category) {
        if (category == null) {
            categorySummary.setText(R.string.durec_live_choose_category);
        } else {
            categorySummary.setText(category.name);
        }
        selectedCategory = category;
    }

    /**
     * With no category, the hint names the app only. With a category that is not the default one,
     * it also names the category. For a default category, the hint is left as it was.
     */
    private void updateTitleHint() {
        if (selectedCategory == null) {
            titleInput.setHint(getString(R.string.durec_live_with_app,
                    getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored)));
        } else {
            if (!YoutubeCategoryUtils.isDefaultCategory(selectedCategory.code)) {
                titleInput.setHint(getString(R.string.durec_youtube_live_title_with_game_category_default, selectedCategory.name,
                        getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored)));
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Each row and top-bar button is routed by view id. Any other id does nothing.
        switch (v.getId()) {

            case R.id.durec_back:
                handleBack();
                break;

            case R.id.durec_save:
                hideKeyboard();
                saveSettings();
                finish();
                break;

            case R.id.item_live_to:
                chooseLiveStatus();
                break;

            case R.id.item_choose_game:
                chooseCategory();
                break;

            case R.id.platform_edit_title_item_check_box_container:
                toggleSync();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Used by the top-bar back button and the system back key. super.onBackPressed() reaches
     * BaseActivity, not this override, so there is no recursion.
     */
    private void handleBack() {
        hideKeyboard();
        if (hasUnsavedChanges()) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    private boolean hasUnsavedChanges() {
        // Any one difference is enough. Text fields are compared trimmed, with null and "" treated
        // as equal. Live status and category are compared by their summary text.
        return !isSameText(settings.liveInfo.getYoutubeTitle(), getTitleText()) ||
                !isSameText(settings.liveInfo.getYoutubeDescription(), getDescriptionText()) ||
                !(syncEnabled == syncCheckBox.isChecked()) ||
                !TextUtils.equals(originalLiveStatus, liveStatusSummary.getText().toString()) ||
                !TextUtils.equals(originalCategory, categorySummary.getText().toString());
    }

    private boolean isSameText(String text1, String text2) {
        if (TextUtils.isEmpty(text1) && TextUtils.isEmpty(text2)) {
            return true;
        }
        return TextUtils.equals(text1, text2);
    }

    private String getTitleText() {
        return titleInput.getText().toString().trim();
    }

    private String getDescriptionText() {
        return descriptionInput.getText().toString().trim();
    }

    /**
     * Reserves room for two newlines plus defaultTitle out of 5000. For example, a 30-character
     * defaultTitle leaves 5000 - 32 = 4968.
     */
    private int maxDescriptionLength() {
        int max = 5000;
        String text = "\n\n" + defaultTitle;
        max -= text.length();
        return max;
    }

    private void buildDefaultTitle() {
        String dateTime = DateUtils.getDateString();
        defaultTitle = getString(R.string.durec_live_title_suffix,
                getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored), dateTime);
    }

    private void hideKeyboard() {
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // titleInput is null before the content views exist, so the call is skipped then.
        if (im != null && titleInput != null) {
            im.hideSoftInputFromWindow(titleInput.getWindowToken(), 0);
        }
    }

    private void chooseLiveStatus() {
        LiveStatusDialog statusDialog = new LiveStatusDialog(this);
        // Preselects the status picked earlier in this screen, or else the stored one. The pick is
        // only shown and kept here until saveSettings.
        statusDialog.setTitleRes(R.string.durec_live_status)
                .setSelectedTarget(selectedLiveStatus == null ? YoutubeLiveConfig.getInstance().getLiveStatus() : selectedLiveStatus.id)
                .setListener(((dialog, which, data) -> {
                    selectedLiveStatus = data;
                    liveStatusSummary.setText(data.name);
                }));
        statusDialog.show();
        MultiCastStatistics.reportYoutubeLiveStatusClick();
    }

    private void chooseCategory() {
        CategoryDialog categoryDialog = new CategoryDialog(this);
        // The picked item is cast to ChannelInfo. The hint is refreshed because it depends on the
        // category.
        categoryDialog.setListener(data -> {
            showCategory((ChannelInfo) data);
            updateTitleHint();
        });
        categoryDialog.show();
        YoutubeAnalytics.trackCategoryClick("multicase");
    }

    private void toggleSync() {
        // performClick toggles the box and fires its listener, so the whole row works as the
        // checkbox.
        syncCheckBox.performClick();
    }

    private void saveSettings() {

        String titleText = getTitleText();
        settings.liveInfo.setYoutubeTitle(titleText);
        // Copies the title only to accounts that report being logged in. There is no
        // illegal-character check here, because '<' and '>' were stripped while typing.
        if (syncCheckBox.isChecked()) {
            if (FacebookAccountManager.getInstance().isLoggedIn()) {
                settings.liveInfo.setFacebookTitle(titleText);
            }
            if (TwitchAccountManager.getInstance().isLoggedIn()) {
                settings.liveInfo.setTwitchTitle(titleText);
            }
        }

        String descriptionText = getDescriptionText();
        settings.liveInfo.setYoutubeDescription(descriptionText);

        // Status and category are written only when picked in this screen. A category pick also
        // sets the channel id on settings.youtubeInfo.
        if (selectedLiveStatus != null) {
            YoutubeLiveConfig.getInstance().setLiveStatus(selectedLiveStatus.id);
        }
        if (selectedCategory != null) {
            settings.youtubeInfo.setChannelId(selectedCategory.id);
            YoutubeLiveConfig.getInstance().setCategory(selectedCategory);
        }

        // Set before finish() in both save paths, so the caller sees RESULT_OK.
        setResult(Activity.RESULT_OK);
    }

    private int maxTitleLength() {
        int youtubeMaxTitleLength = 100;
        int facebookMaxTitleLength = 200;
        int twitchTitleMaxTitleLength = 140;

        // Returns the smallest of the three limits: min(100, 200, 140) = 100.
        int minMax = Integer.MAX_VALUE;
        minMax = Math.min(minMax, youtubeMaxTitleLength);
        minMax = Math.min(minMax, facebookMaxTitleLength);
        minMax = Math.min(minMax, twitchTitleMaxTitleLength);
        return minMax;
    }

    private void showExitDialog() {
        // Created on first use and reused afterwards.
        if (exitDialog == null) {
            View dialogView = LayoutInflater.from(this).inflate(android.support.v7.appcompat.R.id.custom, null);
            ((ImageView) dialogView.findViewById(R.id.emoji_icon)).setImageResource(R.drawable.durec_share_guide_dialog_img);
            dialogView.findViewById(R.id.emoji_title).setVisibility(View.GONE);
            ((TextView) dialogView.findViewById(R.id.emoji_message))
                    .setText(appstacks.message.R.style.Widget_AppCompat_ActionBar);
            CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(this);
            builder.setTitle((String) null).setView(dialogView).setCancelable(true);
            // The positive button saves, then closes the screen.
            builder.setPositiveButton(appstacks.message.R.style.TextAppearance_Compat_Notification_Info, (dialog, which) -> {
                dialog.dismiss();
                saveSettings();
                finish();
            });
            // The negative button closes without saving. A sync toggle made in this screen has
            // already been written and stays.
            builder.setNegativeButton(appstacks.message.R.style.TextAppearance_AppCompat_Widget_ActionBar_Menu, (dialog, which) -> {
                dialog.dismiss();
                finish();
            });
            exitDialog = builder.create();
        }
        // Prevents a second show() while the dialog is already visible.
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
    }
}
