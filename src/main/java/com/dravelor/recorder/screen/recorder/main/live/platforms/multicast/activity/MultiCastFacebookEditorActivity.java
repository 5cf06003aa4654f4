/*
 * Edits the Facebook part of a multicast live setup: the live title, whether that title is copied
 * to the other platforms, and who can see the stream. The caller hands over the settings object
 * through the static field set in start before the activity runs, and onCreate builds the title
 * bar, the form and the privacy summary in that order. Picker callbacks keep the chosen privacy
 * value in fields until saveSettings writes the title into the shared settings object and the
 * privacy into FacebookConfigStore. Leaving by back or the back button compares the form with the
 * values captured at load time and asks before discarding changes.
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
import com.dravelor.recorder.screen.recorder.main.account.twitch.TwitchAccountManager;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.manager.YoutubeAccountManager;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.config.FacebookConfigStore;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.config.FacebookJsonUtils;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.picker.FacebookPrivacyPicker;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.data.FacebookPrivacyCategory;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.data.FacebookPrivacyHelper;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.data.FacebookPrivacyTarget;
import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.MultiCastConfig;
import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.data.MultiCastSettings;
import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.stats.MultiCastStatistics;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.ui.widget.item.LiveTargetItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 多直播分平台 Facebook 编辑页。
 */
public class MultiCastFacebookEditorActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static so that start can pass a live object to the new instance without putting it in the
     * Intent; onCreate finishes at once when it is null, for example when start has not set it in
     * this process.
     */
    private static MultiCastSettings targetConfig;

    private TextView saveButton;
    private CheckBox syncCheckBox;
    private EditText titleInput;
    private TextView summaryView;
    /**
     * Last chosen privacy, either parsed from the stored target or passed in by the picker; it may
     * be a String, a privacy target, a category or null.
     */
    private Object privacyValue;
    /**
     * True when privacyValue came from a group item or a stored target, false for a plain privacy
     * choice; saveSettings uses it to decide what to write.
     */
    private Boolean privacyFlag;
    /**
     * Summary label as shown right after loadPrivacy, used only to detect whether the privacy
     * choice changed.
     */
    private String originalSummary;
    private CustomDialog dialog;
    /**
     * Group list kept from the picker's onGroupsLoaded so that reopening the picker reuses it.
     */
    private List<LiveTargetItem> items;
    private boolean originalSyncChecked;

    /**
     * 打开编辑页面。
     */
    public static void start(Activity activity, int type, MultiCastSettings target) {
        // The type becomes the request code, so the caller sees it in onActivityResult together
        // with RESULT_OK when the user saves.
        targetConfig = target;
        Intent intent = new Intent(activity, MultiCastFacebookEditorActivity.class);
        activity.startActivityForResult(intent, type);
    }

    @Override
    public String getPageName() {
        return "multicast_facebook_editor";
    }

    @Override
    protected String getPlatformName() {
        return "multicast";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the settings object there is nothing to edit or save, so the page closes before
        // any view is bound.
        if (targetConfig == null) {
            finish();
            return;
        }
        setContentView(R.layout.durec_multicast_facebook_editor_activity);
        initTitleBar();
        initFormViews();
        loadPrivacy();
    }

    /**
     * 初始化页面顶部标题栏。
     */
    private void initTitleBar() {
        TextView titleView = (TextView) findViewById(R.id.durec_title);
        titleView.setText(appstacks.message.R.style.TextAppearance_AppCompat_Medium);
        findViewById(R.id.durec_back).setOnClickListener(this);
        saveButton = (TextView) findViewById(R.id.durec_save);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(appstacks.message.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse);
        saveButton.setOnClickListener(this);
    }

    /**
     * 初始化 Facebook 编辑表单。
     */
    private void initFormViews() {
        findViewById(R.id.platform_edit_title_item_line).setVisibility(View.GONE);
        TextView liveStatusTitleView = (TextView) findViewById(R.id.platform_edit_choose_item_title);
        liveStatusTitleView.setText(R.string.durec_live_status);
        summaryView = (TextView) findViewById(R.id.platform_edit_choose_item_summary);

        syncCheckBox = (CheckBox) findViewById(R.id.platform_edit_title_item_check_box);
        // The listener below writes every change straight to MultiCastConfig, independent of the
        // save button; originalSyncChecked keeps the starting state for hasUnsavedChanges.
        originalSyncChecked = MultiCastConfig.getInstance().isFacebookTitleSyncEnabled();
        syncCheckBox.setChecked(originalSyncChecked);
        syncCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> MultiCastConfig.getInstance()
                .setFacebookTitleSyncEnabled(isChecked));

        findViewById(R.id.item_live_to).setOnClickListener(this);
        findViewById(R.id.platform_edit_title_item_check_box_container).setOnClickListener(this);

        titleInput = (EditText) findViewById(R.id.platform_edit_title_item_input_view);
        // getTitleMaxLength evaluates to 100, so input beyond 100 characters is cut off by the
        // filter.
        titleInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getTitleMaxLength())});
        titleInput.setHint(R.string.durec_fb_live_title_hint);
        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // If the text held angle brackets, it is replaced with the filtered text; that
                // setText fires this callback again, but the filtered text then matches itself, so
                // it does not repeat.
                String newText = filterIllegalChars(s.toString());
                if (!TextUtils.equals(newText, s.toString())) {
                    ToastUtils.showToast(getString(R.string.durec_rename_video_dialog_illegal_tip, "< >"));
                    titleInput.setText(newText);
                    titleInput.setSelection(titleInput.length());
                }
                int length = titleInput.getText().toString().trim().length();
                // Reports the first entry of a title: the event fires when the trimmed length goes
                // from 0 to non-zero, e.g. 0 then 3 reports once, and clearing back to 0 then
                // typing reports again.
                if (lastTitleLength == 0 && length != 0) {
                    MultiCastStatistics.reportTitleEntered();
                }
                lastTitleLength = length;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        String title = targetConfig.liveInfo.getFacebookTitle();
        if (!TextUtils.isEmpty(title)) {
            // While this runs lastTitleLength is still -1, so filling in the stored title does not
            // count as the user entering one.
            titleInput.setText(title);
            titleInput.setSelection(titleInput.length());
        }
        // Starts tracking from the length of the loaded title, so editing an existing title never
        // reports.
        lastTitleLength = getTitleText().length();
    }

    /**
     * Initialized before onCreate runs; -1 marks that no length has been recorded yet.
     */
    private int lastTitleLength = -1;

    /**
     * 过滤标题中的非法字符。
     */
    public String filterIllegalChars(String input) {
        // Removes every '<' and '>', e.g. "a<b>c" becomes "abc"; the pattern is compiled on each
        // call.
        String regex = "[<>]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        return matcher.replaceAll("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_live_to:
            case R.id.platform_edit_title_item_check_box_container:
                if (v.getId() == R.id.item_live_to) {
                    openPrivacyPicker();
                } else {
                    toggleSyncCheckBox();
                }
                break;
            case R.id.durec_back:
                confirmExit();
                break;
            case R.id.durec_save:
                // Saving writes the settings, sets RESULT_OK and closes the page without asking,
                // whatever was changed.
                hideKeyboard();
                saveSettings();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * 确认退出。
     */
    private void confirmExit() {
        hideKeyboard();
        if (hasUnsavedChanges()) {
            showDiscardDialog();
        } else {
            // With nothing changed the default back handling closes the page without setting a
            // result.
            super.onBackPressed();
        }
    }

    /**
     * 判断是否存在未保存的修改。
     */
    private boolean hasUnsavedChanges() {
        // The title compares the trimmed input with the stored one, the sync box with its starting
        // state, and privacy by the visible label text against originalSummary.
        return !isSameText(targetConfig.liveInfo.getFacebookTitle(), getTitleText())
                || originalSyncChecked != syncCheckBox.isChecked()
                || !TextUtils.equals(originalSummary, summaryView.getText().toString());
    }

    /**
     * 判断两个字符串是否包含相同文本。
     */
    private boolean isSameText(String left, String right) {
        // Treats null and "" as equal, so a missing stored title and an empty input do not count
        // as a change.
        if (TextUtils.isEmpty(left) && TextUtils.isEmpty(right)) {
            return true;
        }
        return TextUtils.equals(left, right);
    }

    /**
     * 获取标题输入框中的文本。
     */
    private String getTitleText() {
        return titleInput.getText().toString().trim();
    }

    /**
     * 隐藏软键盘。
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // titleInput is null when onCreate finished early, before the form was built.
        if (imm != null && titleInput != null) {
            imm.hideSoftInputFromWindow(titleInput.getWindowToken(), 0);
        }
    }

    /**
     * 打开 Facebook 隐私选择器。
     */
    private void openPrivacyPicker() {
        FacebookPrivacyPicker privacyPicker = new FacebookPrivacyPicker(this, targetConfig.facebookLiveInfo, privacyValue);
        privacyPicker.setListener(privacyListener);
        // Both arguments are the same cached list, which stays empty until onGroupsLoaded fills
        // it.
        privacyPicker.setTargetItems(getPrivacyItems(), getPrivacyItems());
        privacyPicker.show();
        MultiCastStatistics.reportLiveToClicked();
    }

    private FacebookPrivacyPicker.FacebookPrivacyListener privacyListener = new FacebookPrivacyPicker.FacebookPrivacyListener() {

        @Override
        public void onPageSelected(Object privacyValue, String label) {
        }

        @Override
        public void onGroupSelected(FacebookPrivacyCategory category) {
        }

        @Override
        public void onPrivacySelected(Object privacyValue, String label) {
            MultiCastFacebookEditorActivity.this.privacyValue = privacyValue;
            // A plain privacy choice clears the group flag, so saveSettings also stores it through
            // setPrivacy when it is a String.
            MultiCastFacebookEditorActivity.this.privacyFlag = false;
            summaryView.setText(label);
        }

        @Override
        public void onGroupItemSelected(Object privacyValue, String label) {
            MultiCastFacebookEditorActivity.this.privacyValue = privacyValue;
            MultiCastFacebookEditorActivity.this.privacyFlag = true;
            summaryView.setText(label);
        }

        @Override
        public void onTargetReset() {
            // Resetting falls back to the "EVERYONE" privacy string and its display name.
            MultiCastFacebookEditorActivity.this.privacyValue = "EVERYONE";
            MultiCastFacebookEditorActivity.this.privacyFlag = false;
            summaryView.setText(FacebookPrivacyHelper.getPrivacyName(MultiCastFacebookEditorActivity.this, "EVERYONE"));
        }

        @Override
        public void onGroupsLoaded(List<LiveTargetItem> targets) {
            MultiCastFacebookEditorActivity.this.items = targets;
        }

        @Override
        public void onDismiss() {
        }
    };

    /**
     * 获取缓存的隐私选项列表。
     */
    private List<LiveTargetItem> getPrivacyItems() {
        // Created lazily so the picker always gets a non-null list.
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    /**
     * 加载 Facebook 隐私配置。
     */
    private void loadPrivacy() {
        String jsonString = FacebookConfigStore.getInstance().getTarget();
        Object privacy = FacebookJsonUtils.parseTarget(jsonString);
        // Each branch sets privacyFlag, so it is non-null after loading; a stored category is
        // shown as "EVERYONE", and an unparsable or missing value falls to the last branch.
        if (privacy instanceof FacebookPrivacyTarget) {
            FacebookPrivacyTarget target = (FacebookPrivacyTarget) privacy;
            summaryView.setText(target.name);
            privacyFlag = true;
        } else if (privacy instanceof FacebookPrivacyCategory) {
            summaryView.setText(FacebookPrivacyHelper.getPrivacyName(this, "EVERYONE"));
            privacyFlag = false;
        } else if (privacy instanceof String) {
            summaryView.setText(FacebookPrivacyHelper.getPrivacyName(this, (String) privacy));
            privacyFlag = false;
        } else {
            summaryView.setText(FacebookPrivacyHelper.getPrivacyName(this, "EVERYONE"));
            privacyFlag = false;
        }
        // Captured after the summary is set, so it matches exactly what the user first sees.
        originalSummary = summaryView.getText().toString();
        privacyValue = privacy;
    }

    /**
     * 将隐私值转换为 JSON 字符串。
     */
    private String privacyToJson(Object privacy) {
        // When the value cannot be turned into JSON, e.g. null, the default target JSON is stored
        // instead.
        JSONObject object = FacebookJsonUtils.targetToJson(privacy);
        if (object != null) {
            return object.toString();
        }
        return FacebookJsonUtils.getDefaultTargetJson();
    }

    /**
     * 切换同步开关状态。
     */
    private void toggleSyncCheckBox() {
        // Going through performClick changes the state and runs the same check listener as a
        // direct tap on the box.
        syncCheckBox.performClick();
    }

    /**
     * 保存 Facebook 编辑配置。
     */
    private void saveSettings() {
        String title = getTitleText();
        // The title is stored trimmed; with sync on it is also copied to YouTube and Twitch, but
        // only for accounts that are logged in.
        targetConfig.liveInfo.setFacebookTitle(title);
        if (syncCheckBox.isChecked()) {
            if (YoutubeAccountManager.getInstance(this).isLoggedIn()) {
                targetConfig.liveInfo.setYoutubeTitle(title);
            }
            if (TwitchAccountManager.getInstance().isLoggedIn()) {
                targetConfig.liveInfo.setTwitchTitle(title);
            }
        }
        // The privacy is written only when a value has been set by loadPrivacy or the picker.
        if (privacyFlag != null) {
            if (privacyFlag) {
                FacebookConfigStore.getInstance().setTarget(privacyToJson(privacyValue));
            } else {
                // With the flag false, a String privacyValue is written as the plain value, and
                // the value is written as JSON.
                if (privacyValue instanceof String) {
                    FacebookConfigStore.getInstance().setPrivacy((String) privacyValue);
                }
                FacebookConfigStore.getInstance().setTarget(privacyToJson(privacyValue));
            }
        }
        // Only a save reaches this point, so the caller gets RESULT_OK only when settings were
        // written.
        setResult(RESULT_OK);
    }

    /**
     * 获取直播标题最大长度。
     */
    private int getTitleMaxLength() {
        return Math.min(200, Math.min(100, 140));
    }

    /**
     * 显示未保存修改确认弹窗。
     */
    private void showDiscardDialog() {
        // The dialog is built once and reused; the isShowing check keeps repeated back presses
        // from showing it twice.
        if (dialog == null) {
            View view = LayoutInflater.from(this).inflate(android.support.v7.appcompat.R.id.custom, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.emoji_icon);
            imageView.setImageResource(R.drawable.durec_share_guide_dialog_img);
            view.findViewById(R.id.emoji_title).setVisibility(View.GONE);
            TextView messageView = (TextView) view.findViewById(R.id.emoji_message);
            messageView.setText(appstacks.message.R.style.Widget_AppCompat_ActionBar);
            // The positive button saves and closes like the save button; the negative one closes
            // without saving, so the caller gets no RESULT_OK.
            dialog = new CustomDialog.DialogBuilder(this).setTitle((String) null).setView(view).setCancelable(true).setPositiveButton(appstacks.message.R.style.TextAppearance_Compat_Notification_Info, (dialog, which) -> {
                dialog.dismiss();
                saveSettings();
                finish();
            }).setNegativeButton(appstacks.message.R.style.TextAppearance_AppCompat_Widget_ActionBar_Menu, (dialog, which) -> {
                dialog.dismiss();
                finish();
            }).create();
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
