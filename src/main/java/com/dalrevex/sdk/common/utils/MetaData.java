/*
 * Reads the game's configuration from the application's manifest meta-data. getValue fetches the
 * bundle from the package manager on every call, and the named getters are fixed keys over it.
 */
package com.dalrevex.sdk.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** The game's settings: the application's manifest meta-data, read fresh on each call. */
public class MetaData {

    private final Context context;

    private MetaData(Context context) {
        // Keeps only the application context, so no activity is retained.
        this.context = context.getApplicationContext();
    }

    public static MetaData getInstance(Context context) {
        return new MetaData(context);
    }

    /** The value under key as text, "" when absent. */
    public String getValue(String key) {
        try {
            Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = bundle == null ? null : bundle.get(key);
            // Values of any type come back as text, e.g. an integer meta-data value 1001 gives
            // "1001".
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** UNION_ENV is "sandbox". */
    public boolean isSandbox() {
        // An exact, case-sensitive match. Any other value, or none, means not sandbox.
        return "sandbox".equals(getValue("UNION_ENV"));
    }

    public String getGameId() {
        return getValue("UNION_GAME_ID");
    }

    public String getPlatform() {
        return getValue("UNION_PLATFORM");
    }

    /** The WAM GB platform, whose device id is the Android id. */
    public boolean isWamGb() {
        // Case is ignored here, unlike in isSandbox.
        return "wam_gb".equalsIgnoreCase(getPlatform());
    }
}
