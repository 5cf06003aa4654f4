package com.dravelor.recorder.screen.recorder.utils;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/**
 * Shows an account's picture as a circle.
 */
public class AvatarTransform extends CircleCrop {

    public AvatarTransform(String url) {
        super();
    }
}
