/*
 * Shows the player's frames in a GLSurfaceView, turned by the rotation and cut to the crop, and
 * sizes that view to the framed ratio, centered in its parent. On the GL thread, onSurfaceCreated
 * builds a RenderTarget and a SurfaceTexture and hands a Surface to the listener on the UI thread.
 * The player writes frames into that Surface, each arriving frame requests a render, and
 * onDrawFrame latches the frame and draws it. The rotation and crop setters only rebuild matrices
 * that the next draw reads, while ratio and rotation changes reach the layout through layoutView.
 */
package unnamed;

import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.Surface;
import android.view.View;
import android.widget.RelativeLayout;

import com.dravelor.videocore.filter.DefaultFilter;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The cut screen's picture: draws the player's frames on the GLSurfaceView turned by the
 * rotation and cut to the crop, and sizes the view to the frame's ratio inside its parent.
 */
public class PreviewController implements EditTabController, GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    /**
     * Receives the Surface that frames should be decoded into; it is called on the UI thread, and
     * again each time the GL surface is recreated.
     */
    interface SurfaceListener {
        void onSurfaceReady(Surface surface);
    }

    private final GLSurfaceView view;
    private final SurfaceListener surfaceListener;
    private RenderTarget target;
    private SurfaceTexture texture;
    private Surface outputSurface;
    /**
     * Filled by the SurfaceTexture on every draw; it keeps no state between frames.
     */
    private final float[] texMatrix = new float[16];
    private final float[] rotationMatrix = new float[16];
    private final float[] cropMatrix = new float[16];
    /**
     * The first positive ratio given, used as the fallback when no ratio is chosen.
     */
    private float sourceRatio;
    private float frameRatio;
    private int rotation;
    private RectF cropRect;

    PreviewController(GLSurfaceView view, SurfaceListener surfaceListener) {
        this.view = view;
        this.surfaceListener = surfaceListener;
        // Identity until set, so frames draw whole and unturned before any rotation or crop is
        // applied.
        Matrix.setIdentityM(rotationMatrix, 0);
        Matrix.setIdentityM(cropMatrix, 0);
        // GLSurfaceView accepts the client version only before setRenderer, and the render mode
        // only after it.
        view.setEGLContextClientVersion(2);
        view.setRenderer(this);
        // Draws only on requestRender, which frame arrivals, crop changes and refresh issue.
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /** The source's width / height; the view takes it until a ratio is chosen. */
    public void setAspectRatio(float ratio) {
        if (sourceRatio <= 0) {
            sourceRatio = ratio;
        }
        frameRatio = ratio;
        layoutView();
    }

    /** Turns the picture by degrees (0, 90, 180, 270). */
    public void setRotation(int degrees) {
        rotation = degrees;
        // A negative angle about the z axis; this matrix is passed as the preview matrix to
        // RenderTarget.draw.
        Matrix.setRotateM(rotationMatrix, 0, -degrees, 0f, 0f, 1f);
        layoutView();
    }

    @Override
    public void setRatio(float ratio) {
        // Zero or less means free, so the source ratio is used instead. The view takes the new
        // ratio at the next apply or refresh.
        frameRatio = ratio > 0 ? ratio : sourceRatio;
    }

    @Override
    public void setRatio(CropRatio ratio) {
        // A 4:3 ratio gives 1.333; a ratio with no width gives 0, which falls back to the source
        // ratio.
        setRatio(ratio.width > 0 ? (float) ratio.width / ratio.height : 0f);
    }

    @Override
    public void setCropRect(RectF rect) {
        cropRect = rect;
        Matrix.setIdentityM(cropMatrix, 0);
        // The rect is in 0..1 view units. For (0, 0, 0.5, 0.5) this gives scale 2 and translate
        // (0.5, -0.5), so quad x -1..0 and y 0..1, the top-left quarter, fill the view. The y
        // terms are flipped because the rect's y grows downward while GL's grows upward.
        if (rect != null && rect.width() > 0 && rect.height() > 0) {
            Matrix.scaleM(cropMatrix, 0, 1f / rect.width(), 1f / rect.height(), 1f);
            Matrix.translateM(cropMatrix, 0, 1 - rect.centerX() * 2, rect.centerY() * 2 - 1, 0f);
        }
        view.requestRender();
    }

    public RectF getCropRect() {
        return cropRect;
    }

    /** The ratio the view is framed in (width / height, turned with the picture). */
    public float getFrameRatio() {
        boolean turned = rotation == 90 || rotation == 270;
        // A sideways turn swaps width and height: 16:9 (1.778) turned by 90 gives 0.5625.
        return turned && frameRatio > 0 ? 1f / frameRatio : frameRatio;
    }

    @Override
    public void apply() {
        layoutView();
    }

    @Override
    public void refresh() {
        layoutView();
        view.requestRender();
    }

    private void layoutView() {
        final View parent = (View) view.getParent();
        if (parent == null) {
            return;
        }
        // Posted so it runs after the parent has been laid out and has a size.
        parent.post(() -> {
            float ratio = getFrameRatio();
            int width = parent.getWidth();
            int height = parent.getHeight();
            if (ratio <= 0 || width <= 0 || height <= 0) {
                return;
            }
            // Takes the largest box of the ratio that fits: a 1080x1500 parent at 1.778 keeps
            // width 1080 and gets height round(1080 / 1.778) = 608.
            if (width / ratio > height) {
                width = Math.round(height * ratio);
            } else {
                height = Math.round(width / ratio);
            }
            // This cast requires the view's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
            lp.width = width;
            lp.height = height;
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            view.setLayoutParams(lp);
        });
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs on the GL thread for each new EGL context; objects from the earlier context are
        // gone, so the target, texture and Surface are all rebuilt.
        target = new RenderTarget(new DefaultFilter(), null, view.getWidth(), view.getHeight());
        target.setup();
        if (outputSurface != null) {
            outputSurface.release();
        }
        if (texture != null) {
            texture.release();
        }
        texture = new SurfaceTexture(target.getTextureId());
        texture.setOnFrameAvailableListener(this);
        final Surface surface = new Surface(texture);
        outputSurface = surface;
        // Handed over on the UI thread, where the player is driven.
        view.post(() -> surfaceListener.onSurfaceReady(surface));
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (texture == null) {
            return;
        }
        // Latches the newest frame into the external texture, which needs the GL thread's current
        // context.
        texture.updateTexImage();
        target.draw(texture, texMatrix, rotationMatrix, cropMatrix);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // May be called on any thread; requestRender only schedules a draw on the GL thread.
        view.requestRender();
    }
}
