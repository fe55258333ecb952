/*
 * Reads the screen size in pixels and the orientation from the context's current resources, so the
 * values follow configuration changes such as rotation.
 */
package com.dalrevex.sdk.common.utils;

import android.content.Context;
import android.content.res.Configuration;

/** Screen size (pixels) and orientation. */
public class Screen {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isScreenLandscape(Context context) {
        // Portrait and undefined orientation both count as not landscape.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
