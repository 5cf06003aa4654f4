package com.dravelor.recorder.screen.recorder.main.live.common.sync;

import com.dravelor.recorder.screen.recorder.utils.PackageUtils;
import com.dravelor.recorder.screen.recorder.DuRecorderApplication;

/**
 * Lives are shown in the partner live app when it is installed.
 */
public class SyncHelper {
    public static boolean isSyncEnabled() {
        return PackageUtils.isInstalled(DuRecorderApplication.getAppContext(), "tv.live.gaming.rush");
    }
}
