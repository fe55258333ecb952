/*
 * Tells whether the caller runs on the main thread by comparing its Looper with the main Looper.
 */
package com.dalrevex.sdk.common.utils;

import android.os.Looper;

public class SDKUtils {

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
