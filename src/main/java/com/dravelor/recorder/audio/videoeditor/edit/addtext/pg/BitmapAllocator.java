package com.dravelor.recorder.audio.videoeditor.edit.addtext.pg;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;

/**
 * Eagerly created singleton.
 */
public class BitmapAllocator {
    private static BitmapAllocator instance = new BitmapAllocator();

    private BitmapAllocator() {
    }

    public static BitmapAllocator getInstance() {
        return instance;
    }

    // Retries the allocation after requesting garbage collection
    public Bitmap createBitmap(int width, int height, Config config) {
        // Up to three attempts, with two GC requests before each retry; a null config means
        // ARGB_8888. NullPointerException and IllegalArgumentException are caught, and also
        // OutOfMemoryError on the first attempt. Returns
        // null when every attempt fails, e.g. width or height ≤ 0.
        boolean error = false;
        if (config == null) {
            config = Config.ARGB_8888;
        }
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, config);
        } catch (NullPointerException e) {
            error = true;
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            error = true;
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            error = true;
            e.printStackTrace();
        }
        if (bitmap == null || error) {
            System.gc();
            System.gc();
            // Reset so that the third attempt depends only on the outcome of the second.
            error = false;
            try {
                bitmap = Bitmap.createBitmap(width, height, config);
            } catch (NullPointerException e) {
                error = true;
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                error = true;
                e.printStackTrace();
            }
        }
        if (bitmap == null || error) {
            System.gc();
            System.gc();
            try {
                bitmap = Bitmap.createBitmap(width, height, config);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
