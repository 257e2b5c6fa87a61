package com.lanrato.riversdk.core.facebook.social.model;

/**
 * One entry of the Facebook social menu: drawable name of its icon, string name of its text,
 * whether it is the selected entry, whether it shows a red point, and the tag set on its row.
 */
public class ItemViewParams {
    private final String iconName;
    private final String textKey;
    private final boolean checked;
    private final boolean redPoint;
    private final String tag;

    /**
     * Immutable: every value is fixed at construction, so a changed entry (another selection, a
     * cleared red point) needs a new instance.
     */
    public ItemViewParams(String iconName, String textKey, boolean checked, boolean redPoint, String tag) {
        this.iconName = iconName;
        this.textKey = textKey;
        this.checked = checked;
        this.redPoint = redPoint;
        this.tag = tag;
    }

    public String getIconName() {
        return iconName;
    }

    public String getTextKey() {
        return textKey;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean hasRedPoint() {
        return redPoint;
    }

    public String getTag() {
        return tag;
    }
}
