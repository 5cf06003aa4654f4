package com.github.chrisbanes.photoview;

import android.widget.ImageView;

/**
 * Stand-in for the PhotoView library (not served here): told when the photo in an ImageView is
 * tapped, at x and y as fractions of the photo's width and height.
 */
public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
