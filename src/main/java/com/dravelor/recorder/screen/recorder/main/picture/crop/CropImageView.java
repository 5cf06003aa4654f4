/*
 * Draws an image with a crop overlay supplied by a CropController and turns single-finger drags
 * into handle moves on that controller. A touch-down asks the controller which handle lies under
 * the finger, each later move passes the distance travelled since the previous event, and release
 * marks the crop done and notifies the listener. The controller is either built by setCropArea or
 * passed in through setCropper, which also relays its move and release callbacks to the
 * CropImageListener. resetCrop drops the controller, after which drawing, touches and getCropRect
 * fall back to their no-controller paths.
 */
package com.dravelor.recorder.screen.recorder.main.picture.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dravelor.recorder.screen.recorder.main.picture.ui.MosaicView;

/**
 * CropImageView is a custom ImageView that shows currently selected crop area
 * and provides entry point to edit the crop from the user.
 */
public class CropImageView extends AppCompatImageView {
    // Handle codes returned by the cropper's hit test: 1 is no handle, 32 is the move handle
    private static final int HANDLE_NONE = 1;
    private static final int HANDLE_MOVE = 32;

    /**
     * Id of the pointer that began the current drag; moves from any other pointer are ignored.
     */
    private int pointerId;
    public Context context;

    public CropController cropper;
    private Paint strokePaint;
    private boolean cropDone = false;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.TRANSPARENT);
        strokePaint.setStrokeWidth(0);
    }

    /**
     * Position of the previous accepted event, so each move sends only the delta since then rather
     * than since touch-down.
     */
    private float lastX, lastY;
    /**
     * Handle code from the last hit test; HANDLE_NONE means the current gesture moves nothing.
     */
    private int activeHandle;
    private CropImageListener listener;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled the view falls back to default handling, so the mosaic view receives no
        // events either.
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        // Every event reaches the mosaic view first, whether or not a crop handle is hit.
        if (mosaicView != null) {
            mosaicView.onTouchEvent(event);
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger stops the drag for the rest of the gesture, because only a new
                // ACTION_DOWN sets the handle again.
                activeHandle = HANDLE_NONE;
                break;
            case MotionEvent.ACTION_DOWN:
                if (cropper == null) {
                    break;
                }

                activeHandle = cropper.hitTest(event.getX(), event.getY());

                if (activeHandle == HANDLE_NONE) {
                    break;
                }

                lastX = event.getX();
                lastY = event.getY();
                this.pointerId = event.getPointerId(event.getActionIndex());
                break;

            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() != 1) {
                    break;
                }

                if (cropper == null) {
                    break;
                }

                // Only the pointer that began the drag may move the handle.
                if (event.getPointerId(event.getActionIndex()) != this.pointerId) {
                    break;
                }

                if (activeHandle == HANDLE_NONE) {
                    break;
                }

                // Example: previous point (100, 50) and current point (110, 45) send a delta of
                // (10, -5) to the controller.
                cropper.moveHandle(activeHandle, event.getX() - lastX, event.getY() - lastY);

                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (cropper == null) {
                    break;
                }

                if (activeHandle == HANDLE_NONE) {
                    break;
                }

                // Releasing the move handle reports onCropStart, and releasing any other handle
                // reports onCropEnd.
                if (listener != null) {
                    if (activeHandle == HANDLE_MOVE) {
                        listener.onCropStart();
                    } else {
                        listener.onCropEnd();
                    }
                }
                cropDone = true;
                break;
        }
        // Returning true consumes ACTION_DOWN, which Android requires for the view to receive the
        // later move and up events of the gesture.
        return true;
    }

    private MosaicView mosaicView;

    public void setMosaicView(MosaicView mosaicView) {
        this.mosaicView = mosaicView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropper != null) {
            cropper.draw(canvas);
        } else {
            canvas.drawPoint(0, 0, strokePaint);
        }
    }

    public void setCropper(CropController cropper) {
        this.cropper = cropper;
        // The relay checks listener on each callback, so a listener set after setCropper still
        // receives the events.
        this.cropper.setChangeListener(new CropController.CropChangeListener() {
            @Override
            public void onCropMoved(float widthRatio, float heightRatio) {
                if (listener != null) {
                    listener.onCropMoved(widthRatio, heightRatio);
                }
            }

            @Override
            public void onCropReleased(float originX, float originY) {
                if (listener != null) {
                    listener.onCropReleased(originX, originY);
                }
            }
        });
        invalidate();
    }

    private Rect cropRect;

    public void setCropArea(Rect originalCropRect, RectF asRect) {
        this.cropRect = originalCropRect;
        // Each call builds a new controller tied to this view, replacing any earlier controller
        // and its handle state.
        CropController cropper = new CropController(this);
        cropper.initCrop(originalCropRect, asRect, false, true);
        setCropper(cropper);
    }

    public void resetCrop() {
        cropDone = false;
        // After this, touches are ignored, getCropRect returns null and the next draw shows no
        // overlay.
        if (cropper != null) {
            cropper = null;
            invalidate();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Grow highlighting while enabled, None while disabled; with no controller nothing
        // changes, and a controller attached later does not get this state applied.
        setHighlightMode(enabled);
    }

    public boolean isCropDone() {
        return cropDone;
    }

    public void setHandleLocation(CropController.CropHandle handle) {
        if (cropper == null) {
            return;
        }
        cropper.setHandle(handle);
    }

    public void setLimitSize(boolean isLimitSize) {
        if (cropper == null) {
            return;
        }
        cropper.setLimitSize(isLimitSize);
    }

    public Rect getCropRect() {
        // Null when no controller is attached, for example before setCropArea or after resetCrop.
        if (cropper == null) {
            return null;
        }

        return cropper.getCropRect();
    }

    private void setHighlightMode(boolean isEnabled) {
        if (cropper == null) {
            return;
        }
        if (isEnabled) {
            cropper.setHighlightMode(CropController.HighlightMode.Grow);
        } else {
            cropper.setHighlightMode(CropController.HighlightMode.None);
        }

        invalidate();
    }

    public void setOnCropImageViewListener(CropImageListener l) {
        listener = l;
    }

    /**
     * Extends the controller's change listener so one object receives both the moved and released
     * updates and the start and end events.
     */
    public interface CropImageListener extends CropController.CropChangeListener {
        void onCropStart();

        void onCropEnd();
    }
}
