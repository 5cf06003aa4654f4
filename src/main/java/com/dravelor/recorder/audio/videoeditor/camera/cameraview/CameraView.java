/*
 * Drives the android.hardware.Camera API behind a TextureView. The camera and the texture's
 * surface arrive separately, and startPreview runs from whichever comes second: open or
 * onSurfaceTextureAvailable. Three fields carry the shared state: camera is non-null while opened,
 * surface is non-null while the texture lives, and previewing is set by startPreview. Listeners
 * are copied before each dispatch, so a callback may add listeners without upsetting the loop.
 * destroy drops pending posts and all listeners.
 */
package com.dravelor.recorder.audio.videoeditor.camera.cameraview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a camera's preview (the face cam). open starts the camera facing the current way,
 * close stops it, toggleFacing switches between the front and the back camera. Opening and its
 * errors are reported on a later turn of the main looper, so a caller that opens (or switches)
 * finishes its own work before the listeners run. The view is busy while it opens or switches.
 */
@SuppressWarnings("deprecation")
public class CameraView extends FrameLayout implements TextureView.SurfaceTextureListener {
    /**
     * value() gives 0 for BACK and 1 for FRONT; these are the enum's own numbers, not camera ids,
     * which findCamera looks up.
     */
    public enum Facing {
        BACK(0), FRONT(1);

        private final int value;

        Facing(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    private final TextureView textureView;
    private final List<CameraCallback> callbacks = new ArrayList<>();
    /**
     * Main-looper handler for deferred reports; destroy empties its queue so nothing is reported
     * after teardown.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts on the front camera, so the first open looks for a front-facing one.
     */
    private Facing facing = Facing.FRONT;
    private Camera camera;
    private SurfaceTexture surface;
    private boolean busy;
    /**
     * True only between a successful startPreview and a stopPreview; it keeps both from running
     * twice.
     */
    private boolean previewing;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addCameraListener(CameraCallback callback) {
        callbacks.add(callback);
    }

    public Facing getFacing() {
        return facing;
    }

    /** True while the camera is being opened or switched. */
    public boolean isBusy() {
        return busy;
    }

    public void open() {
        // A second open while a camera is held does nothing and reports nothing.
        if (camera != null) {
            return;
        }
        busy = true;
        try {
            int id = findCamera(facing);
            // With no camera facing that way, the error is posted and camera stays null, so a
            // later open may try again.
            if (id < 0) {
                notifyError(new CameraException(CameraException.REASON_NO_CAMERA, null));
                return;
            }
            try {
                camera = Camera.open(id);
            } catch (RuntimeException e) {
                notifyError(new CameraException(CameraException.REASON_FAILED_TO_CONNECT, e));
                return;
            }
            camera.setDisplayOrientation(displayOrientation(id));
            // getPreviewSize may be null, in which case the session reports a 0 x 0 preview.
            Camera.Size size = camera.getParameters().getPreviewSize();
            startPreview();
            final CameraSession session = new CameraSession(facing, size == null ? 0 : size.width, size == null ? 0 : size.height);
            final Camera opened = camera;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // If the camera was closed or replaced before this runs, the report is stale
                    // and is dropped. For example, toggleFacing's close and reopen leave only the
                    // new camera's report live.
                    if (camera != opened) {
                        return;
                    }
                    for (CameraCallback callback : new ArrayList<>(callbacks)) {
                        callback.onCameraOpened(session);
                    }
                }
            });
        } finally {
            // Clears busy on every exit, including the early error returns.
            busy = false;
        }
    }

    public void close() {
        if (camera == null) {
            return;
        }
        // Preview is stopped only if it is running; onSurfaceTextureDestroyed may already have
        // stopped it.
        if (previewing) {
            camera.stopPreview();
            previewing = false;
        }
        camera.release();
        camera = null;
        for (CameraCallback callback : new ArrayList<>(callbacks)) {
            callback.onCameraClosed();
        }
    }

    /** Closes the camera for good: no callbacks after this. */
    public void destroy() {
        close();
        handler.removeCallbacksAndMessages(null);
        callbacks.clear();
    }

    /** Switches to the other camera, reopening it when one is open; returns the new facing. */
    public Facing toggleFacing() {
        // The facing flips even with no camera open, so the next open uses it.
        facing = facing == Facing.FRONT ? Facing.BACK : Facing.FRONT;
        if (camera != null) {
            busy = true;
            close();
            open();
        }
        return facing;
    }

    private static int findCamera(Facing facing) {
        // Returns the first camera id whose facing matches, or -1; with two matching cameras the
        // lower id wins.
        int wanted = facing == Facing.FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                return i;
            }
        }
        return -1;
    }

    /** The rotation that shows the camera's picture upright on the current display. */
    private int displayOrientation(int id) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm == null ? Surface.ROTATION_0 : wm.getDefaultDisplay().getRotation();
        int degrees = rotation * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras are mirrored, so the sum is negated: sensor 270 at rotation 1 (90°)
            // gives (360 - 360 % 360) % 360 = 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back camera: sensor 90 at rotation 0 gives 90; at rotation 3 (270°) it gives (90 - 270 +
        // 360) % 360 = 180.
        return (info.orientation - degrees + 360) % 360;
    }

    private void startPreview() {
        if (camera == null || surface == null || previewing) {
            return;
        }
        try {
            camera.setPreviewTexture(surface);
            camera.startPreview();
            previewing = true;
        } catch (IOException | RuntimeException e) {
            notifyError(new CameraException(CameraException.REASON_FAILED_TO_START_PREVIEW, e));
        }
    }

    private void notifyError(final CameraException exception) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CameraCallback callback : new ArrayList<>(callbacks)) {
                    callback.onCameraError(exception);
                }
            }
        });
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = texture;
        startPreview();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
