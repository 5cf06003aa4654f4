package com.dravelor.recorder.screen.recorder.main.debug;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The player's play error report: on a OnePlus device it also reports how the file parses (the
 * device is read once, as the class loads). Robolectric's MediaMuxer writes no MP4 boxes, so the
 * file is built box by box: an audio track, then a video track of two samples.
 */
@RunWith(RobolectricTestRunner.class)
public class OnePlusDebugTest {

    private static byte[] box(String type, byte[]... parts) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            body.write(part);
        }
        return ByteBuffer.allocate(8 + body.size()).putInt(8 + body.size())
                .put(type.getBytes("ISO-8859-1")).put(body.toByteArray()).array();
    }

    private static byte[] ints(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(4 * values.length);
        for (int value : values) {
            buffer.putInt(value);
        }
        return buffer.array();
    }

    private static byte[] track(String handler, byte[]... more) throws IOException {
        byte[] hdlr = box("hdlr", ints(0, 0), handler.getBytes("ISO-8859-1"), ints(0, 0, 0), new byte[1]);
        return box("trak", box("mdia", hdlr, box("minf", more)));
    }

    private static void waitForLog(String part) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventReporter")) {
                if (item.msg.contains(part) || (item.throwable != null && String.valueOf(item.throwable).contains(part))) {
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no report with " + part);
    }

    @Test
    public void playErrorOnAOnePlusReportsTheParsedVideoTrack() throws Exception {
        ShadowBuild.setManufacturer("OnePlus");
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        FileOutputStream out = new FileOutputStream(video);
        out.write(box("ftyp", "isom".getBytes("ISO-8859-1"), ints(0)));
        out.write(box("moov", track("soun"), track("vide", box("stbl", box("stsz", ints(0, 0, 2, 100, 200))))));
        out.close();

        OnePlusDebug.reportPlayError(video.getPath(), "decoder error");
        waitForLog("PlayErrorException: decoder error");
        // this host's extractor reads no files; the parser finds the video track and its two samples
        waitForLog(video.getPath() + "_playError_MediaExtractorFailed_MP4Parser_vide_2_2_");

        String missing = video.getPath() + ".gone";
        OnePlusDebug.reportFileNotFound(missing, "player");
        waitForLog("FileNotFoundException: " + missing + " not found. <player>");
        waitForLog("event=play_file_not_found");
        OnePlusDebug.collectVideoParseInfo(missing, "check");
        // the same text goes out as an event and as an exception
        waitForLog("event=one_plus_parse_info, value=" + missing + "_check_FileNotFound_MediaExtractorFailed_MP4ParserFailed_");
        waitForLog("VideoParseInfo: " + missing + "_check_FileNotFound_MediaExtractorFailed_MP4ParserFailed_");
    }
}
