package com.dravelor.recorder.screen.recorder.media.report;

/**
 * Where the media engine sends its errors and events.
 */
public interface MediaReportListener {

    void onError(Throwable e);

    void onError(String message, Throwable e);

    void onEvent(String category, String type, String object);
}
