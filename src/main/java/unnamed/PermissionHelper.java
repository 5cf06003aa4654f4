package unnamed;

/**
 * PermissionUtils under the name some screens use.
 */
public class PermissionHelper extends PermissionUtils {
}
