/*
 * A touch view holds crop selections and routes a press to the first one whose hitTest reports a
 * handle or the centre. It then feeds that selection screen-space deltas during the drag and draws
 * each selection with its corner marks. The press stores the handle code and position. Each move
 * passes the change since the previous event and then updates the stored position, and the release
 * clears the grid mode and the active selection.
 */
package com.dravelor.recorder.audio.videoeditor.edit.crop.video;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class CropVideoTouchBase extends View {

    public ArrayList<CropSelection> selections = new ArrayList<>();
    float lastX;
    float lastY;
    /**
     * Handle code from the press, reused for every move of the same drag.
     */
    int activeHandle;
    CropSelection activeSelection = null;

    public CropVideoTouchBase(Context context) {
        this(context, null);
    }

    public CropVideoTouchBase(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CropVideoTouchBase(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // With no selection the event is not consumed; otherwise every event returns true.
        if (selections.isEmpty()) {
            return false;
        }
        switch (motionEvent.getAction()) {
            // Codes 0, 1 and 2 are the down, up and move actions. The break inside the loop stops
            // at the first selection hit, so earlier list entries take priority.
            case 0:
                for (int i = 0; i < selections.size(); i++) {
                    CropSelection cropSelection = selections.get(i);
                    int hitTest = cropSelection.hitTest(motionEvent.getX(), motionEvent.getY());
                    if (hitTest != 1) {
                        this.activeHandle = hitTest;
                        this.activeSelection = cropSelection;
                        this.lastX = motionEvent.getX();
                        this.lastY = motionEvent.getY();
                        this.activeSelection.setDragMode(hitTest == 32 ? CropSelection.DragMode.Move : CropSelection.DragMode.Grow);
                        break;
                    }
                }
                break;
            case 1:
                CropSelection cropSelection2 = this.activeSelection;
                if (cropSelection2 != null) {
                    cropSelection2.setDragMode(CropSelection.DragMode.None);
                }
                this.activeSelection = null;
                break;
            case 2:
                CropSelection cropSelection3 = this.activeSelection;
                if (cropSelection3 != null) {
                    // The deltas are incremental, measured from the previous event rather than
                    // from the press.
                    cropSelection3.applyDrag(this.activeHandle, motionEvent.getX() - this.lastX, motionEvent.getY() - this.lastY);
                    this.lastX = motionEvent.getX();
                    this.lastY = motionEvent.getY();
                    break;
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < this.selections.size(); i++) {
            this.selections.get(i).draw(canvas, true);
        }
    }

    /**
     * Replaces any existing selections with this single one and redraws.
     */
    public void setSelection(CropSelection cropSelection) {
        this.selections.clear();
        this.selections.add(cropSelection);
        invalidate();
    }
}
