/*
 * Hosts a rate-the-app dialog as a standalone activity. It plays an animation of a hand sweeping
 * across five stars that light up in turn, then lets the user either close the dialog or open the
 * store listing, and reports which choice was made. The dialog's dismiss listener ties the two
 * paths together: it finishes the activity whenever the dialog goes away and reports a close only
 * when the rate button was not the cause.
 */
package com.dravelor.recorder.audio.videoeditor.module.rate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.audio.videoeditor.module.rate.like.LikeButton;
import com.dravelor.recorder.screen.recorder.config.AppSettings;
import com.dravelor.recorder.screen.recorder.report.EventReporter;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.ActivityLauncher;

public class DuRateActivity extends BaseActivity implements View.OnClickListener {

    private Dialog dialog;
    private ImageView closeButton;
    private TextView msgView;
    private LikeButton starOne, starTwo, starThree, starFour, starFive;
    private ImageView handView;
    private TextView rateButton;

    /**
     * The pixel offset the hand travels along both axes, read from a dimension resource before any
     * animation starts.
     */
    private long handMoveDistance;

    /**
     * Stays false unless the rate button was pressed; the dismiss listener reads it.
     */
    private boolean rated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initDialog();
    }

    private void initDialog() {
        handMoveDistance = getResources().getDimensionPixelSize(R.dimen.durec_rate_hand_move_distance);
        dialog = new Dialog(this, R.style.DurecTheme_CustomDialog);
        dialog.setContentView(R.layout.durec_rate_layout);
        closeButton = dialog.findViewById(R.id.durec_rate_close);
        closeButton.setOnClickListener(this);
        msgView = dialog.findViewById(R.id.durec_rate_msg);
        msgView.setText(getString(R.string.durec_rate_dialog_msg, getString(R.string.app_name)));
        starOne = dialog.findViewById(R.id.durec_rate_star_one);
        starTwo = dialog.findViewById(R.id.durec_rate_star_two);
        starThree = dialog.findViewById(R.id.durec_rate_star_three);
        starFour = dialog.findViewById(R.id.durec_rate_star_four);
        starFive = dialog.findViewById(R.id.durec_rate_star_five);
        handView = dialog.findViewById(R.id.durec_rate_hand);
        rateButton = dialog.findViewById(R.id.durec_rate_btn);
        rateButton.setOnClickListener(this);
        // Touching outside the dialog dismisses it, which leads into the same finish-and-report
        // path as the close button.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
                if (!rated) {
                    reportRateClose();
                }
            }
        });
        dialog.show();
        startHandAnimation();
    }

    private void addRateCount(int count) {
        // Adds count to the stored counter; for example, a stored 2 plus 3 from the rate button
        // becomes 5.
        AppSettings.setRateCount(AppSettings.getRateCount() + count);
    }

    /**
     * Starts the sequence: 100 ms after this call the hand moves diagonally up and left by
     * handMoveDistance for 500 ms, arriving near 600 ms, and its end listener chains into the star
     * phase.
     */
    private void startHandAnimation() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator animatorX = ObjectAnimator.ofFloat(handView, View.TRANSLATION_X, 0, -handMoveDistance);
                ObjectAnimator animatorY = ObjectAnimator.ofFloat(handView, View.TRANSLATION_Y, 0, -handMoveDistance);
                AnimatorSet set = new AnimatorSet();
                set.playTogether(animatorX, animatorY);
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        startStarAnimation();
                    }
                });
                set.setDuration(500);
                set.start();
            }
        }, 100);
    }

    /**
     * Runs 200 ms after the hand arrives, near 800 ms on the same clock. The stars light at 800,
     * 900, 1000, 1100 and 1200 ms while the hand slides back over 500 ms, and once it is back,
     * near 1300 ms, it is hidden.
     */
    private void startStarAnimation() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lightStar(starOne, 0);
                lightStar(starTwo, 100);
                lightStar(starThree, 200);
                lightStar(starFour, 300);
                lightStar(starFive, 400);
                ObjectAnimator animatorX = ObjectAnimator.ofFloat(handView, View.TRANSLATION_X, -handMoveDistance, 0);
                ObjectAnimator animatorY = ObjectAnimator.ofFloat(handView, View.TRANSLATION_Y, -handMoveDistance, 0);
                AnimatorSet set = new AnimatorSet();
                set.playTogether(animatorX, animatorY);
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handView.setVisibility(View.GONE);
                            }
                        });
                    }
                });
                set.setDuration(500);
                set.start();
            }
        }, 200);
    }

    /**
     * Each star gets its own delayed post on the current thread's looper, so the delays stagger
     * the stars relative to one another.
     */
    private void lightStar(final LikeButton button, int delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setLiked(true);
            }
        }, delay);
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            dismissDialog();
        } else if (v == rateButton) {
            // Order matters here: rated must be true before dismissDialog runs, because the
            // dismiss listener reads it to decide whether to report a close.
            rated = true;
            openAppStore();
            dismissDialog();
            addRateCount(3);
            reportRateClick();
        }
    }

    private void openAppStore() {
        try {
            ActivityLauncher.openMarket(this, getPackageName());
        } catch (ActivityLauncher.LaunchException e) {
            // If no app can open the store listing, a toast naming Google Play tells the user why
            // nothing happened.
            ToastUtils.show(getString(R.string.durec_no_browser_app, "Google Play"));
        }
    }

    private void dismissDialog() {
        // Skips the call when the dialog is null or already closed, for example a back press after
        // the dialog has gone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void reportRateClick() {
        EventReporter.report("settings_details", "rate", "dialog");
    }

    private void reportRateClose() {
        EventReporter.report("settings_details", "rate_close", null);
    }

    @Override
    public void onBackPressed() {
        // Dismissing first fires the dismiss listener, so a back press also reports a close unless
        // the user rated; super then finishes the activity as well.
        dismissDialog();
        super.onBackPressed();
    }

    @Override
    public String getPageName() {
        return "评分引导对话框";
    }

}
