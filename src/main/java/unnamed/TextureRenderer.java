/*
 * Feeds decoded frames through a SurfaceTexture into a RenderTarget. The constructor sets up the
 * pipeline and creates a SurfaceTexture on its texture id, plus a Surface that producers render
 * into. onFrameAvailable raises a flag under frameLock; awaitFrame waits for that flag, clears it
 * and latches the image; renderFrame then draws with three matrices. The preview and output
 * matrices are computed only on the first renderFrame, so every setter must run before that, and
 * setTargetSize and setSourceSize are required.
 */
package unnamed;

import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.Matrix;
import android.view.Surface;

import com.dravelor.videocore.save.FillMode;
import com.dravelor.videocore.save.FillModeCustomItem;

class TextureRenderer implements SurfaceTexture.OnFrameAvailableListener {
    private RenderTarget pipeline;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private boolean frameAvailable;
    /**
     * Guards frameAvailable between the thread that signals frames and the thread that waits for
     * them.
     */
    private Object frameLock = new Object();
    private float[] previewMatrix = new float[16];
    private float[] outputMatrix = new float[16];
    private float[] texMatrix = new float[16];
    private int rotation = 0;
    private Dimensions sourceSize;
    private Dimensions targetSize;
    private FillModeCustomItem customFillMode;
    private FillMode fillMode = FillMode.PRESERVE_ASPECT_FIT;
    private boolean flipHorizontal = false;
    private boolean flipVertical = false;
    private float translateX;
    private float translateY;
    private float scale = 1f;
    private RectF cropRect;
    /**
     * Once set, later setter calls no longer change the drawn transform.
     */
    private boolean matrixComputed;

    TextureRenderer(RenderTarget target) {
        pipeline = target;
        pipeline.setup();
        createSurfaceTexture();
    }

    private void createSurfaceTexture() {
        surfaceTexture = new SurfaceTexture(pipeline.getTextureId());
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
        Matrix.setIdentityM(texMatrix, 0);
    }

    /**
     * EGL objects are destroyed only when a display is held. The surfaces and pipeline are always
     * released and nulled, so the renderer cannot be used afterwards.
     */
    void release() {
        if(display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglDestroySurface(display, eglSurface);
            EGL14.eglDestroyContext(display, eglContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        surface.release();
        surfaceTexture.release();
        display = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglSurface = EGL14.EGL_NO_SURFACE;
        pipeline.release();
        pipeline = null;
        surface = null;
        surfaceTexture = null;
    }

    Surface getSurface() {
        return surface;
    }

    /**
     * Waits in 10-second slices and logs each timeout, but keeps waiting until a frame actually
     * arrives. An interrupt is rethrown as a RuntimeException.
     */
    void awaitFrame() {
        synchronized(frameLock) {
            while(!frameAvailable) {
                try {
                    frameLock.wait(10000);
                    if(!frameAvailable) {
                        DebugLog.log("Decode:Surface frame wait timed out");
                    }
                } catch(InterruptedException ie) {
                    throw new RuntimeException(ie);
                }
            }
            // Clearing the flag lets each frame be consumed exactly once.
            frameAvailable = false;
        }
        GlUtil.checkGlError("before updateTexImage");
        // updateTexImage latches the newest frame into the texture and must run on the thread
        // owning the GL context.
        surfaceTexture.updateTexImage();
    }

    void renderFrame(long timeNs) {
        computeMatrices();
        // Divides by 1000 before passing the time on; for example, 33,333,333 becomes 33,333.
        pipeline.setPresentationTime(timeNs / 1000);
        pipeline.draw(surfaceTexture, texMatrix, previewMatrix, outputMatrix);
    }

    /**
     * The crop rect is read in 0 to 1 units. Example: rect (0, 0, 0.5, 0.5) has centre 0.25,
     * giving tx = ty = 0.5 and sx = sy = 2. Because each Matrix call post-multiplies, vertices are
     * translated first, then scaled, then rotated.
     */
    private void applyTransform(float[] matrix, int rotation) {
        float tx = 1 - cropRect.centerX() * 2;
        float ty = 1 - cropRect.centerY() * 2;
        float sx = 1 / cropRect.width();
        float sy = 1 / cropRect.height();

        if(rotation != 0) {
            Matrix.rotateM(matrix, 0, rotation, 0f, 0f, 1f);
        }
        if(sx != 1f || sy != 1f) {
            Matrix.scaleM(matrix, 0, sx, sy, 1f);
        }
        if(tx != 0f || ty != 0f) {
            Matrix.translateM(matrix, 0, tx, -ty, 0f);
        }
    }

    private void computeMatrices() {
        if(matrixComputed) return;
        matrixComputed = true;

        // A crop counts only when its rect exists and has a positive width and height.
        boolean transforms = cropRect != null && cropRect.width() > 0 && cropRect.height() > 0;

        // Mode 0 puts the crop into outputMatrix and the fit scale into previewMatrix. Modes 1 and
        // 2 send the user translation to outputMatrix instead.
        final int previewRotation = pipeline.getTransformMode();
        boolean appliedPreview = (previewRotation == 0);
        boolean translateOutput = (previewRotation == 2 || previewRotation == 1);

        if(transforms) {
            pipeline.enableCrop();
        }

        Matrix.setIdentityM(previewMatrix, 0);
        Matrix.setIdentityM(outputMatrix, 0);
        if(transforms) {
            applyTransform(appliedPreview ?
                    outputMatrix : previewMatrix, -rotation);
        }

        // Apply flip, scale and translation
        float sx = flipHorizontal ? -1 : 1;
        float sy = flipVertical ? -1 : 1;
        int outputWidth = targetSize.getWidth();
        int outputHeight = targetSize.getHeight();
        // The fit is computed against the cropped output size; for example, 1080 wide with a crop
        // width of 0.5 gives 540.
        if(transforms) {
            outputWidth = Math.round(outputWidth * cropRect.width());
            outputHeight = Math.round(outputHeight * cropRect.height());
        }
        // Only PRESERVE_ASPECT_FIT adds fit, flip, scale and translation. Any other mode leaves
        // the matrices at identity plus any crop transform.
        switch(fillMode) {
            case PRESERVE_ASPECT_FIT:
                if(translateX != 0f || translateY != 0f) {
                    Matrix.translateM(translateOutput ?
                            outputMatrix : previewMatrix, 0, translateX, translateY, 1f);
                }
                float[] matrix = FillMode.getScaleAspectFit(rotation,
                        outputWidth, outputHeight, sourceSize.getWidth(),
                        sourceSize.getHeight());
                // The flip sign from above multiplies the fit scales from FillMode and the user
                // scale.
                sx *= (matrix[0] * scale);
                sy *= (matrix[1] * scale);
                if(appliedPreview) {
                    Matrix.scaleM(previewMatrix, 0, sx, sy, 1f);
                    if(!transforms) {
                        Matrix.scaleM(outputMatrix, 0, sx, sy, 1f);
                    }
                } else {
                    Matrix.scaleM(outputMatrix, 0, sx, sy, 1f);
                }
                // Without a crop, rotation is applied here; with a crop, applyTransform already
                // rotated.
                if(!transforms && rotation != 0) {
                    Matrix.rotateM(previewMatrix, 0, -rotation, 0, 0, 1);
                    if(appliedPreview) {
                        Matrix.rotateM(outputMatrix, 0, -rotation, 0, 0, 1);
                    }
                }
                if(appliedPreview) {
                    applyAspectScale(transforms, sx, sy);
                }
                break;
        }
    }

    /**
     * Turns the fit scales into an aspect scale for the pipeline. Example: no crop, rotation 0, sx
     * 1 and sy 0.5 give w = 2 and h = 1, so both become 2. With a crop, the user scale is divided
     * out first and the larger of w and h is kept on one axis only: sx 0.5 and sy 1 give w = 1, h
     * = 2.
     */
    private void applyAspectScale(boolean transforms, float sx, float sy) {
        if(transforms) {
            sx /= scale;
            sy /= scale;
        }
        // For 90 and 270 degrees, the axes are paired the other way and swapped back at the end.
        boolean swapDims = (rotation == 90 || rotation == 270);
        float h, w;
        if(swapDims) {
            w = 1f / sx;
            h = 1f / sy;
        } else {
            w = 1f / sy;
            h = 1f / sx;
        }
        float maxScale = Math.max(w, h);
        if(transforms) {
            if(h >= w) {
                w = 1f;
                h = maxScale;
            } else {
                w = maxScale;
                h = 1f;
            }
        } else {
            w = h = maxScale;
        }
        if(swapDims) {
            float t = w;
            w = h;
            h = t;
        }
        pipeline.setAspectScale(w, h);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        synchronized(frameLock) {
            // A second frame arriving before awaitFrame has consumed the first is treated as a
            // fatal error instead of being silently dropped.
            if(frameAvailable) {
                throw new RuntimeException("frameAvailable already set, frame could be dropped");
            }
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    void setRotation(int rotation) {
        this.rotation = rotation;
    }

    void setSourceSize(Dimensions size) {
        sourceSize = size;
        pipeline.setInputSize(sourceSize.getWidth(), sourceSize.getHeight());
    }

    void setFillMode(FillMode mode) {
        fillMode = mode;
    }

    void setTargetSize(Dimensions targetSize) {
        this.targetSize = targetSize;
    }

    void setCustomFillMode(FillModeCustomItem customFillMode) {
        this.customFillMode = customFillMode;
    }

    public void setFlipHorizontal(boolean value) {
        flipHorizontal = value;
    }

    public void setFlipVertical(boolean value) {
        flipVertical = value;
    }

    void setTranslation(float x, float y) {
        translateX = x;
        translateY = y;
    }

    void setScale(float scale) {
        this.scale = scale;
    }

    public void setCropRect(RectF cropRect) {
        this.cropRect = cropRect;
    }
}
