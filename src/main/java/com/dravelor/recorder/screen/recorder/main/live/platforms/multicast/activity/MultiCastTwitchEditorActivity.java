/*
 * Edits the Twitch part of a shared multicast settings object: the title, the chosen game
 * category, and whether the title is copied to the other platforms. start() hands the settings
 * over through a static field, and onCreate fills the views from it and from the stored category
 * and sync flag. The save button, or the exit dialog's positive button, writes everything back
 * through saveSettings and returns RESULT_OK. Back presses first compare the screen with its
 * starting state and ask before dropping edits. The sync checkbox writes its flag to
 * MultiCastConfig on every toggle, apart from saving.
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
import com.dravelor.recorder.screen.recorder.BaseActivity;
import com.dravelor.recorder.screen.recorder.main.account.facebook.FacebookAccountManager;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.manager.YoutubeAccountManager;
import com.dravelor.recorder.screen.recorder.main.account.twitch.TwitchAccountManager;
import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.MultiCastConfig;
import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.data.MultiCastSettings;
import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.stats.MultiCastStatistics;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.category.CategoryPicker;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.model.GameInfo;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.storage.GameInfoMapper;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.EmailValidator;
import com.dravelor.recorder.screen.recorder.utils.Logger;

public class MultiCastTwitchEditorActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared by every instance. start() sets it before launching, and nothing in this class clears
     * it. Edits are written straight into this object, so the caller sees them without any Intent
     * extra.
     */
    private static MultiCastSettings settings;

    private TextView saveButton;
    private TextView categorySummary;
    private CheckBox syncCheckBox;
    private EditText titleInput;

    private GameInfo selectedGame;
    private CustomDialog exitDialog;
    /**
     * Category summary text as first shown. Changes are judged by display text, so picking a game
     * with the same name counts as no change.
     */
    private String originalCategory;

    /**
     * Sync flag as loaded. hasUnsavedChanges compares it with the checkbox, because the config
     * itself is already rewritten on each toggle.
     */
    private boolean syncEnabled = false;
    /**
     * Starts at -1, so loading the stored title never reports; it is then set to the loaded
     * length. A report needs the trimmed length to go from 0 to non-zero.
     */
    private int lastTitleLength = -1;


    /**
     * The only way this screen gets its data: onCreate finishes at once when no settings were
     * handed over.
     */
    public static void start(Activity activity, int requestCode, MultiCastSettings settings) {
        MultiCastTwitchEditorActivity.settings = settings;
        Intent intent = new Intent(activity, MultiCastTwitchEditorActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch that did not go through start() has nothing to edit, so the screen closes
        // before any view is set up.
        if (settings == null) {
            finish();
            return;
        }
        setContentView(R.layout.durec_multicast_twitch_editor_activity);
        initTopBar();
        initContentViews();
    }

    private void initTopBar() {
        ((TextView) findViewById(R.id.durec_title)).setText(appstacks.message.R.style.Theme_AppCompat_Dialog_MinWidth);
        findViewById(R.id.durec_back).setOnClickListener(this);
        saveButton = ((TextView) findViewById(R.id.durec_save));
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(appstacks.message.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse);
        saveButton.setOnClickListener(this);
    }

    private void initContentViews() {
        findViewById(R.id.platform_edit_title_item_line).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.platform_edit_choose_item_title))
                .setText(appstacks.message.R.style.TextAppearance_AppCompat_Medium_Inverse);
        categorySummary = (TextView) findViewById(R.id.platform_edit_choose_item_summary);
        // Shows the decoded stored category. A null result shows the "choose category" prompt and
        // leaves selectedGame null.
        showCategory(GameInfoMapper.decode(TwitchAccountManager.getInstance().getCategory()));
        originalCategory = categorySummary.getText().toString();
        syncCheckBox = (CheckBox) findViewById(R.id.platform_edit_title_item_check_box);
        syncEnabled = MultiCastConfig.getInstance().isTwitchTitleSyncEnabled();
        syncCheckBox.setChecked(syncEnabled);
        // Writes the flag on every toggle, so a toggle stays in effect even if the user then
        // leaves without saving.
        syncCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> MultiCastConfig.getInstance().setTwitchTitleSyncEnabled((isChecked)));
        findViewById(R.id.item_choose_game).setOnClickListener(this);
        findViewById(R.id.platform_edit_title_item_check_box_container).setOnClickListener(this);
        titleInput = (EditText) findViewById(R.id.platform_edit_title_item_input_view);
        // Caps input at maxTitleLength(), which is 100 characters.
        titleInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(maxTitleLength())
        });
        titleInput.setHint(getString(R.string.durec_live_with_app,
                getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored)));
        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int titleLength = titleInput.getText().toString().trim().length();
                // Only a step from empty to non-empty counts. For example, clearing the title and
                // typing "a" goes 0→1 and reports; typing on to "ab" goes 1→2 and does not.
                if (lastTitleLength == 0 && titleLength != 0) {
                    MultiCastStatistics.reportTwitchTitleEdited();
                }
                lastTitleLength = titleLength;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        String originTitle = settings.liveInfo.getTwitchTitle();
        if (!TextUtils.isEmpty(originTitle)) {
            // setText fires the watcher registered above. lastTitleLength is still -1 here, so
            // loading reports nothing.
            titleInput.setText(originTitle);
            titleInput.setSelection(titleInput.length());
        }
        // Resets the baseline to the trimmed loaded title, for example 0 when none was stored, so
        // the first character typed into an empty title is reported.
        lastTitleLength = getTitleText().length();
    }

    @Override
    public String getPageName() {
        return "multicast_twitch_editor";
    }

    @Override
    protected String getPlatformName() {
        return "multicast";
    }

    private void showCategory(GameInfo category) {
        if (category == null) {
            categorySummary.setText(R.string.durec_live_choose_category);
            Logger.log("mctea", "category is null.");
        } else {
            categorySummary.setText(category.name);
            Logger.log("mctea", "category is " + category.name);
        }
        selectedGame = category;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.durec_back) {
            handleBack();

        } else if (id == R.id.durec_save) {
            // Save writes the settings and closes without asking.
            hideKeyboard();
            saveSettings();
            finish();

        } else if (id == R.id.item_choose_game) {
            chooseGame();

        } else if (id == R.id.platform_edit_title_item_check_box_container) {
            toggleSync();

        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Shared by the top-bar back button and the system back key. super.onBackPressed() calls
     * BaseActivity's version, not this class's override, so it closes the screen without coming
     * back here.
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
        // Compares the trimmed input with the stored title. For example, a stored null and an
        // input of "   " count as equal, because the input trims to "".
        return !isSameText(settings.liveInfo.getTwitchTitle(), getTitleText())
                || !(syncEnabled == syncCheckBox.isChecked())
                || !TextUtils.equals(originalCategory, categorySummary.getText().toString());
    }

    private boolean isSameText(String text1, String text2) {
        // Treats null and "" as the same, so an unset title and an empty field never count as a
        // change.
        if (TextUtils.isEmpty(text1) && TextUtils.isEmpty(text2)) {
            return true;
        }
        return TextUtils.equals(text1, text2);
    }

    private String getTitleText() {
        return titleInput.getText().toString().trim();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // titleInput is null until initContentViews has run, so this step is skipped then.
        if (imm != null && titleInput != null) {
            imm.hideSoftInputFromWindow(titleInput.getWindowToken(), 0);
        }
    }

    private void chooseGame() {

        CategoryPicker categoryPicker = new CategoryPicker(this);
        // Picker items that are not GameInfo are logged and ignored, so the current category stays
        // in place.
        categoryPicker.setOnCategorySelectedListener(item -> {
            if (item instanceof GameInfo) {
                GameInfo game = (GameInfo) item;
                Logger.log("mctea", "category is " + game.name);
                showCategory(game);
                MultiCastStatistics.reportTwitchCategorySelected();
            } else {
                Logger.log("mctea", "selected item is not GameInfo!!!");
            }
        });
        categoryPicker.show();

        // Counts the picker being opened, whether or not a category is then picked.
        MultiCastStatistics.reportTwitchCategoryClick();
    }

    private void toggleSync() {
        // performClick toggles the box and runs its change listener, so tapping the row acts
        // exactly like tapping the checkbox.
        syncCheckBox.performClick();
    }

    private void saveSettings() {

        String text = getTitleText();
        // The Twitch title is stored on every save, whether or not syncing succeeds.
        settings.liveInfo.setTwitchTitle(text);

        if (syncCheckBox.isChecked()) {

            // The title counts as illegal when EmailValidator.sanitize returns a different string.
            // In that case nothing is copied to the other platforms.
            boolean illegalChars = containsIllegalChars(text);
            if (illegalChars) {
                // Builds a label from whichever of platforms 1 and 2 are enabled in settings. When
                // both are enabled, the two names are joined as "A, B".
                boolean enableYoutube = settings.isPlatformEnabled(1);
                boolean enableFacebook = settings.isPlatformEnabled(2);
                String shownPlatform = null;
                if (enableYoutube && enableFacebook) {
                    shownPlatform = getString(appstacks.message.R.style.Theme_AppCompat_Light_NoActionBar) + ", "
                            + getString(appstacks.message.R.style.TextAppearance_AppCompat_Medium);
                } else if (enableYoutube) {
                    shownPlatform = getString(appstacks.message.R.style.Theme_AppCompat_Light_NoActionBar);
                } else if (enableFacebook) {
                    shownPlatform = getString(appstacks.message.R.style.TextAppearance_AppCompat_Medium);
                }
                // When neither platform is enabled the label stays null and no toast is shown.
                if (!TextUtils.isEmpty(shownPlatform)) {
                    ToastUtils.show(getString(R.string.durec_multi_platform_sync_title_fail, shownPlatform));
                }

            } else {

                // Copies the title to each account that reports being logged in. Whether that
                // platform is enabled in settings is not checked on this path.
                YoutubeAccountManager youtubeAccountManager = YoutubeAccountManager.getInstance(this);
                if (youtubeAccountManager.isLoggedIn()) {
                    settings.liveInfo.setYoutubeTitle(text);
                }
                FacebookAccountManager facebookAccountManager = FacebookAccountManager.getInstance();
                if (facebookAccountManager.isLoggedIn()) {
                    settings.liveInfo.setFacebookTitle(text);
                }
            }
        }

        // The category is written back on every save, even when it is unchanged or null.
        TwitchAccountManager.getInstance().saveCategory(GameInfoMapper.encode(selectedGame));

        // Set before finish() in both save paths, so the caller receives RESULT_OK.
        setResult(Activity.RESULT_OK);
    }

    // The title is illegal when sanitizing it changes it.
    private boolean containsIllegalChars(String text) {
        String sanitize = EmailValidator.sanitize(text);
        return !TextUtils.equals(text, sanitize);
    }

    private int maxTitleLength() {
        // The smallest of the three limits wins: min(100, 200, 140) = 100.
        int youtubeMaxTitleLength = 100;
        int facebookMaxTitleLength = 200;
        int twitchMaxTitleLength = 140;

        int minMax = Integer.MAX_VALUE;
        minMax = Math.min(minMax, youtubeMaxTitleLength);
        minMax = Math.min(minMax, facebookMaxTitleLength);
        minMax = Math.min(minMax, twitchMaxTitleLength);
        return minMax;
    }

    private void showExitDialog() {
        // Built on first use and then reused for later back presses.
        if (exitDialog == null) {
            View dialogView = LayoutInflater.from(this).inflate(android.support.v7.appcompat.R.id.custom, null);
            ((ImageView) dialogView.findViewById(R.id.emoji_icon)).setImageResource(R.drawable.durec_share_guide_dialog_img);
            dialogView.findViewById(R.id.emoji_title).setVisibility(View.GONE);
            ((TextView) dialogView.findViewById(R.id.emoji_message))
                    .setText(appstacks.message.R.style.Widget_AppCompat_ActionBar);
            CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(this);
            builder.setTitle((String) null).setView(dialogView).setCancelable(true);
            // The positive button saves, then closes.
            builder.setPositiveButton(appstacks.message.R.style.TextAppearance_Compat_Notification_Info, (dialog, which) -> {
                dialog.dismiss();
                saveSettings();
                finish();
            });
            // The negative button closes without saving. The sync flag, already written on toggle,
            // is kept.
            builder.setNegativeButton(appstacks.message.R.style.TextAppearance_AppCompat_Widget_ActionBar_Menu, (dialog, which) -> {
                dialog.dismiss();
                finish();
            });
            exitDialog = builder.create();
        }
        // Skips show() while the dialog is up, so repeated back presses do not stack it.
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
    }
}
