/*
 * A Glide bitmap transformation that scales the image down by the sampling factor, box-blurs it
 * with clamped edges, then scales the result to the requested output size. The disk cache key
 * carries radius and sampling, so differing settings get separate cache entries.
 */
package com.dravelor.recorder.screen.recorder.main.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Blurs an image for a backdrop: scaled down by the sampling factor, then averaged over a box of
 * the given radius.
 */
public class BlurTransformation extends BitmapTransformation {
    private final int radius;
    private final int sampling;

    public BlurTransformation(Context context, int radius, int sampling) {
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Integer division kept at least 1: 1000 px with sampling 4 gives 250. Sampling must be
        // positive, as 0 throws ArithmeticException.
        int w = Math.max(1, toTransform.getWidth() / sampling);
        int h = Math.max(1, toTransform.getHeight() / sampling);
        Bitmap small = Bitmap.createScaledBitmap(toTransform, w, h, true);
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        small.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // Radius 2 gives a 5x5 box of 25 samples. Coordinates past the edge are clamped,
                // repeating border pixels, so n is always (2r+1)^2.
                for (int dy = -radius; dy <= radius; dy++) {
                    for (int dx = -radius; dx <= radius; dx++) {
                        int sx = Math.min(w - 1, Math.max(0, x + dx));
                        int sy = Math.min(h - 1, Math.max(0, y + dy));
                        int c = in[sy * w + sx];
                        // The unsigned shift keeps alpha in 0..255 instead of sign-extending it.
                        a += c >>> 24;
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                        n++;
                    }
                }
                // Each channel is the truncated integer mean of the box.
                out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        Bitmap result = Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
        return Bitmap.createScaledBitmap(result, outWidth, outHeight, true);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(("blur" + radius + "_" + sampling).getBytes(Charset.forName("UTF-8")));
    }
}
