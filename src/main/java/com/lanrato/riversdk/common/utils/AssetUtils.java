package com.lanrato.riversdk.common.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the app's assets.
 */
public class AssetUtils {

    /** True if the asset file at path (relative to assets/) can be opened. */
    public static boolean assetExists(Context context, String path) {
        if (context == null || StringUtils.isEmpty(path)) {
            return false;
        }
        InputStream in = null;
        // Existence is tested by opening the asset, and the finally block closes the stream
        // whatever the outcome.
        try {
            in = context.getAssets().open(path);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Same check as assetExists under another name.
     */
    public static boolean exists(Context context, String path) {
        return assetExists(context, path);
    }
}
