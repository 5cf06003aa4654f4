/*
 * Builds the screen-recording settings page. It binds the rows and switches of the inflated
 * layout, fills them from stored preferences, and writes each change back while starting or
 * stopping the floating and face-cam services. onCreateView inflates the layout and registers with
 * EventBus, onViewCreated looks up the views, and onDestroyView unregisters both the bus and the
 * remove-ads placement. onPageShown re-reads overlay, runtime-permission, battery and storage
 * state each time the page appears. The audio and camera switches go through
 * requestPermissionIfNeeded. Its permissionDenied flag decides between a settings guide and a
 * system permission request, and onRequestPermissionsResult settles the switch afterwards.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.AppConfig;
import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.activities.FAQActivity;
import com.dravelor.recorder.audio.videoeditor.activities.LogReportActivity;
import com.dravelor.recorder.audio.videoeditor.activities.MainActivity;
import com.dravelor.recorder.audio.videoeditor.activities.SettingWebViewActivity;
import com.dravelor.recorder.audio.videoeditor.application.MyApplication;
import com.dravelor.recorder.audio.videoeditor.iab.AdPlacement;
import com.dravelor.recorder.audio.videoeditor.iab.BillingManager;
import com.dravelor.recorder.audio.videoeditor.services.FloatingFaceCamService;
import com.dravelor.recorder.audio.videoeditor.services.FloatingService;
import com.dravelor.recorder.audio.videoeditor.widget.OptionPickerDialog;
import com.dravelor.recorder.audio.videoeditor.widget.RecordModeDialog;
import com.zjlib.permissionguide.PermissionGuide;
import com.zjlib.permissionguide.utils.PermissionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is the listener for every row click and switch change it binds, for the remove-ads
 * placement and for the record mode dialog, so one instance handles all input of the page.
 */
public class SettingsFragment extends BaseSwipeFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, AdPlacement.AdPlacementListener,
        RecordModeDialog.RecordModeListener {

    /**
     * Clickable rows bound to onClick in findViews. The battery and save-location rows are also
     * hidden or disabled later by their refresh methods.
     */
    private View fpsRow, orientationRow, saveLocationRow, repairUiRow, countDownRow, languageRow, faqRow,
            feedbackRow, joinFacebookRow, debugLogRow, shareRow, policyView, batteryRow;

    private View recordModeRow;
    /**
     * Value labels beside the rows. refreshValueTexts fills them from preferences, and each option
     * dialog is handed the label it updates.
     */
    private TextView resolutionValue, qualityValue, fpsValue, orientationValue, saveLocationValue,
            saveLocationDesc, countDownValue, languageDesc;
    /**
     * Each option dialog is created on its first click and kept, so later clicks reuse the same
     * instance.
     */
    private OptionPickerDialog resolutionDialog;
    private OptionPickerDialog qualityDialog;
    private OptionPickerDialog fpsDialog;
    private OptionPickerDialog orientationDialog;
    private OptionPickerDialog countDownDialog;
    /**
     * Context saved in onAttach. Several paths cast it to MainActivity, so the fragment relies on
     * being hosted by that activity.
     */
    private Context hostActivity;
    private Switch recordAudioSwitch;
    /**
     * Last values read from preferences for the audio, screenshot-result, screenshot and camera
     * switches. Each is reloaded just before the matching switch is set.
     */
    private boolean recordWithAudio;
    private Switch screenshotResultSwitch;
    private boolean openScreenShotResultDialog;
    private Switch screenShotSwitch;
    private boolean openScreenShotView;
    private Switch cameraSwitch;
    private boolean openCamera;
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private Switch hideFloatViewSwitch;
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private Switch shakeSwitch;
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private Switch keepRecordScreenOffSwitch;

    private TextView recordModeValue;

    private TextView availableTimeText;
    private TextView availableSpaceText;
    private TextView joinFacebookDesc;
    private TextView shareDesc;
    private TextView batteryDesc;
    /**
     * Set by requestPermissionIfNeeded. It is true when the system dialog can no longer be shown,
     * or when the audio access check fails; the switch handlers then open the settings guide
     * instead of requesting the permission.
     */
    private boolean permissionDenied;
    private AdPlacement removeAdsPlacement;
    /**
     * Random id in 0..999999, drawn once per instance and passed both to the remove-ads placement
     * and to the purchase call.
     */
    private final int adRequestId = (int) (Math.random() * 1000000);
    private ScrollView scrollContent;
    /**
     * Whether scrollToRecordMode has already measured its target. Once true, scrollTargetY is
     * reused without the delay.
     */
    private boolean scrolledToRecord;
    private int scrollTargetY;
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private Switch brushSwitch;

    /**
     * Request code of a permission that can still be asked through the system dialog, or -1. It is
     * reset at the start of every requestPermissionIfNeeded call.
     */
    private int pendingPermissionRequest = -1;
    private View rootView;
    private View enableShowTopRow;
    private TextView enableShowTopSwitchText;
    private View dividerLine;
    private View titlePermissionView;

    /**
     * Created on first use and kept. The fragment registers itself as its listener, so mode
     * changes arrive in onRecordModeChanged.
     */
    private RecordModeDialog recordModeDialog;
    private TextView recordModePerformanceValue;
    private View resolutionRow;
    private View qualityRow;
    private View shakeRow;

    public SettingsFragment() {
    }

    /**
     * No arguments bundle is set, so every value the page shows comes from preferences and app
     * state rather than from the fragment's arguments.
     */
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up the battery-whitelist guide once per fragment creation, before any view exists;
        // openBatterySettings later shows its guide.
        initPermissionGuide();
    }

    /**
     * 初始化 电池白名单 module
     */
    private void initPermissionGuide() {
        // The config is filled with theme, app name and debug flag before init. The shared
        // PermissionGuide instance is then initialised and started with the same context.
        PermissionGuideConfig config = new PermissionGuideConfig();
        config.themeResId = galmenix.android.R.style.AlertDialog_AppCompat;
        config.appName = getString(R.string.app_name);
        config.debug = false;


        PermissionGuide.getInstance().init(getContext(), config);

        PermissionGuide.getInstance().start(getContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate and view creation, so this field is set before any
        // preference read, dialog or permission check below uses it.
        hostActivity = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_settins, container, false);
        // The guard avoids a second registration if onCreateView runs again for the same instance.
        // onDestroyView unregisters, pairing each view with one registration.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be found first, because refreshValueTexts writes into the labels found here.
        findViews();
        refreshValueTexts();
    }

    private void refreshValueTexts() {
        // Each stored value is an index into the matching option array, so it must stay inside
        // that array or the lookup throws. Defaults are 1 for resolution and countdown and 0 for
        // the others.
        resolutionValue.setText(OptionPickerDialog.RESOLUTIONS[PreferenceUtils.getPreferences(MyApplication.getAppContext()).getInt("Resolution", 1)]);
        qualityValue.setText(OptionPickerDialog.getQualities()[PreferenceUtils.getPreferences(MyApplication.getAppContext()).getInt("Quality", 0)]);
        fpsValue.setText(OptionPickerDialog.getFpsOptions()[PreferenceUtils.getPreferences(MyApplication.getAppContext()).getInt("Fps", 0)]);
        orientationValue.setText(OptionPickerDialog.getOrientations()[PreferenceUtils.getPreferences(MyApplication.getAppContext()).getInt("Orientation", 0)]);
        refreshSaveLocation();
        countDownValue.setText(OptionPickerDialog.getCountdowns()[PreferenceUtils.getPreferences(MyApplication.getAppContext()).getInt("CountdownBeforeStart", 1)]);

        // A negative stored language index means automatic choice and shows the auto label; zero
        // or more indexes LanguageOptions.NAMES directly.
        int index = PreferenceUtils.getLanguageIndex(hostActivity);
        languageDesc.setText(index < 0 ?
                getString(R.string.auto) : LanguageOptions.NAMES[index]);

        refreshRecordMode();
    }

    /**
     * Looks up every view and fills the texts that embed the app name. It attaches this fragment
     * as click and checked-change listener, then sets the initial switch states and the remove-ads
     * row.
     */
    private void findViews() {
        scrollContent = rootView.findViewById(R.id.scrollContent);
        enableShowTopRow = rootView.findViewById(R.id.enable_show_top_rl);
        batteryRow = rootView.findViewById(R.id.battery_rl);
        batteryDesc = rootView.findViewById(R.id.battery_desc_tv);
        titlePermissionView = rootView.findViewById(R.id.title_permission);
        enableShowTopSwitchText = rootView.findViewById(R.id.enable_show_top_switch_tv);
        dividerLine = rootView.findViewById(R.id.divider_line);
        resolutionRow = rootView.findViewById(R.id.resolution_rl);
        qualityRow = rootView.findViewById(R.id.quality_rl);
        fpsRow = rootView.findViewById(R.id.fps_rl);
        orientationRow = rootView.findViewById(R.id.orientation_rl);
        recordAudioSwitch = rootView.findViewById(R.id.record_audio_switch);
        screenshotResultSwitch = rootView.findViewById(R.id.result_window_screenshot_switch);
        hideFloatViewSwitch = rootView.findViewById(R.id.hide_record_float_view_switch);
        shakeRow = rootView.findViewById(R.id.shake_rl);
        shakeSwitch = rootView.findViewById(R.id.shake_switch);
        keepRecordScreenOffSwitch = rootView.findViewById(R.id.keep_record_in_screen_off_switch);
        screenShotSwitch = rootView.findViewById(R.id.screen_shot_switch);
        cameraSwitch = rootView.findViewById(R.id.camera_switch);
        brushSwitch = rootView.findViewById(R.id.brush_switch);
        saveLocationRow = rootView.findViewById(R.id.save_location_rl);
        repairUiRow = rootView.findViewById(R.id.repair_ui_rl);
        countDownRow = rootView.findViewById(R.id.count_down_rl);
        languageRow = rootView.findViewById(R.id.language_rl);
        faqRow = rootView.findViewById(R.id.faq_rl);

        recordModeRow = rootView.findViewById(R.id.record_mode_rl);
        debugLogRow = rootView.findViewById(R.id.debug_log_rl);
        resolutionValue = rootView.findViewById(R.id.resolution_value_tv);
        qualityValue = rootView.findViewById(R.id.quality_value_tv);
        fpsValue = rootView.findViewById(R.id.fps_value_tv);
        orientationValue = rootView.findViewById(R.id.orientation_value_tv);
        saveLocationValue = rootView.findViewById(R.id.save_location_value_tv);
        saveLocationDesc = rootView.findViewById(R.id.save_location_tv_desc);
        availableTimeText = rootView.findViewById(R.id.avaliable_record_time_tv);
        availableSpaceText = rootView.findViewById(R.id.avaliable_record_space_tv);
        countDownValue = rootView.findViewById(R.id.count_down_value_tv);
        languageDesc = rootView.findViewById(R.id.language_tv_desc);
        feedbackRow = rootView.findViewById(R.id.feedback_rl);
        joinFacebookRow = rootView.findViewById(R.id.join_facebook_rl);
        joinFacebookDesc = rootView.findViewById(R.id.join_facebook_tv_desc);
        shareRow = rootView.findViewById(R.id.share_rl);
        shareDesc = rootView.findViewById(R.id.share_tv_desc);
        policyView = rootView.findViewById(R.id.policy_tv);

        recordModeValue = rootView.findViewById(R.id.record_mode_value_tv);
        recordModePerformanceValue = rootView.findViewById(R.id.record_mode_performance_value_tv);

        TextView versionView = rootView.findViewById(R.id.version_tv);
        // The version label is set from a fixed string here and replaced below in test mode.
        versionView.setText(getString(R.string.version, "1.2.3.3"));

        batteryDesc.setText(getString(R.string.battery_optimization_desc, getString(R.string.app_name)));
        joinFacebookDesc.setText(getString(R.string.facebook_desc, getString(R.string.app_name)));
        shareDesc.setText(getString(R.string.share_app, getString(R.string.app_name)));
        // Listeners are attached before the switches are set below. Any setChecked that changes a
        // switch's state therefore runs onCheckedChanged and can store a preference or start a
        // service, just as a user toggle would.
        enableShowTopSwitchText.setOnClickListener(this);
        batteryRow.setOnClickListener(this);
        resolutionRow.setOnClickListener(this);
        qualityRow.setOnClickListener(this);
        fpsRow.setOnClickListener(this);
        orientationRow.setOnClickListener(this);
        recordAudioSwitch.setOnCheckedChangeListener(this);
        screenshotResultSwitch.setOnCheckedChangeListener(this);
        hideFloatViewSwitch.setOnCheckedChangeListener(this);
        shakeSwitch.setOnCheckedChangeListener(this);
        keepRecordScreenOffSwitch.setOnCheckedChangeListener(this);
        screenShotSwitch.setOnCheckedChangeListener(this);
        cameraSwitch.setOnCheckedChangeListener(this);
        brushSwitch.setOnCheckedChangeListener(this);
        saveLocationRow.setOnClickListener(this);
        repairUiRow.setOnClickListener(this);
        countDownRow.setOnClickListener(this);
        languageRow.setOnClickListener(this);
        faqRow.setOnClickListener(this);
        feedbackRow.setOnClickListener(this);
        joinFacebookRow.setOnClickListener(this);
        debugLogRow.setOnClickListener(this);
        shareRow.setOnClickListener(this);
        policyView.setOnClickListener(this);
        recordModeRow.setOnClickListener(this);
        boolean isTestMode = AppConfig.TEST_MODE;
        recordWithAudio = PreferenceUtils.getPreferences(MyApplication.getAppContext()).getBoolean("RecordWithAudio", true);
        // The stored audio value is shown only when the permission and the access check pass;
        // otherwise the switch is forced off. That off path stores nothing, because
        // onCheckedChanged saves RecordWithAudio only when the permission check passes.
        if (requestPermissionIfNeeded(1, Manifest.permission.RECORD_AUDIO, "firstRequestPRecordAudio")) {
            recordAudioSwitch.setChecked(recordWithAudio);
        } else {
            recordAudioSwitch.setChecked(false);
        }

        // floating view
        boolean hasOverlayPermission = OverlayPermissionHelper.getInstance().canDrawOverlays(hostActivity);

        refreshScreenshotResultSwitch();
        refreshCameraSwitch(hasOverlayPermission);
        refreshScreenShotSwitch(hasOverlayPermission);
        refreshBrushSwitch(hasOverlayPermission);

        // testmode
        if (isTestMode && BillingManager.getInstance().getPurchaseState().isPurchased()) {
            TextView versionTextView = rootView.findViewById(R.id.version_tv);
            versionTextView.setText("点击取消购买1.2.3.3");
            versionTextView.setOnClickListener(v -> {
                BillingManager.getInstance().consumePurchase(0,
                        "com.dravelor.recorder.audio.videoeditor.removeads");
                ToastHelper.show("取消购买，请重新打开App");
            });
        }

        // remove ad
        View line = rootView.findViewById(R.id.remove_ads);
        // The placement is registered with BillingManager, and the returned state decides whether
        // the remove-ads row and its divider are shown. onAdsRemoved hides the same two views on
        // callback.
        removeAdsPlacement = new AdPlacement(getActivity(), "SettingsRemoveAd", adRequestId, this);
        if (BillingManager.getInstance().register(removeAdsPlacement).isPurchased()) {
            line.setVisibility(View.GONE);
            rootView.findViewById(R.id.divider_line_remove_ads).setVisibility(View.GONE);
        } else {
            line.setOnClickListener(this);
        }

        // The repair row opens the overlay permission screen, which exists from Android 6.0 (API
        // 23), so the row is hidden on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            repairUiRow.setVisibility(View.VISIBLE);
        } else {
            repairUiRow.setVisibility(View.GONE);
        }
    }

    /**
     * With removable storage, the row is usable and shows internal or external depending on
     * whether an external save directory is set; setAutoStart gets true for internal and false for
     * external. Without removable storage, the row is disabled, the value is hidden and
     * setAutoStart gets true. The path text is updated in both cases.
     */
    private void refreshSaveLocation() {
        if (StorageLocationHelper.hasRemovableStorage(MyApplication.getAppContext())) {
            saveLocationRow.setClickable(true);
            saveLocationRow.setEnabled(true);
            saveLocationValue.setVisibility(View.VISIBLE);

            if(StorageUtils.getExternalSaveDir() == null){
                MyApplication.getInstance().setAutoStart(true);
                saveLocationValue.setText(hostActivity.getResources().getString(R.string.internal));
            }else{
                MyApplication.getInstance().setAutoStart(false);
                saveLocationValue.setText(hostActivity.getResources().getString(R.string.external));
            }
        } else {
            saveLocationRow.setClickable(false);
            saveLocationRow.setEnabled(false);
            MyApplication.getInstance().setAutoStart(true);
            saveLocationValue.setVisibility(View.GONE);
        }
        saveLocationDesc.setText(StorageUtils.getSaveDirPath());
    }

    /**
     * EventBus delivers this on the main thread, so the view updates it leads to are allowed; the
     * slow work runs on a worker thread in refreshAvailableSpace.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateRecordAvailableTime(AvailableTimeEvent event) {
        refreshAvailableSpace();
        refreshStorageState();
    }

    /**
     * Each call starts a new thread that builds the texts and posts the view updates back to the
     * main thread. Several quick calls start several threads, and their results are applied in the
     * order they finish.
     */
    private void refreshAvailableSpace() {
        // async
        new Thread() {
            @Override
            public void run() {
                super.run();
                // update available time
                final String availableTime = ((MainActivity) hostActivity).getAvailableTimeText();
                // calculate and display available space
                final String availableSpace = MainActivity.formatSize(FileUtils.getAvailableBytes() / 1024.0F / 1024.0F / 1024.0F);
                ((MainActivity) hostActivity).checkStorageSpace();

                MyApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached while the thread ran, so the views
                        // are touched only if it is still alive.
                        if (!isFragmentAlive()) {
                            return;
                        }
                        availableTimeText.setText(availableTime);

                        // Red is chosen by comparing the text with the no-enough-space string, so
                        // it relies on getAvailableTimeText returning exactly that resource text
                        // in that case.
                        if (getResources().getString(R.string.no_enough_space).equals(availableTime)) {
                            availableTimeText.setTextColor(Color.RED);
                        } else {
                            availableTimeText.setTextColor(getResources().getColor(galmenix.android.R.drawable.abc_list_longpressed_holo));
                        }
                        availableSpaceText.setText(getString(R.string.capacity_available_left, availableSpace));
                    }
                });
            }
        }.start();
    }

    /**
     * saveLocationValue is null until findViews has run, so an early event skips the labels but
     * still refreshes available space. The branch repeats refreshSaveLocation's internal or
     * external choice without changing whether the row is enabled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSavePathChanged(SavePathChangedEvent event) {
        if (saveLocationValue != null) {
            if(StorageUtils.getExternalSaveDir() == null){
                MyApplication.getInstance().setAutoStart(true);
                saveLocationValue.setText(hostActivity.getResources().getString(R.string.internal));
            }else{
                MyApplication.getInstance().setAutoStart(false);
                saveLocationValue.setText(hostActivity.getResources().getString(R.string.external));
            }

            saveLocationDesc.setText(StorageUtils.getSaveDirPath());
        }
        refreshAvailableSpace();
        refreshStorageState();
    }

    /**
     * Runs each time the page becomes visible and re-reads everything that can change while it is
     * off screen: overlay permission, battery whitelist, runtime permissions, stored switch values
     * and storage figures.
     */
    @Override
    public void onPageShown() {
        super.onPageShown();
        // Read once here, so the floating-view row and the camera, screenshot and brush switches
        // agree on the permission state.
        boolean hasOverlayPermission = OverlayPermissionHelper.getInstance().canDrawOverlays(hostActivity);
        Analytics.trackPage("SettingsPage");
        refreshSaveLocation();
        refreshFloatingViewState(hasOverlayPermission);
        refreshBatteryRow();
        // Same rule as in findViews: the stored audio value is shown only when the permission and
        // the access check pass.
        recordWithAudio = PreferenceUtils.getPreferences(MyApplication.getAppContext()).getBoolean("RecordWithAudio", true);
        if (requestPermissionIfNeeded(1, Manifest.permission.RECORD_AUDIO, "firstRequestPRecordAudio")) {
            recordAudioSwitch.setChecked(recordWithAudio);
        } else {
            recordAudioSwitch.setChecked(false);
        }
        // These three switches are set from preferences without a permission check. A change runs
        // their onCheckedChanged cases, which store the same value back and call the matching
        // MyApplication method.
        hideFloatViewSwitch.setChecked(PreferenceUtils.getPreferences(hostActivity).getBoolean("HideRecordFloatView", false));
        shakeSwitch.setChecked(PreferenceUtils.getPreferences(hostActivity).getBoolean("ShakeToStopRecord", false));
        keepRecordScreenOffSwitch.setChecked(PreferenceUtils.getPreferences(hostActivity).getBoolean("KeepRecordWhenScreenOff", false));
        refreshCameraSwitch(hasOverlayPermission);
        refreshScreenShotSwitch(hasOverlayPermission);
        refreshAvailableSpace();
        refreshStorageState();
        refreshBrushSwitch(hasOverlayPermission);
    }

    /**
     * When the flag has never been stored, its default comes from isAudioOnly. True shows the
     * performance label and false shows the other one, the same mapping onRecordModeChanged uses.
     */
    private void refreshRecordMode() {
        boolean basicScreenRecorderMode = PreferenceUtils.getPreferences(hostActivity).getBoolean("BasicScreenRecorderMode", MyApplication.getInstance().isAudioOnly());
        if (basicScreenRecorderMode) {
            recordModeValue.setVisibility(View.GONE);
            recordModePerformanceValue.setVisibility(View.VISIBLE);
        } else {
            recordModeValue.setVisibility(View.VISIBLE);
            recordModePerformanceValue.setVisibility(View.GONE);
        }
    }

    private void refreshScreenshotResultSwitch() {
        openScreenShotResultDialog = PreferenceUtils.getPreferences(MyApplication.getAppContext())
                .getBoolean("OpenScreenShotResultDialog", true);
        screenshotResultSwitch.setChecked(openScreenShotResultDialog);
    }

    /**
     * The stored flag is read first, but the branch tests the switch's current, not yet updated,
     * state. If the switch is already on, the system-audio flag is forced true, and the show
     * action is sent only when that flag was false before. The switch is then set to the stored
     * value, which may run onCheckedChanged.
     */
    private void refreshScreenShotSwitch(boolean hasOverlayPermission) {
        openScreenShotView = PreferenceUtils.getPreferences(MyApplication.getAppContext())
                .getBoolean("OpenScreenShotView", false);
        if (hasOverlayPermission) {
            if (screenShotSwitch.isChecked()) {
                boolean origin = MyApplication.getInstance().isRecordSystemAudio();
                MyApplication.getInstance().setRecordSystemAudio(true);
                if (!origin) {
                    // start floatingService
                    FloatingService.startWithAction(MyApplication.getInstance(),
                            "ACTION_SHOW_SCREEN_SHOT_VIEW");
                }
            }
            screenShotSwitch.setChecked(openScreenShotView);
        } else {
            screenShotSwitch.setChecked(false);
        }
    }

    /**
     * The stored camera state is shown only when both overlay and camera permission are held;
     * either missing forces the switch off. That off change, when it happens without overlay
     * permission, runs the camera case, which stores OpenCamera as false.
     */
    private void refreshCameraSwitch(boolean hasOverlayPermission) {
        if (hasOverlayPermission) {
            openCamera = PreferenceUtils.getPreferences(MyApplication.getAppContext())
                    .getBoolean("OpenCamera", false);
            if (requestPermissionIfNeeded(2, Manifest.permission.CAMERA,
                    "firstRequestPOpenCamera")) {
                cameraSwitch.setChecked(openCamera);
            } else {
                cameraSwitch.setChecked(false);
            }
        } else {
            cameraSwitch.setChecked(false);
        }
    }

    /**
     * The brush needs only overlay permission. Without it, the switch is set off, and if that
     * changes the switch, toggleBrush stores false through onCheckedChanged.
     */
    private void refreshBrushSwitch(boolean hasOverlayPermission) {
        boolean openCamera = PreferenceUtils.getPreferences(MyApplication.getAppContext())
                .getBoolean("OpenBrushView", false);
        if (hasOverlayPermission) {
            brushSwitch.setChecked(openCamera);
        } else {
            brushSwitch.setChecked(false);
        }
    }

    /**
     * State changes made elsewhere arrive as events and set the switch directly. The null check
     * covers events before findViews, and a changed state runs onCheckedChanged like a user
     * toggle.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateCameraSwitch(CameraSwitchEvent event) {
        if (cameraSwitch != null) {
            cameraSwitch.setChecked(event.isEnabled());
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateScreenShotSwitch(ScreenShotSwitchEvent event) {
        if (screenShotSwitch != null) {
            screenShotSwitch.setChecked(event.isEnabled());
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateBrushSwitch(BrushSwitchEvent event) {
        if (brushSwitch != null) {
            brushSwitch.setChecked(event.isEnabled());
        }
    }

    @Override
    public void onPageHidden() {
        super.onPageHidden();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The row is offered only when doze is supported and the app is not yet ignoring battery
     * optimizations; for example, a device without doze hides it whatever the whitelist says.
     */
    private void refreshBatteryRow() {
        boolean hasDozeMode = PackageUtils.isDozeSupported();
        boolean isWhiteListDevice = PermissionHelper.isIgnoringBatteryOptimizations(getContext());
        batteryRow.setVisibility((isWhiteListDevice || !hasDozeMode) ? View.GONE : View.VISIBLE);
    }

    /**
     * @return if count down is enabled
     */
    private boolean refreshFloatingViewState(boolean hasOverlayPermission) {
        // Without overlay permission, the enable row is shown and the countdown row becomes
        // unclickable with an off label. With it, the enable row is hidden and the stored
        // countdown index is shown again. refreshPermissionRows must run after the visibility is
        // set, because it reads it. The return value equals hasOverlayPermission.
        if (!hasOverlayPermission) {
            enableShowTopRow.setVisibility(View.VISIBLE);
            refreshPermissionRows();
            countDownRow.setClickable(false);
            countDownValue.setText(R.string.off);
            return false;
        } else {
            enableShowTopRow.setVisibility(View.GONE);
            refreshPermissionRows();
            countDownRow.setClickable(true);
            countDownValue.setText(OptionPickerDialog.getCountdowns()
                    [PreferenceUtils.getPreferences(MyApplication.getAppContext())
                    .getInt("CountdownBeforeStart", 1)]);
            return true;
        }
    }

    private void refreshPermissionRows() {
        // The divider and permission title follow the enable row: both are hidden when it is GONE
        // and visible otherwise, including when it is INVISIBLE.
        boolean hidden = enableShowTopRow.getVisibility() != View.GONE ? false : true;
        dividerLine.setVisibility(hidden ? View.GONE : View.VISIBLE);
        titlePermissionView.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /**
     * Checks rather than requests. It returns whether the permission is held and records in
     * permissionDenied and pendingPermissionRequest how a missing one can still be obtained. The
     * first-request key is written only in onRequestPermissionsResult, so until a system dialog
     * has been answered, a missing permission always counts as askable.
     */
    private boolean requestPermissionIfNeeded(int requestCode, String permission, String firstRequestPKey) {
        pendingPermissionRequest = -1;

        boolean hasPermission = PermissionUtils.hasPermission(MyApplication.getAppContext(), permission);
        if (!hasPermission) {
            final boolean isFirstRequestPermission = !PreferenceManager.getDefaultSharedPreferences(hostActivity)
                    .contains(firstRequestPKey);

            // check if user selected "Never ask again"
            final boolean isNeverAsk = !isFirstRequestPermission
                    && !shouldShowRequestPermissionRationale(permission);

            if (isNeverAsk) {
                permissionDenied = true;
            } else {
                pendingPermissionRequest = requestCode;
                permissionDenied = false;
            }
        }

        // Only for the audio code, a held permission is checked again by FeatureAccessHelper while
        // the settings report access as not yet checked. A failing check returns false and sets
        // permissionDenied, so the audio handler shows the settings guide.
        if (requestCode == 1 && hasPermission && !MyApplication.getInstance().getSettings().isAccessChecked()) {
            hasPermission = FeatureAccessHelper.checkAccess();
            if (!hasPermission) {
                permissionDenied = true;
            }
        }

        return hasPermission;
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. Most rows log an analytics event and then open a
        // dialog, an activity or a system screen.
        switch (view.getId()) {
            case R.id.battery_rl:
                openBatterySettings();
                break;
            case R.id.count_down_rl:
                Analytics.trackEvent("SettingsPage", "CountDown");
                // The picker numbers passed are 0 for resolution, 1 quality, 2 fps, 3 orientation
                // and 4 countdown, each with the label it updates. isShowing stops a second show
                // of a dialog already on screen.
                if (countDownDialog == null) {
                    countDownDialog = new OptionPickerDialog(hostActivity,
                            getString(R.string.control_settings_tip),
                            4,
                            countDownValue);
                }
                if (!countDownDialog.isShowing()) {
                    countDownDialog.show();
                }
                break;
            case R.id.debug_log_rl:
                LogReportActivity.start(hostActivity);
                break;
            case R.id.enable_show_top_switch_tv:
                Analytics.trackEvent("SettingsPage", "TurnOnFloatingViewButtonClick");
                // The user's answer is picked up when the page is shown again, where onPageShown
                // re-reads overlay permission.
                OverlayPermissionHelper.getInstance().requestOverlay(hostActivity);
                break;
            case R.id.faq_rl:
                FAQActivity.start(hostActivity);
                Analytics.trackEvent("SettingsPage", "FAQ");
                break;

            case R.id.feedback_rl:
                Analytics.trackEvent("SettingsPage", "Feedback");
                // The host cast assumes MainActivity; null is passed as the second argument.
                FeedbackHelper.sendFeedback((MainActivity) hostActivity, null);
                break;
            case R.id.fps_rl:
                Analytics.trackEvent("SettingsPage", "Fps");
                if (fpsDialog == null) {
                    fpsDialog = new OptionPickerDialog(hostActivity,
                            getString(R.string.fps), 2, fpsValue);
                }
                if (!fpsDialog.isShowing()) {
                    fpsDialog.show();
                }
                break;

            case R.id.join_facebook_rl:
                Analytics.trackEvent("SettingsPage", "JoinGroup");
                openFacebookGroup();
                break;
            case R.id.language_rl:
                showLanguageDialog();
                break;
            case R.id.orientation_rl:
                Analytics.trackEvent("SettingsPage", "Orientation");
                if (orientationDialog == null) {
                    orientationDialog = new OptionPickerDialog(hostActivity,
                            getString(R.string.orientation), 3, orientationValue);
                }
                if (!orientationDialog.isShowing()) {
                    orientationDialog.show();
                }
                break;
            case R.id.policy_tv:
                // Policy type 1 shows an in-app dialog with fixed colors and contact details; any
                // other value opens the web view activity with content set to Policy.
                if (DeviceRegionHelper.getPolicyType(getContext()) == 1) {
                    String title = getString(R.string.policy);
                    PrivacyPolicyDialog.show(getContext(), title, 0xFF212121, 0xFF212121, "contact@mail.example",
                            "https://docs.example/privacy-policy");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SettingWebViewActivity.class);
                    intent.putExtra("content", "Policy");
                    startActivity(intent);
                }
                break;
            case R.id.quality_rl:
                Analytics.trackEvent("SettingsPage", "Quality");
                if (qualityDialog == null) {
                    qualityDialog = new OptionPickerDialog(hostActivity, getString(R.string.quality),
                            1, qualityValue);
                }
                if (!qualityDialog.isShowing()) {
                    qualityDialog.show();
                }
                break;
            case R.id.record_mode_rl:
                Analytics.trackEvent("SettingsPage", "RecordingMode");
                showRecordModeDialog();
                break;
            case R.id.remove_ads:
                Analytics.trackEvent("SettingsPage", "RemoveAds");
                // Uses the same adRequestId that was given to the remove-ads placement.
                BillingManager.getInstance().purchase(getActivity(), adRequestId,
                        "com.dravelor.recorder.audio.videoeditor.removeads");
                break;
            case R.id.repair_ui_rl:
                // The result returns to onActivityResult under request code 0.
                openOverlayPermissionSettings();
                break;
            case R.id.resolution_rl:
                Analytics.trackEvent("SettingsPage", "Resolution");
                if (resolutionDialog == null) {
                    resolutionDialog = new OptionPickerDialog(hostActivity,
                            getString(R.string.resolution), 0, resolutionValue);
                }
                if (!resolutionDialog.isShowing()) {
                    resolutionDialog.show();
                }
                break;
            case R.id.save_location_rl:
                Analytics.trackEvent("SettingsPage", "SaveLocation");
                // Reachable only while refreshSaveLocation leaves the row clickable, which happens
                // when removable storage exists. That method runs after findViews, whose
                // setOnClickListener would otherwise make the row clickable again.
                StorageLocationHelper.showLocationDialog((MainActivity) hostActivity);
                break;
            case R.id.share_rl:
                Analytics.trackEvent("SettingsPage", "Share");
                shareApp();
                break;
        }
    }

    @SuppressLint("InlinedApi")
    private void openOverlayPermissionSettings() {
        // Opens the system overlay permission screen for this package. Request code 0 is what
        // onActivityResult checks.
        Intent myAppSettings = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + hostActivity.getPackageName()));
        startActivityForResult(myAppSettings, 0);
    }

    private void openBatterySettings() {
        // The guide is shown only while battery optimization still applies. The row is refreshed
        // either way, so it hides once the app is whitelisted.
        if (!PermissionHelper.isIgnoringBatteryOptimizations(getContext())) {
            PermissionGuide.getInstance().showGuide(getContext(), false, true,
                    false, true);
        }
        refreshBatteryRow();
        Analytics.trackEvent("Settings", "BatteryOptimize");
    }

    /**
     * Tries the view intent with a fixed package first. If starting it throws, the package is
     * cleared so any app that handles the URI can open it, and a second failure is ignored.
     */
    private void openFacebookGroup() {
        String facebookUrl = "127.0.0.1";
        Uri uri = Uri.parse(facebookUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);
        try {
            intent.setPackage("com.facebook.katana");
            startActivity(intent);
        } catch (Exception e1) {
            intent.setPackage(null);
            try {
                startActivity(intent);
            } catch (Exception e2) {
            }
        }
    }

    private void showLanguageDialog() {
        // Row 0 is the automatic choice, labelled with the system locale's language, and row n is
        // LanguageOptions.NAMES[n - 1], so the stored index shifts by one each way. For example, a
        // stored -1 checks row 0, and picking row 3 stores 2.
        int currentIndex = PreferenceUtils.getLanguageIndex(MyApplication.getAppContext()) + 1;
        AlertDialog.Builder builder = new AlertDialog.Builder((MainActivity) hostActivity);
        List options = new ArrayList(LanguageOptions.NAMES.length + 1);
        options.add(String.format(Locale.ENGLISH, "%s (%s)",
                getString(R.string.auto),
                Resources.getSystem().getConfiguration().locale.getDisplayLanguage(
                        Resources.getSystem().getConfiguration().locale)));
        options.addAll(Arrays.asList(LanguageOptions.NAMES));
        builder.setTitle(R.string.change_language_title)
                .setSingleChoiceItems((String[]) options.toArray(new String[options.size()]),
                        currentIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Picking the row already checked only dismisses the dialog.
                                // Otherwise the new index is stored and applied, and MainActivity
                                // is finished and started again with the new locale.
                                if (currentIndex == which) return;
                                PreferenceUtils.setLanguageIndex(MyApplication.getAppContext(), which - 1);
                                MyApplication.getInstance().applyLocale(MyApplication.getAppContext());
                                ((MainActivity) hostActivity).finish();
                                MainActivity.start(hostActivity, 0);
                            }
                        })
                .show();
    }

    @SuppressLint("StringFormatInvalid")
    private void shareApp() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/html");
        String shareSubject = getString(R.string.share_subject_screen_record, getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        String imageUri = getString(R.string.share_content_screen_record, getString(R.string.app_name));
        String shareUri = "https://play.google.com/store/apps/details?id=com.dravelor.recorder.audio.videoeditor";
        String shareText = imageUri + shareUri;
        share.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(share, getResources().
                getString(R.string.share_subject_screen_record, getString(R.string.app_name))));
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 comes from openOverlayPermissionSettings. Permission is read again here, and
        // the floating service gets ACTION_NORMAL only when it is now held.
        if (requestCode == 0) {
            boolean enabled = refreshFloatingViewState(OverlayPermissionHelper.getInstance().canDrawOverlays(hostActivity));
            if (enabled) {
                FloatingService.startWithAction(hostActivity, "ACTION_NORMAL");
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Runs for user toggles and for every programmatic setChecked that changes a switch, so
        // each case must also tolerate being reached from the refresh methods and event handlers.
        if (!isFragmentAlive()) {
            return;
        }
        switch (compoundButton.getId()) {
            case R.id.record_audio_switch:
                Analytics.trackEvent("SettingsPage", "RecordAudio");
                // With permission, the choice is saved. Without it, turning the switch on opens
                // the settings guide when permissionDenied is set, or otherwise the system dialog
                // with code 4, which onRequestPermissionsResult handles. Turning it off without
                // permission saves nothing.
                if (requestPermissionIfNeeded(1, Manifest.permission.RECORD_AUDIO, "firstRequestPRecordAudio")) {
                    PreferenceUtils.getPreferences(MyApplication.getAppContext()).edit().putBoolean("RecordWithAudio", isChecked).apply();
                } else {
                    if (isChecked) {
                        if (permissionDenied) {
                            PermissionUtils.showSettingsGuide((MainActivity) hostActivity, null,
                                    true, 2, new PopupWindow.OnDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            // After the guide closes, the switch shows whether the
                                            // permission was granted there.
                                            recordAudioSwitch.setChecked(PermissionUtils
                                                    .hasPermission(MyApplication.getAppContext(),
                                                            Manifest.permission.RECORD_AUDIO));
                                        }
                                    });
                        } else {
                            requestPermissions(PermissionUtils.RECORD_AUDIO_PERMISSIONS, 4);
                        }
                    }
                }
                refreshAvailableSpace();
                refreshStorageState();
                break;

            case R.id.result_window_screenshot_switch:
                Analytics.trackEvent("SettingsPage", "ScreenShotResultPopup");
                PreferenceUtils.getPreferences(MyApplication.getAppContext()).edit().putBoolean("OpenScreenShotResultDialog", isChecked).apply();
                break;
            case R.id.hide_record_float_view_switch:
                // The switch value is passed to setPausedByScreenOff and stored under
                // HideRecordFloatView.
                MyApplication.getInstance().setPausedByScreenOff(isChecked);
                PreferenceUtils.getPreferences(hostActivity).edit().putBoolean("HideRecordFloatView", isChecked).apply();
                break;
            case R.id.keep_record_in_screen_off_switch:
                MyApplication.getInstance().setKeepRecordWhenScreenOff(isChecked);
                PreferenceUtils.getPreferences(hostActivity).edit().putBoolean("KeepRecordWhenScreenOff", isChecked).apply();
                break;
            case R.id.shake_switch:
                // Turning the switch off stops shake detection at once; turning it on only stores
                // the flag.
                if (!isChecked) {
                    MyApplication.getInstance().toggleShakeDetection(false, null);
                }
                PreferenceUtils.getPreferences(hostActivity).edit().putBoolean("ShakeToStopRecord", isChecked).apply();
                break;
            case R.id.screen_shot_switch:
                Analytics.trackEvent("SettingsPage", "ScreenShot");
                // With overlay permission, the previous system-audio flag decides whether the show
                // action is needed. It is sent only on a false-to-true change, while turning off
                // always sends the close action. Without permission, turning on asks for overlay
                // permission, and the flag is stored either way.
                if (OverlayPermissionHelper.getInstance().canDrawOverlays(hostActivity)) {
                    boolean origin = MyApplication.getInstance().isRecordSystemAudio();
                    MyApplication.getInstance().setRecordSystemAudio(isChecked);
                    PreferenceUtils.getPreferences(MyApplication.getAppContext()).edit().putBoolean("OpenScreenShotView", isChecked).apply();
                    if (isChecked) {
                        if (!origin) {
                            // start floatingService
                            FloatingService.startWithAction(MyApplication.getInstance(),
                                    "ACTION_SHOW_SCREEN_SHOT_VIEW");
                        }
                    } else {
                        // close floatingService
                        FloatingService.startWithAction(MyApplication.getInstance(),
                                "ACTION_CLOSE_SCREEN_SHOT_VIEW");
                    }
                } else {
                    if (isChecked) {
                        OverlayPermissionHelper.getInstance().requestOverlay(hostActivity);
                    }
                    PreferenceUtils.getPreferences(MyApplication.getAppContext()).edit().putBoolean("OpenScreenShotView", isChecked).apply();
                }
                break;

            case R.id.camera_switch:
                Analytics.trackEvent("SettingsPage", "Camera");
                // Without overlay permission, turning on asks for it, and OpenCamera is stored as
                // false in every case. The camera stays off until the switch is toggled again
                // after permission is granted.
                if (OverlayPermissionHelper.getInstance().canDrawOverlays(hostActivity)) {
                    if (requestPermissionIfNeeded(2, Manifest.permission.CAMERA, "firstRequestPOpenCamera")) {
                        PreferenceUtils.getPreferences(MyApplication.getAppContext()).edit().putBoolean("OpenCamera", isChecked).apply();
                        if (isChecked) {
                            // start floatingFaceCamService
                            FloatingFaceCamService.startWithAction(hostActivity, "");
                        } else {
                            // stop floatingFaceCamService
                            FloatingFaceCamService.stopOrRestart(hostActivity);
                        }
                    } else {
                        if (isChecked) {
                            if (permissionDenied) {
                                PermissionUtils.showSettingsGuide((MainActivity) hostActivity, null,
                                        true, 3, new PopupWindow.OnDismissListener() {
                                            @Override
                                            public void onDismiss() {
                                                cameraSwitch.setChecked(PermissionUtils
                                                        .hasPermission(MyApplication.getAppContext(),
                                                                Manifest.permission.CAMERA));
                                            }
                                        });
                            } else {
                                // Camera requests use code 1. onRequestPermissionsResult treats
                                // every code other than 4 as the camera result.
                                requestPermissions(PermissionUtils.CAMERA_PERMISSIONS, 1);
                            }
                        }
                    }
                } else {
                    if (isChecked) {
                        OverlayPermissionHelper.getInstance().requestOverlay(hostActivity);
                    }
                    PreferenceUtils.getPreferences(MyApplication.getAppContext()).edit().putBoolean("OpenCamera", false).apply();
                }
                break;
            case R.id.brush_switch:
                toggleBrush(isChecked);
                break;
        }
    }

    /**
     * The dialog is reused and is shown only if it is not already on screen; this fragment is set
     * as its listener once, when it is created.
     */
    private void showRecordModeDialog() {
        if (recordModeDialog == null) {
            recordModeDialog = new RecordModeDialog(hostActivity);
            recordModeDialog.setListener(this);
        }
        if (!recordModeDialog.isShowing()) {
            recordModeDialog.show();
        }
    }

    private void toggleBrush(boolean isChecked) {
        // The preference is stored before the overlay check, so turning on without overlay
        // permission still saves true and only asks for the permission. When turning off, the app
        // overlay is closed before the close action is sent.
        PreferenceUtils.getPreferences(hostActivity).edit().putBoolean("OpenBrushView", isChecked).apply();
        if (OverlayPermissionHelper.getInstance().canDrawOverlays(hostActivity)) {
            if (isChecked) {
                FloatingService.startWithAction(hostActivity, "ACTION_SHOW_FLOAT_BRUSH_VIEW");
            } else {
                if (MyApplication.getInstance().getOverlay() != null) {
                    MyApplication.getInstance().getOverlay().close();
                }
                FloatingService.startWithAction(hostActivity, "ACTION_CLOSE_FLOAT_BRUSH_VIEW");
            }
        } else {
            if (isChecked) {
                OverlayPermissionHelper.getInstance().requestOverlay(hostActivity);
            }
        }
        Analytics.trackEvent("Settings", "ToolsBrush");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Results that arrive after the fragment is gone are dropped, and the first-request key is
        // then not written.
        if (!isFragmentAlive()) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 4) {
            // Writing the first-request key marks that a system dialog has been answered, which
            // lets requestPermissionIfNeeded detect never-ask later. The audio switch is then set
            // to the grant result, so a denial turns it off.
            PreferenceManager.getDefaultSharedPreferences(hostActivity.getApplicationContext())
                    .edit()
                    .putInt("firstRequestPRecordAudio", 1)
                    .apply();

            if (PermissionUtils.isAllGranted(grantResults)) {
                recordAudioSwitch.setChecked(true);
            } else {
                recordAudioSwitch.setChecked(false);
            }
            refreshAvailableSpace();
            refreshStorageState();
        } else {
            // Every other request code is handled as the camera result. On grant, OpenCamera is
            // stored and the face-cam service is started here directly, because setChecked(true)
            // on a switch that is already on does not call onCheckedChanged.
            PreferenceManager.getDefaultSharedPreferences(hostActivity.getApplicationContext())
                    .edit()
                    .putInt("firstRequestPOpenCamera", 1)
                    .apply();
            if (PermissionUtils.isAllGranted(grantResults)) {
                PreferenceUtils.getPreferences(MyApplication.getAppContext()).edit()
                        .putBoolean("OpenCamera", true).apply();
                FloatingFaceCamService.startWithAction(hostActivity, "");
                cameraSwitch.setChecked(true);
            } else {
                cameraSwitch.setChecked(false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering from the bus and from billing stops either of them calling this fragment
        // after its views are gone.
        EventBus.getDefault().unregister(this);
        BillingManager.getInstance().unregister(removeAdsPlacement);
    }

    @Override
    public void onAdsRemoved() {
        // Hides the same remove-ads row and divider that findViews hides when the item is already
        // owned.
        rootView.findViewById(R.id.remove_ads).setVisibility(View.GONE);
        rootView.findViewById(R.id.divider_line_remove_ads).setVisibility(View.GONE);
    }

    @Override
    public void onRecordModeChanged(boolean isRecordModeChange) {
        // True shows the performance label and false the other one, the same mapping as
        // refreshRecordMode; nothing changes if the fragment is no longer alive.
        if (isFragmentAlive()) {
            if (isRecordModeChange) {
                recordModeValue.setVisibility(View.GONE);
                recordModePerformanceValue.setVisibility(View.VISIBLE);
            } else {
                recordModeValue.setVisibility(View.VISIBLE);
                recordModePerformanceValue.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the record mode dialog and scrolls the page toward the mode row. The first call waits
     * 1000 ms before measuring and caches the target, so later calls scroll at once.
     */
    public void scrollToRecordMode() {
        if (!isFragmentAlive()) {
            return;
        }
        showRecordModeDialog();
        if (scrolledToRecord) {
            scrollContent.smoothScrollTo(0, scrollTargetY);
        } else {
            scrollContent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFragmentAlive()) {
                        return;
                    }
                    // The variable holds a quarter of the screen height. For example, a height of
                    // 1920 gives 480. A row at screen y 2600 with a scroll height of 1600 gives y
                    // 1000 and a margin of 1000 % 480 = 40. With 50 dp as 150 px, the target is
                    // 1000 + 150 + 40 = 1190.
                    int toolBarSize = ActivityUtils.getScreenHeight(hostActivity);
                    toolBarSize = toolBarSize >> 2;
                    int[] location = new int[2];
                    recordModeRow.getLocationOnScreen(location);
                    int offset = ActivityUtils.dpToPx(hostActivity, 50.0F);
                    int y = location[1] - scrollContent.getMeasuredHeight();
                    // Clamped to zero when the row already lies within the scroll view's height.
                    if (y < 0) {
                        y = 0;
                    }
                    int margin = y % toolBarSize;
                    offset += margin;
                    scrollTargetY = y + offset;
                    scrollContent.smoothScrollTo(0, scrollTargetY);
                    scrolledToRecord = true;
                }
            }, 1000);
        }
    }

    private void refreshStorageState() {
    }
}
