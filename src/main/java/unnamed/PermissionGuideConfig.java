package unnamed;

/**
 * Settings for the battery whitelist guide (PermissionGuide): its dialog theme, the app name it
 * shows and whether it logs.
 */
public class PermissionGuideConfig {
    public int themeResId;
    public String appName;
    public boolean debug;
}
