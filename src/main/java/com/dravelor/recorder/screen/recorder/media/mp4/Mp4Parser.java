/*
 * Reads the file's box tree recursively. start() opens the file and scans the top level, and
 * parseBoxes() descends into container boxes, passing along the track being filled. Each trak box
 * is parsed into a fresh VideoTrack, whose hdlr box sets its name and whose stsz box sets its
 * sample sizes. The first track whose handler starts with "vide" is kept, and after that later
 * trak boxes are skipped. Calling start() again appends to the same log and keeps the earlier
 * video track.
 */
package com.dravelor.recorder.screen.recorder.media.mp4;

import com.dravelor.recorder.screen.recorder.media.mp4.track.VideoTrack;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Walks the boxes of an MP4 file (moov, trak, mdia, hdlr, minf, stbl, stsz) and keeps the first
 * video track. With debug on, the boxes met are logged as "type@offset;".
 */
public class Mp4Parser {
    private boolean debugEnabled;
    private final StringBuilder parseLog = new StringBuilder();
    private VideoTrack videoTrack;

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public void start(String path) throws IOException {
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            parseBoxes(file, 0, file.length(), null);
        } finally {
            file.close();
        }
    }

    private void parseBoxes(RandomAccessFile file, long start, long end, VideoTrack track) throws IOException {
        long offset = start;
        while (offset + 8 <= end) {
            file.seek(offset);
            long size = file.readInt() & 0xffffffffL;
            byte[] typeBytes = new byte[4];
            file.readFully(typeBytes);
            String type = new String(typeBytes, "ISO-8859-1");
            int header = 8;
            // Size 1 means a 64-bit size follows the type, which makes a 16-byte header; size 0
            // means the box runs to the end of its parent.
            if (size == 1) {
                size = file.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - offset;
            }
            // A size smaller than its own header or reaching past the parent's end fails the whole
            // parse, instead of looping or reading outside the box.
            if (size < header || offset + size > end) {
                throw new IOException("bad box " + type + " at " + offset);
            }
            if (debugEnabled) {
                parseLog.append(type).append('@').append(offset).append(';');
            }
            long body = offset + header;
            if ("moov".equals(type) || "mdia".equals(type) || "minf".equals(type) || "stbl".equals(type)) {
                parseBoxes(file, body, offset + size, track);
            } else if ("trak".equals(type) && videoTrack == null) {
                VideoTrack candidate = new VideoTrack();
                parseBoxes(file, body, offset + size, candidate);
                if ("vide".equals(candidate.name) || (candidate.name != null && candidate.name.startsWith("vide"))) {
                    videoTrack = candidate;
                }
            } else if ("hdlr".equals(type) && track != null) {
                // The hdlr body holds 4 bytes of version and flags, then 4 pre-defined bytes, then
                // the 4-byte handler type, such as "vide".
                file.seek(body + 8);
                byte[] handler = new byte[4];
                file.readFully(handler);
                track.name = new String(handler, "ISO-8859-1");
            } else if ("stsz".equals(type) && track != null) {
                // After version and flags, the stsz body holds a common sample size and the sample
                // count; one entry per sample follows only when the common size is 0, and
                // otherwise entries stays empty.
                file.seek(body + 4);
                int sampleSize = file.readInt();
                int count = file.readInt();
                track.sampleTable.count = count;
                int[] entries = new int[sampleSize == 0 ? count : 0];
                for (int i = 0; i < entries.length; i++) {
                    entries[i] = file.readInt();
                }
                track.sampleTable.entries = entries;
            }
            offset += size;
        }
    }

    public VideoTrack getVideoTrack() {
        return videoTrack;
    }

    public String getParseLog() {
        return parseLog.toString();
    }
}
