/*
 * Runs a full-screen screen where the user drags live-stream overlay components into place over a
 * preview background, then saves their positions. The launch extras written by
 * ComponentLocationBuilder.start are read in onCreate to pick a layout mode and build a
 * ToolsConfig that is handed this activity as its ToolsListener, so the ToolsListener methods here
 * (orientation, background, component views, tools dialog) are what the config drives. Each
 * focusable component view is dragged through onTouch, clamped to the usable screen area, and
 * stored as a fraction of the full screen size when the finger lifts. Local broadcasts mark the
 * session: a start broadcast in onCreate, a visibility-update receiver registered only between
 * onStart and onStop, and a completion broadcast in onStop, which also finishes the activity.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.BaseActivity;
import com.dravelor.recorder.screen.recorder.main.guide.FloatingGuide;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.location.ToolsConfig;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.location.ToolsDialog;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.location.ToolsListener;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.location.ToolsOverlay;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.location.mode.DefaultLayoutMode;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.location.mode.LayoutMode;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.location.mode.LayoutModeProvider;
import com.dravelor.recorder.screen.recorder.main.live.tools.report.LiveGoalTracker;
import com.dravelor.recorder.screen.recorder.config.AppSettings;
import com.dravelor.recorder.screen.recorder.ui.FontTextView;
import com.dravelor.recorder.screen.recorder.utils.Logger;
import com.dravelor.recorder.screen.recorder.utils.ScreenUtils;

import java.util.ArrayList;

public class LiveComponentLocationActivity extends BaseActivity implements View.OnTouchListener, ToolsListener {
    private ToolsConfig componentConfig;
    private boolean broadcasterState = false;
    private boolean liveState;

    private FrameLayout componentContainer;
    private FontTextView saveButton;

    private ImageView toolsButton;

    private ImageView screenRotateButton;

    private int touchStartX;
    private int touchStartY;
    private int boundWidth;
    private int boundHeight;
    private int screenWidth;
    private int screenHeight;

    ToolsOverlay toolsOverlay;

    private LayoutMode layoutMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sent before any setup; the matching completion broadcast is sent from onStop, so
        // listeners see one start and one end per instance.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action_start_adjust_live_component_location"));
        Intent intent = getIntent();

        //初始化一些常用配置
        readScreenMetrics();
        // requestWindowFeature must run before setContentView below, or Android throws, so this
        // order cannot be swapped.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Read before applyLayoutMode and the config builder, because both depend on it.
        broadcasterState = intent.getBooleanExtra("broadcasterState", false);
        applyLayoutMode(broadcasterState);

        // Each extra key must match the one written in ComponentLocationBuilder.start; a missing
        // extra falls back to the default given here, e.g. screen rotation defaults to enabled.
        componentConfig = new ToolsConfig.ToolsConfigBuilder()
                .setScreenRotate(intent.getBooleanExtra("key_screen_rotate", true))
                .setLand(intent.getBooleanExtra("key_is_land", false))
                .setTransparentBg(intent.getBooleanExtra("transparent_bg", false))
                .setShowToUser(intent.getBooleanExtra("show_to_user", false))
                .setViewIds(intent.getIntegerArrayListExtra("key_view_id_list"))
                .setBroadcasterState(broadcasterState)
                .build(this);

        setContentView(R.layout.durec_reward_info_display_activity_layout);
        componentContainer = (FrameLayout) findViewById(R.id.component_container);
        // Must follow the config build: bindViews may call componentConfig.showTools at once when
        // autoShowLiveToolsDialog is set, and the click lambdas use componentConfig.
        bindViews();

        //处理不同的初始逻辑
        componentConfig.init();
        liveState = intent.getBooleanExtra("liveState", false);

        // Guides appear only outside a live session; posting to the tools button defers them past
        // onCreate so the anchor views exist in the laid-out hierarchy.
        if (!liveState) {
            toolsButton.post(
                    () -> showGuides()
            );
        }

    }

    /**
     * true selects the LayoutModeProvider instance and false selects DefaultLayoutMode; the chosen
     * mode is later shared by ToolsDialog and ToolsOverlay.
     */
    private void applyLayoutMode(boolean broadcasterState) {
        LayoutMode ytbLayoutMode = LayoutModeProvider.getInstance();
        LayoutMode defaultMode = DefaultLayoutMode.getInstance();
        layoutMode = broadcasterState ? ytbLayoutMode : defaultMode;
    }

    /**
     * The usable bounds clamp drags in onTouch, while the full screen size scales saved positions
     * and the portrait background; all four are re-read on every configuration change.
     */
    private void readScreenMetrics() {
        boundHeight = ScreenUtils.getUsableHeight(this);
        boundWidth = ScreenUtils.getUsableWidth(this);
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);
        Logger.debug("LiveComponentPreviewActivity", "sw=" + screenWidth + ",sh=" + screenHeight);
    }

    /**
     * Click handlers read broadcasterState and liveState at click time, so both reports use the
     * values set in onCreate.
     */
    private void bindViews() {
        saveButton = (FontTextView) findViewById(R.id.btn_save);
        toolsButton = (ImageView) findViewById(R.id.btn_tools);
        screenRotateButton = (ImageView) findViewById(R.id.btn_screen_rotate);

        saveButton.setOnClickListener(v -> {
            // finish only requests teardown, so save still runs on a live config, and release in
            // onStop comes after it.
            finish();
            componentConfig.save();
        });
        toolsButton.setOnClickListener(v -> {
            componentConfig.showTools();
            LiveGoalTracker.reportToolsClick(broadcasterState, liveState);
        });
        screenRotateButton.setOnClickListener(v -> {
            componentConfig.rotateScreen();
            LiveGoalTracker.reportRotateClick(broadcasterState, liveState);
        });
        if (getIntent().getBooleanExtra("autoShowLiveToolsDialog", false)) {
            componentConfig.showTools();
        }

    }

    /**
     * One-time guide: the setting is cleared right after showing, so it never reappears until
     * something resets that flag.
     */
    private void showGuides() {
        if (!AppSettings.shouldShowLocationGuide()) {
            return;
        }
        FloatingGuide guide = new FloatingGuide(this);
        guide.addItem(new FloatingGuide.GuideItem.GuideItemBuilder()
                .setText(getString(R.string.durec_live_tools_display_location_tool_guide_text))
                .setGravity(Gravity.LEFT)
                .setAnchor(toolsButton)
                .build()
        );
        guide.addItem(new FloatingGuide.GuideItem.GuideItemBuilder()
                .setText(getString(R.string.durec_live_tools_display_location_orientation_guide_text))
                .setGravity(Gravity.TOP)
                .setAnchor(screenRotateButton)
                .build()
        );
        guide.setCancelable(true);
        guide.show();
        AppSettings.setShowLocationGuide(false);
    }

    @Override
    public void setOrientation(int requestedOrientation) {
        setRequestedOrientation(requestedOrientation);
    }

    /**
     * alpha false shows an opaque preview with a background image whose size depends on show;
     * alpha true hides the image and swaps the container background.
     */
    @Override
    public void applyPreviewBackground(boolean alpha, boolean show) {
        LinearLayout previewContainer = (LinearLayout) findViewById(R.id.component_preview);
        ImageView ivBg = (ImageView) findViewById(R.id.iv_bg);

        if (!alpha) {
            ivBg.setVisibility(View.VISIBLE);
            previewContainer.setBackgroundResource(appstacks.message.demo.R.drawable.ex_splash_back);
            if (!show) {
                //竖屏
                int width = screenHeight * 1080 / 1920;
                FrameLayout.LayoutParams bgLayoutParams = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
                bgLayoutParams.gravity = Gravity.CENTER;
                ivBg.setLayoutParams(bgLayoutParams);
                ivBg.setImageResource(R.drawable.durec_live_reward_info_game_bg_portrait);
            } else {
                //横屏
                ivBg.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ivBg.setImageResource(R.drawable.durec_live_reward_info_game_bg_land);
            }
        } else {
            ivBg.setVisibility(View.GONE);
            previewContainer.setBackgroundResource(com.rx2androidnetworking.R.drawable.notification_bg);
        }
    }

    /**
     * Only the explicit LANDSCAPE and PORTRAIT requests are swapped; any other requested
     * orientation, such as unspecified, is left unchanged.
     */
    @Override
    public void toggleOrientation() {
        int screenOrientation = getRequestedOrientation();
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void openToolsDialog() {
        // A new dialog is built on each call with the current layout mode.
        new ToolsDialog(layoutMode).show(this);
    }

    /**
     * The first call creates the overlay; later calls clear the container and update the existing
     * overlay in place. All of its views are then re-added, and only focusable ones get the drag
     * listener.
     */
    @Override
    public void showComponents(SparseArray<RectF> components) {
        boolean land = componentConfig.isLand();
        if (toolsOverlay == null) {
            toolsOverlay = new ToolsOverlay(this, land, components, layoutMode);
        } else {
            componentContainer.removeAllViews();
            toolsOverlay.update(land, components);
        }
        toolsOverlay.forEachView((view) -> {
            if (view.isFocusable()) {
                view.setOnTouchListener(this);
            }
            componentContainer.addView(view);
        });
    }

    @Override
    public void setComponentVisible(int viewId, boolean visible) {
        // Requires showComponents to have run first, since toolsOverlay is only created there.
        toolsOverlay.setViewVisible(viewId, visible);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //注册自定义的广播
        registerUpdateReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // View id 2 follows the layout mode's visibility; id 4 is shown if the mode reports it
        // either visible or enabled.
        componentConfig.setViewVisible(2, layoutMode.isViewTwoVisible());
        componentConfig.setViewVisible(4, layoutMode.isViewFourVisible() || layoutMode.isViewFourEnabled());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Stopping ends the session outright: the receiver is removed, the config released, completion
     * announced and the activity finished, so returning to it needs a fresh launch.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unregisterUpdateReceiver();
        componentConfig.release();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action_complete_adjust_live_component_location"));
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.debug("LiveComponentPreviewActivity", "configuration changed:" + newConfig.orientation);
        //重新获取尺寸
        readScreenMetrics();
        componentConfig.onOrientationChanged(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true for every action keeps this view receiving the rest of the gesture;
        // actions other than down, move and up are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger.debug("LiveComponentPreviewActivity", "action down");
                touchStartX = (int) event.getRawX();
                touchStartY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is since the previous event, not the gesture start, because the start
                // point is reset after each move below.
                int dx = (int) event.getRawX() - touchStartX;
                int dy = (int) event.getRawY() - touchStartY;
                Logger.debug("LiveComponentPreviewActivity", "action move dx:" + dx + ",dy:" + dy);

                int realLeft = v.getLeft() + dx;
                int realTop = v.getTop() + dy;

                // keep the dragged view inside the bounds
                if (v.getWidth() + realLeft >= boundWidth) {
                    realLeft = boundWidth - v.getWidth();
                }

                if (realLeft <= 0) {
                    realLeft = 0;
                }

                if (v.getHeight() + realTop >= boundHeight) {
                    realTop = boundHeight - v.getHeight();
                }

                if (realTop <= 0) {
                    realTop = 0;
                }

                Logger.debug("LiveComponentPreviewActivity", "l:" + realLeft + ",r:" + (v.getWidth() + realLeft) + ",t:" + realTop + ",b:" + (v.getHeight() + realTop));

                // layout moves the view directly without touching its layout params; the parent's
                // next layout pass would put it back, which is why ACTION_UP copies the position
                // into margins.
                v.layout(realLeft, realTop, v.getWidth() + realLeft, v.getHeight() + realTop);

                touchStartX = (int) event.getRawX();
                touchStartY = (int) event.getRawY();

                break;
            case MotionEvent.ACTION_UP:
                // Fractions of the full screen, not the usable bounds, e.g. x 540 on a 1080-wide
                // screen gives 0.5.
                float scaleX = v.getX() / screenWidth;
                float scaleY = v.getY() / screenHeight;
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(v.getWidth(), v.getHeight());
                layoutParams.leftMargin = (int) v.getX();
                layoutParams.topMargin = (int) v.getY();
                v.setLayoutParams(layoutParams);
                // The view's tag must hold its Integer view id, matching the ids in the config.
                componentConfig.updateLocation((int) v.getTag(), scaleX, scaleY);
                componentConfig.onLocationChanged();
                break;
        }
        return true;
    }

    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter("action_update_live_component_location");
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, intentFilter);
    }

    private void unregisterUpdateReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_update_live_component_location".equals(intent.getAction())) {
                // A missing view_id falls back to 1 and a missing visibility flag to hidden.
                int viewId = intent.getIntExtra("view_id", 1);
                boolean visible = intent.getBooleanExtra("view_visible", false);
                componentConfig.setViewVisible(viewId, visible);
            }
        }
    };

    @Override
    public String getPageName() {
        return "reward info display";
    }

    @Override
    protected String getPlatform() {
        return "youtube";
    }

    /**
     * Collects the launch options and writes them under the same extra keys onCreate reads; unset
     * fields stay false and viewIds stays null.
     */
    public static class ComponentLocationBuilder {

        private ArrayList<Integer> viewIds;
        private boolean screenRotate;
        private boolean land;
        private boolean transparentBg;
        private boolean showToUser;
        private boolean autoShowTools;
        private boolean broadcasterState;
        private boolean liveState;

        public ComponentLocationBuilder setViewIds(ArrayList<Integer> viewIds) {
            this.viewIds = viewIds;
            return this;
        }

        public ComponentLocationBuilder setScreenRotate(boolean screenRotate) {
            this.screenRotate = screenRotate;
            return this;
        }

        public ComponentLocationBuilder setLand(boolean land) {
            this.land = land;
            return this;
        }

        public ComponentLocationBuilder setTransparentBg(boolean transparentBg) {
            this.transparentBg = transparentBg;
            return this;
        }

        public ComponentLocationBuilder setShowToUser(boolean showToUser) {
            this.showToUser = showToUser;
            return this;
        }

        public ComponentLocationBuilder setAutoShowTools(boolean autoShowTools) {
            this.autoShowTools = autoShowTools;
            return this;
        }

        public ComponentLocationBuilder setBroadcasterState(boolean broadcasterState) {
            this.broadcasterState = broadcasterState;
            return this;
        }

        public ComponentLocationBuilder setLiveState(boolean liveState) {
            this.liveState = liveState;
            return this;
        }

        public void start(Context context) {
            Intent intent = new Intent(context, LiveComponentLocationActivity.class);
            // NEW_TASK lets start be called from a non-Activity context; CLEAR_TOP clears
            // activities above an existing instance in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putIntegerArrayListExtra("key_view_id_list", viewIds);
            // Every option is always written, so the activity's fallback defaults, including
            // screen rotation defaulting to true, never apply to launches made through this
            // builder.
            intent.putExtra("key_is_land", land);
            intent.putExtra("show_to_user", showToUser);
            intent.putExtra("key_screen_rotate", screenRotate);
            intent.putExtra("transparent_bg", transparentBg);
            intent.putExtra("autoShowLiveToolsDialog", autoShowTools);
            intent.putExtra("broadcasterState", broadcasterState);
            intent.putExtra("liveState", liveState);
            context.startActivity(intent);
        }

    }

}
