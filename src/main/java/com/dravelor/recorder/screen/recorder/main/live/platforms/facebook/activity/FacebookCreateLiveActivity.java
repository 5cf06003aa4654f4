/*
 * Runs the screen where a user names a Facebook live stream, picks where it goes (a privacy level,
 * a target or a group) and starts or stops the broadcast. The chosen destination is written both
 * to the shared FacebookLiveInfo (liveManager) and to FacebookConfigStore as JSON, so it is
 * restored by restoreSavedTarget on the next visit. A start click passes through the
 * recorder-running and network checks to startLive, which puts the UI into its connecting state
 * and asks FacebookLiveController to start. The controller then reports back through three
 * listener objects that set hasError and errorMessageRes, and the session callbacks use those
 * values to redraw the UI. The listeners are attached in onStart and detached in onDestroy, where
 * the group list is also saved.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.activity;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.BaseActivity;
import com.dravelor.recorder.screen.recorder.main.account.AccountHelper;
import com.dravelor.recorder.screen.recorder.main.account.viewmodel.LoginInfoViewModel;
import com.dravelor.recorder.screen.recorder.main.analytics.AnalyticsTracker;
import com.dravelor.recorder.screen.recorder.main.control.RecorderState;
import com.dravelor.recorder.screen.recorder.main.live.common.LiveManager;
import com.dravelor.recorder.screen.recorder.main.live.common.report.LiveStatistics;
import com.dravelor.recorder.screen.recorder.main.live.common.core.error.LiveErrorInfo;
import com.dravelor.recorder.screen.recorder.main.live.common.core.callback.LiveCallbacks;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.data.FacebookPrivacyCategory;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.data.FacebookPrivacyHelper;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.data.FacebookPrivacyTarget;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.model.FacebookLiveInfo;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.controller.FacebookLiveController;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.picker.FacebookPrivacyPicker;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.config.FacebookConfigStore;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.config.FacebookJsonUtils;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.ui.widget.item.LiveTargetItem;
import com.dravelor.recorder.screen.recorder.utils.Logger;
import com.dravelor.recorder.screen.recorder.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The activity is its own click listener, and onClick tells the views apart by reference. It also
 * closes itself on a local logout broadcast or when the current live platform is no longer
 * Facebook.
 */
public class FacebookCreateLiveActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared Facebook live settings (title, avatar, privacy target or category) that the
     * controller reads when a stream starts.
     */
    private FacebookLiveInfo liveManager;
    private FacebookLiveController liveController;
    private LiveStateHelper liveStateHelper;
    /**
     * Destination entries shown in the picker. Index 0 is always the entry built by getTargetList,
     * and newly picked groups go in right after it.
     */
    private List<LiveTargetItem> targetList;

    private EditText streamNameEdit;
    private ImageView accountPhoto;
    private TextView startButton;
    private View settingsButton;
    private View closeButton;
    private TextView streamPrompt;
    private View loadingView;
    private RelativeLayout targetContainer;
    private ImageView targetIcon;
    private CardView targetAvatarContainer;
    private TextView targetText;

    /**
     * Group items handed back by the picker through onGroupsLoaded and passed to it again on the
     * next open. This is kept apart from targetList and is not saved.
     */
    private List<LiveTargetItem> groupItems;

    /**
     * Name length after the last edit, used only to spot the change from empty to non-empty for
     * statistics.
     */
    private int lastNameLength = 0;
    /**
     * Set by the start-failure callbacks and cleared when a new attempt or session starts.
     * setLiveUi uses it to pick the start button's label.
     */
    private boolean hasError = false;
    /**
     * String resource shown in streamPrompt when the session ends. A value of -1 makes setLiveUi
     * clear the prompt.
     */
    private int errorMessageRes = -1;

    /**
     * Launches the activity through a PendingIntent that is sent at once. FLAG_ACTIVITY_NEW_TASK
     * lets a non-activity context start it, and a CanceledException from send() is dropped without
     * notice.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, FacebookCreateLiveActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            PendingIntent.getActivity(context, 0x00000002, intent, PendingIntent.FLAG_UPDATE_CURRENT).send();
        } catch (PendingIntent.CanceledException e) {
            // ignore
        }
    }

    /**
     * Used as a guard: startLive does nothing and onResume closes the screen unless Facebook is
     * the active live platform.
     */
    private static boolean isFacebookPlatform() {
        return LiveManager.isCurrentPlatform(LiveManager.LivePlatform.FACEBOOK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(android.support.v7.appcompat.R.id.expanded_menu);

        // Both objects come from the global LiveManager and are cast to their Facebook types, so
        // this screen assumes Facebook was already chosen there.
        liveManager = (FacebookLiveInfo) LiveManager.getLiveInfo(LiveManager.LivePlatform.FACEBOOK);
        liveController = (FacebookLiveController) LiveManager.getLiveController();
        liveStateHelper = new LiveStateHelper();
        streamNameEdit = findViewById(R.id.live_stream_name);
        accountPhoto = findViewById(R.id.live_account_photo);
        startButton = findViewById(R.id.live_start_button);
        settingsButton = findViewById(R.id.live_settings);
        closeButton = findViewById(R.id.live_close);
        streamPrompt = findViewById(R.id.live_stream_prompt);
        loadingView = findViewById(R.id.loading_view);
        targetContainer = findViewById(R.id.live_stream_target_container);
        targetIcon = findViewById(R.id.live_stream_target_icon);
        targetAvatarContainer = findViewById(R.id.live_stream_target_avatar_container);
        targetText = findViewById(R.id.live_stream_target);

        startButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        targetContainer.setOnClickListener(this);

        // Order matters: getTargetList creates targetList with its first entry before
        // loadSavedGroups appends saved groups to it, since appending to a null list would throw.
        getTargetList();
        loadSavedGroups();
        restoreSavedTarget();

        streamNameEdit.setHint(getString(R.string.durec_fb_live_title_hint));
        streamNameEdit.setOnClickListener(this);
        streamNameEdit.addTextChangedListener(new TextWatcher() {
            @SuppressLint("StringFormatInvalid")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Removes any '<' or '>' from the typed text. For example, typing "a<b" gives
                // "ab", a toast is shown and the field is rewritten.
                String input = stripAngleBrackets(s.toString());
                if (!TextUtils.equals(input, s.toString())) {
                    ToastUtils.show(getString(R.string.durec_rename_video_dialog_illegal_tip, "< >"));
                    // setText fires this watcher again, but on that second pass the text has no
                    // brackets and matches itself, so there is no loop. The cursor is then moved
                    // to the end.
                    streamNameEdit.setText(input);
                    streamNameEdit.setSelection(streamNameEdit.length());
                }

                // Reports only when the field goes from empty to non-empty. Typing "h" into an
                // empty field reports once, and clearing the field and typing again reports again.
                if (lastNameLength == 0 && streamNameEdit.length() != 0) {
                    LiveStatistics.reportStreamNameEdit("Facebook");
                }
                lastNameLength = streamNameEdit.length();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The receiver registered here is unregistered in onDestroy, and a LIVE_LOGOUT broadcast
        // closes the screen.
        registerLogoutReceiver();
        loadAccountAvatar();
    }

    /**
     * Watches login info through a LoginInfoViewModel scoped to this activity. A non-null result
     * also saves the avatar URL into liveManager, and a null result shows the default picture.
     */
    private void loadAccountAvatar() {
        AccountHelper mAccountHelper = AccountHelper.getInstance(this);
        LoginInfoViewModel loginInfoViewModel = ViewModelProviders.of(this,
                new LoginInfoViewModel.LoginInfoViewModelFactory(mAccountHelper)).get(LoginInfoViewModel.class);
        loginInfoViewModel.observeSecond(this, loginInfo -> {
            if (null != loginInfo) {
                liveManager.setAvatarUrl(loginInfo.getAvatarUrl());
                Glide.with(this).load(loginInfo.getAvatarUrl()).placeholder(R.drawable.durec_live_default_icon_big)
                        .error(R.drawable.durec_live_default_icon_big).into(accountPhoto);
            } else {
                accountPhoto.setImageResource(R.drawable.durec_live_default_icon_big);
            }
        });
    }

    /**
     * Rebuilds the destination from the saved target JSON. parseTarget can return a target object,
     * a group category, a privacy string or something else, and each case sets the label, the
     * avatar visibility and the liveManager fields to match.
     */
    private void restoreSavedTarget() {
        String savedTargetString = FacebookConfigStore.getInstance().getTarget();
        Object localTarget = FacebookJsonUtils.parseTarget(savedTargetString);
        if (localTarget instanceof FacebookPrivacyTarget) {
            FacebookPrivacyTarget targetLocal = (FacebookPrivacyTarget) localTarget;
            Logger.log("fbcla", "targetLocal is page = " + targetLocal.toString());
            targetText.setText(targetLocal.name);
            targetAvatarContainer.setVisibility(View.VISIBLE);
            loadTargetIcon(targetLocal.avatarUrl);
            liveManager.setPrivacyTarget((FacebookPrivacyTarget) localTarget);
            // A target and a category are exclusive: setting one always clears the other in
            // liveManager, here and in every selection path.
            liveManager.setPrivacyCategory((FacebookPrivacyCategory) null);
        } else if (localTarget instanceof FacebookPrivacyCategory) {
            Logger.log("fbcla", "targetLocal is group = " + localTarget.toString());
            // A saved group is not restored. The destination falls back to EVERYONE and the saved
            // target is overwritten.
            resetToEveryone();
            Logger.log("fbcla", "set group to public privacy...");
        } else if (localTarget instanceof String) {
            targetText.setText(FacebookPrivacyHelper.getPrivacyName(this, (String) localTarget));
            FacebookConfigStore.getInstance().setPrivacy((String) localTarget);
            targetAvatarContainer.setVisibility(View.INVISIBLE);
            Logger.log("fbcla", "targetLocal is privacy = " + localTarget);
            liveManager.setPrivacyCategory((FacebookPrivacyCategory) null);
            liveManager.setPrivacyTarget((FacebookPrivacyTarget) null);
        } else {
            targetText.setText(FacebookPrivacyHelper.getPrivacyName(this, "EVERYONE"));
            FacebookConfigStore.getInstance().setPrivacy("EVERYONE");
            targetAvatarContainer.setVisibility(View.INVISIBLE);
            Logger.log("fbcla", "targetLocal is unknown ! !");
            liveManager.setPrivacyCategory((FacebookPrivacyCategory) null);
            liveManager.setPrivacyTarget((FacebookPrivacyTarget) null);
        }
    }

    /**
     * Appends groups stored as JSON to targetList. A null parse result leaves the list as it is.
     */
    private void loadSavedGroups() {
        String saved = FacebookConfigStore.getInstance().getGroups();
        List<LiveTargetItem> list = FacebookJsonUtils.parseTargetItems(saved);
        if (null != list) {
            targetList.addAll(list);
        }
    }

    /**
     * Called from onDestroy so that groups added during this visit are back in targetList on the
     * next onCreate.
     */
    private void saveGroups() {
        if (null != targetList) {
            String savedGroups = FacebookJsonUtils.targetItemsToJson(targetList);
            FacebookConfigStore.getInstance().setGroups(savedGroups);
        }
    }

    private void loadTargetIcon(String url) {
        Glide.with(this).load(url).error(R.drawable.durec_live_default_icon_small)
                .placeholder(R.drawable.durec_live_default_icon_small).into(targetIcon);
    }

    /**
     * Public and static so other code can reuse it. The pattern is compiled on every call.
     */
    public static String stripAngleBrackets(String content) {
        Pattern pattern = Pattern.compile("[<>]");
        Matcher matcher = pattern.matcher(content);
        return matcher.replaceAll("");
    }

    /**
     * Three outcomes: no network shows a toast and stops; network type 4 asks for confirmation
     * first; anything else starts at once.
     */
    private void checkNetworkAndStart() {
        if (!NetworkUtils.isNetworkAvailable(this, false)) {
            ToastUtils.show(R.string.durec_failed_to_stream_live_with_no_network);
        } else if (NetworkUtils.getNetworkType(this) == 4) {
            showMobileNetworkDialog(this);
            LiveStatistics.reportMobileNetworkDialogShow("Facebook");
        } else {
            startLive();
        }
    }

    /**
     * Builds a confirmation dialog from an inflated view with the title hidden. Continue starts
     * the stream and Cancel only dismisses, and each choice reports its own statistic.
     */
    private void showMobileNetworkDialog(Context context) {
        View contentView = LayoutInflater.from(context).inflate(android.support.v7.appcompat.R.id.custom, null);
        contentView.findViewById(R.id.emoji_title).setVisibility(View.GONE);
        ((ImageView) contentView.findViewById(R.id.emoji_icon))
                .setImageResource(android.support.v7.appcompat.R.style.Widget_AppCompat_DropDownItem_Spinner);
        ((TextView) contentView.findViewById(R.id.emoji_message)).setText(R.string.durec_use_mobile_network_with_live_stream);
        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(context);
        builder.setView(contentView).setPositiveButton(appstacks.message.R.style.TextAppearance_AppCompat_Headline,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startLive();
                dialog.dismiss();
                LiveStatistics.reportMobileNetworkDialogContinue("Facebook");
            }
        }).setNegativeButton(appstacks.message.R.style.TextAppearance_AppCompat_Caption,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LiveStatistics.reportMobileNetworkDialogCancel("Facebook");
            }
        }).setCancelable(true).show();
    }

    /**
     * Clears hasError before setLiveUi so the button label matches a fresh attempt. The title is
     * copied into liveManager before the controller starts, because the controller works from that
     * shared object.
     */
    private void startLive() {
        if (!isFacebookPlatform()) {
            return;
        }
        String name = streamNameEdit.getText().toString();
        hasError = false;
        setLiveUi(true, appstacks.message.R.style.ThemeOverlay_AppCompat);
        Logger.log("fbcla", "Start live:" + name);
        liveManager.setLiveTitle(name);
        liveController.startLive();
    }

    /**
     * Switches between the connecting state (inputs locked, spinner running, start button hidden)
     * and the idle state (inputs enabled, spinner stopped and hidden). The prompt is set from
     * textId, or cleared when textId is negative.
     */
    private void setLiveUi(boolean isLive, int textId) {
        Logger.log("fbcla", "updateUI " + isLive);
        if (isLive) {
            settingsButton.setVisibility(View.GONE);
            startButton.setVisibility(View.INVISIBLE);
            streamPrompt.setVisibility(View.VISIBLE);
            streamNameEdit.setEnabled(false);
            targetContainer.setEnabled(false);
            startLoadingAnimation();
        } else {
            startButton.setVisibility(View.VISIBLE);
            settingsButton.setVisibility(View.VISIBLE);
            streamNameEdit.setEnabled(true);
            targetContainer.setEnabled(true);
            loadingView.clearAnimation();
            loadingView.setVisibility(View.GONE);
        }

        // errorMessageRes starts at -1, so a session that ends with no recorded error leaves the
        // prompt empty.
        if (textId >= 0) {
            streamPrompt.setText(textId);
        } else {
            streamPrompt.setText("");
        }

        int buttonTextRes = hasError ? appstacks.message.R.style.TextAppearance_AppCompat_Widget_TextView_SpinnerItem
                : appstacks.message.R.style.Theme_AppCompat_DayNight_DarkActionBar;
        // The label is only set while the button is on screen. In the connecting state it is
        // INVISIBLE, so the label keeps its old value until the idle state.
        if (startButton.isShown()) {
            startButton.setText(buttonTextRes);
        }
    }

    /**
     * Spins loadingView about its own centre from 0 to -360 degrees every 500 ms, with no end and
     * a constant speed. Any earlier animation is cleared first so they do not stack.
     */
    public void startLoadingAnimation() {
        RotateAnimation rotate = new RotateAnimation(0, -360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(500);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        loadingView.clearAnimation();
        loadingView.startAnimation(rotate);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * A start click reports a retry or a first start depending on hasError, then refuses with a
     * toast while the recorder is running. A click on the target area opens the privacy picker,
     * seeded with the saved target and both item lists.
     */
    @Override
    public void onClick(View v) {
        if (v == startButton) {
            if (hasError) {
                LiveStatistics.reportRetryClick("Facebook");
            } else {
                LiveStatistics.reportStartClick("Facebook");
                AnalyticsTracker.trackEvent("facebook_live_create");
            }
            if (RecorderState.isRunning) {
                ToastUtils.show(appstacks.message.R.style.Base_Widget_AppCompat_Toolbar_Button_Navigation);
            } else {
                checkNetworkAndStart();
            }
        } else if (v == settingsButton) {
            FacebookLiveSettingActivity.start(this, liveManager);
            LiveStatistics.reportSettingsClick("Facebook");
        } else if (v == closeButton) {
            closeLive();
        } else if (v == targetContainer) {
            // The picker reports choices through targetCallback, which updates the label,
            // liveManager and the saved target.
            FacebookPrivacyPicker picker = new FacebookPrivacyPicker(this, liveManager,
                    FacebookJsonUtils.parseTarget(FacebookConfigStore.getInstance().getTarget()));
            picker.setListener(targetCallback);
            picker.setTargetItems(getGroupItems(), getTargetList());
            picker.show();
            LiveStatistics.reportTargetClick();
        }
    }

    /**
     * Serialises a destination for FacebookConfigStore. If targetToJson returns null, the default
     * target JSON is stored instead.
     */
    private String targetToJsonString(Object target) {
        JSONObject JsonObject = FacebookJsonUtils.targetToJson(target);
        if (null != JsonObject) {
            return JsonObject.toString();
        }
        return FacebookJsonUtils.getDefaultTargetJson();
    }

    /**
     * Looks for a category item whose id equals targetId. A null list or an empty id returns true,
     * so callers add nothing in those cases.
     */
    private boolean hasGroupInList(List<LiveTargetItem> list, String targetId) {
        if (null != list && !TextUtils.isEmpty(targetId)) {
            for (LiveTargetItem item : list) {
                if (item.data instanceof FacebookPrivacyCategory) {
                    if (targetId.equals(((FacebookPrivacyCategory) item.data).id)) {
                        Logger.log("fbcla", "has add this group 2 list");
                        return true;
                    }
                }
            }
            Logger.log("fbcla", "list do not contain this group");
            return false;
        }

        return true;
    }

    /**
     * Makes a group the destination: shows its name and icon, clears any target, sets the category
     * and saves it as the target JSON. A null group is ignored.
     */
    private void setGroupTarget(FacebookPrivacyCategory data) {
        if (null == data) {
            return;
        }
        targetText.setText(data.name);
        targetText.requestLayout();
        targetAvatarContainer.setVisibility(View.VISIBLE);
        loadTargetIcon(data.avatarUrl);
        liveManager.setPrivacyTarget((FacebookPrivacyTarget) null);
        liveManager.setPrivacyCategory(data);
        FacebookConfigStore.getInstance().setTarget(targetToJsonString(data));
    }

    /**
     * Receives picker results. Each choice clears the prompt, so an old error or success message
     * does not stay next to a new destination.
     */
    private FacebookPrivacyPicker.FacebookPrivacyListener targetCallback = new FacebookPrivacyPicker.FacebookPrivacyListener() {
        @Override
        public void onGroupSelected(FacebookPrivacyCategory group) {
            if (group != null) {
                Logger.log("fbcla", "onGroupSelected:" + group);
                streamPrompt.setText("");
                setGroupTarget(group);
                // A newly chosen group is inserted at index 1, just after the fixed first entry. A
                // group whose id is already listed is not added twice.
                if (!hasGroupInList(targetList, group.id)) {
                    LiveTargetItem item = new LiveTargetItem();
                    item.type = 4;
                    item.title = group.name;
                    item.data = group;
                    targetList.add(1, item);
                }
            }
        }

        // The target object is cast to FacebookPrivacyTarget both for its avatar and for
        // liveManager, so the picker must pass that type here.
        @Override
        public void onPageSelected(Object target, String displayName) {
            streamPrompt.setText("");
            targetText.setText(displayName);
            targetAvatarContainer.setVisibility(View.VISIBLE);
            loadTargetIcon(((FacebookPrivacyTarget) target).avatarUrl);
            liveManager.setPrivacyTarget((FacebookPrivacyTarget) target);
            FacebookConfigStore.getInstance().setTarget(targetToJsonString(target));
            liveManager.setPrivacyCategory((FacebookPrivacyCategory) null);
            targetText.requestLayout();
        }

        @Override
        public void onGroupItemSelected(Object groupData, String displayName) {
            streamPrompt.setText("");
            FacebookPrivacyCategory category = (FacebookPrivacyCategory) groupData;
            setGroupTarget(category);
        }

        // The privacy string is stored twice: once as the plain privacy value and once as target
        // JSON, which restoreSavedTarget reads back as a String.
        @Override
        public void onPrivacySelected(Object privacyData, String displayName) {
            streamPrompt.setText("");
            FacebookConfigStore.getInstance().setPrivacy((String) privacyData);
            FacebookConfigStore.getInstance().setTarget(targetToJsonString(privacyData));
            Logger.log("fbcla", "saved privacy is = " + FacebookConfigStore.getInstance().getPrivacy());
            targetText.setText(displayName);
            targetAvatarContainer.setVisibility(View.INVISIBLE);
            liveManager.setPrivacyTarget((FacebookPrivacyTarget) null);
            liveManager.setPrivacyCategory((FacebookPrivacyCategory) null);
            targetText.requestLayout();
        }

        @Override
        public void onGroupsLoaded(List<LiveTargetItem> list) {
            groupItems = list;
        }

        @Override
        public void onDismiss() {

        }

        @Override
        public void onTargetReset() {
            resetToEveryone();
        }

    };

    /**
     * Creates the list on first call with one entry whose data is a drawable resource id. That
     * entry always sits at index 0, which is why groups are inserted at index 1.
     */
    private List<LiveTargetItem> getTargetList() {
        if (null == targetList) {
            targetList = new ArrayList<>();
            LiveTargetItem item = new LiveTargetItem();
            item.type = 5;
            item.title = getString(appstacks.message.R.style.Base_Widget_AppCompat_ImageButton);
            item.data = R.drawable.durec_fb_live_add_group_icon;
            targetList.add(item);
        }
        return targetList;
    }

    /**
     * Gives the picker an empty list until onGroupsLoaded has supplied one.
     */
    private List<LiveTargetItem> getGroupItems() {

        if (groupItems == null) {
            groupItems = new ArrayList<LiveTargetItem>();
        }
        return groupItems;
    }

    /**
     * The visible start button marks the idle state, so close leaves the screen. During a
     * connection it stops the stream instead, and the session-end callback then restores the idle
     * UI.
     */
    private void closeLive() {
        LiveStatistics.reportCloseClick("Facebook", !liveController.isLiveStarted());
        if (startButton.getVisibility() == View.VISIBLE) {
            finish();
        } else {
            liveController.stopLive();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Catches a change of platform made while this screen was in the background.
        if (!isFacebookPlatform()) {
            Logger.log("fbcla", "Current platform is not facebook, quit!");
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The three listeners are detached in onDestroy, not onStop, so results still arrive while
        // the screen is hidden.
        liveController.addFacebookLiveListener(permissionListener);
        liveController.addSessionCallback(liveStateListener);
        liveController.addStartCallback(connectErrorListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching first stops controller callbacks from touching views after destruction. The
        // groups are then saved.
        unregisterLogoutReceiver();
        liveController.removeFacebookLiveListener(permissionListener);
        liveController.removeSessionCallback(liveStateListener);
        liveController.removeStartCallback(connectErrorListener);
        saveGroups();
    }

    @Override
    public void finish() {
        super.finish();
        // Releases the live machinery when the screen closes without an active stream. The null
        // check covers a finish that runs before onCreate assigned the controller.
        if (null != liveController && !liveController.isLiving()) {
            LiveManager.release(this);
        }
    }

    private void registerLogoutReceiver() {
        IntentFilter intentFilter = new IntentFilter("LIVE_LOGOUT");
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, intentFilter);
    }

    private void unregisterLogoutReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
    }

    /**
     * Matches only the LIVE_LOGOUT action, which is also the only action in its filter.
     */
    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("LIVE_LOGOUT".equals(intent.getAction())) {
                finish();
            }
        }
    };

    /**
     * Session events from the controller. A new session clears the error state, and connection or
     * end returns the UI to idle with a prompt.
     */
    LiveCallbacks.LiveSessionCallback liveStateListener = new LiveCallbacks.LiveSessionCallback() {
        @Override
        public void onSessionStart() {
            hasError = false;
            errorMessageRes = -1;
        }

        @Override
        public void onSessionConnected() {
            Logger.log("fbcla", "live start");
            setLiveUi(false, R.string.durec_success_to_connected_facebook);
        }

        @Override
        public void onSessionStop() {
        }

        @Override
        public void onSessionEnd() {
            // Shows whatever error the start callbacks recorded, or clears the prompt when
            // errorMessageRes is -1.
            setLiveUi(false, errorMessageRes);
        }
    };

    /**
     * Start-phase results. Failures only record hasError and the message, and the message is shown
     * later at session end. A created live closes this screen.
     */
    LiveCallbacks.LiveStartCallback connectErrorListener = new LiveCallbacks.LiveStartCallback() {
        @Override
        public void onNoPermission() {
            hasError = true;
            errorMessageRes = R.string.durec_no_permission_tip;
        }

        @Override
        public void onConnectFailed() {
            Logger.log("fbcla", "onConnectServerFailed");
            hasError = true;
            errorMessageRes = R.string.durec_failed_to_connect_facebook;
        }

        @Override
        public void onConnectError(Exception exception) {
            ToastUtils.show(R.string.durec_failed_to_connect_facebook);
            Logger.log("fbcla", "failed to live start");
            hasError = true;
            errorMessageRes = R.string.durec_failed_to_connect_facebook;
        }

        @Override
        public void onLiveCreated() {
            finish();
        }

        @Override
        public void onLiveError(LiveErrorInfo liveErrorInfo, String currentStream) {

        }
    };

    /**
     * Controller events specific to Facebook, covering missing permission, exit and start errors.
     */
    FacebookLiveController.FacebookLiveListener permissionListener =
            new FacebookLiveController.FacebookLiveListener() {
                @Override
                public void onLackPermission() {
                    Logger.log("fbcla", " lack live permission");
                    // Must run before resetToEveryone: removal and the choice of message both
                    // depend on the current category, and the reset clears it. hasError stays
                    // false here, so the button keeps its normal label.
                    removeCurrentGroupFromList();
                    hasError = false;
                    if (liveManager.hasPrivacyCategory()) {
                        errorMessageRes = R.string.durec_no_permission_to_live_in_group;
                    } else {
                        errorMessageRes = appstacks.message.R.style.Widget_AppCompat_SeekBar;
                    }
                    resetToEveryone();
                }

                @Override
                public void onExit() {
                    finish();
                }

                @Override
                public void onError(Exception exception) {
                    ToastUtils.show(R.string.durec_failed_to_connect_facebook);
                    Logger.log("fbcla", "failed to live start");
                    hasError = true;
                    errorMessageRes = R.string.durec_failed_to_connect_facebook;
                }

                @Override
                public void onStartFailed() {
                    ToastUtils.show(R.string.durec_failed_to_connect_facebook);
                    Logger.log("fbcla", "failed to live start");
                    hasError = true;
                    errorMessageRes = R.string.durec_failed_to_connect_facebook;
                }
            };

    @Override
    public void onBackPressed() {
        closeLive();
    }

    /**
     * Stores EVERYONE as both the privacy value and the default target JSON, updates the label,
     * hides the avatar, and clears the target, category and target id in liveManager.
     */
    private void resetToEveryone() {
        FacebookConfigStore.getInstance().setPrivacy("EVERYONE");
        FacebookConfigStore.getInstance().setTarget(FacebookJsonUtils.getDefaultTargetJson());
        targetText.setText(FacebookPrivacyHelper.getPrivacyName(FacebookCreateLiveActivity.this, "EVERYONE"));
        targetText.requestLayout();
        targetAvatarContainer.setVisibility(View.INVISIBLE);
        liveManager.setPrivacyTarget((FacebookPrivacyTarget) null);
        liveManager.setPrivacyCategory((FacebookPrivacyCategory) null);
        liveManager.setTargetId(null);
    }

    /**
     * Removes the list item for the current group, so a group the account cannot stream to is no
     * longer offered. Nothing happens when no category is set.
     */
    private void removeCurrentGroupFromList() {
        if (!liveManager.hasPrivacyCategory() || null == targetList) {
            return;
        }

        FacebookPrivacyCategory current = liveManager.getPrivacyCategory();
        LiveTargetItem itemToRemove = null;
        for (LiveTargetItem item : targetList) {
            // only group items are compared
            if (item.type != 4) {
                continue;
            }
            // Items of type 4 are cast to FacebookPrivacyCategory, the same type onGroupSelected
            // stores in them.
            FacebookPrivacyCategory category = (FacebookPrivacyCategory) item.data;
            if (current.id.equals(category.id)) {
                itemToRemove = item;
                break;
            }
        }

        // The item is removed after the loop, because removing while iterating with for-each would
        // throw ConcurrentModificationException.
        if (null != itemToRemove) {
            targetList.remove(itemToRemove);
        }
    }

    /**
     * Both names are fixed strings supplied to BaseActivity for this screen.
     */
    @Override
    protected String getPlatformName() {
        return "facebook";
    }

    @Override
    public String getPageName() {
        return "FacebookCreateLiveActivity";
    }
}
