package com.lanrato.riversdk.core.floatview.model;

import java.util.Map;

/**
 * One entry of the floating menu (an element of FunctionInfo's function_lists). Filled through
 * Gson, so the field names are the JSON keys.
 */
public class MenuFunctionInfo {
    /** Id the server knows the entry by; sent back when its red point is cleared. */
    private String FUNCTION_CONFIG_ID;
    /** Kind of entry: support, user_center, bind_award, custom ... (FloatViewConstants). */
    private String FUNCTION_TYPE;
    /** How the link opens: "webview" or "browser". */
    private String FUNCTION_OPEN;
    private String FUNCTION_NAME;
    private String FUNCTION_ICON;
    private String FORWARD_LINK;
    /** "1" while the entry has something unread. */
    private String HAS_RED_POINT;
    /** Name shown when FUNCTION_LANG_NAME has none for the app language. */
    private String FUNCTION_LANG_NAME_CHOOSE;
    /** Names by language code. */
    private Map<String, String> FUNCTION_LANG_NAME;

    public String getFUNCTION_CONFIG_ID() {
        return FUNCTION_CONFIG_ID;
    }

    public String getFUNCTION_TYPE() {
        return FUNCTION_TYPE;
    }

    public String getFUNCTION_OPEN() {
        return FUNCTION_OPEN;
    }

    public String getFUNCTION_NAME() {
        return FUNCTION_NAME;
    }

    public String getFUNCTION_ICON() {
        return FUNCTION_ICON;
    }

    public String getFORWARD_LINK() {
        return FORWARD_LINK;
    }

    public String getHAS_RED_POINT() {
        return HAS_RED_POINT;
    }

    /**
     * The only setter, so the red point can be cleared locally, without new JSON. Any value other
     * than "1" means nothing unread.
     */
    public void setHAS_RED_POINT(String hasRedPoint) {
        this.HAS_RED_POINT = hasRedPoint;
    }

    public String getFUNCTION_LANG_NAME_CHOOSE() {
        return FUNCTION_LANG_NAME_CHOOSE;
    }

    public Map<String, String> getFUNCTION_LANG_NAME() {
        // May be null when the key is absent. A language missing from the map falls back to
        // FUNCTION_LANG_NAME_CHOOSE.
        return FUNCTION_LANG_NAME;
    }
}
