/*
 * Looks up resources by name at runtime through getIdentifier, so SDK code can find resources
 * merged into the host app's package.
 */
package com.dalrevex.sdk.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Resources looked up by name in the context's package. */
public class Resource {

    private static int id(Context context, String name, String type) {
        // getIdentifier returns 0 when nothing matches the name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * The layout and id lookups pass 0 through unchanged, so callers must check for it.
     */
    public static int getLayout(Context context, String name) {
        return id(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return id(context, name, "id");
    }

    public static Drawable getDrawable(Context context, String name) {
        // With no such drawable the id is 0, and getDrawable then throws
        // Resources.NotFoundException.
        return context.getDrawable(id(context, name, "drawable"));
    }

    /** The string's text, "" when there is no such string. */
    public static String getStringValue(Context context, String name) {
        int id = id(context, name, "string");
        // A missing string gives 0, which is checked so that getString is not called with it.
        return id == 0 ? "" : context.getString(id);
    }

    /** The string array, empty when there is no such array. */
    public static String[] getStringArrayValue(Context context, String name) {
        int id = id(context, name, "array");
        return id == 0 ? new String[0] : context.getResources().getStringArray(id);
    }
}
