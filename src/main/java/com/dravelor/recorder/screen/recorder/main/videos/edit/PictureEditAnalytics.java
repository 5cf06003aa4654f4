/*
 * Each method sends one EventReporter event in category "picture_edit_details" with a fixed action
 * and a null label, so only how often each action happens is recorded, kept apart from the video
 * editor's "trim_details" events.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit;

import com.dravelor.recorder.screen.recorder.report.EventReporter;

/**
 * Events of the picture edit screen, as "picture_edit_details" events.
 */
public class PictureEditAnalytics {

    /**
     * add_click is also an action in "trim_details" (VideoEditReporter.logAddClick); the category
     * keeps the two counts apart.
     */
    public static void logAddClick() {
        EventReporter.reportEvent("picture_edit_details", "add_click", null);
    }

    public static void logCenterAdded() {
        EventReporter.reportEvent("picture_edit_details", "center_added", null);
    }

    public static void logCenterMoved() {
        EventReporter.reportEvent("picture_edit_details", "center_moved", null);
    }

    public static void logPickerResult() {
        EventReporter.reportEvent("picture_edit_details", "picker_result", null);
    }

    public static void logSeek() {
        EventReporter.reportEvent("picture_edit_details", "seek", null);
    }

    public static void logSlideEnd() {
        EventReporter.reportEvent("picture_edit_details", "slide_end", null);
    }

    public static void logSnippetEdited() {
        EventReporter.reportEvent("picture_edit_details", "snippet_edited", null);
    }
}
