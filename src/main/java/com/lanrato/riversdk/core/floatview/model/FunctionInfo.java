package com.lanrato.riversdk.core.floatview.model;

import java.util.List;

/**
 * The floating menu's configuration from the server (the "data" of the riverSdk answer, or of
 * river_sdk/execute get_sdk_param): the ball's state and images, the SDK page url and the menu
 * entries. Filled and cached through Gson, so the field names are the JSON keys.
 */
public class FunctionInfo {
    /** "0" switches the ball off. */
    private String sdk_state;
    /** Icon of the ball. */
    private String sdk_icon;
    /** Background image of the game helper page. */
    private String sdk_bg_url;
    /** The SDK page url, cached for the web views. */
    private String sdk_url;
    /**
     * Gson leaves absent keys null, so this list and every other field here may be null.
     */
    private List<MenuFunctionInfo> function_lists;

    /**
     * There are no setters. Values come only from Gson, which sets the private fields by
     * reflection.
     */
    public String getSdk_state() {
        return sdk_state;
    }

    public String getSdk_icon() {
        return sdk_icon;
    }

    public String getSdk_bg_url() {
        return sdk_bg_url;
    }

    public String getSdk_url() {
        return sdk_url;
    }

    public List<MenuFunctionInfo> getFunction_lists() {
        return function_lists;
    }
}
