/*
 * Asks the user to grant notification-listener access. onCreate reads a "text" extra and a
 * "lowmem" flag, and finishes at once when the text is missing or blank. Otherwise a dialog shows
 * the text. Cancelling it toasts a failure and finishes. Confirming it registers a one-shot
 * callback on DuNotificationListenerService, opens the listener settings, starts a Home-key
 * watcher and schedules a floating guide window at the bottom of the screen, then finishes. When
 * the callback fires, it opens HomeActivity's local videos tab and dismisses the window. A Home
 * press instead checks whether access is enabled and shows a failure toast if it is not. The
 * settingsWatcherStarted flag decides whether onDestroy stops the watcher.
 */
package com.dravelor.recorder.screen.recorder.main.recorder.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.screen.recorder.main.HomeActivity;
import com.dianxinos.DXStatService.a.a_2;
import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.screen.recorder.DuNotificationListenerService;
import com.dravelor.recorder.screen.recorder.DuRecorderApplication;
import com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow.FloatWindow;
import com.dravelor.recorder.screen.recorder.report.EventReporter;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.HomeKeyMonitor;
import com.dravelor.recorder.screen.recorder.utils.ScreenUtils;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;

public class RequestNotiAccessPermissionActivity extends BaseActivity {

    /**
     * Created only inside a delayed runnable, so it is null until that runs; every use checks for
     * null first.
     */
    private FloatWindow floatWindow;
    /**
     * Once this is true, onDestroy leaves the Home-key monitor running. The confirm path finishes
     * this activity while the user is still in settings, and the monitor stops itself on the first
     * Home press.
     */
    private boolean settingsWatcherStarted;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean lowmem = false;
        Intent intent = getIntent();
        String text = null;
        if (intent!= null) {
            text = intent.getStringExtra("text");
            lowmem = intent.getBooleanExtra("lowmem", false);
        }
        // trim().length() <= 0 covers both an empty string and one made only of whitespace, so no
        // blank dialog is shown.
        if (text == null || text.trim().length() <= 0) {
            finish();
            return;
        }
        showGuidanceDialog(text, lowmem);
    }

    @Override
    public String getPageName() {
        return "rnapa";
    }

    public static void start(Context context, String text, boolean lowmem) {
        Intent intent = new Intent(context, RequestNotiAccessPermissionActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is added only for non-Activity contexts; an Activity caller
        // starts this in its own task.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("text", text);
        intent.putExtra("lowmem", lowmem);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        if (!settingsWatcherStarted) {
            HomeKeyMonitor.stop(this, "rnapa");
        }
        super.onDestroy();
    }

    private void showFloatWindowDelayed() {
        // The window is built 200 ms later on the application context, because this activity
        // finishes right after the confirm handler returns.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                floatWindow = new FloatWindow(DuRecorderApplication.getAppContext());
                floatWindow.setGravity(Gravity.BOTTOM);
                floatWindow.setGuideView(createGuidanceView(RequestNotiAccessPermissionActivity.this));
                floatWindow.setMessage(getString(R.string.durec_usage_permission_guide_hint, getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored)));
                floatWindow.show();
            }
        }, 200);
    }

    private View createGuidanceView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.durec_noti_access_guidance, null);
        // The guidance layout shows the switch icon and hides the text state.
        view.findViewById(R.id.icon_state_switch).setVisibility(View.VISIBLE);
        view.findViewById(R.id.text_state).setVisibility(View.GONE);
        return view;
    }

    private void startSettingsWatcher() {
        settingsWatcherStarted = true;
        HomeKeyMonitor.start(this, "rnapa", new HomeKeyMonitor.HomeKeyListener() {
            @Override
            public boolean onHomePressed() {
                RequestNotiAccessPermissionActivity activity = RequestNotiAccessPermissionActivity.this;
                // The monitor removes itself on the first Home press, so this check and the
                // failure toast happen once.
                HomeKeyMonitor.stop(activity, "rnapa");
                if (!DuNotificationListenerService.NotificationAccess.isListenerEnabled(activity)) {
                    ToastUtils.show(activity, getString(R.string.durec_open_notification_access_fail, getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored)));
                }
                if (floatWindow != null) {
                    floatWindow.dismiss();
                }
                return true;
            }
        });
    }

    private void listenForNotificationAccess() {
        DuNotificationListenerService.setListener(new DuNotificationListenerService.ListenerCreatedCallback() {
            @Override
            public void onListenerCreated() {
                // The callback clears itself first, so a later listener creation does not repeat
                // the navigation and report.
                DuNotificationListenerService.setListener(null);
                HomeActivity.startWithTab(getApplicationContext(), "localVideos");
                if (floatWindow != null) {
                    floatWindow.dismiss();
                }
                EventReporter.report("settings_details", "noti_access_opened", "splash");
            }
        });
        // The callback is registered before the settings screen opens, so a listener created while
        // the user is there is not missed.
        DuNotificationListenerService.NotificationAccess.openListenerSettings(this);
        startSettingsWatcher();
        showFloatWindowDelayed();
    }

    private void showGuidanceDialog(String text, final boolean lowmem) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(android.support.v7.appcompat.R.id.custom, null);
        ((ImageView)view.findViewById(R.id.emoji_icon)).setImageResource(R.drawable.durec_notification_perm_guidance_icon);
        view.findViewById(R.id.emoji_title).setVisibility(View.GONE);
        ((TextView)view.findViewById(R.id.emoji_message)).setText(text);
        // An outside touch cancels the dialog, which runs onCancel: a failure toast, an "outside"
        // report and finish.
        new CustomDialog.DialogBuilder(this).setTitleText((String)null).setCanceledOnTouchOutside(true).setContent(view).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ToastUtils.show(getString(R.string.durec_open_notification_access_fail, getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored)));
                EventReporter.report("settings_details", "noti_access_close", "outside");
                finish();
            }
        }).setPositiveButton(appstacks.message.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The settings screen, the Home watcher and the delayed window are all set up
                // before this activity finishes on the next lines.
                listenForNotificationAccess();
                EventReporter.report("settings_details", "noti_access_ok", getReportSource(lowmem));
                finish();
            }
        }).create().show();
        EventReporter.report("settings_details", "noti_access_show", getReportSource(lowmem));
    }

    private String getReportSource(boolean lowmem) {
        // Builds "RAM" or "device" from lowmem, then an underscore, the value of a_2.l(this),
        // another underscore and ScreenUtils.getDeviceInfo(). An example shape is
        // "RAM_<value>_<info>".
        StringBuilder sb = new StringBuilder();
        if (lowmem) {
            sb.append("RAM");
        } else {
            sb.append("device");
        }
        sb.append("_").append(a_2.l(this)).append("_");
        sb.append(ScreenUtils.getDeviceInfo());
        return sb.toString();
    }
}
