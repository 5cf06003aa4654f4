/*
 * Shows the result of a video save. It watches the shared save manager for the task whose id
 * matches the passed-in bean, drives a circular progress view while saving, then swaps to a
 * thumbnail with play and share actions once the output file exists. The byte saveState ties these
 * together, and the share, play and resume-time file checks all read it. For users without a
 * purchase, a card ad is loaded into an ad container, shown on start and hidden on stop, and a
 * full-screen ad is tried shortly after resume and again when the screen finishes. The save and ad
 * listeners registered in onCreate are removed in onDestroy.
 */
package com.dravelor.videoglitch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.activities.MainActivity;
import com.dravelor.recorder.audio.videoeditor.ad.AdListener2;
import com.dravelor.recorder.audio.videoeditor.ad.EditCardAd;
import com.dravelor.recorder.audio.videoeditor.ad.EditCardFactory;
import com.dravelor.recorder.audio.videoeditor.ad.FullScreenAdManager;
import com.dravelor.recorder.audio.videoeditor.application.MyApplication;
import com.dravelor.recorder.audio.videoeditor.iab.BillingManager;
import com.dravelor.recorder.audio.videoeditor.srvideoplay.FullScreenActivity;
import com.dravelor.recorder.audio.videoeditor.widget.ActivityStack;
import com.dravelor.videoglitch.application.AppActivity;
import com.dravelor.videoglitch.edit.save.SaveBean;
import com.dravelor.videoglitch.edit.save.SaveManager;

import unnamed.Analytics;
import unnamed.FileUtils;
import unnamed.ImageLoader;
import unnamed.LocaleUtils;
import unnamed.ToastHelper;

public class FinishActivity extends AppActivity implements View.OnClickListener {

    /**
     * Identifies the save task by its id and holds the output path; when the intent carries none,
     * onCreate finishes before any view or listener is set up.
     */
    private SaveBean saveBean;

    /**
     * Save stage: 0 before onCreate, 1 once checkSaveStatus runs, 2 when the file is valid or the
     * save succeeds, 3 after a failure; actions that need the file run only at 2.
     */
    private byte saveState;

    private View savingMask;

    private TextView savingText;

    private TextView savedText;

    private CircleProgressView progressView;

    private ImageView thumbView;

    private ImageView backButton;

    private View playButton;

    /**
     * Drops any FinishActivity already recorded in the activity stack before launching a new one
     * with the bean and the flag as extras.
     */
    public static void start(Activity activity, SaveBean saveBean, boolean isFromFilter) {
        ActivityStack.getInstance().removeActivity(FinishActivity.class);
        activity.startActivity(new Intent(activity, FinishActivity.class)
                .putExtra("KeuBzAo9", saveBean)
                .putExtra("SANvHFPq", isFromFilter));
    }

    /**
     * The manager reports every save task to this listener, so each handler filters by the bean's
     * id and ignores events once the activity is finishing.
     */
    private SaveManager.SaveListener saveListener = new SaveManager.SaveListener() {
        @Override
        public void onProgress(SaveManager.SaveTask saveTask) {
            if (isFinishing()) {
                return;
            }

            if (saveBean != null && saveTask.getId() == saveBean.id) {
                progressView.setValue(saveTask.getProgress());
            }
        }

        @Override
        public void onStarted(SaveManager.SaveTask saveTask) {
        }

        @Override
        public void onFinished(SaveManager.SaveTask saveTask, boolean success, int errorCode) {
            if (isFinishing()) {
                return;
            }

            if (saveBean == null || saveTask.getId() != saveBean.id) {
                return;
            }

            if (success) {
                onSaveSucceeded();
            } else {
                FinishActivity.this.onSaveFailed(errorCode);
            }
        }

        @Override
        public void onCancelled(SaveManager.SaveTask saveTask) {
            if (!isFinishing() && saveBean != null && saveTask.getId() == saveBean.id) {
                // A cancelled save, such as one confirmed in the cancel dialog, closes this
                // screen.
                FinishActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);

        // Must use the same extra key that start() writes.
        saveBean = getIntent().getParcelableExtra("KeuBzAo9");
        if (saveBean == null) {
            finish();
            return;
        }

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        // The home button id comes from the rateus library's R class, not the app's.
        findViewById(com.rateus.lib.R.id.home).setOnClickListener(this);

        findViewById(R.id.share_other).setOnClickListener(this);
        findViewById(R.id.share_save).setOnClickListener(this);
        findViewById(R.id.share_instagram).setOnClickListener(this);
        findViewById(R.id.share_whatsapp).setOnClickListener(this);
        findViewById(R.id.share_facebook).setOnClickListener(this);
        findViewById(R.id.share_messenger).setOnClickListener(this);
        findViewById(R.id.share_youtube).setOnClickListener(this);
        findViewById(R.id.share_twitter).setOnClickListener(this);

        savingMask = findViewById(R.id.saving_mask);
        progressView = (CircleProgressView) findViewById(R.id.save_progress);
        savingText = (TextView) findViewById(R.id.tv_saving);
        savedText = (TextView) findViewById(R.id.tv_saved);
        thumbView = (ImageView) findViewById(R.id.thumb);
        playButton = findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);

        // Registered before checkSaveStatus so that a save started there reports progress to this
        // screen.
        SaveManager.getInstance().addListener(saveListener);

        checkSaveStatus();

        if (!BillingManager.getInstance().getPurchaseState().isPurchased()) {
            loadAd();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        showAd();
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideAd();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Analytics.logPage("FinishPage");

        trackResume();

        // The null guard schedules the delayed full-screen ad once per instance rather than on
        // every resume; the runnable rechecks finishing and purchase state because 1000 ms pass
        // before it runs.
        if (adRunnable == null) {
            adRunnable = () -> {
                if (!isFinishing() && !BillingManager.getInstance().getPurchaseState().isPurchased()) {
                    FullScreenAdManager.getInstance().tryShow();
                }
            };
            MyApplication.getInstance().runDelayed(adRunnable, 1000);
        }

        redirectToMainIfMissing();
    }

    /**
     * Once a save has ended (state 2 or 3), an output file that is missing or invalid, for example
     * one removed while this screen was in the background, sends the user to the main screen and
     * closes every other activity.
     */
    private void redirectToMainIfMissing() {
        if (saveState == 2 || saveState == 3) {
            if (!FileUtils.isFileValid(saveBean.path, false)) {
                MainActivity.start(FinishActivity.this, 0);
                ActivityStack.getInstance().finishAllExcept(MainActivity.class);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        trackPause();

        // Only when the screen is really closing: the pending delayed ad is cancelled so it cannot
        // fire later, and the full-screen ad is tried right away instead.
        if (isFinishing()) {
            MyApplication.getInstance().cancelTask(adRunnable);
            if (!BillingManager.getInstance().getPurchaseState().isPurchased()) {
                FullScreenAdManager.getInstance().tryShow();
            }
        }
    }

    /**
     * Back is swallowed while the saving mask is visible, so a running save can only be left
     * through the back button's cancel dialog.
     */
    @Override
    public void handleBackPress() {
        if (savingMask == null || savingMask.getVisibility() != View.VISIBLE) {
            super.handleBackPress();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the singleton save manager so it stops calling into this destroyed
        // activity.
        SaveManager.getInstance().removeListener(saveListener);
        releaseAd();
        super.onDestroy();
    }

    /**
     * Stays at 1 when the manager is already saving or queuing this id, leaving progress to the
     * listener. Otherwise a valid file means the save is already done (2), and no valid file
     * starts a new save.
     */
    private void checkSaveStatus() {
        saveState = 1;
        if (!SaveManager.getInstance().isSaving(saveBean.id) && !SaveManager.getInstance().isPending(saveBean.id)) {
            if (FileUtils.isFileValid(saveBean.path, false)) {
                saveState = 2;
                showSavedState();
            } else {
                showSaving();
            }
        }
    }

    /**
     * Shows the blocking mask before handing the bean to the manager, whose callbacks then update
     * progress.
     */
    private void showSaving() {
        savingMask.setVisibility(View.VISIBLE);
        SaveManager.getInstance().save(saveBean);
    }

    /**
     * Confirming only asks the manager to cancel; the screen closes when onCancelled arrives for
     * this id.
     */
    private void showCancelDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.cancel_save_video_dlg_title)
                .setMessage(R.string.cancel_save_video_dlg_context)
                .setPositiveButton(R.string.yes, (dialog, which) -> SaveManager.getInstance().cancel(saveBean))
                .setNegativeButton(R.string.no, null)
                .show();
    }

    @Override
    public void onClick(View v) {
        // Ignores taps that arrive after finish().
        if (isFinishing()) {
            return;
        }

        switch (v.getId()) {
            case R.id.back:
                if (savingMask == null || savingMask.getVisibility() != View.VISIBLE) {
                    Analytics.logEvent("FinishPage", "Back");
                    finish();
                } else {
                    showCancelDialog();
                }
                break;
            case com.rateus.lib.R.id.home:
                Analytics.logEvent("FinishPage", "Home");
                // Clears the whole task so the main screen is left as the only activity.
                startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
                break;
            case R.id.share_other:
                Analytics.logEvent("FinishPage", "ShareOther");
                // Sharing needs the finished file, so nothing happens before state 2.
                if (saveState == 2) {
                    LocaleUtils.shareFile(this, saveBean.path, "video/mp4");
                }
                break;
            case R.id.share_save:
                Analytics.logEvent("FinishPage", "Save");
                if (saveState == 2) {
                    // Shows the hint with the path appended; the save already wrote the file, so
                    // nothing is copied here.
                    ToastHelper.show(getString(R.string.save_success_hint) + saveBean.path);
                }
                break;
            case R.id.share_whatsapp:
                shareTo("com.whatsapp", "WhatsApp");
                break;
            case R.id.share_instagram:
                shareTo("com.instagram.android", "Instagram");
                break;
            case R.id.share_facebook:
                shareTo("com.facebook.katana", "Facebook");
                break;
            case R.id.share_messenger:
                shareTo("com.facebook.orca", "Messenger");
                break;
            case R.id.share_youtube:
                shareTo("com.google.android.youtube", "YouTube");
                break;
            case R.id.share_twitter:
                shareTo("com.twitter.android", "Twitter");
                break;

            case R.id.btn_play:
            // The thumbnail only gets this click listener in showSavedState, and both routes still
            // require state 2.
            case R.id.thumb:
                if (saveState == 2) {
                    playVideo(saveBean.path);

                    Analytics.logEvent("FinishPage", "Play");
                }
                break;
        }
    }

    private void playVideo(String path) {
        // The displayed name is derived from the path.
        FullScreenActivity.launchFromPage(this, path, "", LocaleUtils.getFileName(path), 1, false, true);
    }

    /**
     * The event is logged on every tap, but the not-installed toast appears only when state is 2
     * and shareToApp returns false.
     */
    private void shareTo(String packageName, String appName) {
        Analytics.logEvent("FinishPage", "Share" + appName);
        if (saveState == 2
                && !LocaleUtils.shareToApp(packageName,
                this, saveBean.path, "video/mp4")) {
            ToastHelper.show(getString(R.string.app_not_installed_title, appName));
        }
    }

    /**
     * The state is recorded before the finishing check, so later reads see 2 even when the UI is
     * not updated.
     */
    private void onSaveSucceeded() {
        saveState = 2;
        if (isFinishing() || isDestroyed()) {
            return;
        }

        showSavedState();
    }

    /**
     * Records 3 before the finishing check; for reason 8881 the user must accept a dialog that
     * restarts at the main screen, and any other failure closes this screen at once.
     */
    private void onSaveFailed(int reason) {
        saveState = 3;

        if (isFinishing()) {
            return;
        }

        // 8881: saving failed for lack of storage permission
        if (reason == 8881) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.request_permission_tip)
                    .setPositiveButton(R.string.ok,
                            (dialog, which) -> {
                                startActivity(new Intent(this, MainActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                finish();
                            })
                    .show();
        } else {
            finish();
        }
    }

    /**
     * Replaces the saving UI with the saved UI, including the back icon, and loads a
     * center-cropped thumbnail straight from the video path.
     */
    private void showSavedState() {
        savingMask.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        savingText.setVisibility(View.GONE);

        backButton.setImageResource(R.drawable.icon_back);

        thumbView.setOnClickListener(this);
        thumbView.setVisibility(View.VISIBLE);
        savedText.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);

        ImageLoader.with(this).load(saveBean.path)
                .centerCrop()
                .into(thumbView);
    }

    /**
     * adShown records whether showAd has run since the last hideAd, not whether an ad view is on
     * screen; both showAd and onAdReady check it.
     */
    private boolean adShown = false;
    private Runnable adRunnable;
    private ViewGroup adContainer;
    private EditCardAd currentAd;

    /**
     * Takes the factory's current ad when it is ready, releasing any older ad held. An ad that was
     * already impressed is not reused: it is released and a fresh load is requested. With no ready
     * ad a load is requested and onAdReady shows the result later.
     */
    private void showAd() {
        if (BillingManager.getInstance().getPurchaseState().isPurchased()) {
            return;
        }

        if (adContainer == null) {
            return;
        }

        if (!adShown) {
            adShown = true;
            EditCardAd editCardAd = (EditCardAd) EditCardFactory.getInstance().getAd();
            if (editCardAd != null && editCardAd.isReady()) {
                if (currentAd != editCardAd) {
                    if (currentAd != null) {
                        currentAd.release();
                    }
                    currentAd = editCardAd;
                }
            }

            if (currentAd != null && currentAd.isReady()) {
                if (currentAd.isImpressed()) {
                    currentAd.release();
                    currentAd = null;
                    EditCardFactory.getInstance().load();
                } else {
                    showAdView(currentAd);
                }
            } else {
                EditCardFactory.getInstance().load();
            }
        }
    }

    /**
     * Returns true only when it actually hid an ad that had been shown.
     */
    private boolean hideAd() {
        if (adContainer == null) {
            return false;
        }

        if (adShown) {
            adContainer.setVisibility(View.GONE);
            adShown = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * If the view already sits in adContainer it is simply made visible; if it belongs to another
     * parent it is detached first, since a view can have only one parent. Both paths report the
     * display to the factory.
     */
    private void showAdView(EditCardAd ad) {
        if (adContainer == null) {
            return;
        }

        View adView = ad.getAdView();
        if (adView == null) {
            return;
        }

        ViewGroup viewGroup = (ViewGroup) adView.getParent();
        if (viewGroup != null) {
            if (viewGroup == adContainer) {
                adContainer.setVisibility(View.VISIBLE);
                if (adView.getVisibility() != View.VISIBLE) {
                    adView.setVisibility(View.VISIBLE);
                }
                EditCardFactory.getInstance().onAdShown(ad);

                return;
            } else {
                viewGroup.removeView(adView);
            }
        }

        adContainer.removeAllViews();
        adContainer.addView(adView, ad.isFailed());
        adContainer.setVisibility(View.VISIBLE);
        if (adView.getVisibility() != View.VISIBLE) {
            adView.setVisibility(View.VISIBLE);
        }

        EditCardFactory.getInstance().onAdShown(ad);
    }

    /**
     * Ignores a new ad while the current one is showing or still ready and not yet impressed, so a
     * visible ad is not swapped out. Otherwise it releases the old ad, keeps the new one, and
     * displays it only if showAd has already run.
     */
    private final AdListener2<EditCardAd> adLoadListener = new AdListener2<EditCardAd>() {
        @Override
        public void onAdReady(EditCardAd ad) {
            if (adContainer == null) {
                return;
            }

            if (adShown && currentAd != null &&
                    (currentAd.isShowing() || (currentAd.isReady() && !currentAd.isImpressed()))) {
                return;
            }

            if (currentAd != null && currentAd != ad) {
                currentAd.release();
            }

            currentAd = ad;

            if (adShown) {
                showAdView(currentAd);
            }
        }
    };

    /**
     * adContainer is only assigned here, so for users who have purchased it stays null and showAd,
     * hideAd and releaseAd all return early.
     */
    private void loadAd() {
        adContainer = (ViewGroup) findViewById(com.rateus.lib.R.id.ad_container);
        if (adContainer == null) {
            return;
        }

        EditCardFactory.getInstance().addListener(adLoadListener);
        EditCardFactory.getInstance().load();
    }

    /**
     * Detaches the views, releases the held ad and unregisters from the factory so its callbacks
     * no longer reach this activity.
     */
    private void releaseAd() {
        if (adContainer == null) {
            return;
        }

        adContainer.removeAllViews();

        if (currentAd != null) {
            currentAd.release();
        }
        currentAd = null;

        EditCardFactory.getInstance().removeListener(adLoadListener);
    }

    private void trackPause() {
    }

    private void trackResume() {
    }
}
