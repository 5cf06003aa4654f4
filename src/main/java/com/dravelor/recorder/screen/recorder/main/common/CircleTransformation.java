/*
 * Glide bitmap transformation that circle-crops each image to a square of size pixels, whatever
 * output size Glide asks for.
 */
package com.dravelor.recorder.screen.recorder.main.common;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Crops an image to a circle of the given size.
 */
public class CircleTransformation extends BitmapTransformation {
    private final int size;

    public CircleTransformation(Context context, int size) {
        this.size = size;
    }

    @Override
    protected android.graphics.Bitmap transform(@NonNull BitmapPool pool, @NonNull android.graphics.Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are ignored, so a size of 120 always gives a 120×120 circle.
        return TransformationUtils.circleCrop(pool, toTransform, size, size);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key, for example "circle120", keeps cached results of different sizes apart.
        messageDigest.update(("circle" + size).getBytes(Charset.forName("UTF-8")));
    }
}
