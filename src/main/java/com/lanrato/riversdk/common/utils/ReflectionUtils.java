package com.lanrato.riversdk.common.utils;

import java.lang.reflect.AccessibleObject;

/**
 * Reflection helpers.
 */
public class ReflectionUtils {

    /** Lets a private or package method, field or constructor be used. */
    public static void makeAccessible(AccessibleObject member) {
        // Null is ignored.
        if (member != null) {
            member.setAccessible(true);
        }
    }

    /** A new instance of the named class, through its no-argument constructor. */
    public static Object newInstance(String className) throws ReflectiveOperationException {
        // A non-public constructor is found but still fails with IllegalAccessException;
        // exceptions from the constructor arrive as InvocationTargetException.
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }
}
