package com.dravelor.recorder.screen.recorder.main.recorder.permission;

import java.util.ArrayList;
import java.util.List;

/**
 * Permission requests still waiting for the user; release() drops them when the app shuts down.
 */
public class PermissionRequestManager {
    private static final List<PermissionRequester> pending = new ArrayList<>();

    static synchronized void add(PermissionRequester requester) {
        pending.add(requester);
    }

    public static synchronized void release() {
        pending.clear();
    }
}
