/*
 * The setter writes to a private preferences file. The getter reads it and, while the stored value
 * is empty, builds the value from the default Locale without saving it, so it follows the device
 * until the game sets a language.
 */
package com.dalrevex.sdk.storage;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The game's language ("en_US" form), persisted; the device language until the game sets one.
 */
public class LanguageStorage {
    private static final String PREFS = "union_language";
    private static final String KEY = "game_language";

    public static void setGameLanguage(Context context, String language) {
        // apply writes to disk asynchronously, but the next getGameLanguage already sees the new
        // value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, language).apply();
    }

    public static String getGameLanguage(Context context) {
        String language = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
        // Storing an empty string returns to the device fallback.
        if (TextUtils.isEmpty(language)) {
            Locale locale = Locale.getDefault();
            // A French/France locale gives "fr_FR"; a locale without a country gives "fr_".
            language = locale.getLanguage() + "_" + locale.getCountry();
        }
        return language;
    }
}
