/*
 * Upload settings held as strings, with defaults of level "1", model "0", slice "256" and an empty
 * path when built with no arguments, while sign has no default and stays null. Only slice is
 * turned into a number, by getSlice.
 */
package com.lanrato.riversdk.core;

public class UploadConfig {

    private String level;

    private String model;

    private String slice;

    private String path;

    private String sign;

    public UploadConfig() {
        level = "1";
        model = "0";
        slice = "256";
        path = "";
    }

    public String getLevel() {
        return level;
    }

    public String getModel() {
        return model;
    }

    public String getPath() {
        return path;
    }

    public String getSign() {
        return sign;
    }

    /**
     * Parses slice on each call; a null or non-numeric value such as "abc" prints the error and
     * yields 256, the same as the default, while zero or negative strings are returned as parsed.
     */
    public int getSlice() {
        int result = 256;
        try {
            result = Integer.parseInt(slice);
        } catch (Exception e) {
            result = 256;
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String toString() {
        return "UploadConfig{" +
                "level='" + level + '\'' +
                ", model='" + model + '\'' +
                ", slice='" + slice + '\'' +
                ", path='" + path + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setSlice(String slice) {
        this.slice = slice;
    }
}
