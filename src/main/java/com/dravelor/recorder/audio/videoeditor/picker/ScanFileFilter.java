/*
 * Decides per file whether a scan keeps it: only regular files pass, and with filtering enabled
 * the name must also count as media for MediaScanner and the full path must differ from the
 * application's watermark text.
 */
package com.dravelor.recorder.audio.videoeditor.picker;

import com.dravelor.recorder.audio.videoeditor.application.MyApplication;

import java.io.File;
import java.io.FileFilter;

import unnamed.MediaScanner;

/**
 * Single file filter when scanning media file
 */
final class ScanFileFilter implements FileFilter {
    //If enable the filter
    final boolean filterEnabled;

    ScanFileFilter(boolean filter) {
        filterEnabled = filter;
    }

    @Override
    public boolean accept(File pathname) {
        boolean accept = pathname != null && pathname.isFile();

        if (accept && filterEnabled) {
            accept = MediaScanner.isMediaFile(pathname.getName()) && !pathname.toString().equals(MyApplication.getInstance().getWatermarkText());
        }
        return accept;
    }
}
