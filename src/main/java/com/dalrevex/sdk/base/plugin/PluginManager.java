/*
 * Fans SDK calls out to the plugin singletons. plugins() holds every non-ad plugin and adPlugins()
 * holds the ad networks. Start-up runs in two phases: initPluginWithoutTopOn for the first group,
 * then initPluginAdvertising for the second. Tracking, user ids and activity results reach only
 * the first group. Ad revenue goes only to Firebase and AppsFlyer, and shares go to Facebook or
 * Instagram. The messaging token and the attribution reward each read one plugin, then post to the
 * SDK's server through UnionHttpApi.
 */
package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionShareData;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.share.ShareLinkPicture;
import com.dalrevex.sdk.share.SharePicture;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Hands the SDK's calls to the plugins that do that work.
 */
public class PluginManager {

    /**
     * Created lazily under the class lock. The manager has no fields, so one instance serves every
     * caller.
     */
    private static PluginManager INSTANCE;

    public static synchronized PluginManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PluginManager();
        }
        return INSTANCE;
    }

    /**
     * Every plugin but the ad networks, in start order.
     */
    private List<PluginBase> plugins() {
        // Builds a new fixed-size list over the singletons on each call, so this order is the
        // order every loop uses. Each getInstance creates its plugin on first use.
        return Arrays.asList(PluginFirebase.getInstance(), PluginHms.getInstance(), PluginFacebook.getInstance(),
                PluginVK.getInstance(), PluginPlayGames.getInstance(), PluginAppsFlyer.getInstance(),
                PluginAdjust.getInstance(), PluginInstagram.getInstance());
    }

    private List<PluginBase> adPlugins() {
        // The ad networks are kept apart so they start only in initPluginAdvertising and never
        // receive tracked events, user ids or activity results.
        return Arrays.asList(PluginApplovin.getInstance(), PluginTopOn.getInstance(), PluginAdmob.getInstance());
    }

    /**
     * Starts the plugins other than the ad networks, then reports the SDK started.
     */
    public void initPluginWithoutTopOn(Activity activity, Dispatcher<JsonObject> callback) {
        for (PluginBase plugin : plugins()) {
            plugin.initApplication(activity.getApplication(), activity, callback);
        }
        // Success is sent once, after every plugin's initApplication has returned, whether or not
        // any plugin was enabled.
        DispatcherManager.getInstance().onSuccess(callback, "init success", new JsonObject());
    }

    public void preLoad(Application application) {
        for (PluginBase plugin : plugins()) {
            // preLoad is the one hook sent to both groups, with the non-ad plugins first.
            plugin.preLoad(application);
        }
        for (PluginBase plugin : adPlugins()) {
            plugin.preLoad(application);
        }
    }

    /**
     * Starts the ad networks (after the ad consent is settled).
     */
    public void initPluginAdvertising(Activity activity, Dispatcher<JsonObject> callback) {
        for (PluginBase plugin : adPlugins()) {
            // No success is reported here; the callback is only handed to each ad plugin.
            plugin.initApplication(activity.getApplication(), activity, callback);
        }
    }

    /**
     * The logged-in user (and the login type in param) for the plugins that track users.
     */
    public void relationThirdId(Activity activity, String param, String userId) {
        for (PluginBase plugin : plugins()) {
            // Each plugin chooses what to use; Firebase and AppsFlyer use only userId.
            plugin.relationThirdId(activity, param, userId);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (PluginBase plugin : plugins()) {
            plugin.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void trackEvent(Context context, String eventName, HashMap<String, Object> params) {
        for (PluginBase plugin : plugins()) {
            // Every non-ad plugin gets the same map instance. Plugins that do not override
            // trackEvent ignore it through PluginBase's empty default.
            plugin.trackEvent(context, eventName, params);
        }
    }

    /**
     * Ad revenue: Firebase gets its own keys, the attribution plugin the ad network's.
     */
    public void trackAdPaidEvent(Context context, String eventName, Double revenue, HashMap<String, Object> firebaseParams, HashMap<String, Object> params) {
        // Firebase gets only firebaseParams, and AppsFlyer gets the revenue with params. Each does
        // nothing when its module is absent.
        PluginFirebase.getInstance().trackAdPaidEvent(context, eventName, firebaseParams);
        PluginAppsFlyer.getInstance().trackAdPaidEvent(context, eventName, revenue, params);
    }

    /**
     * A link share to Facebook; other shares of this kind have no plugin.
     */
    public void share(Activity activity, String type, SharePicture shareData, Dispatcher<None> dispatcher) {
        // The type must be exactly "facebook" and the data a ShareLinkPicture. For example,
        // "facebook" with a plain SharePicture fails with "facebook share is not supported".
        if (TextUtils.equals(type, "facebook") && shareData instanceof ShareLinkPicture) {
            PluginFacebook.getInstance().share(activity, (ShareLinkPicture) shareData, dispatcher);
        } else {
            DispatcherManager.getInstance().onFailure(dispatcher, -1, type + " share is not supported");
        }
    }

    /**
     * Media shares go to Instagram (types starting with "instagram").
     */
    public void share(Activity activity, String type, UnionShareData shareData, Dispatcher<None> dispatcher) {
        // Both "instagram" and "instagram_story" go to Instagram. A null type fails with the
        // message "null share is not supported".
        if (type != null && type.startsWith("instagram")) {
            PluginInstagram.getInstance().share(activity, shareData, dispatcher);
        } else {
            DispatcherManager.getInstance().onFailure(dispatcher, -1, type + " share is not supported");
        }
    }

    /**
     * Sends the user's cloud messaging token to the server.
     */
    public void uploadFirebaseToken(Context context, String userId, Dispatcher<None> dispatcher) {
        String token = PluginFirebase.getInstance().firebaseToken(context);
        Logger.print("PluginManager - uploadFirebaseToken", userId, token);
        // An empty token also covers Firebase being off, since firebaseToken returns "" then. The
        // failure uses code -1, and nothing is posted.
        if (TextUtils.isEmpty(token)) {
            DispatcherManager.getInstance().onFailure(dispatcher, -1, "Firebase token is empty");
            return;
        }
        JsonObject body = new JsonObject();
        // For example, userId "u1" and token "t1" post {"userId":"u1","token":"t1"} to
        // /api/push/token.
        body.addProperty("userId", userId);
        body.addProperty("token", token);
        UnionHttpApi.post(context, "/api/push/token", body, dispatcher, new TypeToken<Resp<None>>() {
        });
    }

    /**
     * Claims the attribution reward for the role: the install's conversion data goes to the
     * server with the role.
     */
    public void attributionReward(Activity activity, UnionRole role, Dispatcher<None> dispatcher) {
        // Works in two steps: the conversion data is fetched first, and the post happens only if
        // that succeeds. When AppsFlyer is not enabled, the request fails before any post.
        PluginAppsFlyer.getInstance().getConversionData(activity, new DispatcherCallback<String>() {
            @Override
            public void onSuccess(String msg, String data) {
                JsonObject body = new JsonObject();
                body.addProperty("roleId", role.getRoleId());
                body.addProperty("serverId", role.getServerId());
                // conversionData goes into the body as a JSON text string, not as a nested object.
                body.addProperty("conversionData", data);
                UnionHttpApi.post(activity, "/api/attribution/reward", body, dispatcher, new TypeToken<Resp<None>>() {
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                // Failures and errors from the first step are passed to the caller's dispatcher
                // unchanged.
                DispatcherManager.getInstance().onFailure(dispatcher, code, msg);
            }

            @Override
            public void onError(Exception e) {
                DispatcherManager.getInstance().onError(dispatcher, e);
            }
        });
    }
}
