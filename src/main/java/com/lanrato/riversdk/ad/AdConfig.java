package com.lanrato.riversdk.ad;

/**
 * Configuration of one ad platform: its key (dev key / app token), whether it is enabled, and the
 * listener its attribution results go to.
 */
public class AdConfig {

    private final String key;
    private final boolean enabled;
    /**
     * Not final: the listener may be set after construction, and may be null.
     */
    private AdAttributionListener attributionListener;

    public AdConfig(String key, boolean enabled, AdAttributionListener attributionListener) {
        // The key and the enabled flag are fixed once built.
        this.key = key;
        this.enabled = enabled;
        this.attributionListener = attributionListener;
    }

    public String getKey() {
        return key;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public AdAttributionListener getAttributionListener() {
        return attributionListener;
    }

    /**
     * Replaces any listener given at construction.
     */
    public void setAttributionListener(AdAttributionListener attributionListener) {
        this.attributionListener = attributionListener;
    }
}
