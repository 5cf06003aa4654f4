/*
 * Draws one frame of an external OES texture as a full-screen quad using a filter's fragment code,
 * then optionally blends an overlay bitmap on top, into a fixed output size. A caller runs setup
 * on the GL thread with a current context and creates a SurfaceTexture on getTextureId. It then
 * calls draw for each frame with the texture, a matrix array to fill and two position matrices.
 * setPresentationTime sets the time the overlay is drawn at, and release frees the GL objects.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.dravelor.videocore.filter.VideoFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The GL program of the export: draws each decoded frame (an external texture) with the
 * renderer's matrices and the filter, then the overlay bitmap on top.
 */
class RenderTarget {
    /**
     * uMVPMatrix places the quad, and uSTMatrix maps its texture coordinates through the
     * SurfaceTexture's transform.
     */
    private static final String VERTEX = "uniform mat4 uMVPMatrix;\nuniform mat4 uSTMatrix;\n"
            + "attribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\n"
            + "void main() {\n gl_Position = uMVPMatrix * aPosition;\n vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n}\n";
    /**
     * The %s is filled with the filter's body, which reads color and must set gl_FragColor.
     */
    private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\n"
            + "varying vec2 vTextureCoord;\nuniform samplerExternalOES sTexture;\n"
            + "void main() {\n vec4 color = texture2D(sTexture, vTextureCoord);\n %s\n}\n";
    private static final String OVERLAY = "precision mediump float;\nvarying vec2 vTextureCoord;\nuniform sampler2D sTexture;\n"
            + "void main() {\n gl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n";
    /**
     * Four vertices, each x, y, z followed by u, v (5 floats, 20 bytes), drawn as a triangle strip
     * covering clip space -1..1.
     */
    private static final float[] QUAD = {
            -1f, -1f, 0, 0f, 0f,
            1f, -1f, 0, 1f, 0f,
            -1f, 1f, 0, 0f, 1f,
            1f, 1f, 0, 1f, 1f};

    private final VideoFilter filter;
    private final VideoOverlay overlay;
    private final int outputWidth;
    private final int outputHeight;
    private final FloatBuffer vertices;
    private final float[] mvp = new float[16];
    private final float[] identity = new float[16];
    private int program;
    private int overlayProgram;
    private int textureId;
    private int overlayTexture;
    private Bitmap overlayBitmap;
    private boolean cropEnabled;
    private float aspectX = 1f;
    private float aspectY = 1f;
    private long presentationTimeUs;

    RenderTarget(VideoFilter filter, VideoOverlay overlay, int outputWidth, int outputHeight) {
        this.filter = filter;
        this.overlay = overlay;
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        // GL reads vertex data from a direct buffer in the platform's byte order.
        vertices = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertices.put(QUAD).position(0);
        Matrix.setIdentityM(identity, 0);
    }

    void setup() {
        // Needs the GL thread with a current context, as does every method here that calls GLES20.
        program = GlUtil.loadProgram(VERTEX, String.format(FRAGMENT, filter.getFragmentBody()));
        int[] textures = new int[2];
        // Both names are created even with no overlay, so release can always delete two.
        GLES20.glGenTextures(2, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        overlayTexture = textures[1];
        // Without an overlay, or with an empty one, overlayBitmap stays null and draw skips the
        // overlay pass.
        if (overlay != null && !overlay.isEmpty()) {
            overlayProgram = GlUtil.loadProgram(VERTEX, OVERLAY);
            overlayBitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
        }
        GlUtil.checkGlError("setup");
    }

    int getTextureId() {
        return textureId;
    }

    /** 0: the fit and rotation go to the preview matrix, the crop to the output matrix. */
    int getTransformMode() {
        return 0;
    }

    void enableCrop() {
        cropEnabled = true;
    }

    void setAspectScale(float x, float y) {
        aspectX = x;
        aspectY = y;
    }

    void setInputSize(int width, int height) {
    }

    void setPresentationTime(long timeUs) {
        presentationTimeUs = timeUs;
    }

    void draw(SurfaceTexture texture, float[] texMatrix, float[] previewMatrix, float[] outputMatrix) {
        // Fills the caller's array with this frame's texture transform.
        texture.getTransformMatrix(texMatrix);
        // outputMatrix times previewMatrix, so a vertex goes through the preview matrix first and
        // the output matrix second.
        Matrix.multiplyMM(mvp, 0, outputMatrix, 0, previewMatrix, 0);
        if (cropEnabled) {
            // scaleM multiplies on the right, so the quad is scaled before the other two matrices
            // apply: aspectY 0.5 halves its height.
            Matrix.scaleM(mvp, 0, aspectX, aspectY, 1f);
        }
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        drawQuad(program, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId, mvp, texMatrix);
        if (overlayBitmap != null) {
            overlayBitmap.eraseColor(0);
            Canvas canvas = new Canvas(overlayBitmap);
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            // GL's rows run bottom up: flip the canvas so the overlay stands upright.
            canvas.scale(1f, -1f, outputWidth / 2f, outputHeight / 2f);
            // The overlay takes the frame time in ms: 2,500,000 us becomes 2500.
            overlay.draw(canvas, presentationTimeUs / 1000);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, overlayTexture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, overlayBitmap, 0);
            GLES20.glEnable(GLES20.GL_BLEND);
            // GL_ONE for the source, because bitmap pixels are uploaded with premultiplied alpha.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            // Identity matrices, so the overlay covers the whole output without being moved.
            drawQuad(overlayProgram, GLES20.GL_TEXTURE_2D, overlayTexture, identity, identity);
            GLES20.glDisable(GLES20.GL_BLEND);
        }
        GlUtil.checkGlError("draw");
    }

    private void drawQuad(int program, int target, int texture, float[] mvpMatrix, float[] stMatrix) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, texture);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int coord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        vertices.position(0);
        // Stride of 20 bytes; positions start at float 0 of each vertex and texture coordinates at
        // float 3.
        GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 20, vertices);
        GLES20.glEnableVertexAttribArray(position);
        vertices.position(3);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 20, vertices);
        GLES20.glEnableVertexAttribArray(coord);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uSTMatrix"), 1, false, stMatrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Must run on the GL thread that ran setup; the bitmap is recycled here, so draw must not be
     * called afterwards.
     */
    void release() {
        GLES20.glDeleteProgram(program);
        if (overlayProgram != 0) {
            GLES20.glDeleteProgram(overlayProgram);
        }
        GLES20.glDeleteTextures(2, new int[]{textureId, overlayTexture}, 0);
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
        }
    }
}
