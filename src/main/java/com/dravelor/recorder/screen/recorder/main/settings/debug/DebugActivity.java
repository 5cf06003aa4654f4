/*
 * Builds a debug screen in code: an inflated toolbar sits above a RecyclerView of setting items.
 * buildSettingItems creates the items. Most of them call back into this activity's onItemClicked
 * or onItemToggled with their own id, and the switch statements there dispatch to dialogs,
 * activity launches or setting changes. loadItems keeps the items both in a list, whose order is
 * the adapter's row order, and in a SparseArray keyed by id. updateItemDetail uses the id to find
 * an item, change its detail text and refresh just that row. Items must be loaded before the
 * adapter is attached.
 */
package com.dravelor.recorder.screen.recorder.main.settings.debug;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rtmp.client.core.log.RtmpLog;
import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.WhatIsNewActivity;
import com.dravelor.recorder.screen.recorder.config.AppSettings;
import com.dravelor.recorder.screen.recorder.main.account.youtube.YoutubeLogin;
import com.dravelor.recorder.screen.recorder.main.live.common.helper.callback.LoginCallback;
import com.dravelor.recorder.screen.recorder.main.live.common.core.stream.LiveStreamLog;
import com.dravelor.recorder.screen.recorder.main.live.common.LiveManager;
import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.live.MulticastConfig;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.manager.YoutubeAccountManager;
import com.dravelor.recorder.screen.recorder.main.settings.BaseSettingViewHolder;
import com.dravelor.recorder.screen.recorder.main.settings.CardViewHolder;
import com.dravelor.recorder.screen.recorder.main.settings.ItemViewHolder;
import com.dravelor.recorder.screen.recorder.main.settings.SettingItemHost;
import com.dravelor.recorder.screen.recorder.main.settings.VersionViewHolder;
import com.dravelor.recorder.screen.recorder.main.settings.item.SettingItem;
import com.dravelor.recorder.screen.recorder.main.settings.item.SwitchSettingItem;
import com.dravelor.recorder.screen.recorder.main.settings.picker.OptionPicker;
import com.dravelor.recorder.screen.recorder.media.EncodeLevels;
import com.dravelor.recorder.screen.recorder.media.RecordSettings;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.ui.DuSwitchButton;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.PackageUtils;
import com.dravelor.recorder.screen.recorder.utils.TaskHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DebugActivity extends Activity implements SettingItemHost.OnSettingActionListener {
    /**
     * Lookup by item id, used by updateItemDetail. SparseArray.put replaces on a duplicate id, so
     * with repeated ids only the last item would be reachable here.
     */
    private SparseArray<SettingItem> itemsById = new SparseArray<>();
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * Row order for the adapter; a row's position is the item's index in this list.
     */
    private List<SettingItem> items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        container.addView(createToolbar(), params);
        recyclerView = new RecyclerView(this);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        container.addView(recyclerView, params);

        setContentView(container);
        // loadItems runs before setupRecyclerView so the adapter sees the full list from its first
        // count.
        loadItems();
        setupRecyclerView();
    }

    private View createToolbar() {
        View toolbar = LayoutInflater.from(this).inflate(R.layout.durec_toolbar_layout, null);
        ((TextView) toolbar.findViewById(R.id.durec_title)).setText("测试工具");
        // The toolbar's back control simply finishes the activity.
        toolbar.findViewById(R.id.durec_back).setOnClickListener(v -> finish());
        return toolbar;
    }

    private void loadItems() {
        // Replaces the initial empty list, then indexes each item by its id.
        items = buildSettingItems(this);
        for (SettingItem item : items) {
            itemsById.put(item.id, item);
        }
    }

    private void setupRecyclerView() {
        adapter = new SettingsAdapter();
        recyclerView.setAdapter(adapter);
        // The layout manager is vertical and not reversed, so rows appear in list order.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAnimation(null);
    }

    /**
     * Values shown on the items, such as the encode level detail, the switch states and the
     * operator, are read once here. Later changes reach the screen only through updateItemDetail.
     */
    private List<SettingItem> buildSettingItems(SettingItemHost.OnSettingActionListener listener) {
        List<SettingItem> items = new ArrayList<>();

        // The detail shows the short key of the current level; level 1, for example, shows
        // "Stable".
        items.add(SettingItem.create(R.id.setting_item_debug_encodelevel).withIcon(R.drawable.durec_settings_record_selector).withTitle("Encoder level").withDetail(currentResolutionKey()).withClickListener((view) -> {
            listener.onItemClicked(R.id.setting_item_debug_encodelevel);
        }));
        items.add(SettingItem.create(R.id.setting_item_debug_gifconfig).withIcon(R.drawable.durec_settings_gifrecord_selector).withTitle("GIF设置").withClickListener((view) -> {
            listener.onItemClicked(R.id.setting_item_debug_gifconfig);
        }));
        // The switch starts from the stored FPS display setting, and toggles are forwarded to
        // onItemToggled.
        items.add(SettingItem.create(R.id.setting_item_debug_fps).withIcon(R.drawable.durec_settings_record_selector).withSwitch(true).withChecked(AppSettings.isFpsDisplayEnabled()).withTitle("实时帧率显示").withSwitchListener(new DuSwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(DuSwitchButton checkBox, boolean isChecked) {
                listener.onItemToggled(R.id.setting_item_debug_fps, isChecked);
            }
        }));
        items.add(SettingItem.create(R.id.setting_item_debug_ytb_login).withIcon(R.drawable.durec_icon_youtube_selector).withTitle("YouTube登录").withClickListener((view) -> {
            listener.onItemClicked(R.id.setting_item_debug_ytb_login);
        }));

        items.add(SettingItem.create(R.id.setting_item_debug_whatsnew).withIcon(R.drawable.durec_settings_repair_system_ui_crash_selector).withTitle("WhatsNew界面").withClickListener((view) -> {
            listener.onItemClicked(R.id.setting_item_debug_whatsnew);
        }));

        items.add(SettingItem.create(R.id.setting_item_debug_firebase_token).withIcon(R.drawable.durec_settings_repair_system_ui_crash_selector).withTitle("获取Firebase令牌并保存在剪贴板").withClickListener((view) -> {
            listener.onItemClicked(R.id.setting_item_debug_firebase_token);
        }));

        items.add(SettingItem.create(R.id.setting_item_debug_show_toast).withIcon(R.drawable.durec_settings_repair_system_ui_crash_selector).withTitle("输入string_name展示对应Toast").withClickListener((view) -> {
            listener.onItemClicked(R.id.setting_item_debug_show_toast);
        }));

        items.add(SettingItem.create(R.id.setting_item_debug_start_activity).withIcon(R.drawable.durec_settings_repair_system_ui_crash_selector).withTitle("打开Activity").withClickListener((view) -> {
            listener.onItemClicked(R.id.setting_item_debug_start_activity);
        }));

        items.add(SettingItem.create(R.id.setting_item_debug_exit_platform).withIcon(R.drawable.durec_robot_message_icon).withTitle("强行退出当前平台").withClickListener((view) -> {
            // This item acts directly instead of going through onItemClicked. TaskHelper.prepare
            // is called first, then the exit runs as a task named "exit".
            TaskHelper.prepare(DebugActivity.this);

            TaskHelper.execute(DebugActivity.this, "exit", () -> LiveManager.exitLive(DebugActivity.this));
        }));
        items.add(SettingItem.create(R.id.setting_item_debug_max_live_time).withIcon(R.drawable.durec_live_settings_delay_time).withTitle("修改为1分钟").withClickListener((view) -> {
            // Writes 1 * 60 * 1000 = 60000 ms straight into the static field. No dialog follows
            // and the row is not refreshed.
            MulticastConfig.maxLiveTimeMs = 1 * 60 * 1000;
        }));

        // Initial state mirrors RtmpLog.isEnabled(), and toggles go to onItemToggled.
        items.add(SettingItem.create(R.id.setting_item_debug_rtmp_log_switch).withIcon(R.drawable.durec_icon_multicast_selector).withTitle("开启推流数据输出").withSwitch(true).withChecked(RtmpLog.isEnabled()).withSwitchListener((checkBox, isChecked) -> {
            listener.onItemToggled(R.id.setting_item_debug_rtmp_log_switch, isChecked);
        }));

        // Initial state mirrors the H264 stream log flag, and toggles go to onItemToggled.
        items.add(SettingItem.create(R.id.setting_item_debug_h264_log_switch).withIcon(R.drawable.durec_icon_multicast_selector).withTitle("开启直播视频流数据记录").withSwitch(true).withChecked(LiveStreamLog.H264Log.isEnabled()).withSwitchListener((checkBox, isChecked) -> {
            listener.onItemToggled(R.id.setting_item_debug_h264_log_switch, isChecked);
        }));

        items.add(SettingItem.create(R.id.setting_item_debug_kill_my_pid).withIcon(R.drawable.durec_robot_message_icon).withTitle("强制杀死自己进程(当前Activity可能会重启，请关闭，不要进行操作，否则出现问题概不负责~)").withClickListener((view) -> {
            listener.onItemClicked(R.id.setting_item_debug_kill_my_pid);
        }));

        items.add(SettingItem.create(R.id.setting_item_debug_newmsg_alert).withIcon(R.drawable.durec_robot_message_icon).withTitle("直播新消息提示").withClickListener((view) -> {
            listener.onItemClicked(R.id.setting_item_debug_newmsg_alert);
        }));

        // A stored operator value turns the switch on and is shown as the detail. A null value
        // leaves the switch off with no detail.
        String operator = OperatorStore.getOperator();

        items.add(SettingItem.create(R.id.setting_item_debug_input_op_manually).withIcon(R.drawable.durec_repair_again_icon_selector).withTitle("手动输入网络运营商MCC+MNC").withSwitch(true).withChecked(operator != null).withDetail(operator).withSwitchListener((checkBox, isChecked) -> {
            listener.onItemToggled(R.id.setting_item_debug_input_op_manually, isChecked);
        }));

        items.add(SettingItem.create(R.id.setting_item_debug_rtmp_push).withIcon(R.drawable.durec_repair_again_icon_selector).withTitle("Rtmp Push").withClickListener((view) -> {
            listener.onItemClicked(R.id.setting_item_debug_rtmp_push);
        }));

        return items;
    }

    @Override
    public void onItemClicked(int id) {
        // Only clickable items that forward their id land here. The exit-platform and
        // max-live-time items act in their own lambdas, and switch ids fall to default.
        switch (id) {
            case R.id.setting_item_debug_encodelevel:
                showResolutionDialog();
                break;
            case R.id.setting_item_debug_gifconfig:
                showGifConfigDialog();
                break;
            case R.id.setting_item_debug_ytb_login:
                loginYoutube();
                break;
            case R.id.setting_item_debug_whatsnew:
                openWhatsNew();
                break;
            case R.id.setting_item_debug_firebase_token:
                fetchFirebaseToken();
                break;
            case R.id.setting_item_debug_show_toast:
                showToastInputDialog();
                break;
            case R.id.setting_item_debug_start_activity:
                showActivityPicker();
                break;
            case R.id.setting_item_debug_kill_my_pid:
                // Ends this app's process immediately, so nothing after this call runs.
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            case R.id.setting_item_debug_newmsg_alert:
                Intent intent = new Intent(DebugActivity.this, NewMessageRemindActivity.class);
                // Both launches use NEW_TASK and CLEAR_TOP. The second case reuses the intent
                // variable declared in this case, because a switch shares one scope.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.setting_item_debug_rtmp_push:
                intent = new Intent(DebugActivity.this, RtmpPushActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void showResolutionDialog() {
        // The picker lists the full labels. The chosen label is mapped back to a level index,
        // stored, and the row's detail is refreshed with the short key.
        new OptionPicker.Builder().setOnItemSelectedListener((view, position, option) -> {
            setResolution(option.label);
            updateItemDetail(R.id.setting_item_debug_encodelevel, currentResolutionKey());
        }).setItems(Arrays.asList(resolutionNames())).setSelectedItem(currentResolutionLabel()).setTitle(getString(R.string.durec_setting_resolution)).build(DebugActivity.this).show();
    }

    private void showGifConfigDialog() {
        GifConfigDialog dialog = new GifConfigDialog();
        dialog.show(this);
    }

    private void fetchFirebaseToken() {
        // Intentionally empty.
    }

    private void loginYoutube() {
        // Both outcomes end in a toast: success appends the current account name, and failure
        // appends the numeric code.
        YoutubeLogin.getInstance(DebugActivity.this).login(new LoginCallback() {
            @Override
            public void onLoginSuccess() {
                ToastUtils.show("Login success." + YoutubeAccountManager.getInstance().getAccountName());
            }

            @Override
            public void onLoginFailed(int code) {
                ToastUtils.show("Login failed:" + code);
            }
        });
    }

    private void openWhatsNew() {
        startActivity(new Intent(DebugActivity.this, WhatIsNewActivity.class));
    }

    /**
     * Lets a string resource be shown by name. The typed text is resolved with getIdentifier in
     * this package's "string" type, which returns 0 for an unknown name. Typing "app_name", for
     * example, toasts the app's name.
     */
    private void showToastInputDialog() {
        View contentView = LayoutInflater.from(DebugActivity.this).inflate(R.layout.durec_rename_dialog_layout, null);
        EditText editText = (EditText) contentView.findViewById(R.id.et_name_editor);

        new CustomDialog.DialogBuilder(DebugActivity.this).setTitle((String) null).setCancelable(true).setView(contentView).setPositiveButton(appstacks.message.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse, (dialog, which) -> {
            try {
                String string = editText.getText().toString();
                ToastUtils.show(DebugActivity.this.getResources().getIdentifier(string, "string", DebugActivity.this.getPackageName()));
                // Selecting the whole text makes the next entry replace it.
                editText.setSelection(0, string.length());
            } catch (Exception e) {
                ToastUtils.show("好好写,傻啊!");
            }
        }).setNegativeButton(appstacks.message.R.style.TextAppearance_AppCompat_Caption, null).create().show();
    }

    private void showActivityPicker() {
        List<String> activityNames = new ArrayList<>();
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Asks for the activities declared by this package. If the package cannot be found,
            // packageInfo stays null and the list ends up empty.
            packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException ignored) {

        }

        if (packageInfo != null && packageInfo.activities.length > 0) {
            for (ActivityInfo info : packageInfo.activities) {
                activityNames.add(info.name);
            }
        }

        OptionPicker.Builder optionPickerBuilder = new OptionPicker.Builder();
        OptionPicker picker = optionPickerBuilder.setOnItemSelectedListener((view, position, option) -> {
            // The option label is the activity's class name, which is launched within this
            // package.
            PackageUtils.launchActivity(DebugActivity.this, getPackageName(), option.label);
        }).setItems(activityNames).setTitle("选择 Activity").build(DebugActivity.this);

        picker.setSelection(-1);
        picker.show();
    }

    @Override
    public void onItemToggled(int id, boolean isChecked) {
        switch (id) {
            case R.id.setting_item_debug_fps:
                AppSettings.setFpsDisplayEnabled(isChecked);
                break;
            case R.id.setting_item_debug_rtmp_log_switch:
                RtmpLog.setEnabled(isChecked);
                break;
            case R.id.setting_item_debug_h264_log_switch:
                LiveStreamLog.H264Log.setEnabled(isChecked);
                break;
            case R.id.setting_item_debug_input_op_manually: {
                // Turning the switch on only opens the dialog; the stored value changes only when
                // that dialog is confirmed with text.
                if (isChecked) {
                    //弹出dialog让用户输入
                    showOperatorDialog();
                } else {
                    // Turning it off clears the stored operator and removes the row's detail.
                    OperatorStore.setOperator(null);
                    updateItemDetail(R.id.setting_item_debug_input_op_manually, null);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onItemLongClicked(int id, boolean isChecked) {
        // Returns false, so long clicks are never consumed here.
        return false;
    }

    /**
     * The item registered under id must be a SwitchSettingItem for the cast to succeed. Its row is
     * found by its index in items, and only that row is rebound.
     */
    private void updateItemDetail(int id, String newDetail) {
        SettingItem item = itemsById.get(id);
        SwitchSettingItem switchItem = (SwitchSettingItem) item;
        switchItem.detail = newDetail;

        int position = items.indexOf(item);
        adapter.notifyItemChanged(position);
    }

    private String[] resolutionNames() {
        // One label per entry of EncodeLevels.LEVELS, in the same order. A level outside 0 to 2 is
        // labelled "Unknown".
        String[] names = new String[EncodeLevels.LEVELS.length];
        for (int i = 0; i < names.length; ++i) {
            names[i] = resolutionLabel(EncodeLevels.LEVELS[i]);
        }
        return names;
    }

    private String currentResolutionLabel() {
        return resolutionLabel(RecordSettings.getEncodeLevel());
    }

    private String currentResolutionKey() {
        return resolutionKey(RecordSettings.getEncodeLevel());
    }

    private void setResolution(String resolution) {
        int level = resolutionIndexOf(resolution);
        RecordSettings.setEncodeLevel(level);
    }

    /**
     * Inverse of resolutionLabel. A string with no match, such as "Unknown", gives -1, and that
     * value is passed on to RecordSettings.setEncodeLevel unchanged.
     */
    private int resolutionIndexOf(String resolution) {
        if ("Standard (support pause and orientation-adaptable)".equals(resolution)) {
            return 0;
        } else if ("Stable (support pause)".equals(resolution)) {
            return 1;
        } else if ("Basic".equals(resolution)) {
            return 2;
        }
        return -1;
    }

    /**
     * Long labels are used in the picker, while resolutionKey gives the short form used as the row
     * detail.
     */
    private String resolutionLabel(int level) {
        if (level == 0) {
            return "Standard (support pause and orientation-adaptable)";
        } else if (level == 1) {
            return "Stable (support pause)";
        } else if (level == 2) {
            return "Basic";
        } else {
            return "Unknown";
        }
    }

    private String resolutionKey(int level) {
        if (level == 0) {
            return "Standard";
        } else if (level == 1) {
            return "Stable";
        } else if (level == 2) {
            return "Basic";
        } else {
            return "Unknown";
        }
    }

    /**
     * Edits the stored MCC+MNC string. The input starts with the current value, or with a hint
     * when nothing is stored. The dialog cannot be cancelled by back or by touching outside.
     */
    private void showOperatorDialog() {
        View contentView = LayoutInflater.from(DebugActivity.this).inflate(R.layout.durec_rename_dialog_layout,
                null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        final EditText input = (EditText) contentView.findViewById(R.id.et_name_editor);

        String op = OperatorStore.getOperator();
        if (op != null) {
            input.setText(op);
        } else {
            input.setHint("input MCC+MNC");
        }
        CustomDialog dialog = new CustomDialog.DialogBuilder(this).setView(contentView).setCancelable(false).setCanceledOnTouchOutside(false).create();

        dialog.setPositiveButton(appstacks.message.R.style.TextAppearance_AppCompat_Headline, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Editable editable = input.getText();
                // Empty input shows a toast and returns before anything is stored or dismissed.
                if (editable == null || TextUtils.isEmpty(editable.toString())) {
                    ToastUtils.showToast("must input op!");
                    return;
                }

                String op = editable.toString();

                // The value is stored first, then the dialog is dismissed and the row detail is
                // updated to the new operator.
                OperatorStore.setOperator(op);
                dialog.dismiss();

                updateItemDetail(R.id.setting_item_debug_input_op_manually, op);
            }
        });

        dialog.show();
    }

    /**
     * Maps each item's viewType to a holder and layout: 1 is a normal item, 2 the version row, 3 a
     * card and 4 a title. Any other value throws IllegalArgumentException when its row is created.
     */
    private class SettingsAdapter extends RecyclerView.Adapter {

        private LayoutInflater inflater;

        SettingsAdapter() {
            inflater = LayoutInflater.from(DebugActivity.this);
        }

        public BaseSettingViewHolder createSettingViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View v = inflater.inflate(R.layout.durec_setting_item_layout, parent, false);
                return new ItemViewHolder(v);
            } else if (viewType == 2) {
                View v = inflater.inflate(R.layout.durec_setting_item_version_layout, parent, false);
                return new VersionViewHolder(v);
            } else if (viewType == 3) {
                View v = inflater.inflate(R.layout.durec_setting_card_layout, parent, false);
                return new CardViewHolder(v);
            } else if (viewType == 4) {
                View v = inflater.inflate(R.layout.durec_setting_title_layout, parent, false);
                return new BaseSettingViewHolder(v);
            } else {
                throw new IllegalArgumentException("Unknown type: " + viewType);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The value returned here is the viewType later passed to onCreateViewHolder for this
            // row.
            SettingItem item = items.get(position);
            return item.viewType;
        }

        public void bindSettingViewHolder(BaseSettingViewHolder holder, int position) {
            final SettingItem item = items.get(position);
            holder.bind(item);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder made by createSettingViewHolder is a BaseSettingViewHolder, so the cast
            // holds, and binding hands it the item at the same position.
            bindSettingViewHolder((BaseSettingViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSettingViewHolder(parent, viewType);
        }
    }
}
