/*
 * Logs a player in through the VK SDK and reports the VK user id as openId. The singleton is built
 * lazily on the application context. login first checks enableOrFail, then calls VK.login and
 * turns its callback into a DispatcherManager success or a -1 failure.
 */
package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonObject;
import com.vk.api.sdk.VK;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.Resource;

/**
 * Plugin over the VK SDK: login with the app id from the resource union_vk_app_id.
 */
public class PluginVK extends PluginBase {

    private static PluginVK INSTANCE;

    private PluginVK(Context context) {
        super(context);
    }

    public static PluginVK getInstance() {
        if (INSTANCE == null) {
            synchronized (PluginVK.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PluginVK(LifecycleCallback.CREATE.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    @Override
    String clazzName() {
        return "com.vk.api.sdk.VK";
    }

    /**
     * Answers openId, the VK user id.
     */
    @Override
    public void login(Activity activity, Dispatcher<JsonObject> dispatcher) {
        if (!enableOrFail(activity, dispatcher)) {
            return;
        }
        // The app id is read from resources on each login. The access token VK hands back is not
        // passed on; only the user id is.
        VK.login(activity, Resource.getStringValue(activity, "union_vk_app_id"), new VK.AuthCallback() {
            @Override
            public void onLogin(String userId, String accessToken) {
                JsonObject data = new JsonObject();
                data.addProperty("openId", userId);
                DispatcherManager.getInstance().onSuccess(dispatcher, "VK login success", data);
            }

            @Override
            public void onLoginFailed(String error) {
                // VK's error text goes out unchanged with code -1.
                DispatcherManager.getInstance().onFailure(dispatcher, -1, error);
            }
        });
    }
}
