/*
 * Configures the app-wide Glide instance to decode still frames from video files opened as
 * ParcelFileDescriptor, either as a raw Bitmap or wrapped in a BitmapDrawable, with both decoders
 * sharing Glide's bitmap pool. It also makes every request default to RGB_565 output and turns off
 * the legacy manifest scan for modules.
 */
package com.dravelor.recorder.audio.videoeditor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapDrawableDecoder;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;

public class GlobalGlideConfig extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        Resources resources = context.getResources();
        Class fileDescriptorClass = ParcelFileDescriptor.class;
        Class bitmapClass = Bitmap.class;
        BitmapPool bitmapPool = glide.getBitmapPool();
        // append places this decoder after any decoders already registered for the same source and
        // result types in the named bucket, so it is tried after them.
        registry.append("Bitmap", fileDescriptorClass, bitmapClass, new VideoBitmapDecoder(bitmapPool));
        registry.append("BitmapDrawable", ParcelFileDescriptor.class, BitmapDrawable.class, new BitmapDrawableDecoder(resources, bitmapPool, new VideoBitmapDecoder(bitmapPool)));
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_RGB_565));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
