package com.dravelor.recorder.audio.videoeditor.edit.crop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.MediaScanner;
import unnamed.SavePathHelper;
import unnamed.StorageUtils;

/**
 * Runs the crop of one picture: loads it (at most 2048 px a side), shows it in the crop view,
 * applies the crop frame to it and saves the result as a new JPEG in the screenshots folder.
 * Sizes are in the picture's pixels.
 */
public class CropController {
    private static final int MAX_SIDE = 2048;

    /** The frame was moved since the last crop was applied. */
    public boolean pendingCrop;

    private final Activity activity;
    private final CropImageView view;
    private final CropChangeListener2 listener;
    private CropResult cropResult;

    public CropController(Activity activity, CropImageView view, final Uri uri, final CropChangeListener2 listener) {
        this.activity = activity;
        this.view = view;
        this.listener = listener;
        Bitmap bitmap = load(uri);
        if (bitmap == null) {
            return;
        }
        cropResult = new CropResult(bitmap, view);
        view.setImageBitmapResetBase(bitmap);
        view.onFrameChanged = new Runnable() {
            @Override
            public void run() {
                pendingCrop = true;
            }
        };
        view.post(new Runnable() {
            @Override
            public void run() {
                listener.onImageLoaded(uri);
            }
        });
    }

    private Bitmap load(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(uri, options);
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            options.inMutable = true;
            return decode(uri, options);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    public CropResult getCropResult() {
        return cropResult;
    }

    /** Where the picture shows in the view. */
    public RectF getCropRect() {
        return view.getBitmapRect();
    }

    /** Ends doodling on the picture: the crop frame shows over it. */
    public void stopCrop() {
        view.setCropMode(true);
    }

    public void setCropMode(boolean on) {
        view.setCropMode(on);
    }

    public void setAspect(int x, int y) {
        view.setAspect(x, y);
        pendingCrop = true;
    }

    private float pictureScale() {
        RectF shown = view.getBitmapRect();
        return shown.isEmpty() ? 1F : cropResult.getBitmap().getWidth() / shown.width();
    }

    public int getCropWidth() {
        return Math.round(view.getFrame().width() * pictureScale());
    }

    public int getCropHeight() {
        return Math.round(view.getFrame().height() * pictureScale());
    }

    /** Cuts the picture to width x height from the frame's top left corner. */
    public void setCropSize(int width, int height) {
        if (cropResult == null) {
            return;
        }
        Bitmap source = cropResult.getBitmap();
        RectF shown = view.getBitmapRect();
        float scale = pictureScale();
        int x = Math.max(0, Math.round((view.getFrame().left - shown.left) * scale));
        int y = Math.max(0, Math.round((view.getFrame().top - shown.top) * scale));
        width = Math.min(width, source.getWidth() - x);
        height = Math.min(height, source.getHeight() - y);
        pendingCrop = false;
        if (width <= 0 || height <= 0 || (width == source.getWidth() && height == source.getHeight())) {
            return;
        }
        Bitmap cropped = Bitmap.createBitmap(source, x, y, width, height);
        cropResult.setBitmap(cropped);
        view.setImageBitmapResetBase(cropped);
        view.resetFrame();
        listener.refreshCropImage();
    }

    /** Applies the frame as it stands. */
    public void applyCrop() {
        setCropSize(getCropWidth(), getCropHeight());
    }

    public void saveCrop() {
        if (pendingCrop) {
            applyCrop();
        }
    }

    public int getTargetWidth() {
        return cropResult.getBitmap().getWidth();
    }

    public int getTargetHeight() {
        return cropResult.getBitmap().getHeight();
    }

    /** Puts the frame back over the whole picture of that size. */
    public void setTargetSize(int width, int height) {
        view.resetFrame();
    }

    /** Drops the frame's changes and hides it. */
    public void resetCrop() {
        pendingCrop = false;
        view.setCropMode(false);
    }

    /**
     * Writes the bitmap as a JPEG (via the temp file, so no half-written picture is ever listed)
     * off the main thread, then tells the listener on it.
     */
    public void saveResult(final Bitmap bitmap, final boolean keepBitmap) {
        new Thread("photo-save") {
            @Override
            public void run() {
                File temp = new File(StorageUtils.getTempFilePath());
                File dir = new File(SavePathHelper.getScreenshotDir());
                final File target = new File(dir, "Edit_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg");
                Throwable error = null;
                OutputStream out = null;
                try {
                    dir.mkdirs();
                    out = new FileOutputStream(temp);
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                        throw new IOException("could not encode the picture");
                    }
                    out.close();
                    out = null;
                    if (!temp.renameTo(target)) {
                        throw new IOException("could not write " + target);
                    }
                    MediaScanner.scanFile(activity, target.getAbsolutePath());
                } catch (IOException | RuntimeException e) {
                    error = e;
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (!keepBitmap) {
                        bitmap.recycle();
                    }
                }
                final Throwable failure = error;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            listener.onSaveSucceed(target.getAbsolutePath());
                        } else {
                            listener.onSaveError(failure);
                        }
                    }
                });
            }
        }.start();
    }

    /** The view no longer reports frame moves. */
    public void release() {
        view.onFrameChanged = null;
    }
}
