package com.lanrato.riversdk.global.model;

/**
 * Bind state of one platform as the account pages receive it: the platform's short type ("gp",
 * "fb", "tw", "ln", "nv", "hw"...), its bind flag ("1" bound) and the bound account's name.
 */
public class PlatBindInfo {

    /**
     * Gson writes these names as they stand, so "is_bind" stays snake case to match the page.
     */
    private String type;
    /**
     * A string flag, not a boolean: "1" means bound.
     */
    private String is_bind;
    private String name;

    public PlatBindInfo(String type, String isBind, String name) {
        this.type = type;
        this.is_bind = isBind;
        this.name = name;
    }
}
