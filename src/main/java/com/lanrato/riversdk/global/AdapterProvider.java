/*
 * Resolves the four customisable SDK resources (brand, language, privacy dialog, UI) by looking
 * each up in the router under a fixed path, falling back to the built-in default class when the
 * router returns null. The getters keep no state of their own, so every call does its own lookup.
 */
package com.lanrato.riversdk.global;

import com.lanrato.riversdk.global.resource.BrandAdapter;
import com.lanrato.riversdk.global.resource.DefaultBrandAdapter;
import com.lanrato.riversdk.global.resource.DefaultLanguageAdapter;
import com.lanrato.riversdk.global.resource.DefaultPrivacyDialogProvider;
import com.lanrato.riversdk.global.resource.DefaultUIAdapter;
import com.lanrato.riversdk.global.resource.LanguageAdapter;
import com.lanrato.riversdk.global.resource.PrivayDialogProvider;
import com.lanrato.riversdk.global.resource.UIAdapter;
import router.core.Router;

public class AdapterProvider {

    /**
     * Route keys used by the getters below; an object registered under one of these paths must
     * implement the matching interface, or the cast in its getter throws ClassCastException.
     */
    public static final String BRAND_PATH = "/blanco/brand";
    public static final String LANGUAGE_PATH = "/blanco/language";
    public static final String PRIVACY_DIALOG_PATH = "/blanco/privacyDialog";
    public static final String UI_PATH = "/blanco/ui";

    public static BrandAdapter getBrandAdapter() {
        // A null result means nothing was provided under the path, which selects the default
        // below; each getter follows this same pattern.
        BrandAdapter adapter = (BrandAdapter) Router.getInstance().build(BRAND_PATH).navigate();
        if (adapter == null) {
            adapter = new DefaultBrandAdapter();
        }
        return adapter;
    }

    public static LanguageAdapter getLanguageAdapter() {
        LanguageAdapter adapter = (LanguageAdapter) Router.getInstance().build(LANGUAGE_PATH).navigate();
        if (adapter == null) {
            adapter = new DefaultLanguageAdapter();
        }
        return adapter;
    }

    public static PrivayDialogProvider getPrivacyDialogProvider() {
        PrivayDialogProvider adapter = (PrivayDialogProvider) Router.getInstance().build(PRIVACY_DIALOG_PATH).navigate();
        if (adapter == null) {
            adapter = new DefaultPrivacyDialogProvider();
        }
        return adapter;
    }

    public static UIAdapter getUIAdapter() {
        UIAdapter adapter = (UIAdapter) Router.getInstance().build(UI_PATH).navigate();
        if (adapter == null) {
            adapter = new DefaultUIAdapter();
        }
        return adapter;
    }

}
