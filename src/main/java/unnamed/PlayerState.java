package unnamed;

/**
 * Whether the video on the cut screen is turned a quarter (90 or 270 degrees).
 */
public class PlayerState {
    public static boolean rotated;
}
