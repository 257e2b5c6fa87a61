package com.lanrato.riversdk.core;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps the platform code (PTCODE, "global" for the global SDK) to that SDK's classes and gives
 * the one of the kind the caller asks for: its ApplicationBase (GlobalSDKApplication), its
 * GameSdkApi (always the one shared RiverSDKApi, the game's entry) or its purchase business
 * (GlobalPurchaseBusiness). The classes are named as strings.
 */
public class ProxyCodeResolver {

    public static final String TAG = "ProxyCodeResolver";

    private static final Map<String, List<String>> PLATFORM_CLASSES = new HashMap<>();

    static {
        PLATFORM_CLASSES.put("global", Collections.unmodifiableList(Arrays.asList(
                "com.lanrato.riversdk.global.GlobalSDKApplication",
                "com.lanrato.riversdk.global.GlobalSDKApi",
                "com.lanrato.riversdk.global.GlobalPurchaseBusiness")));
    }

    /**
     * Creates the platform's class of the type the result is assigned to, e.g.
     * {@code ApplicationBase app = ProxyCodeResolver.resolve("global");}. The type is taken from
     * the empty array the compiler passes for {@code wanted}; nothing needs to be passed for it.
     *
     * @return a new instance (the shared RiverSDKApi.getInstance() for a GameSdkApi), or null for
     *         an unknown code or a platform without such a class
     */
    @SafeVarargs
    @SuppressWarnings("unchecked")
    public static <T> T resolve(String ptcode, T... wanted) {
        // Codes are trimmed and lower-cased before lookup, so " Global " finds the "global" entry.
        // A null code is looked up as "" and takes the unknown-code path.
        List<String> classNames = PLATFORM_CLASSES.get(ptcode == null ? "" : ptcode.trim().toLowerCase());
        // The wanted type is the array's component type, which is whatever T was inferred as. If
        // the result goes to an Object, every listed class matches and the first one is created.
        Class<?> type = wanted.getClass().getComponentType();
        if (classNames == null) {
            LogHelper.w(TAG, "unknown PTCODE " + ptcode);
            return null;
        }
        // List order decides the result: the first class assignable to the wanted type wins.
        for (String className : classNames) {
            try {
                Class<?> clazz = Class.forName(className);
                if (type.isAssignableFrom(clazz)) {
                    // A GameSdkApi class is never constructed here. Every GameSdkApi match returns
                    // the one shared RiverSDKApi.
                    return (T) (GameSdkApi.class.isAssignableFrom(clazz) ? RiverSDKApi.getInstance() : clazz.getDeclaredConstructor().newInstance());
                }
            } catch (ClassNotFoundException e) {
                // A class missing from the build is skipped, and the remaining classes are still
                // tried.
                LogHelper.w(TAG, className + " is not in this build");
            } catch (ReflectiveOperationException e) {
                LogHelper.e(TAG, "cannot create " + className + ": " + e);
            }
        }
        LogHelper.w(TAG, "PTCODE " + ptcode + " has no " + type.getName());
        return null;
    }
}
