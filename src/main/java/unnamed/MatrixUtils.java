package unnamed;

import android.graphics.Matrix;

/**
 * Reads values out of a graphics matrix.
 */
public class MatrixUtils {
    /** The matrix's scale along x (no skew assumed). */
    public static float getScale(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }
}
