/*
 * Singleton plugin that forwards ad calls to UnionAdManager and keeps three preload settings: the
 * positions list, how many positions to preload and whether to load them automatically.
 * PluginManager starts it through initApplication. setMaxPreLoadAdNumber and setAutoLoadAd only
 * take effect on the next setPreLoadAdList call, because no other method reads those fields.
 * Enabling needs both the module class and MaxAdSource.enable.
 */
package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.dalrevex.sdk.applovin.UnionAdManager;
import com.dalrevex.sdk.applovin.source.MaxAdSource;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.common.interfaces.AdListener;
import com.dalrevex.sdk.common.interfaces.AdLoadListener;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Plugin over the AppLovin ad module (UnionAdManager): enabled when the module is present and the
 * manifest holds the ids MaxAdSource.enable checks.
 */
public class PluginApplovin extends PluginBase {

    private static PluginApplovin INSTANCE;

    /**
     * The preload settings live only in memory on this singleton. The defaults preload one
     * position automatically.
     */
    private List<String> preLoadAdList = new ArrayList<>();
    private int maxPreLoadAdNumber = 1;
    private boolean autoLoadAd = true;

    private PluginApplovin(Context context) {
        super(context);
    }

    /**
     * Created lazily under the class lock, from the application context held by
     * LifecycleCallback.CREATE.
     */
    public static synchronized PluginApplovin getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PluginApplovin(LifecycleCallback.CREATE.getApplicationContext());
        }
        return INSTANCE;
    }

    @Override
    String clazzName() {
        return "com.dalrevex.sdk.applovin.UnionAdManager";
    }

    @Override
    public boolean enable(Context context) {
        // Short-circuits, so MaxAdSource.enable is only asked once the module class has been
        // found.
        return super.enable(context) && MaxAdSource.enable(context);
    }

    /**
     * Starts the ad module (from PluginManager.initPluginAdvertising): Max, the ad positions, the
     * first preload. The init dispatcher is not passed on: PluginManager already reported the
     * SDK's init success, and the game hears it once.
     */
    @Override
    public void initApplication(Application application, Activity activity, Dispatcher<JsonObject> dispatcher) {
        enableDoing(activity, () -> UnionAdManager.getInstance().init(activity, null));
    }

    /**
     * Keeps the positions to preload; with auto load on, loads the first maxPreLoadAdNumber of them.
     */
    public void setPreLoadAdList(Activity activity, List<String> list, UnionRole role) {
        // The list is copied, so later changes to the caller's list do not alter it, and null
        // becomes an empty list.
        preLoadAdList = list == null ? new ArrayList<>() : new ArrayList<>(list);
        // With auto load off, the list is only stored and nothing is loaded by this call.
        if (!autoLoadAd) {
            return;
        }
        // Loads min(size, maxPreLoadAdNumber) positions in list order, with no listener. For
        // example, three positions and a limit of 2 load the first two, and a limit of 0 or less
        // loads none.
        for (int i = 0; i < preLoadAdList.size() && i < maxPreLoadAdNumber; i++) {
            UnionAdManager.getInstance().loadAd(activity, preLoadAdList.get(i), role, null);
        }
    }

    public void setMaxPreLoadAdNumber(Activity activity, int number) {
        // Stored as given. Only setPreLoadAdList reads it, so it bounds the next preload, not one
        // already done.
        maxPreLoadAdNumber = number;
    }

    public void setAutoLoadAd(Activity activity, boolean isAuto) {
        autoLoadAd = isAuto;
    }

    public void loadAd(Activity activity, String fireBaseKey, UnionRole role, AdLoadListener listener) {
        UnionAdManager.getInstance().loadAd(activity, fireBaseKey, role, listener);
    }

    public void showAd(Activity activity, String fireBaseKey, UnionRole role, AdListener adListener) {
        UnionAdManager.getInstance().showAd(activity, fireBaseKey, role, adListener);
    }

    public void loadAdToShow(Activity activity, String fireBaseKey, UnionRole role, AdListener adListener) {
        UnionAdManager.getInstance().loadAdToShow(activity, fireBaseKey, role, adListener);
    }

    public boolean isAdReady(Activity activity, String fireBaseKey) {
        // Readiness comes from UnionAdManager.isAdReadyToLoad for the given position.
        return UnionAdManager.getInstance().isAdReadyToLoad(activity, fireBaseKey);
    }

    public String getAdInfo(Activity activity) {
        return UnionAdManager.getInstance().getAdInfo();
    }

    /**
     * The user identifier the ad network reports with.
     */
    @Override
    public void relationThirdId(Activity activity, String token, String userId) {
        // Only userId reaches the ad module; the token argument is not used here.
        enableDoing(activity, () -> UnionAdManager.getInstance().setUserIdentifier(activity, userId));
    }
}
