/*
 * Singleton plugin over AppsFlyerLib. initApplication starts the library with the dev key,
 * relationThirdId sets the customer user id, getConversionData returns the install's attribution
 * to a dispatcher as JSON text, and trackAdPaidEvent logs revenue events. Each call first checks
 * that the library class is present. When it is missing, getConversionData answers with a failure
 * and the other calls do nothing.
 */
package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.Resource;

import java.util.HashMap;
import java.util.Map;

/**
 * Plugin over the AppsFlyer SDK (dev key from the resource union_appsflyer_dev_key): the install's
 * conversion data, the customer user id and ad revenue.
 */
public class PluginAppsFlyer extends PluginBase {

    private static PluginAppsFlyer INSTANCE;

    private PluginAppsFlyer(Context context) {
        super(context);
    }

    public static PluginAppsFlyer getInstance() {
        if (INSTANCE == null) {
            synchronized (PluginAppsFlyer.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PluginAppsFlyer(LifecycleCallback.CREATE.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    @Override
    String clazzName() {
        return "com.appsflyer.AppsFlyerLib";
    }

    @Override
    public void initApplication(Application application, Activity activity, Dispatcher<JsonObject> dispatcher) {
        // The dev key is read inside the lambda, so it is only read when the plugin is enabled.
        enableDoing(application, () -> AppsFlyerLib.getInstance().init(Resource.getStringValue(application, "union_appsflyer_dev_key"), application));
    }

    @Override
    public void relationThirdId(Activity activity, String token, String userId) {
        enableDoing(activity, () -> AppsFlyerLib.getInstance().setCustomerUserId(userId));
    }

    /**
     * The conversion data as a JSON object text.
     */
    public void getConversionData(Activity activity, Dispatcher<String> dispatcher) {
        // When the plugin is not enabled, the dispatcher gets code -1 with "PluginAppsFlyer is not
        // enabled", and no listener is registered.
        if (!enableOrFail(activity, dispatcher)) {
            return;
        }
        AppsFlyerLib.getInstance().getConversionData(activity, new AppsFlyerLib.ConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> data) {
                // The map is serialized with Gson, so a map holding status=organic reaches the
                // dispatcher as the text {"status":"organic"}.
                DispatcherManager.getInstance().onSuccess(dispatcher, "success", new Gson().toJson(data));
            }

            @Override
            public void onConversionDataFail(String error) {
                // Failures carry code -1 and the library's error text.
                DispatcherManager.getInstance().onFailure(dispatcher, -1, error);
            }
        });
    }

    /**
     * Ad revenue logged as eventName with the ad network's parameters and af_revenue.
     */
    public void trackAdPaidEvent(Context context, String eventName, Double revenue, HashMap<String, Object> params) {
        enableDoing(context, () -> {
            // The map is copied, so adding af_revenue leaves the caller's map unchanged;
            // SDKTrackManager uploads that same map after this call.
            Map<String, Object> values = new HashMap<>(params);
            // A null revenue is stored as a null value. For example, 0.0123 becomes
            // af_revenue=0.0123 next to the ad network keys.
            values.put("af_revenue", revenue);
            AppsFlyerLib.getInstance().logEvent(context, eventName, values);
        });
    }
}
