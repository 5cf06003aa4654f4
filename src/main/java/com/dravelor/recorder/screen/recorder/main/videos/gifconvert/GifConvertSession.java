/*
 * Converts a time range of a video into an animated GIF file. convert samples one frame per 100 ms
 * through VideoFrameExtractor and writes the header using the first frame's size. Each frame then
 * gets a graphic control block, an image descriptor and LZW data, and the trailer ends the file.
 * cancel may come from another thread: the volatile flag is checked before each frame and again at
 * the end, and unfinished or cancelled output is deleted.
 */
package com.dravelor.recorder.screen.recorder.main.videos.gifconvert;

import android.graphics.Bitmap;

import com.dravelor.recorder.screen.recorder.media.VideoFrameExtractor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * One conversion of a video range into an animated GIF: frames every 100 ms (10 per second, the
 * longer side at most 360 px) from the video, written as GIF89a with a 6x6x6 colour cube and LZW.
 * cancel() stops it between frames; the partial file is deleted.
 */
public class GifConvertSession {
    /**
     * Also used as the GIF frame delay: 100 ms is written as 10 hundredths of a second, so
     * playback keeps the sampling rate.
     */
    static final int FRAME_INTERVAL_MS = 100;
    /**
     * Handed to the extractor as its size limit.
     */
    private static final int MAX_SIDE = 360;

    public interface ProgressListener {
        void onProgress(int percent);
    }

    /**
     * volatile because cancel is called from a different thread than the one running convert's
     * loop.
     */
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Writes the frames of [startMs, endMs) to output. Returns false when cancelled.
     *
     * @throws IOException when the video gives no frame or the file cannot be written
     */
    public boolean convert(String videoPath, long startMs, long endMs, File output, ProgressListener listener)
            throws IOException {
        VideoFrameExtractor extractor = new VideoFrameExtractor();
        OutputStream out = null;
        int frames = 0;
        boolean complete = false;
        try {
            extractor.setMaxSize(MAX_SIDE);
            extractor.setDataSource(videoPath);
            out = new BufferedOutputStream(new FileOutputStream(output));
            // The frame count is the range length divided by 100 ms, rounded up, and at least 1: 0
            // to 1050 ms gives (1050 + 99) / 100 = 11, and an empty or reversed range gives 1.
            int total = (int) Math.max(1, (endMs - startMs + FRAME_INTERVAL_MS - 1) / FRAME_INTERVAL_MS);
            int width = 0;
            int height = 0;
            for (int i = 0; i < total; i++) {
                if (cancelled) {
                    break;
                }
                // Frame i is taken at startMs + 100 * i ms, passed multiplied by 1000: i = 3 from
                // 2000 ms asks for 2300000.
                Bitmap frame = extractor.getFrameAtTime((startMs + (long) i * FRAME_INTERVAL_MS) * 1000L, false);
                if (frame == null) {
                    // Frames the extractor cannot give are skipped; progress still advances
                    // because it is based on i, not on frames written.
                    continue;
                }
                // The first frame written fixes the GIF size, and later frames of another size are
                // scaled to it, because every frame is drawn at the full logical screen size.
                if (frames == 0) {
                    width = frame.getWidth();
                    height = frame.getHeight();
                    writeHeader(out, width, height);
                } else if (frame.getWidth() != width || frame.getHeight() != height) {
                    frame = Bitmap.createScaledBitmap(frame, width, height, true);
                }
                writeFrame(out, frame, width, height);
                frames++;
                if (listener != null) {
                    // Percent of sampled times passed: with 11 frames, i = 4 reports 500 / 11 =
                    // 45.
                    listener.onProgress((i + 1) * 100 / total);
                }
            }
            if (frames > 0) {
                // Trailer byte; with no frames it is not written and the file is deleted below.
                out.write(0x3B);
            }
            // Reached only when the loop ends without an exception.
            complete = true;
        } finally {
            boolean closed = false;
            try {
                if (out != null) {
                    out.close();
                }
                closed = true;
            } finally {
                extractor.release();
                // Deletes the file when writing threw or closing failed, so no truncated GIF is
                // left; the extractor is released in every case.
                if (out != null && !(complete && closed)) {
                    output.delete();
                }
            }
        }
        // Checked after the loop, so a cancel arriving after the last frame still deletes the file
        // and returns false; zero frames without a cancel becomes an IOException.
        if (cancelled || frames == 0) {
            output.delete();
            if (!cancelled) {
                throw new IOException("no frame in " + videoPath);
            }
            return false;
        }
        return true;
    }

    private static void writeHeader(OutputStream out, int width, int height) throws IOException {
        // The header is followed by the logical screen descriptor: size as little-endian shorts,
        // packed byte 0xF7 (global table present, 8-bit colour, table size 2^(7+1) = 256),
        // background index 0 and aspect 0.
        out.write("GIF89a".getBytes("US-ASCII"));
        writeShort(out, width);
        writeShort(out, height);
        out.write(0xF7); // global colour table of 256 entries
        out.write(0);
        out.write(0);
        // Index i maps to red i / 36, green i / 6 % 6 and blue i % 6, each step worth 51: i = 43
        // gives (51, 51, 51) and i = 215 gives (255, 255, 255).
        for (int i = 0; i < 256; i++) {
            // 216 cube colours, the rest black
            int r = i < 216 ? i / 36 * 51 : 0;
            int g = i < 216 ? i / 6 % 6 * 51 : 0;
            int b = i < 216 ? i % 6 * 51 : 0;
            out.write(r);
            out.write(g);
            out.write(b);
        }
        // loop forever
        out.write(new byte[]{0x21, (byte) 0xFF, 0x0B});
        // The application extension bytes 0x21 0xFF and block size 11 precede this name; after it
        // come a 3-byte sub-block (id 1, loop count 0 as a little-endian short) and terminator 0.
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        out.write(new byte[]{3, 1, 0, 0, 0});
    }

    private static void writeFrame(OutputStream out, Bitmap frame, int width, int height) throws IOException {
        // Graphic control extension: size 4, packed 0 (no transparency, no disposal), then the
        // delay, transparent index 0 and the terminator.
        out.write(new byte[]{0x21, (byte) 0xF9, 4, 0});
        writeShort(out, FRAME_INTERVAL_MS / 10);
        out.write(0);
        out.write(0);
        // Image descriptor at (0, 0) covering the whole screen with flags 0 (no local colour
        // table, not interlaced), so the global cube applies.
        out.write(0x2C);
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, width);
        writeShort(out, height);
        out.write(0);
        int[] pixels = new int[width * height];
        // The bitmap must be exactly width by height, which the scaling in convert ensures.
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] indices = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            // Each channel is rounded to the nearest of 0..5 by (v + 25) / 51: 255 gives 5, 26
            // gives 1 and 25 gives 0. The index r*36 + g*6 + b matches the header's cube, and
            // alpha is ignored.
            int c = pixels[i];
            indices[i] = (byte) (((c >> 16 & 0xFF) + 25) / 51 * 36 + ((c >> 8 & 0xFF) + 25) / 51 * 6 + ((c & 0xFF) + 25) / 51);
        }
        // LZW minimum code size 8; the block terminator 0 follows the data.
        out.write(8);
        new LzwWriter(out).write(indices);
        out.write(0);
    }

    private static void writeShort(OutputStream out, int value) throws IOException {
        // Low byte first: 360 is written as 0x68, then 0x01.
        out.write(value & 0xFF);
        out.write(value >> 8 & 0xFF);
    }

    /** GIF LZW with 8-bit symbols: clear 256, end 257, codes up to 12 bits, in 255-byte blocks. */
    private static class LzwWriter {
        /**
         * block buffers one data sub-block. bitBuffer holds the bits not yet written, lowest
         * first, and bitCount counts them (under 8 between calls).
         */
        private final OutputStream out;
        private final byte[] block = new byte[255];
        private int blockSize;
        private int bitBuffer;
        private int bitCount;

        LzwWriter(OutputStream out) {
            this.out = out;
        }

        /**
         * data must not be empty, since data[0] starts the first string. The table maps prefix
         * code << 8 | next byte to a code. A hit extends the current string; a miss writes the
         * prefix and adds the pair as nextCode.
         */
        void write(byte[] data) throws IOException {
            Map<Integer, Integer> table = new HashMap<>();
            int codeSize = 9;
            int nextCode = 258;
            writeCode(256, codeSize);
            int prefix = data[0] & 0xFF;
            for (int i = 1; i < data.length; i++) {
                int symbol = data[i] & 0xFF;
                Integer code = table.get(prefix << 8 | symbol);
                if (code != null) {
                    prefix = code;
                    continue;
                }
                writeCode(prefix, codeSize);
                if (nextCode < 4096) {
                    // The width grows when the code about to be added equals 1 << codeSize: adding
                    // 512 switches from 9 to 10 bits for the codes that follow.
                    if (nextCode == 1 << codeSize) {
                        codeSize++;
                    }
                    table.put(prefix << 8 | symbol, nextCode++);
                } else {
                    // Once all 4096 codes are used, a clear code is written at 12 bits and the
                    // table and width reset instead of adding.
                    writeCode(256, codeSize);
                    table.clear();
                    codeSize = 9;
                    nextCode = 258;
                }
                prefix = symbol;
            }
            writeCode(prefix, codeSize);
            if (nextCode == 1 << codeSize && codeSize < 12) {
                // the decoder widens its codes once its table reaches this size
                codeSize++;
            }
            writeCode(257, codeSize);
            // The final partial byte is padded with zero bits, then the short last sub-block is
            // flushed with its length.
            if (bitCount > 0) {
                writeByte(bitBuffer & 0xFF);
            }
            if (blockSize > 0) {
                out.write(blockSize);
                out.write(block, 0, blockSize);
            }
        }

        private void writeCode(int code, int size) throws IOException {
            // Codes are packed lowest bit first; bitCount is below 8 on entry, so a 12-bit code
            // fits in the int.
            bitBuffer |= code << bitCount;
            bitCount += size;
            while (bitCount >= 8) {
                writeByte(bitBuffer & 0xFF);
                bitBuffer >>>= 8;
                bitCount -= 8;
            }
        }

        private void writeByte(int b) throws IOException {
            block[blockSize++] = (byte) b;
            // A full sub-block is written with length byte 255, and the buffer is reused.
            if (blockSize == 255) {
                out.write(255);
                out.write(block);
                blockSize = 0;
            }
        }
    }
}
