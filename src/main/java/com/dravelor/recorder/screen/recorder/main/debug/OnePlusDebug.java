/*
 * Reports missing files, playback errors and video parse diagnostics to EventReporter. Exception
 * reports and parse collection only happen when debugEnabled is true; the missing-file event is
 * sent regardless. collectVideoParseInfo builds one underscore-joined string on a background
 * thread. It records whether the file exists, what MediaUtils.getTrackFormats returned, how an
 * Mp4Parser run in debug mode went, and the SDK level. reportParseInfo then sends that string both
 * as an "other" event and as the message of a VideoParseInfo exception. The private exception
 * classes only carry messages into exception reports.
 */
package com.dravelor.recorder.screen.recorder.main.debug;

import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.dravelor.recorder.screen.recorder.media.mp4.Mp4Parser;
import com.dravelor.recorder.screen.recorder.media.mp4.track.VideoTrack;
import com.dravelor.recorder.screen.recorder.media.util.MediaUtils;
import com.dravelor.recorder.screen.recorder.report.AppLoggerTracker;
import com.dravelor.recorder.screen.recorder.report.EventReporter;
import com.dravelor.recorder.screen.recorder.utils.DeviceUtils;
import com.dravelor.recorder.screen.recorder.utils.FileUtils;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;

public class OnePlusDebug {

    /**
     * Evaluated once, when the class is initialized, from DeviceUtils. It gates every exception
     * report and the parse-info collection below.
     */
    private static final boolean debugEnabled = DeviceUtils.isOnePlus();

    /**
     * Only the exception report depends on debugEnabled; the event bundle is reported and logged
     * on every device.
     */
    public static void reportFileNotFound(String filePath, String source) {
        if (debugEnabled) {
            EventReporter.reportException(new FileNotFoundException(filePath + " not found. <" + source + ">"));
        }
        Bundle data = new Bundle();
        data.putString("event", "play_file_not_found");
        data.putString("value", filePath);
        data.putString("source", source);
        EventReporter.reportEvent("other", data);
        AppLoggerTracker.getInstance().logEvent("other", data);
    }

    /**
     * Does nothing at all when debugEnabled is false.
     */
    public static void reportPlayError(String filePath, String parseInfo) {
        if (debugEnabled) {
            EventReporter.reportException(new PlayErrorException(parseInfo));
            collectVideoParseInfo(filePath, "playError");
        }
    }

    // Collects extractor and MP4 parser diagnostics for the file and reports them.
    public static void collectVideoParseInfo(final String filePath, final String extra) {
        // Also requires API level 26 (O) or higher, otherwise the call is a no-op. The work runs
        // through ThreadUtils.execute so the file checks and parsing stay off the caller's thread.
        if (debugEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    StringBuilder msg = new StringBuilder(filePath + "_" + extra);
                    if (!FileUtils.exists(filePath)) {
                        msg.append("_FileNotFound");
                    }
                    // Extractor success is judged only by the second slot being non-null; the
                    // first slot's presence is then appended as true or false.
                    MediaFormat[] videoTrackFormats = MediaUtils.getTrackFormats(filePath);
                    if (videoTrackFormats[1] != null) {
                        msg.append("_MediaExtractorOK_true_").append(videoTrackFormats[0] != null);
                    } else {
                        msg.append("_MediaExtractorFailed");
                    }
                    Mp4Parser parser = new Mp4Parser();
                    // Debug mode makes a parse log available from getParseLog. It is appended
                    // after a successful parse, and after a failed one only when non-empty.
                    parser.setDebugEnabled(true);
                    try {
                        parser.start(filePath);
                        VideoTrack trackInfo = parser.getVideoTrack();
                        if (trackInfo != null) {
                            msg.append("_MP4Parser_").append(trackInfo.name).append("_")
                                    .append(trackInfo.sampleTable.count).append("_")
                                    .append(trackInfo.sampleTable.entries.length);
                            String e = parser.getParseLog();
                            msg.append("_").append(e);
                        } else {
                            msg.append("_MP4ParserNoVideoTrack");
                        }
                    } catch (Exception e) {
                        // The cause's message is appended with no separator; an empty string is
                        // appended when there is no cause.
                        msg.append("_MP4ParserFailed_").append(e.getMessage()).append(e.getCause() != null ? e.getCause().getMessage() : "");
                        String je = parser.getParseLog();
                        if (!TextUtils.isEmpty(je)) {
                            msg.append("_").append(je);
                        }
                    }
                    // Ends the message with the SDK level, e.g. "_android28".
                    msg.append("_android").append(Build.VERSION.SDK_INT);
                    reportParseInfo(msg.toString());
                }
            });
        }
    }

    /**
     * The same text goes out twice: once as the one_plus_parse_info event value and once as a
     * VideoParseInfo exception message.
     */
    private static void reportParseInfo(String parseInfo) {
        Bundle data = new Bundle();
        data.putString("event", "one_plus_parse_info");
        data.putString("value", parseInfo);
        EventReporter.reportEvent("other", data);
        EventReporter.reportException(new VideoParseInfo(parseInfo));
    }

    @Keep
    private static class FileNotFoundException extends Exception {

        FileNotFoundException(String msg) {
            super(msg);
        }
    }

    @Keep
    private static class PlayErrorException extends Exception {

        PlayErrorException(String msg) {
            super(msg);
        }
    }

    @Keep
    private static class VideoParseInfo extends Exception {

        VideoParseInfo(String msg) {
            super(msg);
        }
    }
}
