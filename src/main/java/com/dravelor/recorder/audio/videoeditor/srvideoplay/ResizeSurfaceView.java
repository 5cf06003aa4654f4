package com.dravelor.recorder.audio.videoeditor.srvideoplay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * SurfaceView sized to the video aspect ratio stored in PlayerState.
 */
class ResizeSurfaceView extends SurfaceView {

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceHolder holder = getHolder();
        holder.setFormat(PixelFormat.TRANSPARENT);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int videoWidth = PlayerState.getInstance().videoWidth;
        int videoHeight = PlayerState.getInstance().videoHeight;

        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        // Until both video dimensions are known, the default size from the specs is kept.
        if (videoWidth > 0 && videoHeight > 0) {

            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            width = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
            if(widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                // the spec size is EXACTLY
                int clipWidth = videoWidth * height;
                int clipHeight = width * videoHeight;
                if (clipWidth < clipHeight) {
                    // video is narrower than the view, shrink the width
                    width = clipWidth / videoHeight;
                } else if (clipWidth > clipHeight) {
                    // video is wider than the view, shrink the height
                    height = clipHeight / videoWidth;
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                // only the width spec size is EXACTLY
                int scaledHeight = width * videoHeight / videoWidth;
                // Keeps the ratio-derived height unless it would exceed an AT_MOST limit; then the
                // spec size stays.
                if (heightSpecMode != MeasureSpec.AT_MOST || scaledHeight <= height) {
                    height = scaledHeight;
                }
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                // only the height spec size is EXACTLY
                int scaledWidth = height * videoWidth / videoHeight;
                if(widthSpecMode != MeasureSpec.AT_MOST || scaledWidth <= width) {
                    width = scaledWidth;
                }

            } else {
                // neither the width nor the height spec size is EXACTLY
                // calculate the real size to contain the video
                int clippedWidth = width;
                int clippedHeight = height;
                // Scales down only if the video is taller than the limit; otherwise the video's
                // own pixel size is used.
                if (heightSpecMode == MeasureSpec.AT_MOST && videoHeight > height) {
                    // fit within the height limit
                    clippedWidth = height * videoWidth / videoHeight;
                    clippedHeight = height;
                }
                else {
                    clippedHeight = videoHeight;
                    clippedWidth = videoWidth;
                }
                // The width limit is applied last, and height is rescaled to keep the ratio.
                if (widthSpecMode == MeasureSpec.AT_MOST && clippedWidth > width) {
                    // fit within the width limit
                    clippedWidth = width;
                    clippedHeight = width * videoHeight / videoWidth;
                }
                width = clippedWidth;
                height = clippedHeight;
            }
        }

        setMeasuredDimension(width, height);
    }
}
