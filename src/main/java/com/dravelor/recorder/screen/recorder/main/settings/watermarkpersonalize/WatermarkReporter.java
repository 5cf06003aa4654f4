/*
 * Sends each event of the watermark screens through EventReporter under one category. Every public
 * method fixes one action name and passes its label through unchanged.
 */
package com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize;

import com.dravelor.recorder.screen.recorder.report.EventReporter;

/**
 * Events of the watermark screens ("watermark" category), labelled with the mode ("record" or
 * "live") or a count.
 */
public class WatermarkReporter {
    /**
     * All events go through here, so the category is set in one place and the label is forwarded
     * as given.
     */
    private static void report(String action, String label) {
        EventReporter.reportEvent("watermark", action, label);
    }

    /**
     * Switching on and off are separate actions rather than one action with a state label.
     */
    public static void reportSwitchOn(String label) {
        report("switch_on", label);
    }

    public static void reportSwitchOff(String label) {
        report("switch_off", label);
    }

    public static void reportDeleteClick(String label) {
        report("delete_click", label);
    }

    public static void reportEditText(String label) {
        report("edit_text", label);
    }

    public static void reportEditImage(String label) {
        report("edit_image", label);
    }

    public static void reportDeleteConfirm(String label) {
        report("delete_confirm", label);
    }

    public static void reportEnter(String label) {
        report("enter", label);
    }

    public static void reportAddTextClick(String label) {
        report("add_text_click", label);
    }

    public static void reportAddImageClick(String label) {
        report("add_image_click", label);
    }

    public static void reportImagePicked(String label) {
        report("image_picked", label);
    }

    /**
     * The mode is in the action name here, so the live and record counts are told apart by action
     * alone.
     */
    public static void reportLiveWatermarkCount(String label) {
        report("live_watermark_count", label);
    }

    public static void reportRecordWatermarkCount(String label) {
        report("record_watermark_count", label);
    }

    public static void reportEditClick(String label) {
        report("edit_click", label);
    }

    public static void reportTextSizeStart(String label) {
        report("text_size_start", label);
    }

    public static void reportColorPick(String label) {
        report("color_pick", label);
    }

    public static void reportTextSave(String label) {
        report("text_save", label);
    }

    public static void reportTextInput(String label) {
        report("text_input", label);
    }

    public static void reportClickChangeImage(String label) {
        report("click_change_image", label);
    }

    public static void reportImageChanged(String label) {
        report("image_changed", label);
    }

    public static void reportImageSizeStart(String label) {
        report("image_size_start", label);
    }

    /**
     * One exit event either way: the flag picks exit_changed or exit_unchanged, and the label is
     * kept.
     */
    public static void reportExit(String label, boolean changed) {
        report(changed ? "exit_changed" : "exit_unchanged", label);
    }
}
