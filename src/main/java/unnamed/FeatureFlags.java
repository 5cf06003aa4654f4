package unnamed;

/**
 * The app state store of SharedPrefs, under the name the ad classes use for their flags.
 */
public class FeatureFlags extends SharedPrefs {
}
