/*
 * Obtains screen-capture consent and starts either a screen recording (action 1) or a screenshot
 * (action 2); the request codes for the consent dialog reuse the same numbers. A granted result
 * code and Intent are kept in MyApplication and reused on later starts, so the consent dialog is
 * skipped when both are present. Recording goes to the countdown service or straight to a recorder
 * service. Screenshots are handed to FloatingService. launch() is the entry point and may route to
 * a guide, warning or explanation screen before this activity is ever shown.
 */
package com.dravelor.recorder.audio.videoeditor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.application.MyApplication;
import com.dravelor.recorder.audio.videoeditor.recorder.basicmode.BasicScreenRecordService;
import com.dravelor.recorder.audio.videoeditor.services.FloatCountDownService;
import com.dravelor.recorder.audio.videoeditor.services.FloatingService;
import com.dravelor.recorder.audio.videoeditor.services.ScreenRecorderService;
import com.dravelor.recorder.audio.videoeditor.widget.ActivityStack;
import com.dravelor.recorder.audio.videoeditor.widget.BrushFloatWindow;

import unnamed.PreferenceUtils;
import unnamed.ToastHelper;
import unnamed.ActivityUtils;
import unnamed.Analytics;
import unnamed.OverlayPermissionHelper;

public class StartRecordActivity
        extends BaseActivity {
    // 1 = screen record, 2 = screenshot from the tools menu
    private int actionType = 1;

    /**
     * Cleared by the first successful showRecordPrompt. Both onActivityResult and onDestroy can
     * call that method, and this flag limits the brush window to once per activity instance.
     */
    private boolean promptPending = true;

    /**
     * The checks run in this order: quick-record guide not yet seen → guide screen; not enough
     * space → warning screen; recording with audio requested, mic not set, and probeAudioSource()
     * returning 2 → audio-occupied screen; a stored grant for recording → service started
     * directly, without showing this activity. Any StartRecordActivity already in ActivityStack is
     * removed first.
     */
    public static void launch(Context context, int actionType) {
        ActivityStack.getInstance().removeActivity(StartRecordActivity.class);
        if (PreferenceUtils.getPreferences(MyApplication.getAppContext()).getBoolean("HaveShowQuickRecordGuide", false)) {
            if (!ScreenRecorderService.hasEnoughSpace()) {
                SpaceWarningActivity.start(context);
                return;
            }
            if (actionType == 1 && !MyApplication.getInstance().isRecordMic() && PreferenceUtils.getPreferences(MyApplication.getAppContext()).getBoolean("RecordWithAudio", true) && ScreenRecorderService.probeAudioSource() == 2) {
                Analytics.logEvent("AudioOccupiedPage");
                AudioOccupiedActivity.start(context);
                return;
            }
            if (actionType == 1 && MyApplication.getInstance().getProjectionManager() != null && MyApplication.getInstance().getResultData() != null) {
                startWithProjection(context);
                return;
            }
            Intent intent = new Intent(context, StartRecordActivity.class);
            intent.putExtra("StartRecordActivityActionType", actionType);
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof android.app.Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityUtils.startActivitySafely(context, intent);
            } else {
                context.startActivity(intent);
            }
        } else {
            // The recording service is stopped before the guide is shown, and the guide receives
            // actionType so it can continue the same action.
            FloatingService.stopRecordingService(context);
            QuickRecordGuideActivity.start(context, actionType);
        }
    }

    private static void startWithProjection(Context context) {
        // Passes 1 as the request code so startRecordService takes the recording path, matching a
        // fresh consent result for request 1.
        startRecordService(MyApplication.getInstance().getResultCode(), 1, MyApplication.getInstance().getResultData(), context);
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_start_record;
    }

    @Override
    void initData() {
        // Falls back to recording (1) when the extra is missing.
        actionType = getIntent().getIntExtra("StartRecordActivityActionType", 1);

        // The screenshot path asks for consent only when no projection manager and result data
        // are stored. Otherwise the stored grant is reused.
        if (actionType == 2) {
            if (MyApplication.getInstance().getProjectionManager() == null || MyApplication.getInstance().getResultData() == null) {
                // The manager is stored before consent is asked, so a granted result completes the
                // stored manager and data pair. The resolveActivity check covers devices with no
                // consent screen; in that case the manager is cleared again and the activity
                // closes.
                MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                MyApplication application = (MyApplication) getApplication();
                application.setProjectionManager(mediaProjectionManager);
                Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
                if (getPackageManager().resolveActivity(captureIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivityForResult(captureIntent, 2);
                } else {
                    ToastHelper.show(getString(R.string.record_deny));
                    ((MyApplication) getApplication()).setProjectionManager(null);
                    finish();
                }
            } else {
                startScreenShot(MyApplication.getInstance().getResultCode(), 2, MyApplication.getInstance().getResultData());
                finish();
            }
        } else if (MyApplication.getInstance().getProjectionManager() != null && MyApplication.getInstance().getResultData() != null) {
            startRecordService(MyApplication.getInstance().getResultCode(), 1, MyApplication.getInstance().getResultData(), this);
            finish();
        } else {
            // No stored grant for recording: the consent dialog is requested with code 1, and the
            // result arrives in onActivityResult.
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            MyApplication application = (MyApplication) getApplication();
            application.setProjectionManager(mediaProjectionManager);
            Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
            if (getPackageManager().resolveActivity(captureIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                startActivityForResult(captureIntent, 1);
            } else {
                ToastHelper.show(getString(R.string.record_deny));
                finish();
            }
        }
    }

    @Override
    void initViews(Bundle savedInstanceState) {
        setSystemBarColor(0x22000000);
    }

    /**
     * Request code 1 is recording and 2 is screenshot. On denial the stored manager is cleared, so
     * later launches fail the stored-grant check and ask for consent again. Every path ends in
     * finish().
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This action is sent for every result, before the request code or result is checked.
        FloatingService.startWithAction(this, "ACTION_SHOW_SCREEN_SHOT_VIEW");
        super.onActivityResult(requestCode, resultCode, data);
        if (1 == requestCode) {
            if (resultCode != RESULT_OK) {
                FloatingService.startWithAction(this, "ACTION_NORMAL");
                ((MyApplication) getApplication()).setProjectionManager(null);
                showSystemRecordExplain();
                finish();
                return;
            }
            startRecordService(resultCode, requestCode, data, this);
        } else if (2 == requestCode) {
            FloatingService.startWithAction(this, "ACTION_NORMAL");
            if (resultCode != RESULT_OK) {
                ((MyApplication) getApplication()).setProjectionManager(null);
                showSystemRecordExplain();
                finish();
                return;
            }
            // The brush prompt runs before the screenshot is started. The later call in onDestroy
            // is then blocked by promptPending.
            showRecordPrompt();
            startScreenShot(resultCode, requestCode, data);
        }

        finish();
    }

    private void showSystemRecordExplain() {
        // The explanation page is shown only on the first denial; it sets this flag when it
        // closes, and later denials only show a toast.
        if (!PreferenceUtils.getPreferences(this).getBoolean("HaveDisplaySysRecordPExplainPage", false)) {
            SystRecordPExplainActivity.start(this);
        } else {
            ToastHelper.show(getString(R.string.record_deny));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // In screenshot mode the brush prompt is also tried on close. This covers the stored-grant
        // path, which finishes without going through onActivityResult.
        if (actionType == 2) {
            showRecordPrompt();
        }
    }

    private void showRecordPrompt() {
        // Returns early if the prompt was already shown, an overlay is already stored, or no brush
        // is pending. The window is built on the application context so it can outlive this
        // activity. It is stored in MyApplication, where ToolsActivity checks for it before
        // creating another.
        if (!promptPending || MyApplication.getInstance().getOverlay() != null || !MyApplication.getInstance().isBrushPending()) {
            return;
        }
        promptPending = false;
        MyApplication.getInstance().setCountdownEnabled(false);
        BrushFloatWindow toolsWindow = new BrushFloatWindow(MyApplication.getAppContext());
        toolsWindow.show();
        MyApplication.getInstance().setOverlay(toolsWindow);
    }

    private static boolean isCountdownEnabled() {
        // Defaults to 1, so the countdown is on unless the preference is set to 0; any non-zero
        // value enables it.
        return PreferenceUtils.getPreferences(MyApplication.getAppContext()).getInt("CountdownBeforeStart", 1) != 0;
    }

    private static void startRecordService(int resultCode, int requestCode, Intent resultData, Context context) {
        // The grant is saved first so later launches can reuse it. The countdown service is used
        // only when the countdown is enabled and overlays can be drawn; otherwise recording starts
        // at once.
        MyApplication.getInstance().setResultCode(resultCode);
        MyApplication.getInstance().setResultData(resultData);
        boolean canDrawOverlays = OverlayPermissionHelper.getInstance().canDrawOverlays(context);
        if (isCountdownEnabled() && canDrawOverlays) {
            FloatingService.stopRecordingService(context);
            FloatCountDownService.start(context, requestCode, resultData);
        } else {
            if (!PreferenceUtils.getPreferences(MyApplication.getInstance()).getBoolean("HideRecordFloatView", false)) {
                FloatingService.startWithAction(context, "ACTION_NORMAL");
            }
            // The touch-indicator flag picks the service: BasicScreenRecordService when true,
            // ScreenRecorderService otherwise. When the preference has never been set, the
            // audio-only flag is used as its value.
            MyApplication.getInstance().setTouchIndicator(PreferenceUtils.getPreferences(MyApplication.getInstance()).getBoolean("BasicScreenRecorderMode", MyApplication.getInstance().isAudioOnly()));
            Intent recordIntent;
            if (MyApplication.getInstance().isTouchIndicator()) {
                recordIntent = new Intent(context, BasicScreenRecordService.class);
            } else {
                recordIntent = new Intent(context, ScreenRecorderService.class);
            }
            recordIntent.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_START");
            recordIntent.putExtra("com.serenegiant.service.ScreenRecorderService.EXTRA_RESULT_CODE", resultCode);
            // putExtras copies every extra of the consent result into the start Intent, beside the
            // result code.
            recordIntent.putExtras(resultData);
            context.startService(recordIntent);
        }
    }

    private void startScreenShot(int resultCode, int requestCode, Intent resultData) {
        ((MyApplication) getApplication()).setResultCode(resultCode);
        ((MyApplication) getApplication()).setResultData(resultData);
        FloatingService.startWithAction(getApplicationContext(), "ACTION_START_SHOT");
    }
}
