package com.dravelor.recorder.audio.videoeditor.picker;

import com.dravelor.recorder.audio.videoeditor.application.MyApplication;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Ensure that the listener callbacks to the UI thread
 */
public class WeakScanResultForwarder implements MediaFileScanner.FileScanListener, Runnable {
    /**
     * Held weakly, so a pending forward does not keep the listener reachable.
     */
    private WeakReference<MediaFileScanner.FileScanListener> listener;
    private List<MediaItem> pendingFiles;

    WeakScanResultForwarder(MediaFileScanner.FileScanListener listener) {
        this.listener = new WeakReference<MediaFileScanner.FileScanListener>(listener);
    }

    @Override
    public void run() {
        MediaFileScanner.FileScanListener fileScanListener = listener.get();
        // If the listener is gone by the time this runs, the result is dropped; clearing
        // pendingFiles makes a repeated run do nothing.
        if (fileScanListener != null && pendingFiles != null) {
            fileScanListener.onScanFinished(pendingFiles);
            pendingFiles = null;
        }
    }

    @Override
    public void onScanFinished(List<MediaItem> dirs) {
        MediaFileScanner.FileScanListener fileScanListener = listener.get();
        if (fileScanListener != null) {
            // Only the latest result is kept; a second scan finishing before the main thread runs
            // replaces the first.
            pendingFiles = dirs;
            MyApplication.getInstance().runOnMainThread(this);
        }
    }
}
