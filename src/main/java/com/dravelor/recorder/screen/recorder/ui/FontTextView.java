/*
 * A TextView that reads a font-type integer from its XML attributes and applies the matching
 * TypefaceHelper typeface, using type 2 when none is given. Views created in code without
 * attributes keep the default typeface.
 */
package com.dravelor.recorder.screen.recorder.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.dravelor.recorder.screen.recorder.StyleableAttrs;
import com.dravelor.recorder.screen.recorder.ui.font.TypefaceHelper;

public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context) {
        this(context, null, 0);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readFontAttributes(context, attrs);
    }

    private void readFontAttributes(Context context, AttributeSet attrs) {
        // A view created without attributes returns here, so no typeface is set at all.
        if (attrs == null) {
            return;
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.FontTextView);
        int n = typedArray.getIndexCount();
        int type = 2;
        // Loops only over attributes that are actually present; index 0 of the styleable is the
        // font type. If it is absent, type stays 2 and that typeface is still applied.
        for (int i = 0; i < n; ++i) {
            int index = typedArray.getIndex(i);
            if (index == 0) {
                type = typedArray.getInteger(index, 2);
            }
        }
        typedArray.recycle();

        Typeface typeface = TypefaceHelper.getTypeface(context, type);
        setTypeface(typeface);
    }
}
