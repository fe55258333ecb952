/*
 * Probes for optional modules by loading a class by name, so SDK code can branch on what is linked
 * in.
 */
package com.dalrevex.sdk.common.utils;

/** Class-path checks: whether an optional module is linked in. */
public class Clazz {

    /** True when the class of that name can be loaded. */
    public static boolean isDependency(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
