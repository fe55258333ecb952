/*
 * Abstract base for all plugins. Enabling is tied to the class path check on clazzName.
 * enableDoing and enableOrFail are the two guards subclasses wrap their work in. Every lifecycle,
 * login, tracking and result hook has an empty default. PluginManager calls these hooks on every
 * plugin in turn, so a plugin overrides only the ones it serves.
 */
package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.Clazz;
import com.dalrevex.sdk.event.SDKEventBody;
import com.dalrevex.sdk.event.SDKSpecialEvent;

import java.util.HashMap;

/**
 * A plugin reaches one outside module. It is enabled while the class named by clazzName() is on
 * the class path; its hooks do nothing unless a plugin overrides them.
 */
public abstract class PluginBase {

    /**
     * The body that enableDoing runs. Subclasses pass it as a lambda with no arguments.
     */
    public interface EnableDoing {
        void doing();
    }

    /**
     * Plugins are made from the application context; each call hands in the context it uses.
     */
    PluginBase(Context context) {
    }

    /**
     * The module class whose presence enables the plugin.
     */
    abstract String clazzName();

    public boolean enable(Context context) {
        // The context is not used here; subclasses such as PluginApplovin add checks that use it.
        // This class stores no result, so the check runs again on every call.
        return Clazz.isDependency(clazzName());
    }

    /**
     * Runs the body only while the plugin is enabled.
     */
    public void enableDoing(Context context, EnableDoing doing) {
        // A disabled plugin skips the body without any callback. Use enableOrFail where a caller
        // is waiting for an answer.
        if (enable(context)) {
            doing.doing();
        }
    }

    /**
     * False, after answering the dispatcher with a failure, while the plugin is not enabled.
     */
    boolean enableOrFail(Context context, Dispatcher<?> dispatcher) {
        if (enable(context)) {
            return true;
        }
        // The simple class name identifies the plugin, for example "PluginFacebook is not
        // enabled", always with code -1.
        DispatcherManager.getInstance().onFailure(dispatcher, -1, getClass().getSimpleName() + " is not enabled");
        return false;
    }

    public void preLoad(Application application) {
    }

    public void initApplication(Application application, Activity activity, Dispatcher<JsonObject> dispatcher) {
    }

    public void initActivity(Activity activity, SDKEventBody sdkEventBody) {
    }

    public void login(Activity activity, Dispatcher<JsonObject> dispatcher) {
    }

    public void relationThirdId(Activity activity, String token, String userId) {
    }

    public void trackEvent(Context context, String eventName) {
    }

    public void trackEvent(Context context, String eventName, HashMap<String, Object> extraContent) {
    }

    public void trackPreRevenueEvent(Context context, String preOrderId, double amount, String currencyCode, double exchangeRate, HashMap<String, Object> extraContent) {
    }

    public void trackRevenueEvent(Context context, String orderId, UnionPay unionPay) {
    }

    public void trackSpecialRevenueEvent(Context context, SDKSpecialEvent sdkSpecialEvent, HashMap<String, Object> extraContent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
