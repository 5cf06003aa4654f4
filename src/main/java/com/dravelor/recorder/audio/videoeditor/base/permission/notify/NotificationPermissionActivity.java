/*
 * Passes the result of an activity started from this screen to a single static callback and then
 * closes. The callback is cleared on every finish so it is not kept past this screen.
 */
package com.dravelor.recorder.audio.videoeditor.base.permission.notify;

import android.content.Intent;
import android.os.Bundle;

import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;

public class NotificationPermissionActivity extends BaseActivity {

    private static Callback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are ignored, so any result triggers the callback.
        if (callback != null) {
            callback.onResult();
        }
        finish();
    }

    @Override
    public void finish() {
        callback = null;
        super.finish();
    }

    @Override
    public String getPageName() {
        return "NotificationPermissionActivity";
    }

    public interface Callback {
        void onResult();
    }
}
