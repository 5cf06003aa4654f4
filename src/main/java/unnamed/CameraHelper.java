package unnamed;

/**
 * The face cam's mode: 0 preview only (the floating window), 1 preview while recording.
 */
public class CameraHelper {
    private static int mode;

    public static void setMode(int newMode) {
        mode = newMode;
    }

}
