/*
 * Shows a centered progress bar, hidden at first, as the screen for a YouTube sign-in. The static
 * start method launches it after storing the caller's listener. The two finish methods notify that
 * listener, with a uid or with an error code and message, and close the activity. clearListener
 * lets outside code drop the stored listener.
 */
package com.dravelor.recorder.screen.recorder.main.account.youtube;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.BaseActivity;

public class YouTubeSignInActivity extends BaseActivity {

    /**
     * Static and shared by all instances. start overwrites it, and only clearListener or the next
     * start removes it, because the finish methods leave it set.
     */
    private static YouTubeLoginContract.YouTubeAuthListener listener = null;

    public static void start(Context context, YouTubeLoginContract.YouTubeAuthListener _listener) {
        listener = _listener;
        Intent intent = new Intent(context, YouTubeSignInActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance to the top instead of stacking a
        // second one.
        context.startActivity(intent);
    }

    public static void clearListener() {
        listener = null;
    }

    private ProgressBar progressBar;

    private boolean hasStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressBar = new ProgressBar(this);
        // Created hidden, unlike the spinner in BdussLoginActivity. It keeps the same centered
        // size from the shared dimension resource.
        progressBar.setVisibility(View.GONE);
        int size = getResources().getDimensionPixelSize(R.dimen.durec_platform_login_loading_size);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
        layoutParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(layoutParams);
        setContentView(progressBar);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!hasStarted) {
        }
    }

    /**
     * The listener is checked for null because clearListener may already have dropped it.
     */
    private void finishWithSuccess(String uid) {
        if (listener != null) {
            listener.onSuccess(uid);
        }
        finish();
    }

    private void finishWithError(int errorCode, String errMsg) {
        if (listener != null) {
            listener.onError(errorCode, errMsg);
        }
        finish();
    }

    public static void prepareSignIn() {
    }

    @Override
    public String getPageTag() {
        return "ytsia";
    }

    @Override
    protected String getPlatform() {
        return "youtube";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
