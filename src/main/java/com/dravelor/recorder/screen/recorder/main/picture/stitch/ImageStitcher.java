/*
 * Builds one tall bitmap from a vertical band of each input image, then saves it as a PNG at the
 * configured output path. First a pass reads only image sizes, to fix every band's source
 * rectangle and its height once scaled to the first image's width. That pass also adds up the
 * total height, so the canvas is allocated only once. A second pass decodes each image in full,
 * draws its band, and frees it before going on to the next.
 */
package com.dravelor.recorder.screen.recorder.main.picture.stitch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Stitches image slices into one long PNG: each image's rows from top (inclusive) to bottom
 * (exclusive), in source pixels, one under the other, scaled to the first image's width, with
 * spacing white pixels between them.
 */
public class ImageStitcher {
    /**
     * Pixels left between two bands; none is added above the first band or below the last one.
     */
    private int spacing;
    private String outputPath;

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    /** The saved file's path, or null when an image cannot be read or the file not written. */
    public String stitch(List<String> paths, List<Pair<Integer, Integer>> seams) {
        // Each path needs exactly one seam pair (top, bottom); if the list is empty, the counts
        // differ or no output path is set, nothing is done.
        if (paths.isEmpty() || paths.size() != seams.size() || outputPath == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Only the size is read here; the first image's width becomes the width of the output.
        BitmapFactory.decodeFile(paths.get(0), bounds);
        int width = bounds.outWidth;
        if (width <= 0) {
            return null;
        }
        Rect[] sources = new Rect[paths.size()];
        int[] heights = new int[paths.size()];
        int total = 0;
        for (int i = 0; i < paths.size(); i++) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(paths.get(i), opts);
            if (opts.outWidth <= 0) {
                return null;
            }
            // A seam that runs past the image is clamped to its rows; an empty or inverted band
            // then makes the whole stitch fail.
            int top = Math.max(0, seams.get(i).first);
            int bottom = Math.min(opts.outHeight, seams.get(i).second);
            if (bottom <= top) {
                return null;
            }
            sources[i] = new Rect(0, top, opts.outWidth, bottom);
            // The band keeps its aspect ratio at the output width; for example, rows 200 to 1000
            // of a 1080-wide image, output 720 wide, give round(800 * 720 / 1080) = 533.
            heights[i] = Math.round((bottom - top) * (float) width / opts.outWidth);
            // Spacing is added only before the second and later bands; three bands of 500 with
            // spacing 10 add up to 1520.
            total += heights[i] + (i > 0 ? spacing : 0);
        }
        Bitmap result = Bitmap.createBitmap(width, total, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The white fill is what shows in the spacing gaps.
        canvas.drawColor(Color.WHITE);
        int y = 0;
        for (int i = 0; i < paths.size(); i++) {
            // A full decode of each image, freed right after it is drawn, so at most one source
            // bitmap sits in memory next to the result.
            Bitmap image = BitmapFactory.decodeFile(paths.get(i));
            if (image == null) {
                result.recycle();
                return null;
            }
            // Only the band rows are drawn, scaled into a slot the full output width wide at the
            // current y.
            canvas.drawBitmap(image, sources[i], new Rect(0, y, width, y + heights[i]), null);
            image.recycle();
            y += heights[i] + spacing;
        }
        File file = new File(outputPath);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            if (!result.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
        } catch (IOException e) {
            // A partly written file is removed when writing throws.
            file.delete();
            return null;
        } finally {
            // Runs on every way out of the try, so the result bitmap is freed whether or not the
            // save worked.
            result.recycle();
        }
        return outputPath;
    }
}
