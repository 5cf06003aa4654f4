/*
 * Each method sends one "trim_details" EventReporter event with a fixed action; logConfirm,
 * logEnter and logPreview pass the caller's label, logLoopChanged sends its flag, and the rest
 * send null.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit;

import com.dravelor.recorder.screen.recorder.report.EventReporter;

/**
 * Events of the music edit screen and of leaving an edit, as "trim_details" events.
 */
public class VideoEditReporter {

    public static void logAddClick() {
        EventReporter.reportEvent("trim_details", "add_click", null);
    }

    public static void logCancel() {
        EventReporter.reportEvent("trim_details", "cancel", null);
    }

    public static void logConfirm(String label) {
        EventReporter.reportEvent("trim_details", "confirm", label);
    }

    public static void logEnter(String label) {
        EventReporter.reportEvent("trim_details", "enter", label);
    }

    public static void logLeave() {
        EventReporter.reportEvent("trim_details", "leave", null);
    }

    /**
     * The label is the boolean as text, "true" or "false", through String.valueOf.
     */
    public static void logLoopChanged(boolean value) {
        EventReporter.reportEvent("trim_details", "loop_changed", String.valueOf(value));
    }

    /**
     * Same action as EditAnalytics.reportPreview and trackPreview.
     */
    public static void logPreview(String label) {
        EventReporter.reportEvent("trim_details", "preview", label);
    }

    public static void reportDiscard() {
        EventReporter.reportEvent("trim_details", "discard", null);
    }
}
