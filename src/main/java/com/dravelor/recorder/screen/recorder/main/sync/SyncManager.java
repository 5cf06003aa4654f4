package com.dravelor.recorder.screen.recorder.main.sync;

/**
 * Sync of the recorder's settings with its server. That server is not rebuilt, so start() only
 * marks the sync as started.
 */
public class SyncManager {
    private static final SyncManager instance = new SyncManager();
    private boolean started;

    public static SyncManager getInstance() {
        return instance;
    }

    public void start() {
        started = true;
    }
}
