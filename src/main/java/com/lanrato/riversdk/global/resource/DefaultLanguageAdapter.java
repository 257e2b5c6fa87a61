package com.lanrato.riversdk.global.resource;

/**
 * Games that use the SDK's own locale ids: nothing to map.
 */
public class DefaultLanguageAdapter extends LanguageAdapter {

    @Override
    public int mapLocaleId(int localeId) {
        // Ids pass through unchanged, e.g. 3 stays 3.
        return localeId;
    }
}
