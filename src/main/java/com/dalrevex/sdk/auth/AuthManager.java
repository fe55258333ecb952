/*
 * Keeps the session in a private SharedPreferences file: the user and the role as JSON strings,
 * with an empty string meaning none. The user is read from prefs on every call, while the role is
 * cached in a static field that currentLoginRole fills lazily. loginSuccess is where every
 * successful login ends, and clear wipes both entries.
 */
package com.dalrevex.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.GsonUtils;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.storage.CommonStorage;

/**
 * The session: the logged-in user and the game's role, kept in SharedPreferences (the role in
 * memory too).
 */
public class AuthManager {
    private static final String PREFS = "union_auth";
    private static final String KEY_USER = "user";
    private static final String KEY_ROLE = "role";

    /**
     * The in-memory copy of the role. persistedUnionRole sets it, clear nulls it, and
     * currentLoginRole fills it from prefs when it is null.
     */
    private static UnionRole role;
    /**
     * Only one dispatcher is held, so setting a new one replaces the previous one.
     */
    private static Dispatcher<UnionUser> loginSuccessDispatcher;

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The logged-in user, or null.
     */
    public static UnionUser currentLoginUser(Context context) {
        String json = prefs(context).getString(KEY_USER, "");
        // The empty string written by persistedUnionUser(null) reads back as null.
        return TextUtils.isEmpty(json) ? null : GsonUtils.parse(json, UnionUser.class);
    }

    public static boolean accessTokenIsExist(Context context) {
        UnionUser current = currentLoginUser(context);
        // For example, a stored user whose token is empty gives false.
        return current != null && !TextUtils.isEmpty(current.getToken());
    }

    public static void persistedUnionUser(Context context, UnionUser unionUser) {
        // apply writes to disk asynchronously, but later reads in this process see the new value
        // at once.
        prefs(context).edit().putString(KEY_USER, unionUser == null ? "" : GsonUtils.toJson(unionUser)).apply();
    }

    public static void persistedUnionRole(Context context, UnionRole unionRole) {
        role = unionRole;
        prefs(context).edit().putString(KEY_ROLE, unionRole == null ? "" : GsonUtils.toJson(unionRole)).apply();
    }

    /**
     * The role last given by the game; null when none was given.
     */
    public static UnionRole currentLoginRole() {
        // When LifecycleCallback gives no context, only the in-memory copy is returned.
        Context context = LifecycleCallback.CREATE.getApplicationContext();
        if (role == null && context != null) {
            String json = prefs(context).getString(KEY_ROLE, "");
            // A loaded role stays in memory until it is persisted again or cleared. A null read is
            // tried again on the next call.
            role = TextUtils.isEmpty(json) ? null : GsonUtils.parse(json, UnionRole.class);
        }
        return role;
    }

    public static void setLoginSuccessDispatcher(Dispatcher<UnionUser> dispatcher) {
        loginSuccessDispatcher = dispatcher;
    }

    /**
     * Every successful login ends here: stores the session and the latest login type, lets quick
     * login run again, then tells the login success dispatcher which type logged in.
     */
    public static void loginSuccess(Context context, String loginType, String msg, UnionUser unionUser) {
        Logger.print("AuthManager - loginSuccess", loginType, unionUser);
        persistedUnionUser(context, unionUser);
        CommonStorage.ignoreSignIn = false;
        Cache.getInstance().getFileCache(context.getApplicationContext()).writeString(UnionConstants.CACHE_KEY_LATEST_LOGIN_TYPE, loginType);
        // The message, the login type and the user all go to the single stored dispatcher.
        DispatcherManager.getInstance().onSuccess(loginSuccessDispatcher, msg, loginType, unionUser);
    }

    /**
     * Drops the session (logout, cancelled account).
     */
    public static void clear(Context context) {
        role = null;
        // Every key in this file is removed, so the user and the role are both dropped.
        prefs(context).edit().clear().apply();
    }
}
