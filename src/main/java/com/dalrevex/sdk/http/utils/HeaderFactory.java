/*
 * Builds a fresh header map on every call from MetaData, Device, LanguageStorage, the default
 * Locale and the current login. Nothing is cached, so a language change or a login takes effect on
 * the next request. The user fields are added last, and only under the login check below.
 */
package com.dalrevex.sdk.http.utils;

import android.content.Context;

import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.storage.LanguageStorage;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The headers every request carries: the game, the app, the device, the language and, when a user
 * is logged in, the user and the access token.
 */
public class HeaderFactory {

    public static Map<String, String> create(Context context) {
        Map<String, String> map = new HashMap<>();
        MetaData metaData = MetaData.getInstance(context);
        map.put("gameId", metaData.getGameId());
        map.put("platform", metaData.getPlatform());
        map.put("packageName", context.getPackageName());
        map.put("deviceId", Device.get(4));
        map.put("sdkVersion", Device.get(13));
        map.put("versionCode", Device.get(11));
        // Never empty: LanguageStorage falls back to the device locale, for example "fr_FR", until
        // the game sets a language.
        map.put("language", LanguageStorage.getGameLanguage(context));
        // The country is read from the default Locale at call time and can be an empty string when
        // that locale has no country.
        map.put("country", Locale.getDefault().getCountry());
        UnionUser user = AuthManager.currentLoginUser(context);
        // Both a current user and a stored access token are required. When either is missing, the
        // userId and token keys are left out of the map entirely rather than sent empty.
        if (user != null && AuthManager.accessTokenIsExist(context)) {
            map.put("userId", user.getUserId());
            map.put("token", user.getToken());
        }
        return map;
    }
}
