package com.dravelor.recorder.audio.videoeditor.edit.addtext;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A timeline row of text bars: it follows the frame strip's scrolling and is not dragged itself;
 * taps still reach its bars.
 */
public class CusRecyclerView extends RecyclerView {
    public CusRecyclerView(Context context) {
        super(context);
    }

    public CusRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return false;
    }
}
