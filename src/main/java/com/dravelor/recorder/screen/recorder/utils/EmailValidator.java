package com.dravelor.recorder.screen.recorder.utils;

/**
 * Text the platforms take in titles: angle brackets are dropped.
 */
public class EmailValidator {
    public static String sanitize(String text) {
        return text == null ? null : text.replaceAll("[<>]", "");
    }
}
