package com.dravelor.recorder.screen.recorder.ui.font;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The recorder's text weights, from the system's sans-serif family: 0 light, 1 regular,
 * 2 medium (the default of FontTextView and DuTabLayout), anything else bold.
 */
public class TypefaceHelper {

    public static Typeface getTypeface(Context context, int type) {
        switch (type) {
            case 0:
                return Typeface.create("sans-serif-light", Typeface.NORMAL);
            case 1:
                return Typeface.create("sans-serif", Typeface.NORMAL);
            case 2:
                return Typeface.create("sans-serif-medium", Typeface.NORMAL);
            default:
                return Typeface.create("sans-serif", Typeface.BOLD);
        }
    }
}
