/*
 * Sends promotion events to EventReporter, each with an action and a label joining its parts with
 * underscores, e.g. name "summer" and source "home" give "summer_home". The two-argument
 * reportShow is a page view; the one-argument one is an app card view.
 */
package com.dravelor.recorder.screen.recorder.main.scene.promotion;

import com.dravelor.recorder.screen.recorder.report.EventReporter;

/** Events of the promotion pages ("promotion" category), labelled with the promotion's name. */
public class PromotionReporter {
    public static void reportShow(String name, String source) {
        EventReporter.report("promotion", "page_show", name + "_" + source);
    }

    public static void reportShareClick(String name, String source) {
        EventReporter.report("promotion", "share_click", name + "_" + source);
    }

    /**
     * The channel comes last, so "summer", "home" and "mail" give "summer_home_mail".
     */
    public static void reportShareSuccess(String name, String source, String channel) {
        EventReporter.report("promotion", "share_success", name + "_" + source + "_" + channel);
    }

    public static void reportSubmitClick(String name, String source) {
        EventReporter.report("promotion", "submit_click", name + "_" + source);
    }

    public static void reportShow(String appName) {
        EventReporter.report("promotion", "app_show", appName);
    }

    public static void reportClick(String appName) {
        EventReporter.report("promotion", "app_click", appName);
    }
}
