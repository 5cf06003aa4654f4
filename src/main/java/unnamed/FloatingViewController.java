package unnamed;

/**
 * The overlay permission checks of OverlayPermissionHelper, under the name the floating views use.
 */
public class FloatingViewController extends OverlayPermissionHelper {
}
