/*
 * Builds GL shader programs and turns GL error codes into exceptions. loadProgram compiles each
 * source through loadShader, attaches both shaders to a new program, links it, and throws with the
 * driver's info log when compiling or linking fails. checkGlError throws with the operation name
 * and the hex error code. Every call needs a current GL context on the calling thread.
 */
package unnamed;

import android.opengl.GLES20;

/**
 * OpenGL ES helpers of the export renderer.
 */
public class GlUtil {
    public static void checkGlError(String op) {
        // glGetError returns and clears one error flag, so each call reports at most one pending
        // error.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    public static int loadProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            throw new RuntimeException("Could not link program: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A failed compile throws before the shader is attached, so no program is linked with a
        // broken shader.
        if (status[0] == 0) {
            throw new RuntimeException("Could not compile shader: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }
}
