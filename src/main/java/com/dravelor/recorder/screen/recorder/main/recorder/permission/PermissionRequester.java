package com.dravelor.recorder.screen.recorder.main.recorder.permission;

import android.content.Context;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;
import com.dravelor.recorder.screen.recorder.utils.PermissionUtils;

/**
 * Asks for the storage permission the recorder needs from outside any screen: while it is missing,
 * a notification leads to the app's settings.
 */
public class PermissionRequester {
    public void request() {
        Context context = DuRecorderApplication.getAppContext();
        if (PermissionUtils.isRequired(context) && !PermissionUtils.isGranted(context)) {
            PermissionRequestManager.add(this);
            PermissionNotifier.show(context);
        }
    }
}
