/*
 * Groups shared string constants in one interface: two encoded string values, a preference key
 * name, a set of ad unit identifiers, a code, a contact address and a channel name.
 */
package galmenix.android.base;

public interface CenterDefault {
    /**
     * Kept in encoded form; nothing in this interface decodes it, so each reader decodes it before
     * use.
     */
    String POLY = "aHR0cHM6Ly9kb2NzLmdvb2dsZS5jb20vZG9jdW1lbnQvZC9lLzJQQUNYLTF2Ung4c3oxMGwyc3NneXc5Z3RDVVUteVlxdkJ2M1Y2QTFtZnpNWXpxbExDRGhxMXZTNkZOODRVdTNRZmlZbFdYOWM2VHNUS290Yzc2ZWZjL3B1Yg==";
    String TOSE = "aHR0cHM6Ly9kb2NzLmdvb2dsZS5jb20vZG9jdW1lbnQvZC9lLzJQQUNYLTF2VFZTZEpVZERob2NvQmFrQUZiR0pmNVEyclhtMEFJSElMeFNUNHBGNWlGMjBIU1pfV256QzdjeFI1Z3pKYlNRNUZ5WTNCZkw5dXBmaTdTL3B1Yg==";
    /**
     * Interface fields are implicitly public static final, so these are compile-time constants
     * that are inlined into callers.
     */
    String KEY_HOME_AD_TYPE = "key_home_ad_type";
    String G_BN_HOME = "YOUR_AD_UNIT_ID";
    String G_BN_CREATE_VIDEO = "";
    String G_IT_SPLASH = "YOUR_AD_UNIT_ID";
    String G_IT_ALL = "YOUR_AD_UNIT_ID";
    String G_NT_HOME = "YOUR_AD_UNIT_ID";
    String G_NT_SLASH = "YOUR_AD_UNIT_ID";
    String G_NT_EXIT = "YOUR_AD_UNIT_ID";
    String G_NT_EXPORT = "";
    String G_NT_RESULT = "";
    String G_NT_MESSAGE = "";
    String CODE = "YOUR_CODE";
    String EMAIL = "contact@mail.example";
    String CHANNEL = "screen_record";
}
