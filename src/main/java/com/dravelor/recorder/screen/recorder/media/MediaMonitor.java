package com.dravelor.recorder.screen.recorder.media;

import android.content.Intent;
import android.os.FileObserver;
import android.support.v4.content.LocalBroadcastManager;

import com.dravelor.recorder.audio.videoeditor.base.storage.paths.StoragePaths;
import com.dravelor.recorder.screen.recorder.DuRecorderApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * While the recorder runs, watches the recordings and screenshots folders. A file removed from
 * them by anyone is announced in the process: DELETE_VIDEO with "key_video_path" for a
 * recording, REMOVE_IMAGE with "key_image_path" for a screenshot, so screens showing it close.
 */
public class MediaMonitor {

    private static final List<FileObserver> observers = new ArrayList<>();

    public static synchronized void start() {
        if (!observers.isEmpty()) {
            return;
        }
        watch(StoragePaths.Video.getDirectory(), "com.dravelor.recorder.screen.recorder.action.DELETE_VIDEO", "key_video_path");
        watch(StoragePaths.getImageDir(), "com.dravelor.recorder.screen.recorder.action.REMOVE_IMAGE", "key_image_path");
    }

    public static synchronized void stop() {
        for (FileObserver observer : observers) {
            observer.stopWatching();
        }
        observers.clear();
    }

    private static void watch(final String dir, final String action, final String extra) {
        if (dir == null) {
            return;
        }
        FileObserver observer = new FileObserver(dir, FileObserver.DELETE | FileObserver.MOVED_FROM) {
            @Override
            public void onEvent(int event, String name) {
                if (name != null) {
                    onRemoved(action, extra, dir + File.separator + name);
                }
            }
        };
        observer.startWatching();
        observers.add(observer);
    }

    static void onRemoved(String action, String extra, String path) {
        Intent intent = new Intent(action);
        intent.putExtra(extra, path);
        LocalBroadcastManager.getInstance(DuRecorderApplication.getAppContext()).sendBroadcast(intent);
    }
}
