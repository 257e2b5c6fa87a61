package com.lanrato.riversdk.global.model;

/**
 * The languages the SDK's pages and texts come in, each with its language tag (e.g. "en-US").
 */
public enum SDKLanguage {
    ENGLISH("en", "US"),
    SIMPLIFIED_CHINESE("zh", "CN"),
    TRADITIONAL_CHINESE("zh", "TW"),
    KOREAN("ko", "KR"),
    JAPANESE("ja", "JP"),
    VIETNAMESE("vi", "VN"),
    THAI("th", "TH"),
    INDONESIAN("id", "ID");

    private final String languageCode;
    private final String countryCode;

    SDKLanguage(String languageCode, String countryCode) {
        this.languageCode = languageCode;
        this.countryCode = countryCode;
    }

    /**
     * The language tag, e.g. "ko-KR".
     */
    public String getLanguage() {
        return languageCode + "-" + countryCode;
    }

    /**
     * The SDK language for a device language and country, or null when the SDK has none for it.
     * Chinese is told apart by country: TW, HK and MO give traditional, any other simplified; the
     * other languages match on the language alone ("in" is Java's old code for Indonesian).
     */
    public static SDKLanguage fromLanguage(String language, String country) {
        // A null language has no match; a null country is treated as empty.
        if (language == null) {
            return null;
        }
        // Case and spaces are normalized first, so "ZH " and "zh" match the same way.
        String lang = language.trim().toLowerCase(java.util.Locale.ROOT);
        String ctry = country == null ? "" : country.trim().toUpperCase(java.util.Locale.ROOT);
        // Chinese is checked before the loop because two constants share "zh"; the loop would
        // always return simplified.
        if ("zh".equals(lang)) {
            if ("TW".equals(ctry) || "HK".equals(ctry) || "MO".equals(ctry)) {
                return TRADITIONAL_CHINESE;
            }
            // Any other country, an empty one included, falls back to simplified.
            return SIMPLIFIED_CHINESE;
        }
        // Java's older code "in" maps to INDONESIAN even though the constant's own code is "id".
        if ("in".equals(lang)) {
            return INDONESIAN;
        }
        for (SDKLanguage sdkLanguage : values()) {
            if (sdkLanguage.languageCode.equals(lang)) {
                return sdkLanguage;
            }
        }
        // An empty or unsupported language also ends here.
        return null;
    }
}
