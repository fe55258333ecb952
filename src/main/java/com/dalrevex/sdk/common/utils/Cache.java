/*
 * Wraps one private SharedPreferences file, union_cache, behind typed read and write methods. The
 * singleton makes a new FileCache on each call, but every FileCache reads and writes the same
 * file.
 */
package com.dalrevex.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's key/value cache on SharedPreferences. */
public class Cache {

    private static final Cache INSTANCE = new Cache();

    public static Cache getInstance() {
        return INSTANCE;
    }

    public FileCache getFileCache(Context context) {
        // Going through the application context reaches the same preferences file whatever context
        // the caller passes.
        return new FileCache(context.getApplicationContext().getSharedPreferences("union_cache", Context.MODE_PRIVATE));
    }

    public static class FileCache {
        private final SharedPreferences prefs;

        FileCache(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        /** "" when absent. */
        public String readString(String key) {
            return prefs.getString(key, "");
        }

        public void writeString(String key, String value) {
            // apply updates memory at once and writes to disk in the background. A following read
            // sees the value, but a process crash right after may lose it. The same holds for the
            // int and long writers.
            prefs.edit().putString(key, value).apply();
        }

        /** 0 when absent. */
        public int readInt(String key) {
            return prefs.getInt(key, 0);
        }

        public void writeInt(String key, int value) {
            prefs.edit().putInt(key, value).apply();
        }

        /** -1 when absent. */
        public long readLong(String key) {
            return prefs.getLong(key, -1);
        }

        public void writeLong(String key, long value) {
            prefs.edit().putLong(key, value).apply();
        }
    }
}
