package com.dravelor.recorder.screen.recorder.media.metadata;

import com.dravelor.recorder.screen.recorder.media.util.RepairSize;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.Properties;
import java.io.StringReader;
import java.io.StringWriter;

/**
 * The recorder's own facts about a video (modified time, repair details, record mode), kept in a
 * "free" box at the end of the MP4 file, which players skip: 4-byte size, "free", "DUMD", then
 * key=value lines.
 */
public class MediaMetadata {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String MAGIC = "DUMD";

    private final Properties values = new Properties();

    public void setModifiedTime(long time) {
        values.setProperty("modifiedTime", String.valueOf(time));
    }

    public long getModifiedTime() {
        return Long.parseLong(values.getProperty("modifiedTime", "0"));
    }

    public String getBrokenFileName() {
        return values.getProperty("brokenFileName");
    }

    public RepairSize getFirstRepairSize() {
        return RepairSize.parse(values.getProperty("firstRepairSize"));
    }

    public RepairSize getLastRepairSize() {
        return RepairSize.parse(values.getProperty("lastRepairSize"));
    }

    public int getFirstRepairFrameRate() {
        return Integer.parseInt(values.getProperty("firstRepairFrameRate", "0"));
    }

    public int getRecordMode() {
        return Integer.parseInt(values.getProperty("recordMode", "0"));
    }

    /** The metadata at the end of the file, or null when it has none. */
    public static MediaMetadata fromFile(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            long start = findBox(raf);
            if (start < 0) {
                return null;
            }
            byte[] body = new byte[(int) (raf.length() - start - 12)];
            raf.seek(start + 12);
            raf.readFully(body);
            MediaMetadata metadata = new MediaMetadata();
            metadata.values.load(new StringReader(new String(body, UTF8)));
            return metadata;
        } finally {
            raf.close();
        }
    }

    /**
     * Writes the metadata at the end of the file, replacing what is there; with merge, keys the
     * file already has and this metadata lacks are kept.
     */
    public static void write(File file, MediaMetadata metadata, boolean merge) throws IOException {
        Properties values = new Properties();
        if (merge) {
            MediaMetadata old = fromFile(file);
            if (old != null) {
                values.putAll(old.values);
            }
        }
        values.putAll(metadata.values);
        StringWriter text = new StringWriter();
        values.store(text, null);
        byte[] body = text.toString().getBytes(UTF8);
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        try {
            long start = findBox(raf);
            if (start >= 0) {
                raf.setLength(start);
            }
            raf.seek(raf.length());
            raf.writeInt(12 + body.length);
            raf.write("free".getBytes(UTF8));
            raf.write(MAGIC.getBytes(UTF8));
            raf.write(body);
        } finally {
            raf.close();
        }
    }

    /** Offset of the metadata box among the file's top-level boxes, -1 when there is none. */
    private static long findBox(RandomAccessFile raf) throws IOException {
        long offset = 0;
        long length = raf.length();
        byte[] type = new byte[8];
        while (offset + 12 <= length) {
            raf.seek(offset);
            long size = raf.readInt() & 0xffffffffL;
            raf.readFully(type);
            if (size == 1) {
                raf.seek(offset + 8);
                size = raf.readLong();
            }
            if (size < 8 || offset + size > length) {
                return -1;
            }
            if ("freeDUMD".equals(new String(type, UTF8)) && offset + size == length) {
                return offset;
            }
            offset += size;
        }
        return -1;
    }
}
