package com.dravelor.recorder.screen.recorder.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Frames of a video at given times (microseconds), from the platform's metadata retriever,
 * scaled down so the longer side is at most the max size, or the shorter side at most the
 * min-side width (whichever is set). stop() makes later requests return null.
 */
public class VideoFrameExtractor {
    private MediaMetadataRetriever retriever;
    private int maxSize;
    private int minSideMaxWidth;
    private volatile boolean stopped;

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setMinSideMaxWidth(int width) {
        this.minSideMaxWidth = width;
    }

    public void setDataSource(String path) throws IOException {
        release();
        retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
        } catch (RuntimeException e) {
            release();
            throw new IOException("cannot open " + path, e);
        }
        stopped = false;
    }

    /** exact: the frame closest to the time, else the closest sync frame; null when there is none. */
    public synchronized Bitmap getFrameAtTime(long timeUs, boolean exact) {
        if (stopped || retriever == null) {
            return null;
        }
        Bitmap frame = retriever.getFrameAtTime(timeUs,
                exact ? MediaMetadataRetriever.OPTION_CLOSEST : MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        return frame == null ? null : scale(frame);
    }

    private Bitmap scale(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        float ratio = 1f;
        if (maxSize > 0 && Math.max(width, height) > maxSize) {
            ratio = (float) maxSize / Math.max(width, height);
        } else if (minSideMaxWidth > 0 && Math.min(width, height) > minSideMaxWidth) {
            ratio = (float) minSideMaxWidth / Math.min(width, height);
        }
        if (ratio == 1f) {
            return frame;
        }
        return Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(width * ratio)),
                Math.max(1, Math.round(height * ratio)), true);
    }

    /** Frames of this width are enough (the thumbnail size): the shorter side is kept to it. */
    public void setThumbnailSize(int size) {
        setMinSideMaxWidth(size);
    }

    public void stop() {
        stopped = true;
    }

    public void pause() {
        stopped = true;
    }

    public void resume() {
        stopped = false;
    }

    public synchronized void release() {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
            retriever = null;
        }
    }
}
