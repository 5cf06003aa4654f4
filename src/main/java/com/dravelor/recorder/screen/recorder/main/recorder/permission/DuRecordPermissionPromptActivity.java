/*
 * Obtains the screen-capture permission and hands the outcome to the recording service. When
 * AppSettings asks for it, a prompt dialog is shown first, with a hand image animated onto a
 * checkbox and then onto a start-now text, and dismissing that dialog fires the MediaProjection
 * capture request; otherwise the request is made at once. onActivityResult stores the result and
 * finishes. finishWithResult, guarded by a one-shot flag, then broadcasts either RESULT_OK with
 * the projection data or RESULT_CANCELED. The Home key, onDestroy and finish() all lead into that
 * same single broadcast.
 */
package com.dravelor.recorder.screen.recorder.main.recorder.permission;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.screen.recorder.config.AppSettings;
import com.dravelor.recorder.screen.recorder.main.recorder.ScreenRecordService;
import com.dravelor.recorder.screen.recorder.report.EventReporter;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.HomeKeyMonitor;
import com.dravelor.recorder.screen.recorder.utils.Logger;

public class DuRecordPermissionPromptActivity extends BaseActivity {
    private static final String TAG = "DuRecordPermissionPromptActivity";

    private ImageView checkIcon;
    private TextView startNowText;
    private ImageView handView;
    private AnimatorSet firstAnimator;
    private AnimatorSet secondAnimator;
    /**
     * One-shot guard: finishWithResult and finish() call each other, and this flag lets only the
     * first call broadcast while also ending the recursion.
     */
    private boolean finished = false;

    /**
     * Pressing Home ends the flow with whatever result is stored so far, which is RESULT_CANCELED
     * unless onActivityResult has already run.
     */
    private HomeKeyMonitor.HomeKeyListener permissionCallback = new HomeKeyMonitor
            .HomeKeyListener() {
        @Override
        public boolean onHomeKeyPressed() {
            finishWithResult();
            return true;
        }
    };

    /**
     * Stays RESULT_CANCELED until onActivityResult sees request code 1, so every other way out
     * reports a cancel.
     */
    private int resultCode = Activity.RESULT_CANCELED;
    private Intent resultData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On the prompt path the capture request waits until the dialog is dismissed; the flag is
        // set first so the prompt appears only once.
        if (AppSettings.shouldShowPermissionPrompt()) {
            AppSettings.setPermissionPromptShown();
            showPermissionPrompt();
        } else {
            requestScreenCapture();
        }
        Logger.d(TAG, "onCreate");

        // Stopped again in onActivityResult, once the system capture dialog has answered.
        HomeKeyMonitor.start(this, "permission", permissionCallback);
    }

    @Override
    public void onBackPressed() {
        //can't finish by back key.
    }

    @Override
    protected void onDestroy() {
        Logger.d(TAG, "onDestroy");
        PermissionHelper.onPromptActivityDestroyed(this);
        // Covers the activity being destroyed without going through finish(); if a result was
        // already sent, the flag makes this call do nothing.
        finishWithResult();
        super.onDestroy();
    }

    private void showPermissionPrompt() {
        final View dialogView = View.inflate(this, R.layout.durec_permission_dialog_layout, null);
        TextView promptMsg = (TextView) dialogView.findViewById(R.id.durec_permission_prompt_msg);
        promptMsg.setText(Html.fromHtml(getString(R.string.durec_permission_prompt_msg,
                getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored))));
        new CustomDialog.DialogBuilder(this)
                .setView(dialogView)
                .setCancelable(true)
                .setHeight(-2)
                .setPositiveButton(appstacks.message.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                reportEvent("authorization_click");
                            }
                        })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        PermissionHelper.onPromptDialogDismissed();
                        requestScreenCapture();
                        cancelAnimations();
                    }
                })
                .show();

        checkIcon = (ImageView) dialogView.findViewById(R.id.durec_permission_prompt_checkbox);
        startNowText = (TextView) dialogView.findViewById(R.id.durec_permission_prompt_start_now);
        handView = (ImageView) dialogView.findViewById(R.id.durec_permission_prompt_hand);
        // Screen positions and sizes are valid only after layout, so the hand's path is computed
        // on the first layout pass, and the listener then removes itself so this runs once.
        dialogView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] handEnd = new int[2];
                int[] handStart = new int[2];
                locateOnScreen(checkIcon, handEnd);
                locateOnScreen(handView, handStart);

                int w = checkIcon.getWidth();
                int h = checkIcon.getHeight();
                float startX = handView.getTranslationX();
                float startY = handView.getTranslationY();
                // The target translation puts the hand's top-left corner on the checkbox centre: a
                // checkbox at x=300 with width 40 and a hand at x=100 with translation 0 give
                // 300-100+0+20 = 220. w / 2 is integer division, so a width of 41 also adds 20.
                float endX = handEnd[0] - handStart[0] + startX + w / 2;
                float endY = handEnd[1] - handStart[1] + startY + h / 2;
                animateHandToCheckbox(handView, startX, startY, endX, endY);
                dialogView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        reportEvent("authorization_show");
    }

    private void locateOnScreen(View view, int[] pos) {
        view.getLocationOnScreen(pos);
    }

    private void animateHandToCheckbox(final View target, final float startX, final float startY,
                                       final float endX, final float endY) {
        // First leg: after 100 ms the hand moves for 800 ms. When it arrives the checkbox shows as
        // checked, and the end listener chains the second leg toward startNowText using the same
        // formula.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator translateX = ObjectAnimator.ofFloat(target, View.TRANSLATION_X,
                        new float[]{startX, endX});
                ObjectAnimator translateY = ObjectAnimator.ofFloat(target, View.TRANSLATION_Y,
                        new float[]{startY, endY});
                firstAnimator = new AnimatorSet();
                firstAnimator.playTogether(translateX, translateY);
                firstAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        checkIcon.setImageResource(R.drawable.durec_permission_prompt_check_icon);
                        int[] handEnd = new int[2];
                        int[] handStart = new int[2];

                        // Positions are measured again because the hand has moved, and its current
                        // translation becomes the new start point.
                        locateOnScreen(startNowText, handEnd);
                        locateOnScreen(handView, handStart);
                        int w = startNowText.getWidth();
                        int h = startNowText.getHeight();
                        float startX = handView.getTranslationX();
                        float startY = handView.getTranslationY();
                        float endX = handEnd[0] - handStart[0] + startX + w / 2;
                        float endY = handEnd[1] - handStart[1] + startY + h / 2;
                        animateHandToStartNow(handView, startX, startY, endX, endY);
                    }
                });
                firstAnimator.setDuration(800L);
                firstAnimator.start();
            }
        }, 100L);
    }

    private void animateHandToStartNow(final View target, final float startX, final float startY,
                                       final float endX, final float endY) {
        // Second leg: after 200 ms the hand moves for 1500 ms, and the start-now text is marked
        // selected when it arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator translateX = ObjectAnimator.ofFloat(target, View.TRANSLATION_X,
                        new float[]{startX, endX});
                ObjectAnimator translateY = ObjectAnimator.ofFloat(target, View.TRANSLATION_Y,
                        new float[]{startY, endY});
                secondAnimator = new AnimatorSet();
                secondAnimator.playTogether(translateX, translateY);
                secondAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        startNowText.setSelected(true);
                        super.onAnimationEnd(animation);
                    }
                });
                secondAnimator.setDuration(1500L);
                secondAnimator.start();
            }
        }, 200L);
    }

    private void cancelAnimations() {
        if (firstAnimator != null) {
            // Listeners are removed before end(), because end() would otherwise fire
            // onAnimationEnd, chaining the next leg or changing the views after the prompt is
            // gone.
            firstAnimator.removeAllListeners();
            firstAnimator.end();
            firstAnimator.cancel();
        }
        if (secondAnimator != null) {
            secondAnimator.removeAllListeners();
            secondAnimator.end();
            secondAnimator.cancel();
        }
    }

    private void requestScreenCapture() {
        MediaProjectionManager mediaProjectionManager =
                (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        try {
            // Request code 1 is the value onActivityResult checks before keeping the result.
            startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 1);
        } catch (ActivityNotFoundException e) {
            String hwInfo = "";
            try {
                hwInfo = Build.DISPLAY + "_";
            } catch (Exception ex) {
                Logger.e(TAG, "Failed to get the hw info.", ex);
            }
            reportEventDetail("authorization_no_found", hwInfo + com.dianxinos.DXStatService.a.a_2.k(this)
                    + "_" + com.dianxinos.DXStatService.a.a_2.l(this));
            showUnableToObtainDialog();
        }
    }

    @Override
    public void finish() {
        super.finish();
        Logger.d(TAG, "finish");
        finishWithResult();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult");
        HomeKeyMonitor.stop(this, "permission");
        // For any other request code the cancelled default is kept, but the activity still
        // finishes and sends a cancel.
        if (requestCode == 1) {
            this.resultCode = resultCode;
            this.resultData = data;
        }
        finish();
    }

    /**
     * The result goes out as an in-process LocalBroadcastManager broadcast under the permission
     * action, with the projection data under "data" and the code under "result_code"; on cancel
     * the data is null.
     */
    private void sendResultToRecorder(int resultCode, Intent data) {
        Intent intent = new Intent(this, ScreenRecordService.class);
        intent.setAction("com.dravelor.recorder.screen.recorder.SCREEN_RECORD_PERMISSION");
        intent.putExtra("data", data);
        intent.putExtra("result_code", resultCode);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void showUnableToObtainDialog() {
        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(this);
        View view = LayoutInflater.from(this).inflate(android.support.v7.appcompat.R.id.custom, null);
        ((ImageView) view.findViewById(R.id.emoji_icon))
                .setImageResource(R.drawable.durec_system_lacked_dialog_warn);
        view.findViewById(R.id.emoji_title).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.emoji_message)).setText(R.string
                .durec_unable_to_obtain_permission_prompt);
        // Dismissing this dialog, by its button or by cancelling, finishes the activity, which
        // sends the cancelled result.
        builder.setCancelable(true)
                .setView(view)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .setPositiveButton(appstacks.message.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse,
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
        EventReporter.reportPageShow("无法获取录制权限对话框");
    }

    private void finishWithResult() {
        if (finished) {
            return;
        }
        finished = true;
        // Success needs both RESULT_OK and non-null data; RESULT_OK without data is treated as a
        // cancel and also shows the no-permission toast.
        if (resultCode == Activity.RESULT_OK && resultData != null) {
            sendResultToRecorder(Activity.RESULT_OK, resultData);
            reportEvent("authorization_ok");
            // finish() here re-enters finishWithResult, which returns at once because finished is
            // already true.
            finish();
        } else {
            ToastUtils.show(this, R.string.durec_no_permission_tip);
            sendResultToRecorder(Activity.RESULT_CANCELED, null);
            reportEventDetail("authorization_cancel", "resultCode = " + resultCode);
            finish();
        }
    }

    private void reportEvent(String eventId) {
        reportEventDetail(eventId, null);
    }

    private void reportEventDetail(String eventId, String detail) {
        EventReporter.reportEvent("record_details", eventId, detail);
    }

    @Override
    public String getPageName() {
        return "请求录制权限对话框";
    }
}
