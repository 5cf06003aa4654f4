/*
 * A RecyclerView with a height cap. maxHeight is read from a styled attribute, or from a default
 * dimension when that attribute is 0 or missing. onMeasure rewrites the parent's height spec
 * before passing it to super, so the list is measured against a height no greater than the cap but
 * can still be shorter.
 */
package com.dravelor.recorder.screen.recorder.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.StyleableAttrs;

public class DuMaxHeightRecyclerView extends RecyclerView {
    private int maxHeight;

    public DuMaxHeightRecyclerView(Context context) {
        this(context, null);
    }

    public DuMaxHeightRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DuMaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                StyleableAttrs.DuMaxHeightRecyclerView);
        // Index 0 is the first entry of the styleable array, and 0 is returned when the attribute
        // is not set.
        maxHeight = typedArray.getDimensionPixelOffset(0, 0);
        typedArray.recycle();

        if (maxHeight == 0) {
            maxHeight = context.getResources().getDimensionPixelOffset(R.dimen.durec_recycler_view_default_max_height);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Capping happens only for a positive value, so a default dimension of 0 turns it off.
        if (maxHeight > 0) {
            int specSize = MeasureSpec.getSize(heightSpec);
            int specModel = MeasureSpec.getMode(heightSpec);

            switch (specModel) {
                case MeasureSpec.AT_MOST: {
                    // For example, with a cap of 600 px, a parent limit of 800 becomes AT_MOST
                    // 600, while a limit of 400 stays 400.
                    int measureHeight = Math.min(specSize, maxHeight);
                    heightSpec = MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.AT_MOST);
                    break;
                }
                case MeasureSpec.EXACTLY:
                    int measureHeight = Math.min(specSize, maxHeight);
                    // Keeps the exact mode but clamps the size, so an exact 800 becomes exactly
                    // 600 under a 600 cap.
                    heightSpec = MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.EXACTLY);
                    break;
                case MeasureSpec.UNSPECIFIED:
                default:
                    // With no limit from the parent, the cap itself becomes the upper bound, so
                    // the content can still be measured smaller.
                    heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
                    break;
            }
        }

        super.onMeasure(widthSpec, heightSpec);
    }
}
