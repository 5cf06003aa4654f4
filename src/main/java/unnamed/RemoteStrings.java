package unnamed;

/**
 * String values of the remote configuration (ad order, ad unit ids).
 */
public class RemoteStrings extends RemoteConfig {
    public static String getString(String key, String defValue) {
        return store().getString(key, defValue);
    }
}
