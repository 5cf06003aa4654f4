package unnamed;

/**
 * The same settings store as PreferenceUtils, under the name some screens use.
 */
public class AppPreferences extends PreferenceUtils {
}
