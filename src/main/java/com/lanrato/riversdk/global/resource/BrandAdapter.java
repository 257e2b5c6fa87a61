package com.lanrato.riversdk.global.resource;

import android.content.Context;

import com.lanrato.riversdk.router.template.IServices;

/**
 * The brand the SDK shows; a game brand can route its own ("/blanco/brand").
 */
public abstract class BrandAdapter implements IServices {

    /**
     * Nothing to set up; a brand only supplies its name.
     */
    @Override
    public void init(Context context) {
    }

    public abstract String getBrandName();
}
