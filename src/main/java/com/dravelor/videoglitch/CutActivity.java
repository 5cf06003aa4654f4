/*
 * Runs a video editing screen for one or more input files. It resolves the input paths, plays them
 * through a CropController preview, and lets the user open one of six editing fragments (trim,
 * speed, music, text, ratio, crop) or rotate the video, then hands a SaveBean to SaveManager and
 * FinishActivity. onCreate builds the shared VideoBean/CutInfo pair, the views and the player in
 * that order. Fragments are only created once the player reports the video loaded, so every
 * show*Fragment method returns early until mediaReady is set. Fragments report back through
 * onFragmentPushed/onFragmentPopped, which restore the main layout and reapply the trim range;
 * watermark visibility follows the purchase state and an ad-unlock flag.
 */
package com.dravelor.videoglitch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.activities.RateActivity;
import com.dravelor.recorder.audio.videoeditor.ad.DummyActivity;
import com.dravelor.recorder.audio.videoeditor.ad.FullScreenAdManager;
import com.dravelor.recorder.audio.videoeditor.ad.EditCardFactory;
import com.dravelor.recorder.audio.videoeditor.application.MyApplication;
import com.dravelor.recorder.audio.videoeditor.edit.addtext.pg.TextEditManager;
import com.dravelor.recorder.audio.videoeditor.edit.addtext.pg.TextOverlay;
import com.dravelor.recorder.audio.videoeditor.iab.AdPlacement;
import com.dravelor.recorder.audio.videoeditor.iab.BillingManager;
import com.dravelor.recorder.audio.videoeditor.services.ScreenRecorderService;
import com.dravelor.recorder.audio.videoeditor.srvideoplay.FullScreenActivity;
import com.dravelor.recorder.audio.videoeditor.widget.ActivityStack;
import com.dravelor.videocore.bean.CutInfo;
import com.dravelor.videoglitch.application.AppActivity;
import com.dravelor.videoglitch.edit.bean.VideoBean;
import com.dravelor.videoglitch.edit.save.SaveBean;
import com.dravelor.videoglitch.edit.save.SaveManager;
import com.dravelor.videoglitch.edit.widget.VideoCutSeekBar;
import com.dravelor.videoglitch.edit.widget.WatermarkDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.Analytics;
import unnamed.AppPreferences;
import unnamed.CropController;
import unnamed.CropHostCallback;
import unnamed.CropRatios;
import unnamed.ExitCutPageEvent;
import unnamed.LocaleUtils;
import unnamed.MusicFragment;
import unnamed.PlayerState;
import unnamed.PreviewController;
import unnamed.RateHelper;
import unnamed.RatioFragment;
import unnamed.RecordItem;
import unnamed.RecordRepository;
import unnamed.ReleasePlayerEvent;
import unnamed.SavePathHelper;
import unnamed.ScreenMetrics;
import unnamed.SpeedFragment;
import unnamed.StorageUtils;
import unnamed.UriUtils;
import unnamed.ToastUtils;
import unnamed.ToggleState;
import unnamed.VideoCropFragment;
import unnamed.VideoTextFragment;
import unnamed.VideoTrimFragment;
import unnamed.WatermarkAdHelper;

public class CutActivity extends AppActivity implements CropHostCallback, View.OnClickListener, TextEditManager.EditListener, AdPlacement.AdPlacementListener {

    /**
     * Chosen once when the class is initialized, as a random int from 0 to 999999; the same value
     * is passed to AdPlacement and WatermarkAdHelper.
     */
    public static final int sessionId = (int) (Math.random() * 1000000);

    /**
     * These indices are both the slots of the fragments array and the root index given to
     * loadMultipleRootFragment, so EDIT_TRIM is the fragment shown first.
     */
    private static final int EDIT_TRIM = 0;
    private static final int EDIT_SPEED = 1;
    private static final int EDIT_MUSIC = 2;
    private static final int EDIT_TEXT = 3;
    private static final int EDIT_RATIO = 4;
    private static final int EDIT_CROP = 5;
    /**
     * Compared with the tag passed to onFragmentPushed/onFragmentPopped; music and ratio have no
     * tag here, so they get only the shared layout reset.
     */
    private static final String TAG_TRIM = "FragmentTrimType";
    private static final String TAG_SPEED = "FragmentSpeedType";
    private static final String TAG_TEXT = "FragmentTextType";
    private static final String TAG_CROP = "FragmentCropType";
    /**
     * One slot per EDIT_* index, filled by initFragments; slots stay null until the video has
     * loaded, which is why hideAllFragments skips nulls.
     */
    private me.yokeyword.fragmentation.SupportFragment[] fragments = new me.yokeyword.fragmentation.SupportFragment[6];
    private AdPlacement adPlacement;
    private BillingManager.PurchaseInfo iabChecker;
    private RelativeLayout playerParent;
    private View topBar;
    private FrameLayout fragmentContainer;
    private LinearLayout editLayout;
    private HorizontalScrollView editScrollView;
    private TextView titleText;
    private TextView nextButton;
    private TextView progressStartText;
    private TextView progressEndText;
    private ImageView backButton;
    private ImageView playPauseButton;
    private ImageView restartButton;
    private GLSurfaceView playerView;
    private CropController videoPlayer;
    private PreviewController playerController;
    private SeekBar seekBar;
    private VideoTrimFragment trimFragment;
    private SpeedFragment speedFragment;
    private me.yokeyword.fragmentation.SupportFragment currentFragment;
    /**
     * Only read and written through its accessors in this class.
     */
    private int fragmentIndex;
    private TextEditManager textEditor;
    private String filePath;
    /**
     * The first positive size seen in onVideoSizeChanged; later size changes update
     * videoWidth/videoHeight but not these.
     */
    private int initialWidth;
    private int initialHeight;

    /**
     * Per-file durations from the intent; when absent, onVideoLoaded or saveAndFinish fills a
     * one-element list with the total duration.
     */
    private ArrayList<Integer> durations;
    /**
     * Set in onVideoLoaded; until then the fragments array is empty and no editing fragment can be
     * shown.
     */
    private boolean mediaReady;
    /**
     * Currently applied trim range in milliseconds; progress times are shown relative to
     * trimStart, e.g. position 12000 with trimStart 5000 displays 7000.
     */
    private int trimStart;
    private int trimEnd;
    /**
     * Range captured in onVideoLoaded; showTrimFragment reapplies it to the player so the whole
     * loaded range plays while trimming.
     */
    private int pendingTrimStart;
    private int pendingTrimEnd;
    private WatermarkDialog watermarkDialog;
    /**
     * Set when a rewarded ad finishes; together with a purchase it hides the watermark and clears
     * the watermark flag in the SaveBean.
     */
    private boolean watermarkUnlocked;
    private View watermarkImage;
    private View watermarkClose;
    private AlertDialog exitDialog;
    private View cropButton;
    /**
     * Decides whether the next button is shown and whether back opens the exit dialog or finishes
     * directly.
     */
    private boolean saveEnabled = true;
    private boolean needCheckVideoState;
    /**
     * Keeps EventBus register and unregister paired across onCreate and onDestroy.
     */
    private boolean eventBusRegistered;
    private WatermarkAdHelper watermarkAdHelper;

    private int videoWidth;
    private int videoHeight;
    private VideoBean videoBean;
    private CutInfo cutInfo;
    /**
     * Pixel values converted once in onCreate; the "Shown" values apply while an editing fragment
     * is open.
     */
    private int seekBarBottomMarginShown;
    private int seekBarBottomMarginHidden;
    private int playerBottomMarginShown;
    private int playerBottomMarginHidden;
    private int textFragmentHeight;

    /**
     * Finishes any existing instance first, so one edit screen is open at a time. A missing file
     * only shows a toast. FromPage 1 makes onCreate close FullScreenActivity, and
     * needCheckVideoState makes checkVideoState record the file.
     */
    public static void startForPath(Context context, String filePath, int fromPage, boolean needCheckVideoState) {
        ActivityStack.getInstance().finishActivity(CutActivity.class);
        if (StorageUtils.isFileExists(filePath)) {
            Intent intent = new Intent(context, CutActivity.class);
            intent.setData(Uri.fromFile(new File(filePath)));
            intent.putExtra("aTSv8iGm", (byte) 1);
            intent.putExtra("FromPage", fromPage);
            intent.putExtra("FilePath", filePath);
            intent.putExtra("NeedCheckVideoState", needCheckVideoState);
            context.startActivity(intent);
        } else {
            ToastUtils.show(R.string.open_video_failed_hint);
        }
    }

    /**
     * Unlike startForPath, no existence check is made and no FilePath extra is set; onCreate
     * resolves the path from the URI instead.
     */
    public static void startForUri(Context context, Uri uri) {
        ActivityStack.getInstance().finishActivity(CutActivity.class);
        Intent intent = new Intent(context, CutActivity.class);
        intent.setData(uri);
        intent.putExtra("aTSv8iGm", (byte) 1);
        context.startActivity(intent);
    }

    public CropController getVideoPlayer() {
        return videoPlayer;
    }

    public PreviewController getPlayerController() {
        return playerController;
    }

    public int getFragmentIndex() {
        return fragmentIndex;
    }

    public void setFragmentIndex(int fragmentIndex) {
        this.fragmentIndex = fragmentIndex;
    }

    /**
     * Order matters: views must exist before updateCropButton and initEditLayout touch them, and
     * initPlayer needs the seek bar, buttons and text views created in initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut);
        if (!eventBusRegistered) {
            eventBusRegistered = true;
            EventBus.getDefault().register(this);
        }
        // A list of paths from the intent wins; otherwise the data URI is resolved to one path. If
        // that fails, filePaths stays null and checkFilesValid finishes the activity.
        filePaths = getIntent().getStringArrayListExtra("MAsrEyPR");
        durations = getIntent().getIntegerArrayListExtra("p2D6pWz4");
        if (filePaths == null) {
            String path = UriUtils.resolvePath(this, getIntent().getData());
            if (path != null) {
                filePaths = new ArrayList<>(1);
                filePaths.add(path);
            }
        }

        // Opening from page 1 closes FullScreenActivity so it doesn't stay below this screen.
        if (getIntent().getIntExtra("FromPage", -1) == 1) {
            ActivityStack.getInstance().finishActivity(FullScreenActivity.class);
        }
        // FilePath is only set by startForPath, so for URI launches filePath is null and
        // needCheckVideoState defaults to false.
        needCheckVideoState = getIntent().getBooleanExtra("NeedCheckVideoState", false);
        filePath = getIntent().getStringExtra("FilePath");
        // 视频信息
        videoBean = new VideoBean();
        cutInfo = new CutInfo();
        videoBean.setCutInfo(cutInfo);

        // The placement is registered with BillingManager, and the returned PurchaseInfo answers
        // isPurchased throughout the activity; onDestroy unregisters it.
        adPlacement = new AdPlacement(this, "EditVideoWatermark", sessionId, this);
        iabChecker = BillingManager.getInstance().register(adPlacement);
        // Shown and hidden values differ by 47 dp for both the seek bar and the player, so both
        // move by the same amount when edit mode toggles.
        seekBarBottomMarginShown = ScreenMetrics.dpToPx(this, 194.0F);
        seekBarBottomMarginHidden = ScreenMetrics.dpToPx(this, 147.0F);
        playerBottomMarginShown = ScreenMetrics.dpToPx(this, 200.0F);
        playerBottomMarginHidden = ScreenMetrics.dpToPx(this, 153.0F);
        textFragmentHeight = ScreenMetrics.dpToPx(this, 250.0F);
        initViews();
        updateCropButton();
        initEditLayout();
        initPlayer();

        // Ad preloading is delayed 3000 ms and only for users without a purchase; onPause cancels
        // it if the activity is finishing.
        if (!iabChecker.isPurchased()) {
            // 3秒后执行广告任务
            MyApplication.getInstance().runDelayed(releaseRunnable, 3000L);
        }
        checkVideoState();
    }

    /**
     * Sizes each edit button to screen width / 5.5, so about five and a half fit and the cut-off
     * item hints at scrolling; e.g. a 1080 px screen gives 196 px per item. The guide scroll runs
     * only on the first visit.
     */
    private void initEditLayout() {
        int screenWidth = ScreenMetrics.getScreenWidth(this);
        final int itemCount = editLayout.getChildCount();
        final int itemWidth = (int) (screenWidth / 5.5);
        for (int i = 0; i < itemCount; i++) {
            View v = editLayout.getChildAt(i);

            ViewGroup.LayoutParams lp = v.getLayoutParams();
            lp.width = itemWidth;
            v.setLayoutParams(lp);
        }

        // 如果进入过裁剪页，则不再显示引导动画
        if (AppPreferences.getPrefs(this).getBoolean("HaveEntryCutPage", false)) {
            return;
        }
        // The flag is written before the animation is posted, so even an interrupted first visit
        // won't replay it.
        AppPreferences.getPrefs(this).edit().putBoolean("HaveEntryCutPage", true).apply();
        // 先滚动到末尾，再平滑滚回开头
        editScrollView.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                // Posted so it runs after layout; itemCount * itemWidth overshoots and the scroll
                // view clamps it to its end.
                editScrollView.scrollTo(itemCount * itemWidth, 0);
            }
        });

        // 600 ms later the strip scrolls back to the start; both runnables skip their work if the
        // activity is finishing.
        editScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                editScrollView.smoothScrollTo(0, 0);
            }
        }, 600);
    }

    /**
     * Finds the views and wires clicks to this activity, whose onClick routes by view id.
     */
    @SuppressLint("SetTextI18n")
    private void initViews() {
        DummyActivity.launch(this, 0);

        // Status bar coloring is applied only on API 23 and above.
        if (Build.VERSION.SDK_INT >= 23) {
            ScreenMetrics.setStatusBarColor(this, getResources().getColor(galmenix.android.R.drawable.abc_seekbar_thumb_material));
        }
        topBar = findViewById(R.id.top_bar);
        backButton = findViewById(R.id.back);
        titleText = findViewById(com.rateus.lib.R.id.title);
        nextButton = findViewById(R.id.next);
        cropButton = findViewById(R.id.btn_crop);
        nextButton.setOnClickListener(this);
        editScrollView = findViewById(com.rateus.lib.R.id.scrollView);
        watermarkImage = findViewById(R.id.watermarkImg);
        watermarkClose = findViewById(R.id.watermarkClose);

        findViewById(R.id.btn_trim).setOnClickListener(this);
        findViewById(R.id.btn_speed).setOnClickListener(this);
        findViewById(R.id.btn_music).setOnClickListener(this);
        findViewById(R.id.btn_text).setOnClickListener(this);
        findViewById(R.id.btn_ratio).setOnClickListener(this);
        cropButton.setOnClickListener(this);
        findViewById(R.id.btn_rotate).setOnClickListener(this);

        playerParent = findViewById(R.id.playerParent);
        editLayout = findViewById(R.id.edit_layout);
        fragmentContainer = findViewById(android.support.design.R.id.container);
        seekBar = findViewById(R.id.play_seek);
        playPauseButton = findViewById(R.id.playOrPause);
        restartButton = findViewById(R.id.restart);
        progressStartText = findViewById(R.id.play_progress_start_text);
        progressEndText = findViewById(R.id.play_progress_end_text);

        textEditor = new TextEditManager(this, playerParent);
        textEditor.setEditListener(this);
        backButton.setOnClickListener(this);
        titleText.setText(getString(R.string.edit_video));

        // 购买去除水印
        if (iabChecker.isPurchased()) {
            // With a purchase the watermark is hidden and its click listeners are never set;
            // otherwise tapping it opens the watermark dialog.
            onAdsRemoved();
        } else {
            watermarkImage.setOnClickListener(this);
            watermarkClose.setOnClickListener(this);
        }
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getInitialWidth() {
        return initialWidth;
    }

    public int getInitialHeight() {
        return initialHeight;
    }

    /**
     * Showing is refused while the watermark is unlocked or purchased; hiding always applies.
     */
    private void setWatermarkVisible(boolean visible) {
        if (visible) {
            if (watermarkUnlocked || iabChecker.isPurchased()) {
                return;
            }
            watermarkImage.setVisibility(View.VISIBLE);
            watermarkClose.setVisibility(View.VISIBLE);
        } else {
            watermarkImage.setVisibility(View.GONE);
            watermarkClose.setVisibility(View.GONE);
        }
    }

    /**
     * BillingManager gets the result first; when it consumes it, super is not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (BillingManager.getInstance().handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 视频的播放器
    private void initPlayer() {
        // The controller shares cutInfo with the fragments and reports back through the listener
        // below. prepare may receive null durations, and checkFilesValid then runs the file
        // checks.
        videoPlayer = new CropController(cutInfo, true, playPauseButton, restartButton, seekBar, progressStartText, progressEndText, new CropController.Listener() {
            @Override
            public void onVideoLoaded(int width, int height) {
                CutActivity.this.onVideoLoaded(width, height);
            }

            @Override
            public void onProgress(long position) {
                // The time text, the text fragment and the text editor use times relative to
                // trimStart, while trimFragment.seekTo gets the absolute position.
                progressStartText.setText(LocaleUtils.formatTime(position - trimStart, true));
                if (trimFragment != null) {
                    trimFragment.seekTo(position);
                }
                if (currentFragment instanceof VideoTextFragment) {
                    ((VideoTextFragment) currentFragment).seekTo(position - trimStart);
                }
                if (textEditor != null) {
                    textEditor.setCurrentTime(position - trimStart);
                }
            }

            @Override
            public void onFinish() {
                finish();
            }

            @Override
            public void onReady() {
                // When the player is ready, the open text fragment previews the frame at the saved
                // cut position.
                if (currentFragment instanceof VideoTextFragment) {
                    ((VideoTextFragment) currentFragment).seekPreview(videoBean.getCutInfo().getPosition());
                }
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
                videoWidth = width;
                videoHeight = height;
                // Only the first positive size is kept as the initial size.
                if (initialHeight <= 0 || initialWidth <= 0) {
                    initialWidth = width;
                    initialHeight = height;
                }
                if (textEditor != null) {
                    textEditor.onSizeChanged(width, height);
                }
            }
        });
        playerView = findViewById(R.id.player);
        videoPlayer.prepare(getApplicationContext(), playerView, filePaths, durations);
        playerController = videoPlayer.getPreviewController();
        checkFilesValid();
    }

    /**
     * Fills cutInfo and videoBean from the loaded video, limits playback to the cut range, and
     * then creates the fragments so they see populated data.
     */
    private void onVideoLoaded(int videoWidth, int videoHeight) {
        if (videoPlayer == null) {
            return;
        }

        // PlayerState.rotated is true only for 90 or 270 degrees, when width and height swap.
        PlayerState.rotated = videoBean.getRotation() == 90 || videoBean.getRotation() == 270;
        long totalDuration = videoPlayer.getDuration();

        // 视频的总时长
        cutInfo.setTotalDuration(totalDuration);
        // Totals above 14400000 get an end of 90000, e.g. 20000000 gives 90000 while 60000 stays
        // 60000; the int cast only applies to totals that fit.
        cutInfo.setEnd(totalDuration > 14400000L ? 90000 : (int) totalDuration);
        cutInfo.setCutDuration((long) cutInfo.getEnd());
        // 宽和高
        videoBean.setWidth(videoWidth);
        videoBean.setHeight(videoHeight);
        videoBean.setFrameRate(videoPlayer.getFrameRate());

        // Skipped when either side is 0, which would give an infinite or NaN ratio.
        if (videoHeight != 0 && videoWidth != 0) {
            playerController.setAspectRatio((float) videoWidth / videoHeight);
        }

        // Single-source fallback: one duration equal to the whole video.
        if (durations == null) {
            durations = new ArrayList<>(1);
            durations.add((int) cutInfo.getTotalDuration());
        }
        mediaReady = true;
        pendingTrimStart = cutInfo.getStart();
        pendingTrimEnd = cutInfo.getEnd();
        // 将视频的总长度，在某个限制的范围内播放
        videoPlayer.setStart(cutInfo.getStart());
        videoPlayer.setEnd(cutInfo.getEnd());
        // The seek bar counts in 100 ms steps, e.g. start 0 and end 30000 give max 300.
        seekBar.setMax((cutInfo.getEnd() - cutInfo.getStart()) / 100);
        progressEndText.setText(LocaleUtils.formatTime(cutInfo.getEnd() - cutInfo.getStart(), true));
        if (videoBean.getRotation() != 0) {
            playerController.setRotation(videoBean.getRotation());
        }
        // Ratio index 0 keeps the video's own aspect; any other index replaces the ratio set above
        // with the CropRatios entry.
        if (videoBean.getRatioIndex() != 0) {
            float crop = CropRatios.RATIOS[videoBean.getRatioIndex()];
            playerController.setAspectRatio(crop);
        }

        initFragments();
        nextButton.setVisibility(View.VISIBLE);
    }

    private void initFragments() {
        // When findFragment(VideoTrimFragment.class) returns non-null, the other five are looked up the same
        // way instead of created. Either way the array slots follow the EDIT_* indices.
        trimFragment = findFragment(VideoTrimFragment.class);
        if (trimFragment == null) {
            fragments[EDIT_TRIM] = VideoTrimFragment.newInstance(cutInfo, videoPlayer);
            fragments[EDIT_SPEED] = SpeedFragment.newInstance(videoBean);
            fragments[EDIT_MUSIC] = MusicFragment.newInstance(videoBean);
            fragments[EDIT_TEXT] = VideoTextFragment.newInstance(videoBean, filePaths, durations);
            fragments[EDIT_RATIO] = RatioFragment.newInstance(videoBean);
            fragments[EDIT_CROP] = VideoCropFragment.newInstance(videoBean);
            trimFragment = (VideoTrimFragment) fragments[EDIT_TRIM];
            speedFragment = (SpeedFragment) fragments[EDIT_SPEED];
            // All six fragments are added to the same container and only EDIT_TRIM starts visible;
            // the others are shown through showHideFragment.
            loadMultipleRootFragment(android.support.design.R.id.container, EDIT_TRIM,
                    fragments[EDIT_TRIM],
                    fragments[EDIT_SPEED],
                    fragments[EDIT_MUSIC],
                    fragments[EDIT_TEXT],
                    fragments[EDIT_RATIO],
                    fragments[EDIT_CROP]);
            currentFragment = fragments[EDIT_TRIM];
        } else {
            // Restored fragments are found by class; currentFragment is not changed in this
            // branch.
            fragments[EDIT_TRIM] = trimFragment;
            fragments[EDIT_SPEED] = findFragment(SpeedFragment.class);
            fragments[EDIT_MUSIC] = findFragment(MusicFragment.class);
            fragments[EDIT_TEXT] = findFragment(VideoTextFragment.class);
            fragments[EDIT_RATIO] = findFragment(RatioFragment.class);
            fragments[EDIT_CROP] = findFragment(VideoCropFragment.class);
            speedFragment = (SpeedFragment) fragments[EDIT_SPEED];
        }
    }

    /**
     * Uses totalDuration from cutInfo, so it expects onVideoLoaded to have run.
     */
    public void initCutBar(VideoCutSeekBar cutBar) {
        cutBar.setup(filePaths, cutInfo.getTotalDuration(), durations);
    }

    /**
     * An empty or missing list finishes at once; otherwise a background thread checks each file,
     * and the first invalid one posts a toast and finish to the main thread and stops the loop.
     */
    private void checkFilesValid() {
        if (isFinishing()) {
            return;
        }
        if (filePaths == null || filePaths.isEmpty()) {
            ToastUtils.show(R.string.open_video_failed_hint);
            finish();
            return;
        }

        new Thread() {
            @Override
            public void run() {
                for (String path : filePaths) {
                    if (!SaveManager.isValidVideo(path)) {
                        MyApplication.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing()) {
                                    return;
                                }
                                ToastUtils.show(R.string.open_video_failed_hint);
                                finish();
                            }
                        });
                        break;
                    }
                }
            }
        }.start();
    }

    /**
     * With two or more files, crop is offered only when all stored ratios are equal, e.g. [1.78,
     * 1.78] shows it and [1.78, 0.56] hides it. A null ratio list hides it, and single-file input
     * always shows it.
     */
    private void updateCropButton() {
        if (filePaths != null && filePaths.size() >= 2) {
            List<Float> ratios = MyApplication.getInstance().getVideoRatios();
            if (ratios == null) {
                cropButton.setVisibility(View.GONE);
                return;
            }
            // lastRatio starts at 0 so the first entry is never compared.
            boolean sameRatio = true;
            float lastRatio = 0.f;
            for (int i = 0; i < ratios.size(); i++) {
                if (lastRatio > 0 && lastRatio != ratios.get(i)) {
                    sameRatio = false;
                    break;
                }
                lastRatio = ratios.get(i);
            }
            cropButton.setVisibility(sameRatio ? View.VISIBLE : View.GONE);
        } else {
            cropButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * If the player has been released, e.g. by ReleasePlayerEvent or before saving, the screen
     * closes instead of resuming.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().setEditActivityActive(true);
        Analytics.logPage("EditActivityPage");
        if (videoPlayer == null) {
            finish();
            return;
        }
        videoPlayer.resume();
    }

    /**
     * Pausing always stops playback; when finishing, the player and the delayed ad task are
     * released here rather than waiting for onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.getInstance().setEditActivityActive(false);
        MyApplication.getInstance().setEditingVideo(false);
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
        if (isFinishing()) {
            if (videoPlayer != null) {
                videoPlayer.release();
                videoPlayer = null;
            }
            MyApplication.getInstance().cancelTask(releaseRunnable);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        showRateIfNeeded();
    }

    /**
     * Called from onStop; RateHelper types 1 and 2 launch RateActivity, and other types do
     * nothing.
     */
    private void showRateIfNeeded() {
        // 评分
        int type = RateHelper.getRateType(this, false);
        if (type == 1 || type == 2) {
            RateActivity.start(this, type);
        }
    }

    /**
     * Releases the text editor and the player, then unregisters from EventBus and BillingManager;
     * each reference is nulled so a repeated call is a no-op.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().setEditingVideo(false);
        if (textEditor != null) {
            textEditor.release();
            textEditor = null;
        }
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
        if (eventBusRegistered) {
            EventBus.getDefault().unregister(this);
            eventBusRegistered = false;
        }
        if (adPlacement != null) {
            BillingManager.getInstance().unregister(adPlacement);
            adPlacement = null;
        }
    }

    /**
     * Clicks are ignored while finishing. Watermark taps pause playback before the dialog opens,
     * and edit-strip buttons go to onEditButtonClick.
     */
    @Override
    public void onClick(View view) {
        if (isFinishing()) {
            return;
        }
        switch (view.getId()) {
            case R.id.back:
                handleBack();
                break;
            case R.id.next:
                onSaveClick();
                break;
            case R.id.watermarkImg:
            case R.id.watermarkClose:
                Analytics.logEvent("EditActivityPage", "Watermark");
                if (videoPlayer != null) {
                    videoPlayer.setPlaying(false);
                }
                watermarkDialog = new WatermarkDialog(this);
                watermarkDialog.show();
                break;
            default:
                onEditButtonClick(view.getId());
                break;
        }
    }

    // 区间裁剪
    private void showTrimFragment() {
        // Puts the player in trim mode, paused, and widens it to the loaded range;
        // trimStart/trimEnd snapshot the current cut so progress stays relative to it.
        if (!mediaReady) {
            return;
        }
        if (videoPlayer != null) {
            videoPlayer.setTrimMode(true);
            videoPlayer.setPlaying(false);
        }
        hideAllFragments();
        // Shows the trim fragment and hides whichever fragment was current; currentFragment must
        // be set before setEditMode, which sizes the container from it.
        showHideFragment(fragments[EDIT_TRIM], currentFragment);
        currentFragment = trimFragment;
        setEditMode(true);
        trimStart = cutInfo.getStart();
        trimEnd = cutInfo.getEnd();
        videoPlayer.setStart(pendingTrimStart);
        videoPlayer.setEnd(pendingTrimEnd);
        trimFragment.setEndPosition(trimEnd);
        trimFragment.setStartPosition(trimStart);
        Analytics.logEvent("EditActivityPage", "Trim");
    }

    private void showSpeedFragment() {
        if (!mediaReady) {
            return;
        }
        hideAllFragments();
        showHideFragment(fragments[EDIT_SPEED], currentFragment);
        currentFragment = speedFragment;
        setEditMode(true);
        Analytics.logEvent("EditActivityPage", "Speed");
    }

    private void showMusicFragment() {
        if (!mediaReady) {
            return;
        }
        hideAllFragments();
        showHideFragment(fragments[EDIT_MUSIC], currentFragment);
        currentFragment = fragments[EDIT_MUSIC];
        setEditMode(true);
        Analytics.logEvent("EditActivityPage", "Music");
    }

    /**
     * Lowers control opacity to 10, against 50 in showPlaybackControls, and hides the restart and
     * play buttons.
     */
    private void hidePlaybackControls() {
        if (restartButton == null || playPauseButton == null || videoPlayer == null) {
            return;
        }
        videoPlayer.setControlsHidden(true);
        videoPlayer.setControlOpacity(10);
        restartButton.setVisibility(View.GONE);
        playPauseButton.setVisibility(View.GONE);
    }

    /**
     * Text touch is disabled even when the controls can't be shown, so returning from text editing
     * always stops overlay dragging.
     */
    private void showPlaybackControls() {
        if (textEditor != null) {
            textEditor.getOverlayView().setEnableTouch(false);
        }
        if (restartButton == null || playPauseButton == null || videoPlayer == null) {
            return;
        }
        videoPlayer.setControlsHidden(false);
        videoPlayer.setControlOpacity(50);
        // 播放中不显示开始/暂停按钮
        if (videoPlayer.isPlaying()) {
            // While playing, only the opacity changes; the restart and play buttons return when
            // playback stops.
            return;
        }
        restartButton.setVisibility(View.VISIBLE);
        playPauseButton.setVisibility(View.VISIBLE);
    }

    /**
     * Pauses playback, switches the player to text mode and enables touch on the text overlay
     * before showing the text fragment with the controls hidden.
     */
    private void showTextFragment() {
        if (!mediaReady) {
            return;
        }
        if (videoPlayer != null) {
            videoPlayer.setPlaying(false);
            videoPlayer.setTextMode(true);
            // A text fragment not yet marked ready previews the current position relative to
            // trimStart; onFragmentPopped marks it ready after trimming.
            if (!((VideoTextFragment) fragments[EDIT_TEXT]).isReady()) {
                ((VideoTextFragment) fragments[EDIT_TEXT]).seekPreview(videoPlayer.getCurrentPosition() - trimStart);
            }
        }
        if (textEditor != null) {
            textEditor.getOverlayView().setEnableTouch(true);
        }
        hidePlaybackControls();
        hideAllFragments();

        showHideFragment(fragments[EDIT_TEXT], currentFragment);
        currentFragment = fragments[EDIT_TEXT];
        setEditMode(true);
        Analytics.logEvent("EditActivityPage", "Text");
    }

    private void showRatioFragment() {
        if (!mediaReady) {
            return;
        }
        hideAllFragments();
        showHideFragment(fragments[EDIT_RATIO], currentFragment);
        currentFragment = fragments[EDIT_RATIO];
        setEditMode(true);
        Analytics.logEvent("EditActivityPage", "Ratio");
    }

    /**
     * Pauses playback and hides the text overlay and watermark so only the video is under the crop
     * view; onFragmentPushed/onFragmentPopped restore both for TAG_CROP.
     */
    private void showCropFragment() {
        if (!mediaReady) {
            return;
        }
        if (videoPlayer != null) {
            videoPlayer.setPlaying(false);
        }
        if (textEditor != null) {
            textEditor.setOverlayVisible(false);
        }
        setWatermarkVisible(false);
        ((VideoCropFragment) fragments[EDIT_CROP]).attachCropView(playerParent, playerView);
        hidePlaybackControls();
        hideAllFragments();
        showHideFragment(fragments[EDIT_CROP], currentFragment);
        currentFragment = fragments[EDIT_CROP];
        setEditMode(true);
        Analytics.logEvent("EditActivityPage", "Crop");
    }

    /**
     * Rotation cycles 0, 90, 180, 270, e.g. 270 + 90 = 360 % 360 = 0, and the rotated flag is
     * refreshed on each step.
     */
    private void rotateVideo() {
        videoBean.setRotation((videoBean.getRotation() + 90) % 360);
        PlayerState.rotated = videoBean.getRotation() == 90 || videoBean.getRotation() == 270;
        playerController.setRotation(videoBean.getRotation());
        Analytics.logEvent("EditActivityPage", "Rotate");
    }


    /**
     * When the shown fragment is already the current one, null is passed as the hide target so it
     * is not hidden right after being shown.
     */
    @Override
    public void showHideFragment(android.support.v4.app.Fragment fromFragment, android.support.v4.app.Fragment toFragment) {
        super.showHideFragment(fromFragment, fromFragment == toFragment ? null : toFragment);
    }

    /**
     * Edit mode raises the seek bar above the fragment container; the layout params must be set
     * again for the change to take effect.
     */
    private void setSeekBarBottomMargin(boolean isEditMode) {
        ConstraintLayout.LayoutParams clp = (ConstraintLayout.LayoutParams) seekBar.getLayoutParams();
        if (isEditMode) {
            clp.bottomMargin = seekBarBottomMarginShown;
        } else {
            clp.bottomMargin = seekBarBottomMarginHidden;
        }
        seekBar.setLayoutParams(clp);
    }

    /**
     * Moves the player up in edit mode and sizes the container: 250 dp for the text fragment,
     * otherwise the 200 dp shown margin. It reads currentFragment, so callers update it first.
     */
    private void setPlayerBottomMargin(boolean isEditMode) {
        ConstraintLayout.LayoutParams clp = (ConstraintLayout.LayoutParams) playerParent.getLayoutParams();
        if (isEditMode) {
            clp.bottomMargin = playerBottomMarginShown;
        } else {
            clp.bottomMargin = playerBottomMarginHidden;
        }
        playerParent.setLayoutParams(clp);

        clp = (ConstraintLayout.LayoutParams) fragmentContainer.getLayoutParams();
        if (currentFragment instanceof VideoTextFragment) {
            clp.height = textFragmentHeight;
        } else {
            clp.height = playerBottomMarginShown;
        }
        fragmentContainer.setLayoutParams(clp);
    }

    /**
     * In edit mode the top bar, next button, edit strip and time labels hide and the container
     * shows; leaving edit mode reverses this and shows next only when saveEnabled.
     */
    private void setEditMode(boolean isEditMode) {
        setPlayerBottomMargin(isEditMode);
        if (isEditMode) {
            // Show edit fragment
            topBar.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            setToolbarVisible(false);
            fragmentContainer.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
            progressStartText.setVisibility(View.GONE);
            progressEndText.setVisibility(View.GONE);
        } else {
            // Show edit layout
            topBar.setVisibility(View.VISIBLE);
            if (saveEnabled) {
                nextButton.setVisibility(View.VISIBLE);
            } else {
                nextButton.setVisibility(View.GONE);
            }
            setToolbarVisible(true);
            fragmentContainer.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
            progressStartText.setVisibility(View.VISIBLE);
            progressEndText.setVisibility(View.VISIBLE);
        }
        setSeekBarBottomMargin(isEditMode);
    }

    /**
     * Back press: the watermark dialog and the text editor handle it first.
     */
    @Override
    public void handleBackPress() {
        // The watermark dialog, then the text editor, may consume back before the shared back
        // handling runs.
        if (watermarkDialog != null && watermarkDialog.dismiss()) {
            return;
        } else if (textEditor != null && textEditor.closeTextFragment()) {
            return;
        }
        handleBack();
    }

    /**
     * When hiding, the seek bar is hidden for the trim, music, ratio, crop and text fragments and
     * kept for any other current fragment, such as speed.
     */
    private void setToolbarVisible(boolean visible) {
        if (visible) {
            seekBar.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
        } else {
            if (currentFragment instanceof VideoTrimFragment) {
                seekBar.setVisibility(View.GONE);
            } else if (currentFragment instanceof MusicFragment) {
                seekBar.setVisibility(View.GONE);
            } else if (currentFragment instanceof RatioFragment) {
                seekBar.setVisibility(View.GONE);
            } else if (currentFragment instanceof VideoCropFragment) {
                seekBar.setVisibility(View.GONE);
            } else if (currentFragment instanceof VideoTextFragment) {
                seekBar.setVisibility(View.GONE);
            } else {
                seekBar.setVisibility(View.VISIBLE);
            }
            titleText.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
        }
    }

    /**
     * With a fragment open, trim applies its range while speed, music, ratio and crop revert or
     * cancel their changes. With no fragment open, back asks before exiting when saving is
     * enabled.
     */
    private void handleBack() {
        if (fragmentContainer.getVisibility() == View.VISIBLE) {
            setToolbarVisible(true);
            nextButton.setVisibility(saveEnabled ? View.VISIBLE : View.GONE);
            if (currentFragment instanceof VideoTrimFragment) {
                ((VideoTrimFragment) currentFragment).applyTrim();
            }
            if (currentFragment instanceof SpeedFragment) {
                ((SpeedFragment) currentFragment).revertSpeed();
            }
            if (currentFragment instanceof MusicFragment) {
                ((MusicFragment) currentFragment).revertChanges();
            }
            if (currentFragment instanceof RatioFragment) {
                ((RatioFragment) currentFragment).revertChanges();
            }
            if (currentFragment instanceof VideoCropFragment) {
                ((VideoCropFragment) currentFragment).cancelCrop();
            }
            // Text editing backs out one level at a time: first the text input, then the selected
            // text (also hiding the seek bar), and only then the text fragment.
            if (currentFragment instanceof VideoTextFragment) {
                if (textEditor != null && textEditor.isTextInputVisible()) {
                    textEditor.cancelTextInput();
                } else if (textEditor != null && textEditor.isTextEditing()) {
                    textEditor.removeTextFragment();
                    seekBar.setVisibility(View.GONE);
                } else {
                    ((VideoTextFragment) currentFragment).cancelEdit();
                }
            }
        } else {
            if (saveEnabled) {
                showExitDialog();
            } else {
                finish();
            }
        }
    }

    /**
     * Saving is refused with a toast when ScreenRecorderService reports too little space.
     */
    private void onSaveClick() {
        if (!ScreenRecorderService.hasEnoughSpace()) {
            ToastUtils.show(R.string.no_enough_space);
            return;
        }
        Analytics.logEvent("EditActivityPage", "Save");
        saveAndFinish(false);
    }

    /**
     * Does nothing once the player is gone. The stored boolean under the "Y2MjJtJ4" key makes the
     * player release before saving.
     */
    private void saveAndFinish(boolean needBackup) {
        if (videoPlayer == null) {
            return;
        }
        if (AppPreferences.getPrefs(this).getBoolean("Y2MjJtJ4", false)) {
            releasePlayer();
        }
        // Text overlays come from the editor's overlay view; the SaveBean then gets a timestamp,
        // the paths, videoBean, a watermark flag set unless unlocked or purchased, a new output
        // path and those texts.
        ArrayList texts = null;
        if (textEditor != null) {
            texts = textEditor.getOverlayView().getTextItems();
        }

        // 文件路径，视频数据的信息
        SaveBean saveBean = new SaveBean(System.currentTimeMillis(),
                filePaths.toArray(new String[0]),
                videoBean,
                !watermarkUnlocked && !iabChecker.isPurchased(),
                SaveManager.createOutputPath(),
                texts);

        // A missing durations list is only filled for a single input file; several files keep
        // durations null.
        if (durations == null) {
            if (videoPlayer != null) {
                if (filePaths.size() == 1) {
                    durations = new ArrayList<>(1);
                    durations.add((int) videoPlayer.getDuration());
                }
            }
        }
        // 保存
        SaveManager.save(saveBean, durations);
        // SaveManager receives the bean and durations before FinishActivity starts with the same
        // bean.
        FinishActivity.start(this, saveBean, needBackup);
    }

    private void onEditButtonClick(int id) {
        switch (id) {
            case R.id.btn_trim:
                showTrimFragment();
                break;
            case R.id.btn_speed:
                showSpeedFragment();
                break;
            case R.id.btn_music:
                showMusicFragment();
                break;
            case R.id.btn_text:
                showTextFragment();
                break;
            case R.id.btn_ratio:
                showRatioFragment();
                break;
            case R.id.btn_crop:
                showCropFragment();
                break;
            case R.id.btn_rotate:
                rotateVideo();
                break;
        }
    }

    /**
     * EventBus delivers this on the main thread; once released, onResume finishes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReleasePlayerEvent(ReleasePlayerEvent event) {
        releasePlayer();
    }

    /**
     * Pauses before releasing, and nulls the field so later calls and null checks skip the player.
     */
    private void releasePlayer() {
        if (videoPlayer != null) {
            videoPlayer.pause();
            videoPlayer.release();
            videoPlayer = null;
        }
    }

    /**
     * Hides every created fragment; callers then show the one they need.
     */
    private void hideAllFragments() {
        for (int i = 0; i < fragments.length; ++i) {
            if (fragments[i] != null) {
                hideFragment(getSupportFragmentManager(), fragments[i]);
            }
        }
    }

    /**
     * Delivered on the main thread and ignored while finishing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showExitCutPageDialog(ExitCutPageEvent event) {
        if (isFinishing()) {
            return;
        }
        showExitDialog();
    }

    /**
     * Only one exit dialog is shown at a time; onDismiss clears the reference so the next request
     * can create a new one.
     */
    private void showExitDialog() {
        if (isFinishing()) {
            return;
        }
        if (exitDialog != null && exitDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.exit_before_save_dlg_title));
        builder.setPositiveButton(R.string.exit_before_save_dlg_confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                exitDialog = null;
            }
        });
        // Not cancelable, so the user must pick exit or cancel.
        builder.setCancelable(false);
        exitDialog = builder.create();
        exitDialog.show();
    }

    /**
     * Closes the editing panel and restores the main layout, then applies tag-specific steps: trim
     * reapplies the cut range, speed needs nothing more, and text and crop bring back the playback
     * controls.
     */
    @Override
    public void onFragmentPushed(String tag) {
        hideAllFragments();
        setEditMode(false);
        // The player follows the new cut and moves forward if its position is before the start.
        if (TAG_TRIM.equals(tag)) {
            trimStart = cutInfo.getStart();
            trimEnd = cutInfo.getEnd();
            if (videoPlayer != null) {
                videoPlayer.setStart(trimStart);
                videoPlayer.setEnd(trimEnd);
                if (videoPlayer.getCurrentPosition() < trimStart) {
                    videoPlayer.seekTo(trimStart);
                }
                // Seek bar max is the cut length in 100 ms steps, e.g. start 2000 and end 12000
                // give 100.
                videoPlayer.updateSeekBar((cutInfo.getEnd() - cutInfo.getStart()) / 100, videoPlayer.getCurrentPosition());
            }
        } else if (!TAG_SPEED.equals(tag)) {
            if (TAG_TEXT.equals(tag)) {
                // Disable touch text
                showPlaybackControls();
            } else if (TAG_CROP.equals(tag)) {
                showPlaybackControls();
                if (textEditor != null) {
                    textEditor.setOverlayVisible(true);
                }
                setWatermarkVisible(true);
            }
        }
    }

    /**
     * Like onFragmentPushed, but it also re-enables saving and calls setEditMode last, so the next
     * button reappears with saveEnabled already true.
     */
    @Override
    public void onFragmentPopped(String tag) {
        hideAllFragments();
        // Set before setEditMode(false) at the end, which shows the next button based on it.
        saveEnabled = true;

        if (TAG_TRIM.equals(tag)) {
            trimStart = cutInfo.getStart();
            trimEnd = cutInfo.getEnd();
            if (videoPlayer != null) {
                videoPlayer.setStart(cutInfo.getStart());
                videoPlayer.setEnd(cutInfo.getEnd());
                final long current = videoPlayer.getCurrentPosition();
                if (current < trimStart) {
                    videoPlayer.seekTo(trimStart);
                }
                // The position is clamped to the cut start, e.g. current 1500 and trimStart 3000
                // give 3000, so the text editor time becomes 0 instead of negative.
                final long position = Math.max(current, trimStart);
                videoPlayer.updateSeekBar((cutInfo.getEnd() - cutInfo.getStart()) / 100, position);
                if (textEditor != null) {
                    textEditor.setCurrentTime(position - trimStart);
                }
            }
            // Marks the text fragment ready so showTextFragment won't seek its preview again.
            if (fragments[EDIT_TEXT] != null) {
                ((VideoTextFragment) fragments[EDIT_TEXT]).setReady(true);
            }
        } else if (TAG_TEXT.equals(tag)) {
            // Disable touch text
            showPlaybackControls();
        } else if (TAG_CROP.equals(tag)) {
            showPlaybackControls();
            if (textEditor != null) {
                textEditor.setOverlayVisible(true);
            }
            setWatermarkVisible(true);
        }
        // The layout reset runs after the tag steps, so setToolbarVisible(false) inside it is not
        // involved and the seek bar returns.
        setEditMode(false);
    }

    /**
     * AdPlacement calls this when ads are removed by a purchase, and initViews calls it when the
     * purchase already exists; it hides the watermark and closes an open watermark dialog.
     */
    @Override
    public void onAdsRemoved() {
        setWatermarkVisible(false);
        if (watermarkDialog != null) {
            watermarkDialog.dismiss();
        }
    }

    /**
     * The helper is created once and reused; its callback sets watermarkUnlocked and hides the
     * watermark. The source string tells the dialog path from the save path.
     */
    public void showWatermarkAd(final boolean fromWatermarkDialog) {
        if (watermarkAdHelper == null) {
            watermarkAdHelper = new WatermarkAdHelper(this, () -> {
                watermarkUnlocked = true;
                setWatermarkVisible(false);
            }, sessionId);
        }
        // The boolean is passed both to name the source and to the helper's show call.
        watermarkAdHelper.setSource(fromWatermarkDialog
                ? "WatermarkWatchAd"
                : "SaveWatchAd");
        watermarkAdHelper.show(fromWatermarkDialog);
        Analytics.logEvent("EditActivityPage", "WatermarkWatchAd");
    }

    /**
     * Runs only for startForPath launches with needCheckVideoState and a path inside the save
     * location. A background thread adds a RecordItem stamped with the current time and posts
     * ToggleState.
     */
    private void checkVideoState() {
        if (!needCheckVideoState) {
            return;
        }
        if (!SavePathHelper.isInSavePath(filePath)) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The record path goes through LocaleUtils.toFilePath and
                // StorageUtils.resolvePath; the timestamp is stored as a decimal string.
                RecordItem recordEntry = new RecordItem(
                        StorageUtils.resolvePath(LocaleUtils.toFilePath(filePath)),
                        "" + System.currentTimeMillis(),
                        1);
                RecordRepository.getInstance().addRecord(recordEntry);
                EventBus.getDefault().post(new ToggleState());
            }
        }.start();
    }

    public TextEditManager getTextEditor() {
        return textEditor;
    }

    /**
     * Forwards an edited text item to the text fragment, so it expects initFragments to have run.
     */
    public void updateTextItem(TextOverlay item) {
        ((VideoTextFragment) fragments[EDIT_TEXT]).applyTextEdit(item);
    }

    /**
     * A selected overlay is forwarded only while the text fragment is the current one.
     */
    @Override
    public void onEditStarted(TextOverlay item) {
        if (currentFragment instanceof VideoTextFragment) {
            ((VideoTextFragment) currentFragment).onTextSelected(item);
        }
    }

    /**
     * Nothing is needed when an edit finishes.
     */
    @Override
    public void onEditFinished(TextOverlay item) {
    }

    /**
     * Set in onCreate from the intent extras or the resolved data URI; may stay null, which
     * checkFilesValid handles by finishing.
     */
    private ArrayList<String> filePaths;

    // 延时执行的广告任务
    private Runnable releaseRunnable = () -> {
        // Scheduled 3000 ms after onCreate for users without a purchase; loads the edit card and
        // full-screen ad managers.
        EditCardFactory.getInstance().load();
        FullScreenAdManager.getInstance().load();
    };
}
