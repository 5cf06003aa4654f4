package unnamed;

/**
 * The languages the settings screen offers; NAMES and TAGS share their indices.
 */
public class LanguageOptions {
    public static final String[] NAMES = {"English", "Español", "Português", "Français", "Deutsch",
            "Italiano", "Русский", "Türkçe", "Bahasa Indonesia", "日本語", "한국어", "简体中文", "繁體中文"};
    public static final String[] TAGS = {"en", "es", "pt", "fr", "de", "it", "ru", "tr", "in", "ja",
            "ko", "zh-CN", "zh-TW"};
}
