/*
 * Hosts a YouTube authorization flow or a GET_ACCOUNTS permission request for a caller that may
 * not be an activity, then reports the outcome and closes. launch wraps the caller's intent with
 * request code 1001, and onCreate and onNewIntent dispatch on the request code. onActivityResult
 * turns the authorization result into a local LIVE_AUTH broadcast that carries the caller's from
 * tag, and onRequestPermissionsResult handles code 1003. The static pendingRequestCode lets launch
 * skip a second authorization while one is open, and onDestroy resets it.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.dravelor.recorder.screen.recorder.BaseActivity;
import com.dravelor.recorder.screen.recorder.DuRecorderApplication;
import com.dravelor.recorder.screen.recorder.main.live.common.report.LiveStatistics;
import com.dravelor.recorder.screen.recorder.utils.HomeKeyMonitor;
import com.dravelor.recorder.screen.recorder.utils.Logger;

public class YoutubeAuthorizationActivity extends BaseActivity {
    /**
     * This is static so launch can read it without an instance. It is set from the intent in
     * onCreate and reset to 0 in onDestroy, while onNewIntent leaves it unchanged.
     */
    private static int pendingRequestCode;
    private String fromSource;

    /**
     * Nothing happens while an authorization is pending. FLAG_ACTIVITY_NEW_TASK lets a context
     * that is not an activity start this screen.
     */
    public static void launch(Context context, Intent intent, String from) {
        if (!isAuthorizing()) {
            Intent launchIntent = new Intent(context, YoutubeAuthorizationActivity.class);
            launchIntent.putExtra("target_intent", intent);
            launchIntent.putExtra("from", from);
            launchIntent.putExtra("request_code", 1001);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        }
    }

    private void handleRequest(Intent intent, int requestCode) {
        // Code 1001 starts the wrapped intent and waits in onActivityResult, and 1003 asks for the
        // permission and waits in onRequestPermissionsResult. Any other code, including the
        // default 0, does nothing and leaves the activity open.
        switch (requestCode) {
            case 1001:
                Intent targetIntent = intent.getParcelableExtra("target_intent");
                startActivityForResult(targetIntent, requestCode);
                return;
            case 1003:
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, 1003);
                LiveStatistics.reportAccountsPermissionRequest();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("YoutubeAuthorizationActivity", "onCreate");

        if (getIntent() != null) {
            pendingRequestCode = getIntent().getIntExtra("request_code", 0);
            fromSource = getIntent().getStringExtra("from");
            handleRequest(getIntent(), pendingRequestCode);
            // Pressing home finishes the activity; onDestroy stops this monitor under the same
            // tag.
            HomeKeyMonitor.start(this, "YoutubeAuthorizationActivity", new HomeKeyMonitor.HomeKeyListener() {
                @Override
                public boolean onHomeKeyPressed() {
                    Logger.d("YoutubeAuthorizationActivity", "home key clicked");
                    finish();
                    return true;
                }
            });
        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the getIntent calls below read the new request instead of the one from
        // onCreate.
        setIntent(intent);
        Logger.d("YoutubeAuthorizationActivity", "onNewIntent:");
        if (getIntent() != null) {
            int requestCode = getIntent().getIntExtra("request_code", 0);
            Logger.d("YoutubeAuthorizationActivity", "requestCode:" + requestCode);
            fromSource = getIntent().getStringExtra("from");
            handleRequest(getIntent(), requestCode);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        HomeKeyMonitor.stop(this, "YoutubeAuthorizationActivity");
        // Resetting to 0 lets launch start the next authorization.
        pendingRequestCode = 0;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            Logger.d("YoutubeAuthorizationActivity", "REQUEST_AUTHORIZATION:::" + resultCode);
            Intent authIntent = new Intent("LIVE_AUTH");
            authIntent.putExtra("from", fromSource);
            // RESULT_OK sends auth_result true, and any other code, such as a cancelled flow,
            // sends false.
            if (resultCode == RESULT_OK) {
                authIntent.putExtra("auth_result", true);
            } else {
                authIntent.putExtra("auth_result", false);
            }
            // LocalBroadcastManager delivers LIVE_AUTH only to receivers registered inside this
            // app process.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(authIntent);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // The activity finishes after every result, whether or not the request code matched.
        finish();
    }

    public void onConnected(Bundle bundle) {
        Logger.d("YoutubeAuthorizationActivity", "connected.");
    }

    public void onConnectionSuspended(int i) {
        Logger.d("YoutubeAuthorizationActivity", "onConnectionSuspended.");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1003) {
            // With empty permission or grant arrays only a log is written and the activity stays
            // open. Otherwise the permission state is read again with checkSelfPermission instead
            // of from grantResults, the floating window is started, and the activity finishes.
            if (permissions != null && permissions.length > 0 && grantResults != null && grantResults.length > 0) {
                Logger.d("YoutubeAuthorizationActivity", "grantResults:" + grantResults[0]);
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                    Logger.d("YoutubeAuthorizationActivity", "GET_ACCOUNTS permission is granted.");
                    LiveStatistics.reportAccountsPermissionGranted();
                } else {
                    Logger.d("YoutubeAuthorizationActivity", "GET_ACCOUNTS permission is denied.");
                    LiveStatistics.reportAccountsPermissionDenied();
                }
                ((DuRecorderApplication) DuRecorderApplication.getAppContext()).startFloatingWindow(true, "permission");
                finish();
                return;
            }
            Logger.d("YoutubeAuthorizationActivity", "onRequestPermissionsResult exception");
        }
    }

    private static boolean isAuthorizing() {
        return pendingRequestCode == 1001;
    }

    @Override
    public String getPageName() {
        return "GoogleLoginActivity";
    }

    @Override
    protected String getCategory() {
        return "youtube";
    }
}
