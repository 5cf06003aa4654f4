package com.dravelor.recorder.screen.recorder.main.picture.stitch;

import android.graphics.Bitmap;

import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;

import java.util.Arrays;

/**
 * Finds where two screenshots of one scrolled page join. Rows that both images share at their top
 * (a fixed header such as the status bar) are skipped in the second; the rest of the second image's
 * first rows are then looked for in the first image, the longest overlap first, and must match
 * down to the first image's bottom. Result: cut the first image at firstBottomY and start the second at
 * secondTopY, in bitmap pixels.
 */
public class SeamMatcher {
    public interface Callback {
        void onSuccess(Result result);

        void onFail();

        void onCancel();
    }

    public static class Result {
        public final int firstBottomY;
        public final int secondTopY;

        public Result(int firstBottomY, int secondTopY) {
            this.firstBottomY = firstBottomY;
            this.secondTopY = secondTopY;
        }
    }

    /** A task to run off the UI thread; it calls back on the UI thread. */
    public Runnable createMatchTask(final Bitmap first, final Bitmap second, final Callback callback) {
        return new Runnable() {
            @Override
            public void run() {
                final Result result = first == null || second == null || first.isRecycled() || second.isRecycled()
                        ? null : match(first, second);
                ThreadUtils.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (first == null || second == null) {
                            callback.onCancel();
                        } else if (result == null) {
                            callback.onFail();
                        } else {
                            callback.onSuccess(result);
                        }
                    }
                });
            }
        };
    }

    /** The join of the two images, or null when they share no scrolled content. */
    public static Result match(Bitmap first, Bitmap second) {
        if (first.getWidth() != second.getWidth()) {
            return null;
        }
        int width = first.getWidth();
        int h1 = first.getHeight();
        int h2 = second.getHeight();
        int[][] rows1 = rows(first);
        int[][] rows2 = rows(second);
        int header = 0;
        while (header < Math.min(h1, h2) && Arrays.equals(rows1[header], rows2[header])) {
            header++;
        }
        if (header >= Math.min(h1, h2) || width == 0) {
            return null;
        }
        // from the top down, so the longest overlap wins
        for (int y = header + 1; y < h1 - 1; y++) {
            int overlap = Math.min(h1 - y, h2 - header);
            boolean matched = true;
            for (int k = 0; k < overlap && matched; k++) {
                matched = Arrays.equals(rows1[y + k], rows2[header + k]);
            }
            if (matched && overlap >= 2) {
                return new Result(y, header);
            }
        }
        return null;
    }

    private static int[][] rows(Bitmap bitmap) {
        int[][] rows = new int[bitmap.getHeight()][bitmap.getWidth()];
        for (int y = 0; y < rows.length; y++) {
            bitmap.getPixels(rows[y], 0, bitmap.getWidth(), 0, y, bitmap.getWidth(), 1);
        }
        return rows;
    }
}
