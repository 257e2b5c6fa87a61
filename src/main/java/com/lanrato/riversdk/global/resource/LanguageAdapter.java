package com.lanrato.riversdk.global.resource;

import android.content.Context;

import com.lanrato.riversdk.router.template.IServices;

/**
 * Maps the language ids a game configures to the SDK's locale ids (see LocaleContextWrapper);
 * a game brand can route its own ("/blanco/language").
 */
public abstract class LanguageAdapter implements IServices {

    /**
     * Nothing to set up; subclasses only map ids.
     */
    @Override
    public void init(Context context) {
    }

    /**
     * Takes the game's id and returns the SDK locale id to use.
     */
    public abstract int mapLocaleId(int localeId);
}
