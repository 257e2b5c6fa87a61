package com.lanrato.riversdk.core.popup;

import org.json.JSONObject;

/**
 * One server popup: its id, the page it shows, the game event that shows it (empty: shown when
 * the popup data arrives) and how (showType 0 in a window over the game, 1 only run in a web
 * view off screen).
 */
public class PopupConfig {
    public static final int SHOW_IN_WINDOW = 0;
    public static final int SHOW_IN_WEBVIEW = 1;

    private String popupId;
    private String popupLink;
    private String popupEvent;
    private int showType;

    public static PopupConfig fromJson(JSONObject json) {
        PopupConfig config = new PopupConfig();
        // A missing key gives an empty string, not null. An empty popupEvent means the popup is
        // shown as soon as the data arrives.
        config.popupId = json.optString("popupId");
        config.popupLink = json.optString("popupLink");
        config.popupEvent = json.optString("popupEvent");
        // A missing or non-numeric showType means SHOW_IN_WINDOW. Any value other than 1 is shown
        // in a window.
        config.showType = json.optInt("showType", SHOW_IN_WINDOW);
        return config;
    }

    public String getPopupId() {
        return popupId;
    }

    public String getPopupLink() {
        return popupLink;
    }

    public String getPopupEvent() {
        return popupEvent;
    }

    public int getShowType() {
        return showType;
    }

    @Override
    public String toString() {
        return "PopupConfig{id=" + popupId + ", link=" + popupLink + ", event=" + popupEvent + ", showType=" + showType + "}";
    }
}
