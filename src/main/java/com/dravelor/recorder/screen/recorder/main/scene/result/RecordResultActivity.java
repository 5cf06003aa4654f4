/*
 * Hosts a SceneResultDialog for one recorded video and finishes when that dialog is dismissed, so
 * the activity has no screen of its own. launch and launchAlt differ only in the "type" extra (0
 * or 1) that onCreate passes to the dialog. After showing the dialog, onCreate registers a local
 * broadcast receiver. The receiver sets sharedToYtb when it gets "action_share_video_to_ytb", and
 * onResume clears that flag again. onDestroy unregisters the receiver.
 */
package com.dravelor.recorder.screen.recorder.main.scene.result;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;

public class RecordResultActivity extends BaseActivity{

    /**
     * Set by shareReceiver and reset on the next onResume.
     */
    private boolean sharedToYtb = false;

    public static void launch(Context context, String videoPath){
        launchWithType(context, videoPath, 0);
    }

    public static void launchAlt(Context context, String videoPath){
        launchWithType(context, videoPath, 1);
    }

    /**
     * NEW_TASK lets callers without an activity context start this screen. CLEAR_TOP brings an
     * existing instance forward and drops the activities above it.
     */
    private static void launchWithType(Context context, String videoPath, int from){
        Intent intent = new Intent(context, RecordResultActivity.class);
        intent.putExtra("path", videoPath);
        intent.putExtra("type", from);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        String path = intent.getStringExtra("path");
        // A missing or empty path finishes at once, before any dialog is shown or any receiver is
        // registered.
        if (TextUtils.isEmpty(path)) {
            finish();
            return;
        }
        // The default of 0 matches launch, so an intent without "type" behaves like the plain
        // launch path.
        int from = intent.getIntExtra("type", 0);
        SceneResultDialog dialog = new SceneResultDialog(this, path, from);
        // Dismissing the dialog, by any means, ends the activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();

        registerShareReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sharedToYtb) {
            sharedToYtb = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterShareReceiver();
    }

    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "action_share_video_to_ytb")) {
                sharedToYtb = true;
            }
        }
    };

    /**
     * Registered with LocalBroadcastManager, so it only receives broadcasts sent inside this app
     * through the same manager.
     */
    private void registerShareReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_share_video_to_ytb");
        LocalBroadcastManager.getInstance(this).registerReceiver(shareReceiver, filter);
    }

    private void unregisterShareReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(shareReceiver);
    }

    @Override
    public String getPageName(){
        return "RecordResultActivity";
    }
}
