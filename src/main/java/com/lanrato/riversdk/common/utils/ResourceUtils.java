package com.lanrato.riversdk.common.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Looks up the game's resources by name (the SDK has no R class of its own), in the context's
 * package. Ids of missing resources come back as 0.
 */
public class ResourceUtils {
    public static final String TAG = "ResourceUtils";

    private static int getIdentifier(Context context, String name, String type) {
        // A null context or an empty name gives 0 without a log line.
        if (context == null || StringUtils.isEmpty(name)) {
            return 0;
        }
        // Looks up by name in the context's package, so the SDK's resources must be merged into
        // the game's package. Every miss logs a warning.
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            LogHelper.w(TAG, "resource not found: " + type + "/" + name);
        }
        return id;
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    /** Id of a view ("id" resource). */
    public static int getResourceId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getArrayId(Context context, String name) {
        return getIdentifier(context, name, "array");
    }

    public static int getIntegerId(Context context, String name) {
        return getIdentifier(context, name, "integer");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    /**
     * The string resource as written (no formatting), or "" when it is missing.
     */
    public static String getString(Context context, String name) {
        int id = getStringId(context, name);
        if (id == 0) {
            return "";
        }
        // No format arguments are applied, so "%1$d coins" comes back literally.
        return context.getString(id);
    }

    /**
     * The string resource formatted with the given arguments, or "" when it is missing.
     */
    public static String getString(Context context, String name, Object... formatArgs) {
        // A call with only context and name binds to the overload above, so this one formats only
        // when arguments are passed.
        int id = getStringId(context, name);
        if (id == 0) {
            return "";
        }
        return context.getString(id, formatArgs);
    }

    /**
     * The colour value of a colour resource, or 0 (transparent) when it is missing.
     */
    @SuppressWarnings("deprecation")
    public static int getColor(Context context, String name) {
        int id = getColorId(context, name);
        if (id == 0) {
            // 0 cannot be told apart from a colour resource that really is transparent.
            return 0;
        }
        // This getColor(int) ignores the theme.
        return context.getResources().getColor(id);
    }

    /**
     * Keeps the application's font scale at 1 whatever the system font size setting is, and
     * returns the same Resources.
     */
    @SuppressWarnings("deprecation")
    public static Resources forbidFontChange(Application application, Resources res) {
        if (res == null) {
            return null;
        }
        Configuration config = res.getConfiguration();
        // Updates only when the scale differs, to avoid a needless updateConfiguration. The change
        // applies in place to this Resources object and to every user of it; with the system at
        // 1.3, text is sized as at 1.0.
        if (config.fontScale != 1.0f) {
            // Works on a copy rather than changing the object returned by getConfiguration
            // directly.
            Configuration newConfig = new Configuration(config);
            newConfig.fontScale = 1.0f;
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }
}
