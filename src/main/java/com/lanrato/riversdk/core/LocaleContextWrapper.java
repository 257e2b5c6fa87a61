package com.lanrato.riversdk.core;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.UserInformation;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The SDK's locales. A game names its language by a Windows locale id (LCID, e.g. 1033 en-US,
 * 1042 ko-KR, 2052 zh-CN); 0 means none. Applying a locale sets it as the default and on the
 * context's resources, so the SDK's texts follow it; wrap() gives a context in the stored locale.
 */
public class LocaleContextWrapper extends ContextWrapper {
    public static final String TAG = "LocaleContextWrapper";

    /**
     * This is filled once in the static block and only read after that.
     */
    private static final Map<Integer, Locale> LOCALES = new HashMap<>();

    static {
        LOCALES.put(1033, new Locale("en", "US"));
        LOCALES.put(2057, new Locale("en", "GB"));
        LOCALES.put(2052, new Locale("zh", "CN"));
        LOCALES.put(1028, new Locale("zh", "TW"));
        LOCALES.put(3076, new Locale("zh", "HK"));
        LOCALES.put(1042, new Locale("ko", "KR"));
        LOCALES.put(1041, new Locale("ja", "JP"));
        LOCALES.put(1066, new Locale("vi", "VN"));
        LOCALES.put(1054, new Locale("th", "TH"));
        // Indonesian is given here with the language code "in".
        LOCALES.put(1057, new Locale("in", "ID"));
        LOCALES.put(1031, new Locale("de", "DE"));
        LOCALES.put(1036, new Locale("fr", "FR"));
        LOCALES.put(3082, new Locale("es", "ES"));
        LOCALES.put(1046, new Locale("pt", "BR"));
        LOCALES.put(1049, new Locale("ru", "RU"));
        LOCALES.put(1055, new Locale("tr", "TR"));
        LOCALES.put(1040, new Locale("it", "IT"));
        LOCALES.put(1025, new Locale("ar", "SA"));
    }

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    /**
     * The locale of the id, or the device default for an unknown id.
     */
    public static Locale getLocale(int localeId) {
        Locale locale = LOCALES.get(localeId);
        if (locale == null) {
            LogHelper.w(TAG, "unknown locale id " + localeId + ", using the device locale");
            // An unknown id is not an error. It gives whatever the default is at that moment,
            // which an earlier applyLocale may already have changed.
            return Locale.getDefault();
        }
        return locale;
    }

    /**
     * A copy of the context's configuration set to the locale of the id.
     */
    public static Configuration createConfiguration(Context context, int localeId) {
        // The configuration is copied, so the context's own configuration is not changed here.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(getLocale(localeId));
        return configuration;
    }

    /**
     * Makes the locale the default and puts it on the context's resources.
     */
    @SuppressWarnings("deprecation")
    public static void applyLocale(Context context, Locale locale) {
        LogHelper.d(TAG, "applyLocale " + locale);
        // setDefault affects the whole process, including later fallbacks in getLocale and any
        // default-locale formatting.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        // This changes the context's existing Resources in place, so contexts that share them
        // switch locale as well.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Applies the locale named by its language and its name ("en_US" or "en-US") to the
     * application.
     */
    public static void applyLocale(String language, String localeName) {
        String country = "";
        if (localeName != null) {
            // The later separator wins. "en_US" and "en-US" both give "US", and "zh-Hans_CN" gives
            // "CN". A name with no separator gives no country.
            int separator = Math.max(localeName.indexOf('_'), localeName.indexOf('-'));
            if (separator >= 0) {
                country = localeName.substring(separator + 1);
            }
        }
        // A null language becomes an empty one rather than failing.
        Locale locale = new Locale(language == null ? "" : language, country);
        Application application = RiverSDKApplicationProxy.getApplication();
        if (application != null) {
            applyLocale(application, locale);
        } else {
            // Without an application only the default locale changes, and no resources are
            // updated.
            Locale.setDefault(locale);
        }
    }

    /**
     * The context in the locale the player chose (stored locale id), or the context itself when
     * none is stored. The context's own resources get the locale too.
     */
    public static Context wrap(Context context) {
        int localeId;
        try {
            localeId = UserInformation.getInstance().getLocale();
        } catch (Exception e) {
            LogHelper.w(TAG, "no stored locale yet: " + e);
            return context;
        }
        // 0 means no locale was chosen, so the context comes back unwrapped.
        if (localeId == 0) {
            return context;
        }
        Locale locale = getLocale(localeId);
        // The base context's resources get the locale too, for code that keeps using the unwrapped
        // context.
        applyLocale(context, locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return new LocaleContextWrapper(context.createConfigurationContext(configuration));
    }
}
