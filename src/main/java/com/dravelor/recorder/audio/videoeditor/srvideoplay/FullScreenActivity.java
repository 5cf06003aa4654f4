/*
 * Shows one video full screen. launch and launchFromPage store the path, label, title, start mode
 * and auto-play flag in static fields, and onCreate reads them back to set up the SRVideoPlayer
 * view and hand its surface to PlayerState. Three player event codes from EventBus, or the back
 * key, end playback and open MainActivity when no source page was given. With the "cbrim1" extra,
 * an interstitial is loaded in onCreate and tried when the activity pauses while finishing, both
 * gated by a stored last-show time. onDestroy releases the shared player unless skipRelease is
 * set.
 */
package com.dravelor.recorder.audio.videoeditor.srvideoplay;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.activities.MainActivity;
import com.dravelor.recorder.audio.videoeditor.ad.AdConfig;
import com.dravelor.recorder.audio.videoeditor.ad.DummyActivity;
import com.dravelor.recorder.audio.videoeditor.ad.FullScreenAdManager;
import com.dravelor.recorder.audio.videoeditor.application.MyApplication;
import com.dravelor.recorder.audio.videoeditor.services.FloatingFaceCamService;
import com.dravelor.recorder.audio.videoeditor.services.FloatingService;
import com.dravelor.recorder.audio.videoeditor.widget.ActivityStack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.Analytics;
import unnamed.ActivityUtils;
import unnamed.FileUtils;
import unnamed.LocaleUtils;
import unnamed.OverlayPermissionHelper;
import unnamed.PermissionUtils;
import unnamed.PreferenceUtils;
import unnamed.RecordRepository;
import unnamed.SharedPrefs;
import unnamed.ToggleState;
import unnamed.recordEntry;

public class FullScreenActivity extends Activity {

    /**
     * Passed unchanged to player.setState in onCreate; launchFromPage always stores 4, launch
     * stores whatever its caller gives.
     */
    public static int startMode = -1;
    public static String videoPath;
    public static String videoTitle;
    public static String videoLabel;
    /**
     * launch clears this and launchFromPage sets it; when true, onCreate starts playback by
     * clicking the player's play button.
     */
    static boolean autoPlay = false;

    // When set, onDestroy leaves the shared player running.
    public static boolean skipRelease = false;

    /**
     * for switching Activity to maintain the state
     */
    protected static PlayParams pendingParams;

    SRVideoPlayer player;
    /**
     * Stays -1 when the launching intent lacks the extra, as with launch; -1 makes
     * returnToMainIfNeeded open MainActivity.
     */
    private int fromPage;
    private boolean needCheckVideoState;

    /**
     * Values travel through static fields, not intent extras, so onCreate uses whatever the most
     * recent launch call stored.
     */
    static void launch(Context context, int startModeP, String videoPathP, String videoLabelP, String videoTitleP) {
        startMode = startModeP;
        videoPath = videoPathP;
        videoLabel = videoLabelP;
        videoTitle = videoTitleP;
        autoPlay = false;
        Intent intent = new Intent(context, FullScreenActivity.class);
        context.startActivity(intent);
    }

    public static void launchFromPage(Context context, String videoPathP, String videoLabelP, String videoTitleP, int fromPage, boolean isAdSplash, boolean needCheckVideoState) {
        // Closes any FullScreenActivity already in the stack before starting a new one, so the new
        // instance is the only one reading the shared static fields.
        ActivityStack.getInstance().finishActivity(FullScreenActivity.class);
        startMode = 4;
        videoPath = videoPathP;
        videoLabel = videoLabelP;
        videoTitle = videoTitleP;
        autoPlay = true;
        Intent intent = new Intent(context, FullScreenActivity.class);
        intent.putExtra("FromPageToFullScreenActivity", fromPage);
        intent.putExtra("NeedCheckVideoState", needCheckVideoState);
        if(isAdSplash) {
            // Added only when true; every reader defaults the extra to false.
            intent.putExtra("cbrim1", true);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DummyActivity.launch(this, 0);
        ActivityStack.getInstance().addActivity(this);
        // hide status bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_fullscreen);

        fromPage = getIntent().getIntExtra("FromPageToFullScreenActivity", -1);
        player = ((SRVideoPlayer) findViewById(R.id.jcvideoplayer));

        // Restored parameters are applied first, then setVideo and setState below run with the
        // static fields.
        if (pendingParams != null) {
            player.setParams(pendingParams.videoPath,
                    pendingParams.videoTitle,
                    pendingParams.videoLabel,
                    pendingParams.position,
                    pendingParams.state,
                    pendingParams.autoPlay);
        }

        player.setVideo(videoPath, videoLabel, videoTitle);
        player.setState(startMode);
        PlayerState.getInstance().setView(player.surfaceView);
        // Reset on each creation, so this instance releases the player in onDestroy unless
        // something sets the flag again.
        skipRelease = false;
        if (autoPlay) {
            player.playButton.performClick();
        }

        needCheckVideoState = getIntent().getBooleanExtra("NeedCheckVideoState", false);

        if(getIntent().getBooleanExtra("cbrim1", false)){
            long now = System.currentTimeMillis();
            long lastFullAdShowTime = SharedPrefs.getLong("lastPlayFinishAdTime", 0L);
            long adRefreshSpace = AdConfig.getInstance().getAfterPlayFullAdSpace();
            // Loads only when more time than the configured interval has passed since the stored
            // time; for example, with a 60000 ms interval, last show at 1000 and now 50000, the
            // 49000 ms gap is too short and nothing loads.
            if(now - lastFullAdShowTime > adRefreshSpace) {
                FullScreenAdManager.getInstance()
                        .load();
            }
        }

        updateVideoState();
    }

    private void updateVideoState() {
        if(!needCheckVideoState) {
            return;
        }
        // Runs only when the launching intent asked for it, and runs off the main thread because
        // it reads the file's duration and inserts a record; ToggleState is posted after the
        // insert.
        new Thread() {
            @Override
            public void run() {
                super.run();
                String path = LocaleUtils.toFilePath(videoPath);
                String duration = FileUtils.getDuration(path);
                recordEntry localEntry = new recordEntry(duration,
                        System.currentTimeMillis() + "", 1);
                RecordRepository.getInstance().insert(localEntry);
                EventBus.getDefault().post(new ToggleState());
            }
        }.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PlayerEvent event) {
        // Each of the three codes closes the screen the same way; any other code is ignored.
        if (event.code == 366006) {
            finish();
            returnToMainIfNeeded();
        } else if (event.code == 366007) {
            finish();
            returnToMainIfNeeded();
        } else if (event.code == 366012) {
            finish();
            returnToMainIfNeeded();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default back handling that finishes the activity does not
        // happen here.
        player.stopPlayback();
        returnToMainIfNeeded();
    }

    private void returnToMainIfNeeded() {
        if (fromPage == -1) {
            MainActivity.launch(this, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackPage("FullScreenPlayPage");
        FloatingService.startWithAction(MyApplication.getInstance(),
                "ACTION_ONLY_KEEP_NOTIFICATION_SHOW");
        FloatingFaceCamService.startWithAction(this,
                "ACTION_CLOSE_FACECAM_TEMP");

        ActivityUtils.setStatusBarColor(this,
                getResources().getColor(R.color.transparent_cc_000000_color));
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.pausePlayback();

        // The ad is tried only when this pause comes from finishing. The stored time is updated
        // only if tryShow reports success, so a failed show does not restart the interval.
        if (isFinishing()) {
            if(getIntent().getBooleanExtra("cbrim1", false)){
                long now = System.currentTimeMillis();
                long lastAdShowTime = SharedPrefs.getLong("lastPlayFinishAdTime", 0L);
                long space = AdConfig.getInstance().getAfterPlayFullAdSpace();
                if(now - lastAdShowTime > space
                        && FullScreenAdManager.getInstance()
                        .tryShow()) {
                    SharedPrefs.putLong("lastPlayFinishAdTime", System.currentTimeMillis());
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // register this class for events
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // unregister your class
        EventBus.getDefault().unregister(this);
        // Restarts the face-cam service that onResume closed temporarily, but only when all three
        // checks below pass.
        if(shouldShowFaceCam()) {
            FloatingFaceCamService.startWithAction(this, "");
        }
    }

    private boolean shouldShowFaceCam() {
        boolean camOpen = PreferenceUtils.getPreferences(MyApplication
                .getAppContext())
                .getBoolean("OpenCamera", false);

        if(!camOpen) {
            return false;
        }

        boolean hasFloatingPermission = OverlayPermissionHelper.getInstance()
                .canDrawOverlays(this);

        if(!hasFloatingPermission) {
            return false;
        }

        boolean hasRecordAudioPermission = PermissionUtils.hasPermission(this,
                Manifest.permission.CAMERA);

        // The value returned is the result of the CAMERA permission check.
        return hasRecordAudioPermission;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When skipRelease is true, the shared player is left running; otherwise it is marked
        // inactive and its static resources are released.
        if (!skipRelease) {
            player.active = false;
            player.releaseStatic();
        }

        ActivityStack.getInstance().removeActivity(this);
    }
}
