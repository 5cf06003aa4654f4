/*
 * Shows a centered spinner while BdussLoginManager exchanges an OAuth code (start) or runs a
 * refresh (startRefresh), then reports the outcome and closes. The static start methods store the
 * caller's listener in a static field before launching. onCreate reads the intent extras to choose
 * the login or refresh path. Each of the three outcomes ends in a finish method that hides the
 * spinner, takes and clears the static listener, notifies it once and finishes the activity.
 */
package com.dravelor.recorder.screen.recorder.main.account.youtube;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.BaseActivity;
import com.dravelor.recorder.screen.recorder.main.live.tools.BdussLoginManager;

public class BdussLoginActivity extends BaseActivity {

    /**
     * Static, so each start or startRefresh call replaces the previous listener. Each finish
     * method clears it before notifying it.
     */
    private static BdussLoginManager.BdussLoginListener listener = null;

    /**
     * need_refresh=false sends onCreate down the login path, which requires oauth_code.
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context launch this activity.
     */
    public static void start(Context context, String authCode, BdussLoginManager.BdussLoginListener _listener) {
        listener = _listener;
        Intent intent = new Intent(context, BdussLoginActivity.class);
        intent.putExtra("oauth_code", authCode);
        intent.putExtra("need_refresh", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startRefresh(Context context, BdussLoginManager.BdussLoginListener _listener) {
        listener = _listener;
        Intent intent = new Intent(context, BdussLoginActivity.class);
        intent.putExtra("need_refresh", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guard exits call finishWithError before the spinner exists, which is why the finish
        // methods null-check progressBar.
        if (getIntent() == null) {
            finishWithError("BDUSS_IntentIsNull");
            return;
        }
        // The default is true, so an intent without the extra is treated as a refresh, which needs
        // no code.
        boolean refresh = getIntent().getBooleanExtra("need_refresh", true);
        String code = getIntent().getStringExtra("oauth_code");
        // A code is checked only on the login path. For example, start(ctx, "", l) ends here:
        // l.onError("BDUSS_CodeIsNull") is called and the activity finishes.
        if (!refresh && TextUtils.isEmpty(code)) {
            finishWithError("BDUSS_CodeIsNull");
            return;
        }
        // The spinner alone is the content view, sized by a dimension resource and centered in the
        // FrameLayout parent.
        progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.VISIBLE);
        int size = getResources().getDimensionPixelSize(R.dimen.durec_platform_login_loading_size);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
        layoutParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(layoutParams);
        setContentView(progressBar);
        if (!refresh) {
            login(code);
        } else {
            loginWithRefresh();
        }
    }

    private void login(String code) {
        // Manager results are routed into this activity's finish methods, which then forward them
        // to the static listener.
        BdussLoginManager.login(code, new BdussLoginManager.BdussLoginListener() {
            @Override
            public void onSuccess() {
                finishWithSuccess();
            }

            @Override
            public void onRetry() {
                finishWithRetry();
            }

            @Override
            public void onError(String msg) {
                finishWithError(msg);
            }
        });
    }

    private void loginWithRefresh() {
        // Same routing as login, but the manager is asked to refresh rather than exchange a code.
        BdussLoginManager.refresh(new BdussLoginManager.BdussLoginListener() {
            @Override
            public void onSuccess() {
                finishWithSuccess();
            }

            @Override
            public void onRetry() {
                finishWithRetry();
            }

            @Override
            public void onError(String msg) {
                finishWithError(msg);
            }
        });
    }

    /**
     * progressBar may still be null if an early guard finished the activity.
     */
    private void finishWithSuccess() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // The listener is copied and cleared before it is called. If the callback starts a new
        // login, its new listener is stored after this clear and is not wiped.
        BdussLoginManager.BdussLoginListener callback = listener;
        listener = null;
        if (callback != null) {
            callback.onSuccess();
        }
        finish();
    }

    private void finishWithRetry() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        BdussLoginManager.BdussLoginListener callback = listener;
        listener = null;
        if (callback != null) {
            callback.onRetry();
        }
        finish();
    }

    private void finishWithError(String msg) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        BdussLoginManager.BdussLoginListener callback = listener;
        listener = null;
        if (callback != null) {
            callback.onError(msg);
        }
        finish();
    }

    @Override
    public String getPageTag() {
        return "bla";
    }

    @Override
    protected String getPlatform() {
        return "youtube";
    }
}
