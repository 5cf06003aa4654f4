/*
 * Runs a floating screen-recording control: a logo bubble that can dock, minimize and expand into
 * one of four edge menus, and that shows the elapsed recording time. The base class drives
 * gestures and layout through the create*View factories and the dock, minimize, restore, show and
 * hide callbacks; this class inflates each menu, wires its buttons to one click dispatcher and
 * animates items in and out. The RecordingState passed to setState decides which items appear: the
 * first four when idle, the items from index four on while recording. It also decides whether the
 * pause button shows resume and whether the time text blinks. The time comes from
 * setRecordingClock, throttled to one update per 500 ms, plus durations held in FloatingService.
 * Pause, resume and stop are sent as intent actions to one of two recorder services, chosen by the
 * touch-indicator setting.
 */
package com.dravelor.recorder.audio.videoeditor.widget;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatImageView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.activities.MainActivity;
import com.dravelor.recorder.audio.videoeditor.activities.RequestPermissionActivity;
import com.dravelor.recorder.audio.videoeditor.activities.SplashActivity;
import com.dravelor.recorder.audio.videoeditor.activities.StartRecordActivity;
import com.dravelor.recorder.audio.videoeditor.application.MyApplication;
import com.dravelor.recorder.audio.videoeditor.recorder.basicmode.BasicScreenRecordService;
import com.dravelor.recorder.audio.videoeditor.services.FloatingService;
import com.dravelor.recorder.audio.videoeditor.services.ScreenRecorderService;

import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.CloseMenuEvent;
import unnamed.LongHolder;
import unnamed.PermissionHelper;
import unnamed.RecordingState;
import unnamed.ScreenMetrics;

public class FloatingWindowView extends FloatingWindowBase {
    /**
     * One duration label per edge menu plus one on the logo. updateTimeText writes the same
     * formatted string to all five, and the blink timer toggles their colors together, so a new
     * label must be added in both places.
     */
    private TextView durationLeftTv;
    private TextView durationRightTv;
    private TextView durationLogoTv;
    private TextView durationTopTv;
    private TextView durationBottomTv;
    /**
     * Root views returned by the create*View factories. They are kept so that setState can hand
     * logoMenuView back to resetMenuState when the window is minimized.
     */
    private View rightMenuView;
    private View leftMenuView;
    private View logoMenuView;
    private View screenshotMenuView;
    private View topMenuView;
    private View bottomMenuView;
    private AppCompatImageView logoIv;
    private View topStartRecordIv;
    private View topLogoIv;
    private View topToolsIv;
    private View topHomeIv;
    private View topSettingsIv;
    private View topStopIv;
    private View topToolsInRecordingIv;
    private View bottomStartRecordIv;
    private View bottomLogoIv;
    private View bottomToolsIv;
    private View bottomHomeIv;
    private View bottomSettingsIv;
    private View bottomStopIv;
    private View bottomToolsInRecordingIv;
    private View leftStartRecordIv;
    private View leftLogoIv;
    private View leftToolsIv;
    private View leftHomeIv;
    private View leftSettingsIv;
    private View leftStopIv;
    private View leftToolsInRecordingIv;
    private View rightStartRecordIv;
    private View rightLogoIv;
    private View rightToolsIv;
    private View rightHomeIv;
    private View rightSettingsIv;
    private View rightStopIv;
    private View rightToolsInRecordingIv;
    private AppCompatImageView leftPauseIv;
    private AppCompatImageView rightPauseIv;
    private AppCompatImageView topPauseIv;
    private AppCompatImageView bottomPauseIv;
    /**
     * Each list holds seven items in a fixed order: start, tools, home, settings, pause, stop,
     * tools-in-recording. The animate*Menu methods rely on indices 0 to 3 being the idle items and
     * 4 to 6 the recording items, so reordering the add calls changes which buttons appear.
     */
    private List<View> leftMenuItems;
    private List<View> topMenuItems;
    private List<View> bottomMenuItems;
    private List<View> rightMenuItems;
    private String timeText;
    /**
     * Set true by the matching show method and cleared by hideTopAndBottom or hideLeftAndRight.
     * The blink tick and setPanelVisibility only touch the labels and items of menus whose flag is
     * set.
     */
    private boolean leftMenuShown;
    private boolean rightMenuShown;
    private boolean topMenuShown;
    private boolean bottomMenuShown;
    /**
     * Set by onMinimizeLeft, onMinimizeRight and onMinimizeBottom and cleared by resetMenuState.
     * While it is true, updateTimeText leaves the logo label empty so the minimized background
     * drawable shows alone.
     */
    private boolean minimized;
    private FloatingWindowListener listener;
    /**
     * Created lazily by startBlink and set to null in onReleaseViewCleanup. A later startBlink
     * therefore builds a fresh timer.
     */
    private CountDownTimer blinkTimer;
    /**
     * Holds the elapsedRealtime of the last accepted setRecordingClock call. It starts at 0, so
     * the first call is measured against the time since boot.
     */
    private long lastUpdateTime = 0L;
    /**
     * The defaults (not recording, not paused) last only until the constructor replaces this value
     * with the application settings. After that, setState keeps it current.
     */
    private RecordingState state = new RecordingState(false, false);
    /**
     * Seeded with the recorded file length from FloatingService until setRecordingClock supplies a
     * live holder.
     */
    private LongHolder recordingClock = new LongHolder(FloatingService.recordedFileLength);
    /**
     * True while no blink timer is running. startBlink checks it so that repeated pause events do
     * not restart the countdown.
     */
    private boolean blinkIdle = true;
    /**
     * Each edge flag lets its slide animation run once per dock. The dock callbacks clear it and
     * resetMenuState sets it again. Top docking has no such flag because it does not slide.
     */
    private boolean rightEdgeIdle = true;
    private boolean leftEdgeIdle = true;
    private boolean bottomEdgeIdle = true;
    /**
     * The two text colors the blink alternates between. dimColor is also the resting color that
     * resetColors restores. Field initializers run after super(context) returns, so getContext()
     * is already available here.
     */
    private int brightColor = getContext().getResources()
            .getColor(R.color.transparent_white_color);
    private int dimColor = getContext().getResources()
            .getColor(R.color.transparent_87_white_color);

    public FloatingWindowView(Context context) {
        super(context);
        // Overrides the field default with the application's stored RecordingState before any view
        // method reads state.
        state = MyApplication.getInstance().getSettings();
    }

    /**
     * Collapses the menus before the capture is requested, then starts FloatingService with its
     * notification screenshot action, so the shot goes through the same path as the notification.
     */
    @Override
    public void onScreenshotStart() {
        super.onScreenshotStart();
        Analytics.logEvent("ScreenShotFloatWindow", "StartScreenShot");
        hideMenus();
        FloatingService.startWithAction(getContext(), "ACTION_START_SHOT_FROM_NOTIFICATION");
    }

    public void setListener(FloatingWindowListener listener) {
        this.listener = listener;
    }

    /**
     * Reports the flag that onReleaseViewCleanup sets once its cleanup has run.
     */
    public boolean isDestroyed() {
        return destroyed;
    }


    public interface FloatingWindowListener {

    }

    /**
     * Dispatches by view id alone. All four menu layouts use the same ids, so one switch serves
     * every menu. Apart from start-record, every branch first calls setMenuVisible(false) before
     * acting.
     */
    private void handleClick(boolean isLeftMenu, View view) {
        switch (view.getId()) {
            case R.id.start_record_iv:
                startRecording();
                break;
            case R.id.tools_iv:
                Analytics.logEvent("FloatingWindowView", "Tools");
                setMenuVisible(false);
                FloatingToolsView.showTools(getContext());
                break;
            case R.id.tools_in_recording_iv:
                Analytics.logEvent("Floating", "RecordingTools");
                setMenuVisible(false);
                FloatingToolsView.showTools(getContext());
                break;
            // The button toggles: when state says paused it resumes, otherwise it pauses. The icon
            // itself is swapped only when setState later delivers the new state.
            case R.id.pause_iv:
                setMenuVisible(false);
                if (state.isPaused()) {
                    Analytics.logEvent("FloatingWindowView", "ResumeRecord");
                    resumeRecording();
                } else {
                    Analytics.logEvent("FloatingWindowView", "PauseRecord");
                    pauseRecording();
                }
                break;
            case R.id.stop_iv:
                Analytics.logEvent("FloatingWindowView", "StopRecord");
                setMenuVisible(false);
                stopRecording();
                break;
            case R.id.home_iv:
                Analytics.logEvent("FloatingWindowView", "Home");
                setMenuVisible(false);

                // In mirror mode no activity is launched; a CloseMenuEvent is posted instead, and
                // the switch is left early.
                if (MyApplication.getInstance().isMirrorMode()) {
                    postShowEvent();
                    break;
                }

                // When MainActivity is not in ActivityStack, the splash activity is started
                // instead. FLAG_ACTIVITY_NEW_TASK is required because a view owned by a service or
                // overlay may start an activity only as a new task. Otherwise MainActivity is
                // launched directly with 0.
                if (!ActivityStack.getInstance().hasActivity(MainActivity.class)) {
                    Intent intent = new Intent(getContext(), SplashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    ScreenMetrics.startActivity(getContext(), intent);
                } else {
                    MainActivity.launch(getContext(), 0);
                }
                break;
            case R.id.settings_iv:
                Analytics.logEvent("FloatingWindowView", "Settings");
                setMenuVisible(false);
                if (MyApplication.getInstance().isMirrorMode()) {
                    postShowEvent();
                    break;
                }

                if (!ActivityStack.getInstance().hasActivity(MainActivity.class)) {
                    Intent intent = new Intent(getContext(), SplashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Settings mirrors the home branch but carries 4: as an extra on the splash
                    // intent, or as the launch argument when MainActivity already exists.
                    intent.putExtra("z3IPa0OC", 4);
                    ScreenMetrics.startActivity(getContext(), intent);
                } else {
                    MainActivity.launch(getContext(), 4);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts a CloseMenuEvent on the default EventBus. Both mirror-mode branches of handleClick use
     * it.
     */
    private void postShowEvent() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new CloseMenuEvent());
    }

    /**
     * Resets the left, right and logo labels to 00:00 first, so a new recording does not briefly
     * show the old time. The top and bottom labels are reset later by setState.
     */
    private void startRecording() {
        Analytics.logEvent("FloatingWindowView", "StartRecord");
        if (durationLeftTv != null) {
            durationLeftTv.setText("00:00");
        }
        if (durationRightTv != null) {
            durationRightTv.setText("00:00");
        }
        if (durationLogoTv != null) {
            durationLogoTv.setText("00:00");
        }

        // Needs both storage-write and audio-record permissions. With both granted it opens
        // StartRecordActivity and closes this window. With either missing it collapses the menu
        // and opens RequestPermissionActivity; the window stays open on that path.
        if (PermissionHelper.hasPermission(MyApplication.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && PermissionHelper.hasPermission(MyApplication.getAppContext(), Manifest.permission.RECORD_AUDIO)) {
            if (getContext() != null) {
                StartRecordActivity.launch(getContext(), 1);
                closeWindow();
            }
        } else {
            setMenuVisible(false);
            RequestPermissionActivity.launch(getContext(), 1);
        }
    }

    /**
     * Binds an inflated top menu. Buttons are found by the shared ids and routed to handleClick.
     * The duration label and logo get the base class's touch listener, so the menu can still be
     * dragged from them.
     */
    private void bindTopMenu(View.OnTouchListener mOnTouchListener, View view) {
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            public void onClick(View paramView) {
                FloatingWindowView.this.handleClick(false, paramView);
            }
        };

        // The old list is emptied and replaced on every bind, so inflating the menu again leaves
        // only the new views in the list rather than adding seven more.
        if (this.topMenuItems != null) {
            this.topMenuItems.clear();
            this.topMenuItems = null;
        }
        this.topMenuItems = new ArrayList<>();

        durationTopTv = (TextView) view.findViewById(R.id.duration_tv);
        topStartRecordIv = view.findViewById(R.id.start_record_iv);
        topLogoIv = view.findViewById(R.id.logo);
        topToolsIv = view.findViewById(R.id.tools_iv);
        topHomeIv = view.findViewById(R.id.home_iv);
        topSettingsIv = view.findViewById(R.id.settings_iv);
        topStopIv = view.findViewById(R.id.stop_iv);
        topPauseIv = (AppCompatImageView) view.findViewById(R.id.pause_iv);
        topToolsInRecordingIv = view.findViewById(R.id.tools_in_recording_iv);

        topStartRecordIv.setOnClickListener(mOnClickListener);
        topToolsIv.setOnClickListener(mOnClickListener);
        topHomeIv.setOnClickListener(mOnClickListener);
        topSettingsIv.setOnClickListener(mOnClickListener);
        topStopIv.setOnClickListener(mOnClickListener);
        topPauseIv.setOnClickListener(mOnClickListener);
        topToolsInRecordingIv.setOnClickListener(mOnClickListener);
        durationTopTv.setOnTouchListener(mOnTouchListener);
        topLogoIv.setOnTouchListener(mOnTouchListener);

        // The order of these add calls fixes the index layout that animateTopMenu reads: idle
        // items at 0 to 3, recording items at 4 to 6.
        this.topMenuItems.add(topStartRecordIv);
        this.topMenuItems.add(topToolsIv);
        this.topMenuItems.add(topHomeIv);
        this.topMenuItems.add(topSettingsIv);
        this.topMenuItems.add(topPauseIv);
        this.topMenuItems.add(topStopIv);
        this.topMenuItems.add(topToolsInRecordingIv);
    }

    /**
     * Same binding as the top menu, for the bottom layout. It fills bottomMenuItems in the same
     * seven-item order that animateBottomMenu indexes.
     */
    private void bindBottomMenu(View.OnTouchListener mOnTouchListener, View view) {

        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            public void onClick(View paramView) {
                FloatingWindowView.this.handleClick(false, paramView);
            }
        };

        if (this.bottomMenuItems != null) {
            this.bottomMenuItems.clear();
            this.bottomMenuItems = null;
        }
        this.bottomMenuItems = new ArrayList<>();

        this.durationBottomTv = (TextView) view.findViewById(R.id.duration_tv);
        this.bottomStartRecordIv = view.findViewById(R.id.start_record_iv);
        this.bottomLogoIv = view.findViewById(R.id.logo);
        this.bottomToolsIv = view.findViewById(R.id.tools_iv);
        this.bottomHomeIv = view.findViewById(R.id.home_iv);
        this.bottomSettingsIv = view.findViewById(R.id.settings_iv);
        this.bottomStopIv = view.findViewById(R.id.stop_iv);
        this.bottomPauseIv = (AppCompatImageView) view.findViewById(R.id.pause_iv);
        this.bottomToolsInRecordingIv = view.findViewById(R.id.tools_in_recording_iv);
        this.bottomStartRecordIv.setOnClickListener(mOnClickListener);
        this.bottomToolsIv.setOnClickListener(mOnClickListener);
        this.bottomHomeIv.setOnClickListener(mOnClickListener);
        this.bottomSettingsIv.setOnClickListener(mOnClickListener);
        this.bottomStopIv.setOnClickListener(mOnClickListener);
        this.bottomPauseIv.setOnClickListener(mOnClickListener);
        this.bottomToolsInRecordingIv.setOnClickListener(mOnClickListener);
        this.durationBottomTv.setOnTouchListener(mOnTouchListener);
        this.bottomLogoIv.setOnTouchListener(mOnTouchListener);

        this.bottomMenuItems.add(this.bottomStartRecordIv);
        this.bottomMenuItems.add(this.bottomToolsIv);
        this.bottomMenuItems.add(this.bottomHomeIv);
        this.bottomMenuItems.add(this.bottomSettingsIv);
        this.bottomMenuItems.add(this.bottomPauseIv);
        this.bottomMenuItems.add(this.bottomStopIv);
        this.bottomMenuItems.add(this.bottomToolsInRecordingIv);
    }


    /**
     * Same binding for the left layout. Its click listener passes true as the first handleClick
     * argument, where the other three menus pass false.
     */
    private void bindLeftMenu(View.OnTouchListener mOnTouchListener, View view) {
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            public void onClick(View paramView) {
                FloatingWindowView.this.handleClick(true, paramView);
            }
        };

        if (this.leftMenuItems != null) {
            this.leftMenuItems.clear();
            this.leftMenuItems = null;
        }
        this.leftMenuItems = new ArrayList<>();

        durationLeftTv = (TextView) view.findViewById(R.id.duration_tv);
        leftStartRecordIv = view.findViewById(R.id.start_record_iv);
        leftLogoIv = view.findViewById(R.id.logo);
        leftToolsIv = view.findViewById(R.id.tools_iv);
        leftHomeIv = view.findViewById(R.id.home_iv);
        leftSettingsIv = view.findViewById(R.id.settings_iv);
        leftStopIv = view.findViewById(R.id.stop_iv);
        leftPauseIv = (AppCompatImageView) view.findViewById(R.id.pause_iv);
        leftToolsInRecordingIv = view.findViewById(R.id.tools_in_recording_iv);
        leftStartRecordIv.setOnClickListener(mOnClickListener);
        leftToolsIv.setOnClickListener(mOnClickListener);
        leftHomeIv.setOnClickListener(mOnClickListener);
        leftSettingsIv.setOnClickListener(mOnClickListener);
        leftStopIv.setOnClickListener(mOnClickListener);
        leftPauseIv.setOnClickListener(mOnClickListener);
        leftToolsInRecordingIv.setOnClickListener(mOnClickListener);
        durationLeftTv.setOnTouchListener(mOnTouchListener);
        leftLogoIv.setOnTouchListener(mOnTouchListener);

        this.leftMenuItems.add(this.leftStartRecordIv);
        this.leftMenuItems.add(this.leftToolsIv);
        this.leftMenuItems.add(this.leftHomeIv);
        this.leftMenuItems.add(this.leftSettingsIv);
        this.leftMenuItems.add(this.leftPauseIv);
        this.leftMenuItems.add(this.leftStopIv);
        this.leftMenuItems.add(this.leftToolsInRecordingIv);
    }


    /**
     * Same binding for the right layout, filling rightMenuItems in the standard order.
     */
    private void bindRightMenu(View.OnTouchListener mOnTouchListener, View view) {
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            public void onClick(View paramView) {
                FloatingWindowView.this.handleClick(false, paramView);
            }
        };

        if (this.rightMenuItems != null) {
            this.rightMenuItems.clear();
            this.rightMenuItems = null;
        }
        this.rightMenuItems = new ArrayList<>();

        durationRightTv = (TextView) view.findViewById(R.id.duration_tv);
        rightStartRecordIv = view.findViewById(R.id.start_record_iv);
        rightLogoIv = view.findViewById(R.id.logo);
        rightToolsIv = view.findViewById(R.id.tools_iv);
        rightHomeIv = view.findViewById(R.id.home_iv);
        rightSettingsIv = view.findViewById(R.id.settings_iv);
        rightStopIv = view.findViewById(R.id.stop_iv);
        rightPauseIv = (AppCompatImageView) view.findViewById(R.id.pause_iv);
        rightToolsInRecordingIv = view.findViewById(R.id.tools_in_recording_iv);
        rightStartRecordIv.setOnClickListener(mOnClickListener);
        rightToolsIv.setOnClickListener(mOnClickListener);
        rightHomeIv.setOnClickListener(mOnClickListener);
        rightSettingsIv.setOnClickListener(mOnClickListener);
        rightStopIv.setOnClickListener(mOnClickListener);
        rightPauseIv.setOnClickListener(mOnClickListener);
        rightToolsInRecordingIv.setOnClickListener(mOnClickListener);
        durationRightTv.setOnTouchListener(mOnTouchListener);
        rightLogoIv.setOnTouchListener(mOnTouchListener);

        this.rightMenuItems.add(this.rightStartRecordIv);
        this.rightMenuItems.add(this.rightToolsIv);
        this.rightMenuItems.add(this.rightHomeIv);
        this.rightMenuItems.add(this.rightSettingsIv);
        this.rightMenuItems.add(this.rightPauseIv);
        this.rightMenuItems.add(this.rightStopIv);
        this.rightMenuItems.add(this.rightToolsInRecordingIv);
    }


    /**
     * Only looks up the logo image and its duration label. No listeners are attached here, because
     * the logo's drag handling belongs to the base class.
     */
    private void bindLogo(View view) {
        logoIv = (AppCompatImageView) view.findViewById(R.id.logo);
        durationLogoTv = (TextView) view.findViewById(R.id.duration_tv);
    }

    /**
     * Each 500 ms tick flips the colors, so one bright-to-dim cycle takes one second. The timer
     * runs until stopBlink cancels it or its long total duration runs out; onFinish then restores
     * the dim colors and marks the blink idle.
     */
    private void createBlinkTimer() {
        blinkTimer = new CountDownTimer(536870911L, 500L) {
            @Override
            public void onFinish() {
                resetColors();
                stopBlink();
            }

            @Override
            public void onTick(long paramAnonymousLong) {
                if (durationLogoTv != null) {
                    // The logo label decides the phase: if it is dim, everything turns bright; any
                    // other color, bright included, turns dim. Only labels of currently shown
                    // menus follow, so hidden menus keep their last color.
                    if (durationLogoTv.getCurrentTextColor() == dimColor) {
                        durationLogoTv.setTextColor(brightColor);
                        if (rightMenuShown) {
                            durationRightTv.setTextColor(brightColor);
                        }
                        if (leftMenuShown) {
                            durationLeftTv.setTextColor(brightColor);
                        }
                        if (topMenuShown) {
                            durationTopTv.setTextColor(brightColor);
                        }
                        if (bottomMenuShown) {
                            durationBottomTv.setTextColor(brightColor);
                        }
                    } else {
                        durationLogoTv.setTextColor(dimColor);
                        if (rightMenuShown) {
                            durationRightTv.setTextColor(dimColor);
                        }
                        if (leftMenuShown) {
                            durationLeftTv.setTextColor(dimColor);
                        }
                        if (topMenuShown) {
                            durationTopTv.setTextColor(dimColor);
                        }
                        if (bottomMenuShown) {
                            durationBottomTv.setTextColor(dimColor);
                        }
                    }
                }
            }
        };
    }

    /**
     * Expects the logo and all four menus to be inflated already, since their views are used
     * without null checks. setRecording is called before the field is replaced, so the base class
     * sees the new recording flag first.
     */
    public void setState(RecordingState state) {
        setRecording(state.isRecording());
        this.state = state;

        if (state.isRecording()) {
            logoIv.setVisibility(View.GONE);
            durationLogoTv.setVisibility(View.VISIBLE);
            // Passing true makes updateTimeText use the larger of the file length and the clock.
            // The label then never shows less than what has already been written.
            updateTimeText(true);

            // Paused: every pause button shows the resume icon and the time blinks. Running: the
            // pause icon returns and blinking stops, leaving the labels dim.
            if (state.isPaused()) {
                this.leftPauseIv.setImageResource(R.drawable.ic_float_window_resume);
                this.rightPauseIv.setImageResource(R.drawable.ic_float_window_resume);
                topPauseIv.setImageResource(R.drawable.ic_float_window_resume);
                bottomPauseIv.setImageResource(R.drawable.ic_float_window_resume);
                startBlink();
            } else {
                this.leftPauseIv.setImageResource(R.drawable.ic_float_window_pause);
                this.rightPauseIv.setImageResource(R.drawable.ic_float_window_pause);
                topPauseIv.setImageResource(R.drawable.ic_float_window_pause);
                bottomPauseIv.setImageResource(R.drawable.ic_float_window_pause);
                stopBlink();
            }
        } else {
            logoIv.setVisibility(View.VISIBLE);
            durationLogoTv.setVisibility(View.GONE);

            // When recording ends while minimized, resetMenuState restores the normal logo on the
            // logo view and clears the local flag. setMinimized(true) is then called on the base
            // class.
            if (minimized) {
                resetMenuState(dockPosition, logoMenuView);
                setMinimized(true);
            }

            // All five labels return to 00:00, so the next recording starts from a clean display
            // whichever menu opens first.
            durationLeftTv.setText("00:00");
            durationRightTv.setText("00:00");
            durationTopTv.setText("00:00");
            durationBottomTv.setText("00:00");
            durationLogoTv.setText("00:00");
            stopBlink();
        }
    }

    /**
     * Sets every label to the resting dim color whatever the blink phase. It runs from stopBlink
     * and from the timer's onFinish.
     */
    private void resetColors() {
        durationLogoTv.setTextColor(dimColor);
        durationRightTv.setTextColor(dimColor);
        durationLeftTv.setTextColor(dimColor);
        durationTopTv.setTextColor(dimColor);
        durationBottomTv.setTextColor(dimColor);
    }

    /**
     * CountDownTimer.start restarts the countdown, so the blinkIdle check keeps a second pause
     * event from resetting the rhythm. The flag is cleared after the check, so only the first call
     * starts the timer.
     */
    private void startBlink() {
        if (blinkTimer == null) {
            createBlinkTimer();
        }
        if (blinkIdle) {
            blinkTimer.start();
        }
        blinkIdle = false;
    }

    /**
     * Colors are reset before the timer is cancelled, so the labels end dim even if the last tick
     * left them bright.
     */
    private void stopBlink() {
        resetColors();
        blinkIdle = true;
        if (blinkTimer != null) {
            blinkTimer.cancel();
        }
    }

    /**
     * The seconds are computed from millisecond counters, each divided by 1000 separately. Example
     * with value true: file length 65000, clock 62000, savedDuration 30000 gives max(65, 62) + 30
     * = 95 s, which formatElapsedTime renders as 01:35. Each division truncates on its own, so 999
     * ms in the clock and 999 ms in savedDuration add nothing.
     */
    private void updateTimeText(boolean value) {
        long pausedTime;

        if (value) {
            pausedTime = Math.max(
                    FloatingService.recordedFileLength / 1000L,
                    recordingClock.getValue() / 1000L
            );
        } else {
            pausedTime = recordingClock.getValue() / 1000L;
        }

        pausedTime += FloatingService.savedDuration / 1000L;

        timeText = DateUtils.formatElapsedTime(pausedTime);

        durationLeftTv.setText(timeText);
        durationRightTv.setText(timeText);
        durationTopTv.setText(timeText);
        durationBottomTv.setText(timeText);
        // The logo label's visibility follows state on every update, not only in setState.
        durationLogoTv.setVisibility(state.isRecording() ? View.VISIBLE : View.GONE);

        // A minimized logo keeps an empty label, so the minimize background drawable is not
        // covered by text.
        if (minimized) {
            durationLogoTv.setText("");
        } else {
            durationLogoTv.setText(timeText);
        }
    }


    /**
     * Updates are throttled to one every 500 ms. Calls at 1000, 1300 and 1600 ms elapsed realtime:
     * 1000 is accepted, 1300 is dropped (300 ms gap), and 1600 is accepted (600 ms gap). The
     * holder is stored as given, so later updates reach whatever object the caller passes.
     */
    public void setRecordingClock(LongHolder holder) {
        long time = SystemClock.elapsedRealtime() - lastUpdateTime;
        if (time < 500) {
            return;
        }
        recordingClock = holder;
        // Passing false uses the clock alone; the file length is not consulted.
        updateTimeText(false);
        lastUpdateTime = SystemClock.elapsedRealtime();
    }


    /**
     * Acts only on menus whose shown flag is set. While recording, the logo and start items become
     * INVISIBLE, keeping their layout space so the other items stay in place. The other idle items
     * become GONE, and the duration, stop, pause and recording-tools items become VISIBLE. When
     * idle, the visibilities are reversed.
     */
    private void setPanelVisibility(boolean recording) {
        if (leftMenuShown) {
            if (recording) {
                durationLeftTv.setVisibility(View.VISIBLE);
                leftLogoIv.setVisibility(View.INVISIBLE);
                leftStartRecordIv.setVisibility(View.INVISIBLE);
                leftToolsIv.setVisibility(View.GONE);
                leftHomeIv.setVisibility(View.GONE);
                leftSettingsIv.setVisibility(View.GONE);
                leftStopIv.setVisibility(View.VISIBLE);
                leftPauseIv.setVisibility(View.VISIBLE);
                leftToolsInRecordingIv.setVisibility(View.VISIBLE);
            } else {
                durationLeftTv.setVisibility(View.GONE);
                leftLogoIv.setVisibility(View.VISIBLE);
                leftStartRecordIv.setVisibility(View.VISIBLE);
                leftToolsIv.setVisibility(View.VISIBLE);
                leftHomeIv.setVisibility(View.VISIBLE);
                leftSettingsIv.setVisibility(View.VISIBLE);
                leftStopIv.setVisibility(View.GONE);
                leftPauseIv.setVisibility(View.GONE);
                leftToolsInRecordingIv.setVisibility(View.GONE);
            }
        }

        if (rightMenuShown) {
            if (recording) {
                durationRightTv.setVisibility(View.VISIBLE);
                rightLogoIv.setVisibility(View.INVISIBLE);
                rightStartRecordIv.setVisibility(View.INVISIBLE);
                rightToolsIv.setVisibility(View.GONE);
                rightHomeIv.setVisibility(View.GONE);
                rightSettingsIv.setVisibility(View.GONE);
                rightStopIv.setVisibility(View.VISIBLE);
                rightPauseIv.setVisibility(View.VISIBLE);
                rightToolsInRecordingIv.setVisibility(View.VISIBLE);
            } else {
                durationRightTv.setVisibility(View.GONE);
                rightLogoIv.setVisibility(View.VISIBLE);
                rightStartRecordIv.setVisibility(View.VISIBLE);
                rightToolsIv.setVisibility(View.VISIBLE);
                rightHomeIv.setVisibility(View.VISIBLE);
                rightSettingsIv.setVisibility(View.VISIBLE);
                rightStopIv.setVisibility(View.GONE);
                rightPauseIv.setVisibility(View.GONE);
                rightToolsInRecordingIv.setVisibility(View.GONE);
            }
        }

        if (topMenuShown) {
            if (recording) {
                durationTopTv.setVisibility(View.VISIBLE);
                topLogoIv.setVisibility(View.INVISIBLE);
                topStartRecordIv.setVisibility(View.INVISIBLE);
                topToolsIv.setVisibility(View.GONE);
                topHomeIv.setVisibility(View.GONE);
                topSettingsIv.setVisibility(View.GONE);
                topStopIv.setVisibility(View.VISIBLE);
                topPauseIv.setVisibility(View.VISIBLE);
                topToolsInRecordingIv.setVisibility(View.VISIBLE);
            } else {
                durationTopTv.setVisibility(View.GONE);
                topLogoIv.setVisibility(View.VISIBLE);
                topStartRecordIv.setVisibility(View.VISIBLE);
                topToolsIv.setVisibility(View.VISIBLE);
                topHomeIv.setVisibility(View.VISIBLE);
                topSettingsIv.setVisibility(View.VISIBLE);
                topStopIv.setVisibility(View.GONE);
                topPauseIv.setVisibility(View.GONE);
                topToolsInRecordingIv.setVisibility(View.GONE);
            }
        }

        if (bottomMenuShown) {
            if (recording) {
                durationBottomTv.setVisibility(View.VISIBLE);
                bottomLogoIv.setVisibility(View.INVISIBLE);
                bottomStartRecordIv.setVisibility(View.INVISIBLE);
                bottomToolsIv.setVisibility(View.GONE);
                bottomHomeIv.setVisibility(View.GONE);
                bottomSettingsIv.setVisibility(View.GONE);
                bottomStopIv.setVisibility(View.VISIBLE);
                bottomPauseIv.setVisibility(View.VISIBLE);
                bottomToolsInRecordingIv.setVisibility(View.VISIBLE);
            } else {
                durationBottomTv.setVisibility(View.GONE);
                bottomLogoIv.setVisibility(View.VISIBLE);
                bottomStartRecordIv.setVisibility(View.VISIBLE);
                bottomToolsIv.setVisibility(View.VISIBLE);
                bottomHomeIv.setVisibility(View.VISIBLE);
                bottomSettingsIv.setVisibility(View.VISIBLE);
                bottomStopIv.setVisibility(View.GONE);
                bottomPauseIv.setVisibility(View.GONE);
                bottomToolsInRecordingIv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing without a context or when state is not recording. Blinking starts before the
     * service is told to pause, so the time blinks even before setState arrives with the paused
     * flag.
     */
    private void pauseRecording() {
        if (getContext() == null) {
            return;
        }
        if (!state.isRecording()) {
            return;
        }

        startBlink();
        // With the touch indicator enabled the action goes to BasicScreenRecordService, otherwise
        // to ScreenRecorderService. Both receive the same action string.
        if (MyApplication.getInstance().isTouchIndicator()) {
            BasicScreenRecordService.sendServiceAction(getContext(), "com.serenegiant.service.ScreenRecorderService.ACTION_PAUSE");
        } else {
            ScreenRecorderService.startServiceAction(getContext(), "com.serenegiant.service.ScreenRecorderService.ACTION_PAUSE");
        }
    }

    /**
     * stopBlink runs before the guards, so blinking stops even when nothing is sent to a service.
     */
    private void resumeRecording() {
        stopBlink();
        if (getContext() == null) {
            return;
        }
        if (!state.isRecording()) {
            return;
        }
        if (MyApplication.getInstance().isTouchIndicator()) {
            BasicScreenRecordService.sendServiceAction(getContext(), "com.serenegiant.service.ScreenRecorderService.ACTION_RESUME");
        } else {
            ScreenRecorderService.startServiceAction(getContext(), "com.serenegiant.service.ScreenRecorderService.ACTION_RESUME");
        }
    }

    /**
     * Follows the same guard-and-route pattern as resumeRecording, with the stop action.
     */
    private void stopRecording() {
        stopBlink();
        if (getContext() == null) {
            return;
        }

        if (!state.isRecording()) {
            return;
        }

        if (MyApplication.getInstance().isTouchIndicator()) {
            BasicScreenRecordService.sendServiceAction(getContext(), "com.serenegiant.service.ScreenRecorderService.ACTION_STOP");
        } else {
            ScreenRecorderService.startServiceAction(getContext(), "com.serenegiant.service.ScreenRecorderService.ACTION_STOP");
        }

    }

    /**
     * Inflated with a null parent, so LayoutInflater does not apply the root's layout params; the
     * base class places the returned view. The reference is kept for later lookups.
     */
    @Override
    protected View createTopMenuView(LayoutInflater inflater, View.OnTouchListener onTouchListener) {
        topMenuView = inflater.inflate(R.layout.layout_menu_top, null);
        bindTopMenu(onTouchListener, topMenuView);
        return topMenuView;
    }

    @Override
    protected View createBottomMenuView(LayoutInflater inflater, View.OnTouchListener onTouchListener) {
        bottomMenuView = inflater.inflate(R.layout.layout_menu_bottom, null);
        bindBottomMenu(onTouchListener, bottomMenuView);

        return bottomMenuView;
    }

    @Override
    protected View createLeftMenuView(LayoutInflater inflater, View.OnTouchListener onTouchListener) {
        Context localContext = getContext();
        leftMenuView = inflater.inflate(R.layout.layout_menu_left, null);
        bindLeftMenu(onTouchListener, leftMenuView);
        return leftMenuView;
    }

    @Override
    protected View createRightMenuView(LayoutInflater inflater, View.OnTouchListener onTouchListener) {
        rightMenuView = inflater.inflate(R.layout.layout_menu_right, null);
        bindRightMenu(onTouchListener, rightMenuView);
        return rightMenuView;
    }

    /**
     * The screenshot menu has no buttons wired here. The whole view only gets the drag touch
     * listener.
     */
    @Override
    protected View createScreenshotMenuView(LayoutInflater inflater, View.OnTouchListener onTouchListener) {
        screenshotMenuView = inflater.inflate(R.layout.layout_menu_screenshot, null);
        screenshotMenuView.setOnTouchListener(onTouchListener);
        return screenshotMenuView;
    }

    /**
     * The logo view is inflated once and bound. setState later passes it back to resetMenuState.
     */
    @Override
    protected View createLogoView(LayoutInflater inflater) {
        logoMenuView = inflater.inflate(R.layout.layout_menu_logo, null);
        bindLogo(logoMenuView);
        return logoMenuView;
    }

    @Override
    protected View createBackgroundView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_menu_bg, null);
    }

    @Override
    protected View createDeleteView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_float_menu_delete, null);
    }


    /**
     * The int parameter is a position code: 0 and 1 clear horizontal translation, 2 and 3 clear
     * vertical translation. This undoes what the dock, minimize and restore paths applied. The
     * notification-hide flag, all edge flags and the minimized flag are reset too.
     */
    @Override
    protected void resetMenuState(int ColorStateList, View value) {

        MyApplication.getInstance().setHideNotification(false);
        rightEdgeIdle = true;
        leftEdgeIdle = true;
        bottomEdgeIdle = true;
        minimized = false;

        // Minimizing stopped the blink, so a paused recording restarts it here when the window
        // returns to normal.
        if (state.isRecording() && state.isPaused()) {
            startBlink();
        }
        logoIv.setImageResource(R.drawable.ic_normal_floating_window);
        logoIv.setAlpha(1.0f);
        // Rebuilt from the clock and saved duration only. Example: clock 5000 ms and savedDuration
        // 120000 ms give 5 + 120 = 125 s, shown as 02:05.
        durationLogoTv.setText(DateUtils.formatElapsedTime(recordingClock.getValue() / 1000L + FloatingService.savedDuration / 1000L));
        durationLogoTv.setRotation(0.0F);
        // Undoes the minimize look: rotation back to 0, round background restored, full alpha. The
        // visibility lines then show either the label or the logo, by recording state.
        durationLogoTv.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_float_record_circle));
        durationLogoTv.setAlpha(1.0f);
        durationLogoTv.setVisibility(state.isRecording() ? View.VISIBLE : View.GONE);
        logoIv.setVisibility(state.isRecording() ? View.INVISIBLE : View.VISIBLE);
        // A running view animation is cleared before translation and scale are set, so it cannot
        // keep overriding the reset.
        value.clearAnimation();
        if (ColorStateList == 0 || ColorStateList == 1) {
            value.setTranslationX(0.0F);
        }
        if (ColorStateList == 3 || ColorStateList == 2) {
            value.setTranslationY(0.0F);
        }
        value.setScaleX(1.0F);
        value.setScaleY(1.0F);
    }


    /**
     * Resets only the transform and alpha of the given view, using the same position-code mapping
     * as resetMenuState. Labels, flags and blinking are left alone.
     */
    @Override
    protected void resetMenuTranslation(int ColorStateList, View value) {
        value.setAlpha(1.0F);
        value.clearAnimation();
        if (ColorStateList == 0 || ColorStateList == 1) {
            value.setTranslationX(0.0F);
        }
        if (ColorStateList == 2 || ColorStateList == 3) {
            value.setTranslationY(0.0F);
        }
        value.setScaleX(1.0F);
        value.setScaleY(1.0F);
    }

    /**
     * During a slide, one of the logo image and the time label is shown, by recording state. With
     * the flag set and positive progress, the view's background is also removed. In every other
     * case the hidden one is INVISIBLE rather than GONE, so it keeps its layout space.
     */
    @Override
    protected void onSlideProgress(View view, boolean whether, boolean isTrue, float allPercent) {
        if (!whether && allPercent <= 0) {
            durationLogoTv.setVisibility(state.isRecording() ? View.VISIBLE : View.GONE);
            logoIv.setVisibility(state.isRecording() ? View.INVISIBLE : View.VISIBLE);
        }
        if (whether && allPercent > 0) {
            view.setBackgroundDrawable(null);
            if (state.isRecording()) {
                logoIv.setVisibility(View.INVISIBLE);
                durationLogoTv.setVisibility(View.VISIBLE);
            } else {
                logoIv.setVisibility(View.VISIBLE);
                durationLogoTv.setVisibility(View.INVISIBLE);
            }
        } else {
            durationLogoTv.setVisibility(state.isRecording() ? View.VISIBLE : View.INVISIBLE);
            logoIv.setVisibility(state.isRecording() ? View.INVISIBLE : View.VISIBLE);
        }

        if (isTrue) {
            int version = Build.VERSION.SDK_INT;
        }
    }

    /**
     * Clears the notification-hide flag, then runs the left slide only once per dock, guarded by
     * leftEdgeIdle until resetMenuState sets it again. The drag view must be a FrameLayout holding
     * the logo id, because of the cast.
     */
    @Override
    public void onDockLeft(View dragView) {
        MyApplication.getInstance().setHideNotification(false);
        if (!leftEdgeIdle) {
            return;
        }
        leftEdgeIdle = false;
        slideLeftEdge(dragView, true);
        final View view = (AppCompatImageView) ((FrameLayout) dragView).findViewById(R.id.logo);
        view.setAlpha(0.5f);
        durationLogoTv.setAlpha(0.5F);
    }

    /**
     * Over 500 ms with deceleration, scales to 0.8 and shifts left by a third of the width. A
     * width of 150 moves to translationX -50; integer division makes 151 give -50 too. A
     * single-value ofFloat animates from the current value.
     */
    private void slideLeftEdge(final View target, final boolean dockedMode) {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(target, "scaleX", 1.0f, state.isRecording() ? 0.8f : 0.8f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(target, "scaleY", 1.0f, state.isRecording() ? 0.8f : 0.8f);
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(target, "translationX", (-target.getWidth() / 3));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500L);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(scaleXAnimator).with(scaleYAnimator).with(translateAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator paramAnonymousAnimator) {
                super.onAnimationCancel(paramAnonymousAnimator);
                // When dockedMode is true and the base class still reports docked, an end or
                // cancel snaps the view back to identity. With dockedMode false, used by the
                // restore path, the shrunk and shifted state stays.
                if (!dockedMode) {
                    return;
                }
                if (!isDocked()) {
                    return;
                }
                target.setTranslationX(0.0F);
                target.setScaleX(1.0f);
                target.setScaleY(1.0f);
            }

            @Override
            public void onAnimationEnd(Animator paramAnonymousAnimator) {
                super.onAnimationEnd(paramAnonymousAnimator);
                if (!dockedMode) {
                    return;
                }
                if (!isDocked()) {
                    return;
                }
                target.setTranslationX(0.0F);
                target.setScaleX(1.0f);
                target.setScaleY(1.0f);
            }
        });


        animatorSet.start();
    }

    /**
     * Mirror of onDockLeft for the right edge, guarded by rightEdgeIdle. The slide shifts right by
     * a third of the width.
     */
    @Override
    public void onDockRight(View view) {
        MyApplication.getInstance().setHideNotification(false);
        if (!rightEdgeIdle) {
            return;
        }
        rightEdgeIdle = false;
        slideRightEdge(view, true);

        final View view1 = (AppCompatImageView) ((FrameLayout) view).findViewById(R.id.logo);
        view1.setAlpha(0.5f);
        durationLogoTv.setAlpha(0.5F);
    }

    /**
     * Same animation as slideLeftEdge with a positive shift: a width of 150 ends at translationX
     * 50 and scale 0.8 before the snap-back check.
     */
    private void slideRightEdge(final View target, final boolean dockedMode) {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(target, "scaleX", 1.0f, state.isRecording() ? 0.8f : 0.8f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(target, "scaleY", 1.0f, state.isRecording() ? 0.8f : 0.8f);
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(target, "translationX", target.getWidth() / 3);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500L);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(scaleXAnimator).with(scaleYAnimator).with(translateAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator paramAnonymousAnimator) {
                super.onAnimationCancel(paramAnonymousAnimator);
                if (!dockedMode) {
                    return;
                }
                if (!isDocked()) {
                    return;
                }
                target.setTranslationX(0.0F);
                target.setScaleX(1.0f);
                target.setScaleY(1.0f);
            }

            @Override
            public void onAnimationEnd(Animator paramAnonymousAnimator) {
                super.onAnimationEnd(paramAnonymousAnimator);
                if (!dockedMode) {
                    return;
                }
                if (!isDocked()) {
                    return;
                }
                target.setTranslationX(0.0F);
                target.setScaleX(1.0f);
                target.setScaleY(1.0f);
            }
        });


        animatorSet.start();
    }

    /**
     * Top docking does no slide and has no idle guard. It only clears the notification-hide flag
     * and dims the logo and label to half alpha.
     */
    @Override
    protected void onDockTop(View view) {
        MyApplication.getInstance().setHideNotification(false);
        final View view1 = (AppCompatImageView) ((FrameLayout) view).findViewById(R.id.logo);
        view1.setAlpha(0.5f);
        durationLogoTv.setAlpha(0.5F);
    }

    /**
     * Bottom docking is guarded by bottomEdgeIdle and slides down by a third of the height instead
     * of sideways.
     */
    @Override
    protected void onDockBottom(View view) {
        MyApplication.getInstance().setHideNotification(false);
        if (!bottomEdgeIdle) {
            return;
        }
        bottomEdgeIdle = false;
        slideDownEdge(view, true);
        final View view1 = (AppCompatImageView) ((FrameLayout) view).findViewById(R.id.logo);
        view1.setAlpha(0.5f);
        durationLogoTv.setAlpha(0.5F);
    }

    /**
     * Vertical version of the slide: a height of 120 ends at translationY 40 and scale 0.8. The
     * docked snap-back resets translationY rather than translationX.
     */
    private void slideDownEdge(final View target, final boolean dockedMode) {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(target, "scaleX", 1.0f, state.isRecording() ? 0.8f : 0.8f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(target, "scaleY", 1.0f, state.isRecording() ? 0.8f : 0.8f);
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(target, "translationY", target.getHeight() / 3);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500L);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(scaleXAnimator).with(scaleYAnimator).with(translateAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator paramAnonymousAnimator) {
                super.onAnimationCancel(paramAnonymousAnimator);
                if (!dockedMode) {
                    return;
                }
                if (!isDocked()) {
                    return;
                }
                target.setTranslationY(0.0F);
                target.setScaleX(1.0f);
                target.setScaleY(1.0f);
            }

            @Override
            public void onAnimationEnd(Animator paramAnonymousAnimator) {
                super.onAnimationEnd(paramAnonymousAnimator);
                if (!dockedMode) {
                    return;
                }
                if (!isDocked()) {
                    return;
                }
                target.setTranslationY(0.0F);
                target.setScaleX(1.0f);
                target.setScaleY(1.0f);
            }
        });
        animatorSet.start();
    }


    /**
     * Minimizing sets the notification-hide flag, marks the window minimized and stops blinking,
     * so the min drawable is not recolored. The label is emptied and rotated 180 degrees. The view
     * is pushed 57% of its width past the left edge (width 100 gives -57) and scaled back to 1,
     * undoing the docked 0.8.
     */
    @Override
    protected void onMinimizeLeft(View value) {
        MyApplication.getInstance().setHideNotification(true);
        minimized = true;
        stopBlink();
        durationLogoTv.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.ic_float_window_min));
        durationLogoTv.setText("");
        durationLogoTv.setRotation(180.0F);
        value.setTranslationX(-value.getWidth() * 0.57F);
        value.setScaleX(1.0F);
        value.setScaleY(1.0F);
        ((AppCompatImageView) ((FrameLayout) value).findViewById(R.id.logo)).setAlpha(0.5f);
        durationLogoTv.setAlpha(0.5F);
    }


    /**
     * Same as the left case but shifted right by 57% of the width. The label's rotation is left as
     * it is.
     */
    @Override
    protected void onMinimizeRight(View value) {
        MyApplication.getInstance().setHideNotification(true);
        minimized = true;
        stopBlink();
        durationLogoTv.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.ic_float_window_min));
        durationLogoTv.setText("");
        value.setTranslationX(value.getWidth() * 0.57F);
        value.setScaleX(1.0F);
        value.setScaleY(1.0F);
        ((AppCompatImageView) ((FrameLayout) value).findViewById(R.id.logo)).setAlpha(0.5f);
        durationLogoTv.setAlpha(0.5F);
    }


    /**
     * Only dims the logo and label. It does not set minimized or touch the notification flag.
     */
    @Override
    protected void onMinimizeFade(View value) {
        ((AppCompatImageView) ((FrameLayout) value).findViewById(R.id.logo)).setAlpha(0.5f);
        durationLogoTv.setAlpha(0.5F);
    }

    /**
     * Bottom variant: the label is rotated 90 degrees and the view moves down by 57% of its height
     * (height 100 gives 57).
     */
    @Override
    protected void onMinimizeBottom(View value) {
        MyApplication.getInstance().setHideNotification(true);
        minimized = true;
        stopBlink();
        durationLogoTv.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.ic_float_window_min));
        durationLogoTv.setText("");
        durationLogoTv.setRotation(90.0F);
        value.setTranslationY(value.getHeight() * 0.57F);
        value.setScaleX(1.0F);
        value.setScaleY(1.0F);
        ((AppCompatImageView) ((FrameLayout) value).findViewById(R.id.logo)).setAlpha(0.5f);
        durationLogoTv.setAlpha(0.5F);
    }

    /**
     * Runs the left slide with dockedMode false, so its end listener leaves the shrunk, shifted
     * state in place. The whole view is then set to half alpha, unlike docking, which dims only
     * the logo and label.
     */
    @Override
    protected void onRestoreLeft(View value) {
        slideLeftEdge(value, false);
        value.setAlpha(0.5f);
    }

    @Override
    protected void onRestoreRight(View view) {
        // Right-edge counterpart: the slide keeps its final state and the whole view is dimmed to
        // half alpha.
        slideRightEdge(view, false);
        final View view1 = view;
        view1.setAlpha(0.5F);
    }


    @Override
    protected void onRestoreFade(View view) {
        // Restoring from a fade only dims the whole view; no transform is applied.
        view.setAlpha(0.5F);
    }

    @Override
    protected void onRestoreBottom(View value) {
        // Bottom counterpart: the downward slide keeps its final state and the view is dimmed to
        // half alpha.
        slideDownEdge(value, false);
        value.setAlpha(0.5f);
    }


    // Expands the top menu.
    @Override
    protected void onReleaseView(View view) {
        // Unless a paused recording is blinking, the label starts at the resting color. The logo
        // is hidden while the menu is out. The shown flag is set before setPanelVisibility because
        // that method only touches menus already flagged.
        if (!state.isRecording() || !state.isPaused()) {
            this.durationTopTv.setTextColor(this.dimColor);
        }
        durationLogoTv.setVisibility(View.GONE);
        logoIv.setVisibility(View.INVISIBLE);
        animateTopMenu(true);
        topMenuShown = true;
        setPanelVisibility(state.isRecording());
    }

    // Expands the bottom menu.
    @Override
    protected void showTopMenu(View view) {
        // Same sequence as onReleaseView, applied to the bottom menu's label, flag and animation.
        if (!state.isRecording() || !state.isPaused()) {
            this.durationBottomTv.setTextColor(this.dimColor);
        }
        durationLogoTv.setVisibility(View.GONE);
        logoIv.setVisibility(View.INVISIBLE);
        animateBottomMenu(true);
        bottomMenuShown = true;
        setPanelVisibility(state.isRecording());
    }

    @Override
    public void showLeftMenu(View view) {
        // Same sequence for the left menu: dim the label unless blinking, hide the logo, animate
        // in, flag, then fix item visibility.
        if (!state.isRecording() || !state.isPaused()) {
            durationLeftTv.setTextColor(dimColor);
        }
        durationLogoTv.setVisibility(View.GONE);
        logoIv.setVisibility(View.INVISIBLE);
        animateLeftMenu(true);
        leftMenuShown = true;

        setPanelVisibility(state.isRecording());
    }

    @Override
    public void showRightMenu(View view) {
        // Same sequence for the right menu.
        if (!state.isRecording() || !state.isPaused()) {
            durationRightTv.setTextColor(dimColor);
        }
        durationLogoTv.setVisibility(View.GONE);
        logoIv.setVisibility(View.INVISIBLE);

        animateRightMenu(true);
        rightMenuShown = true;

        setPanelVisibility(state.isRecording());
    }

    @Override
    protected void hideTopAndBottom(View value) {
        // Puts the logo image or time label back first. Only menus flagged as shown are animated
        // out; both flags are then cleared together.
        durationLogoTv.setVisibility(state.isRecording() ? View.VISIBLE : View.GONE);
        logoIv.setVisibility(state.isRecording() ? View.INVISIBLE : View.VISIBLE);

        if (topMenuShown) {
            animateTopMenu(false);
        }
        if (bottomMenuShown) {
            animateBottomMenu(false);
        }
        topMenuShown = false;
        bottomMenuShown = false;
    }


    @Override
    public void hideLeftAndRight(View value) {
        // Left and right counterpart of hideTopAndBottom, with the same order of steps.
        durationLogoTv.setVisibility(state.isRecording() ? View.VISIBLE : View.GONE);
        logoIv.setVisibility(state.isRecording() ? View.INVISIBLE : View.VISIBLE);

        if (leftMenuShown) {
            animateLeftMenu(false);
        }
        if (rightMenuShown) {
            animateRightMenu(false);
        }
        leftMenuShown = false;
        rightMenuShown = false;
    }


    // While recording only the items from index 4 on are animated, otherwise the first four.
    private void animateBottomMenu(boolean state) {
        // The parameter named state shadows the field, so the recording check goes through
        // this.state. While recording, i runs 4 to 6: pause, stop and recording tools. When idle
        // it runs 0 to 3. The offset arrays must have an entry for every index used.
        int length;
        int position;

        if (this.state.isRecording()) {
            position = 4;
            length = bottomMenuItems.size();
        } else {
            position = 0;
            length = 4;
        }

        for (int i = position; ; i++) {
            if (i >= length) {
                return;
            }

            final View view = bottomMenuItems.get(i);
            // Each item is made VISIBLE first so the animation can play. Expanding moves it from
            // its offset to its laid-out spot and makes it clickable. Collapsing moves it to the
            // offset, makes it unclickable and sets it GONE when the animation ends.
            view.setVisibility(View.VISIBLE);

            final AnimationSet set = new AnimationSet(true);
            TranslateAnimation animation;
            final boolean isExpand = state;

            if (isExpand) {
                animation = new TranslateAnimation(
                        bottomOffsetX[i],
                        0.0F,
                        bottomOffsetY[i],
                        0.0F
                );
                view.setClickable(true);
                view.setFocusable(true);
            } else {
                animation = new TranslateAnimation(
                        0.0F,
                        bottomOffsetX[i],
                        0.0F,
                        bottomOffsetY[i]
                );
                view.setClickable(false);
                view.setFocusable(false);
            }

            // fillAfter keeps the item at its end position once the 100 ms animation finishes.
            // Without it, a collapsing item would jump back before the listener hides it.
            animation.setFillAfter(true);
            animation.setDuration(100L);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation paramAnonymousAnimation) {
                    if (state) {
                        return;
                    }
                    view.setVisibility(View.GONE);
                }

                public void onAnimationRepeat(Animation paramAnonymousAnimation) {
                }

                public void onAnimationStart(Animation paramAnonymousAnimation) {
                }
            });

            set.addAnimation(animation);
            view.startAnimation(set);
        }
    }

    /**
     * Same index choice and expand/collapse logic as animateBottomMenu, applied to topMenuItems
     * with the top offset arrays.
     */
    private void animateTopMenu(boolean state) {
        int length;
        int i;
        if (this.state.isRecording()) {
            i = 4;
            length = topMenuItems.size();
        } else {
            i = 0;
            length = 4;
        }

        for (; i < length; i++) {

            final View view = topMenuItems.get(i);
            view.setVisibility(View.VISIBLE);

            final AnimationSet set = new AnimationSet(true);
            TranslateAnimation animation;
            final boolean isExpand = state;

            if (isExpand) {
                animation = new TranslateAnimation(
                        topOffsetX[i],
                        0.0F,
                        topOffsetY[i],
                        0.0F
                );
                view.setClickable(true);
                view.setFocusable(true);
            } else {
                animation = new TranslateAnimation(
                        0.0F,
                        topOffsetX[i],
                        0.0F,
                        topOffsetY[i]
                );
                view.setClickable(false);
                view.setFocusable(false);
            }

            animation.setFillAfter(true);
            animation.setDuration(100L);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation paramAnonymousAnimation) {
                    if (state) {
                        return;
                    }
                    view.setVisibility(View.GONE);
                }

                public void onAnimationRepeat(Animation paramAnonymousAnimation) {
                }

                public void onAnimationStart(Animation paramAnonymousAnimation) {
                }
            });

            set.addAnimation(animation);
            view.startAnimation(set);
        }
    }


    /**
     * Same logic for the left menu. The parameter is final because the animation listener captures
     * it directly.
     */
    private void animateLeftMenu(final boolean state) {
        int length;
        int i;
        if (this.state.isRecording()) {
            i = 4;
            length = leftMenuItems.size();
        } else {
            i = 0;
            length = 4;
        }

        for (; i < length; i++) {

            final View view = leftMenuItems.get(i);
            view.setVisibility(View.VISIBLE);

            final AnimationSet set = new AnimationSet(true);
            TranslateAnimation animation;
            final boolean isExpand = state;

            if (isExpand) {
                animation = new TranslateAnimation(
                        leftOffsetX[i],
                        0.0F,
                        leftOffsetY[i],
                        0.0F
                );
                view.setClickable(true);
                view.setFocusable(true);
            } else {
                animation = new TranslateAnimation(
                        0.0F,
                        leftOffsetX[i],
                        0.0F,
                        leftOffsetY[i]
                );
                view.setClickable(false);
                view.setFocusable(false);
            }

            animation.setFillAfter(true);
            animation.setDuration(100L);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation paramAnonymousAnimation) {
                    if (state) {
                        return;
                    }
                    view.setVisibility(View.GONE);
                }

                public void onAnimationRepeat(Animation paramAnonymousAnimation) {
                }

                public void onAnimationStart(Animation paramAnonymousAnimation) {
                }
            });

            set.addAnimation(animation);
            view.startAnimation(set);
        }
    }

    /**
     * Same logic for the right menu, using rightOffsetX and rightOffsetY.
     */
    private void animateRightMenu(boolean state) {
        int length;
        int position;

        if (this.state.isRecording()) {
            position = 4;
            length = rightMenuItems.size();
        } else {
            position = 0;
            length = 4;
        }

        for (int i = position; ; i++) {
            if (i >= length) {
                return;
            }

            final View view = rightMenuItems.get(i);
            view.setVisibility(View.VISIBLE);

            final AnimationSet set = new AnimationSet(true);
            TranslateAnimation animation;
            final boolean isExpand = state;

            if (isExpand) {
                animation = new TranslateAnimation(
                        rightOffsetX[i],
                        0.0F,
                        rightOffsetY[i],
                        0.0F
                );
                view.setClickable(true);
                view.setFocusable(true);
            } else {
                animation = new TranslateAnimation(
                        0.0F,
                        rightOffsetX[i],
                        0.0F,
                        rightOffsetY[i]
                );
                view.setClickable(false);
                view.setFocusable(false);
            }

            animation.setFillAfter(true);
            animation.setDuration(100L);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation paramAnonymousAnimation) {
                    if (state) {
                        return;
                    }
                    view.setVisibility(View.GONE);
                }

                public void onAnimationRepeat(Animation paramAnonymousAnimation) {
                }

                public void onAnimationStart(Animation paramAnonymousAnimation) {
                }
            });

            set.addAnimation(animation);
            view.startAnimation(set);
        }
    }

    @Override
    protected void onReleaseViewCleanup() {
        // Cleanup runs only while the window is showing and its context is an Activity or Service.
        // It stops blinking, clears menu animations, drops the timer and listener, and sets
        // destroyed, which isDestroyed reports.
        if (!isShowing()) {
            return;
        }
        if (!(getContext() instanceof Activity || getContext() instanceof Service)) {
            return;
        }
        stopBlink();
        clearMenuAnimations();
        blinkTimer = null;
        listener = null;
        destroyed = true;
    }

    /**
     * Walks the left and right item lists, skipping null entries, and clears each view's
     * animation. This drops any fillAfter transform still held on those items.
     */
    private void clearMenuAnimations() {
        int i;
        if (leftMenuItems != null) {
            i = 0;
            while (true) {
                if (i >= leftMenuItems.size()) {
                    break;
                }
                final View view = leftMenuItems.get(i);
                if (view != null) {
                    view.clearAnimation();
                }
                i++;
            }
        }
        if (rightMenuItems != null) {
            i = 0;
            while (true) {
                if (i >= rightMenuItems.size()) {
                    break;
                }
                final View view = rightMenuItems.get(i);
                if (view != null) {
                    view.clearAnimation();
                }
                i++;
            }
        }
    }
}
