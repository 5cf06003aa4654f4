/*
 * Thin wrappers that each send one EventReporter event in category "trim_details", with the action
 * fixed by the method and the label passed through; methods without a parameter send a null label.
 * Reports see the action strings, not the method names, so renaming a method changes nothing but
 * changing a string splits the event. Several wrappers share or nearly share actions, so which one
 * a screen calls decides how its taps are counted.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit;

import com.dravelor.recorder.screen.recorder.report.EventReporter;

/**
 * What the user does on the edit screens, reported as "trim_details" events named after the method.
 */
public class EditAnalytics {

    public static void logAddSource(String label) {
        EventReporter.reportEvent("trim_details", "add_source", label);
    }

    public static void logClick(String label) {
        EventReporter.reportEvent("trim_details", "click", label);
    }

    public static void logDeleteBackground() {
        EventReporter.reportEvent("trim_details", "delete_background", null);
    }

    /**
     * edit_start is a separate action from edit_finished (trackEditFinished) and edit_saved
     * (reportEditSaved), and each is counted on its own.
     */
    public static void logEditStart(String label) {
        EventReporter.reportEvent("trim_details", "edit_start", label);
    }

    public static void logShow(String label) {
        EventReporter.reportEvent("trim_details", "show", label);
    }

    /**
     * add_clicked differs from add_click, which VideoEditReporter.logAddClick sends in the same
     * category.
     */
    public static void reportAddClicked() {
        EventReporter.reportEvent("trim_details", "add_clicked", null);
    }

    public static void reportCaptionAdded() {
        EventReporter.reportEvent("trim_details", "caption_added", null);
    }

    public static void reportCursorDrag() {
        EventReporter.reportEvent("trim_details", "cursor_drag", null);
    }

    public static void reportCursorTouch() {
        EventReporter.reportEvent("trim_details", "cursor_touch", null);
    }

    public static void reportDoneClick(String label) {
        EventReporter.reportEvent("trim_details", "done_click", label);
    }

    public static void reportEditClicked() {
        EventReporter.reportEvent("trim_details", "edit_clicked", null);
    }

    public static void reportEditSaved(String label) {
        EventReporter.reportEvent("trim_details", "edit_saved", label);
    }

    public static void reportIntroTab() {
        EventReporter.reportEvent("trim_details", "intro_tab", null);
    }

    public static void reportIntroTemplate(String label) {
        EventReporter.reportEvent("trim_details", "intro_template", label);
    }

    public static void reportOutroTab() {
        EventReporter.reportEvent("trim_details", "outro_tab", null);
    }

    public static void reportOutroTemplate(String label) {
        EventReporter.reportEvent("trim_details", "outro_template", label);
    }

    /**
     * Sends the same "preview" action as trackPreview and VideoEditReporter.logPreview, so events
     * from these three can only be told apart by their label.
     */
    public static void reportPreview(String label) {
        EventReporter.reportEvent("trim_details", "preview", label);
    }

    /**
     * Same action as the overload below but with a null label; "preview_click" is also a different
     * action from "preview_clicked", which reportPreviewClicked sends.
     */
    public static void reportPreviewClick() {
        EventReporter.reportEvent("trim_details", "preview_click", null);
    }

    public static void reportPreviewClick(String label) {
        EventReporter.reportEvent("trim_details", "preview_click", label);
    }

    public static void reportPreviewClicked(String label) {
        EventReporter.reportEvent("trim_details", "preview_clicked", label);
    }

    /**
     * range_container_touched and range_seek_bar_touched are separate actions, both sent with no
     * label.
     */
    public static void reportRangeContainerTouched() {
        EventReporter.reportEvent("trim_details", "range_container_touched", null);
    }

    public static void reportRangeSeekBarTouched() {
        EventReporter.reportEvent("trim_details", "range_seek_bar_touched", null);
    }

    public static void reportRotateClick() {
        EventReporter.reportEvent("trim_details", "rotate_click", null);
    }

    /**
     * save, save_click (reportSaveClick) and saved (reportSaved) are three separate actions, each
     * with its own label.
     */
    public static void reportSave(String label) {
        EventReporter.reportEvent("trim_details", "save", label);
    }

    public static void reportSaveClick(String label) {
        EventReporter.reportEvent("trim_details", "save_click", label);
    }

    public static void reportSaved(String label) {
        EventReporter.reportEvent("trim_details", "saved", label);
    }

    public static void reportSnippetMoved(String label) {
        EventReporter.reportEvent("trim_details", "snippet_moved", label);
    }

    public static void reportSnippetResized() {
        EventReporter.reportEvent("trim_details", "snippet_resized", null);
    }

    public static void reportSpeedApplied() {
        EventReporter.reportEvent("trim_details", "speed_applied", null);
    }

    public static void reportSpeedDeleted() {
        EventReporter.reportEvent("trim_details", "speed_deleted", null);
    }

    public static void reportSpeedEditClicked() {
        EventReporter.reportEvent("trim_details", "speed_edit_clicked", null);
    }

    public static void reportSpeedRangeChanged() {
        EventReporter.reportEvent("trim_details", "speed_range_changed", null);
    }

    public static void reportTemplateDeleted(String label) {
        EventReporter.reportEvent("trim_details", "template_deleted", label);
    }

    public static void reportTimeAdjusted() {
        EventReporter.reportEvent("trim_details", "time_adjusted", null);
    }

    /**
     * crop_start and crop_end carry no label, so only how often each is sent is recorded.
     */
    public static void trackCropEnd() {
        EventReporter.reportEvent("trim_details", "crop_end", null);
    }

    public static void trackCropStart() {
        EventReporter.reportEvent("trim_details", "crop_start", null);
    }

    public static void trackEditFinished(String label) {
        EventReporter.reportEvent("trim_details", "edit_finished", label);
    }

    /**
     * Identical in effect to reportPreview: same category, action and label.
     */
    public static void trackPreview(String label) {
        EventReporter.reportEvent("trim_details", "preview", label);
    }

    public static void trackTemplateClick(String label) {
        EventReporter.reportEvent("trim_details", "template_click", label);
    }

    public static void trackTemplateShow(String label) {
        EventReporter.reportEvent("trim_details", "template_show", label);
    }
}
