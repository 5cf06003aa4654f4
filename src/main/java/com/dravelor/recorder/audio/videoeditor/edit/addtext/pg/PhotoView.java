/*
 * Keeps a list of overlay items, draws them in list order with texts filtered by the current
 * playback time, and turns touches into selecting, moving, scaling and turning texts. Within one
 * gesture, the down event finds and selects a text, move events change the selected one, and the
 * up event may open it for editing. The last* fields, moved and tappedSelected carry state between
 * the events of one gesture. A TextEditManager, when the context is one, hears of each selection,
 * edit and change.
 */
package com.dravelor.recorder.audio.videoeditor.edit.addtext.pg;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The text layer over the player: draws the texts shown at the current time; while touch is on,
 * a tap selects a text (a second tap edits it), one finger moves it, two fingers scale and turn it.
 */
public class PhotoView extends View {
    public boolean textModeActive;
    private final TextEditManager manager;
    private final List<OverlayItem> items = new ArrayList<>();
    private TextOverlay selected;
    private boolean enableTouch;
    private long currentTime;
    private float lastX;
    private float lastY;
    private float lastSpacing;
    private float lastRotation;
    private boolean moved;
    private boolean tappedSelected;

    public PhotoView(Context context) {
        super(context);
        // Null when the context is not a TextEditManager; every call to it below checks for that.
        manager = context instanceof TextEditManager ? (TextEditManager) context : null;
    }

    public List<OverlayItem> getItems() {
        // The live list, not a copy: changes made through it show only after the next invalidate.
        return items;
    }

    /** The texts in the order they were added. */
    public ArrayList<TextOverlay> getTextItems() {
        ArrayList<TextOverlay> texts = new ArrayList<>();
        for (OverlayItem item : items) {
            if (item instanceof TextOverlay) {
                texts.add((TextOverlay) item);
            }
        }
        return texts;
    }

    public void addItem(OverlayItem item) {
        items.add(item);
        invalidate();
    }

    public void removeItem(OverlayItem item) {
        items.remove(item);
        if (item == selected) {
            selected = null;
        }
        invalidate();
    }

    public void setSelectedItem(TextOverlay item) {
        if (selected != null) {
            selected.setSelected(false);
        }
        selected = item;
        if (item != null) {
            item.setSelected(true);
        }
        invalidate();
    }

    public TextOverlay getSelectedItem() {
        return selected;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
        invalidate();
    }

    public void setEnableTouch(boolean enableTouch) {
        this.enableTouch = enableTouch;
        if (!enableTouch) {
            // Turning touch off also drops the selection and its frame.
            setSelectedItem(null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (OverlayItem item : items) {
            // Non-text items always draw, and texts draw only inside their time window. List order
            // is paint order, so later items land on top.
            if (!(item instanceof TextOverlay) || ((TextOverlay) item).isVisibleAt(currentTime)) {
                item.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableTouch) {
            return false;
        }
        MultiTouchHelper touch = MultiTouchHelper.getInstance();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                moved = false;
                lastX = event.getX();
                lastY = event.getY();
                TextOverlay hit = null;
                // Walks from the end so the topmost drawn text wins when several overlap; hidden
                // texts can't be hit.
                for (int i = items.size() - 1; i >= 0 && hit == null; i--) {
                    OverlayItem item = items.get(i);
                    if (item instanceof TextOverlay && ((TextOverlay) item).isVisibleAt(currentTime) && item.contains(lastX, lastY)) {
                        hit = (TextOverlay) item;
                    }
                }
                // True only when the finger lands on the text already selected, which lets a
                // second tap open the editor on ACTION_UP.
                tappedSelected = hit != null && hit == selected;
                if (hit != null && hit != selected) {
                    setSelectedItem(hit);
                    if (manager != null) {
                        manager.startEditing(hit);
                    }
                }
                // Returning false on a miss lets the rest of that gesture go elsewhere, and leaves
                // the selection as it was.
                return hit != null;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                // The baseline is set only when the second finger lands, so a third one doesn't
                // reset it.
                if (event.getPointerCount() == 2) {
                    lastSpacing = touch.getSpacing(event);
                    lastRotation = touch.getRotation(event);
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP: {
                // Restarts one-finger dragging from a finger still down, so the text doesn't jump
                // by the distance between the fingers.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (selected == null) {
                    return false;
                }
                if (event.getPointerCount() >= 2) {
                    float spacing = touch.getSpacing(event);
                    float rotation = touch.getRotation(event);
                    // Example: fingers 100 px apart, then 120 px, scale the text by 1.2. A zero
                    // baseline would divide by zero, so that step is skipped.
                    if (lastSpacing > 0) {
                        selected.scaleAndRotate(spacing / lastSpacing, rotation - lastRotation);
                    }
                    lastSpacing = spacing;
                    lastRotation = rotation;
                    moved = true;
                } else {
                    float dx = event.getX() - lastX;
                    float dy = event.getY() - lastY;
                    // A move with no change keeps moved false, so a still finger still counts as a
                    // tap.
                    if (Math.abs(dx) + Math.abs(dy) > 0) {
                        selected.translate(dx, dy);
                        moved = true;
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                }
                if (manager != null) {
                    manager.notifyItemChanged(selected);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A tap on the selected text without dragging opens it for editing; a first tap
                // already started editing on the down.
                if (tappedSelected && !moved && manager != null) {
                    manager.editItem(selected);
                }
                return true;
        }
        return true;
    }
}
