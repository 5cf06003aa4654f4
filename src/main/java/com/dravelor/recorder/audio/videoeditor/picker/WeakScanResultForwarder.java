/*
 * Relays scan results from FileScanner to a listener held only weakly, with delivery on the main
 * thread: onMediaLoaded stores the latest list under the object's lock and schedules run, which
 * takes and clears that list before calling the listener.
 */
package com.dravelor.recorder.audio.videoeditor.picker;

import com.dravelor.recorder.audio.videoeditor.application.MyApplication;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Ensure that the listener callbacks to the UI thread
 */
public class WeakScanResultForwarder implements FileScanner.FileScanListener, Runnable {
    private WeakReference<FileScanner.FileScanListener> listener;
    private List<MediaItem> pendingFiles;

    WeakScanResultForwarder(FileScanner.FileScanListener listener) {
        this.listener = new WeakReference<FileScanner.FileScanListener>(listener);
    }

    @Override
    public void run() {
        FileScanner.FileScanListener fileScanListener = listener.get();
        List<MediaItem> files;
        synchronized (this) {
            files = pendingFiles;
            // Clearing here means each stored list is delivered at most once; if several results
            // arrive before run executes, only the newest is delivered, and later runs find null
            // and do nothing.
            pendingFiles = null;
        }
        if (fileScanListener != null && files != null) {
            fileScanListener.onMediaLoaded(files);
        }
    }

    @Override
    public void onMediaLoaded(List<MediaItem> dirs) {
        FileScanner.FileScanListener fileScanListener = listener.get();
        if (fileScanListener != null) {
            synchronized (this) {
                pendingFiles = dirs;
            }
            MyApplication.getInstance().runOnMainThread(this);
        }
    }
}
