package unnamed;

/**
 * The app state store of SharedPrefs, under the name the splash screen uses.
 */
public class ConfigStore extends SharedPrefs {
}
