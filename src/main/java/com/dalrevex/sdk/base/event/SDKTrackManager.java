/*
 * Routes all event tracking through one singleton. Each overload turns its input into a name and a
 * HashMap. The three-argument trackEvent is the one place that logs the event, passes it to
 * PluginManager for the plugins and then passes it to SDKEventManager for upload.
 * trackParamOnlyLog skips the plugins, and trackAdPaidEvent splits its parameters between Firebase
 * and the attribution plugin. The singleton holds no state, so the methods can be called in any
 * order.
 */
package com.dalrevex.sdk.base.event;

import android.content.Context;

import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.base.plugin.PluginManager;
import com.dalrevex.sdk.bean.UnionEventParams;
import com.dalrevex.sdk.event.SDKEventManager;

import java.util.HashMap;

/**
 * Every tracked event goes to the enabled plugins (Firebase, HMS, ...) and to the SDK's own event
 * upload. trackParamOnlyLog and trackAdPaidEvent are also reached by reflection from the ads
 * module, so their signatures must not change.
 */
public class SDKTrackManager {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking or null check.
     */
    private static final SDKTrackManager INSTANCE = new SDKTrackManager();

    public static SDKTrackManager getInstance() {
        return INSTANCE;
    }

    public void trackEvent(Context context, String eventName) {
        // A fresh empty map is passed rather than null, so the plugins and the upload always
        // receive a map.
        trackEvent(context, eventName, new HashMap<String, Object>());
    }

    /**
     * The game's parameters travel as role_id, role_name, role_level, server_id, server_name.
     */
    public void trackEvent(Context context, String eventName, UnionEventParams parameters) {
        HashMap<String, Object> map = new HashMap<>();
        // With null parameters the event still goes out with an empty map. A non-null object
        // always yields all five keys, even when a field is null, because HashMap accepts null
        // values.
        if (parameters != null) {
            map.put("role_id", parameters.roleId);
            map.put("role_name", parameters.roleName);
            map.put("role_level", parameters.roleLevel);
            map.put("server_id", parameters.serverId);
            map.put("server_name", parameters.serverName);
        }
        trackEvent(context, eventName, map);
    }

    public void trackEvent(Context context, String eventName, HashMap<String, Object> params) {
        // The plugins run before the upload, and both receive the same map instance.
        Logger.print("SDKTrackManager", "trackEvent", eventName, params);
        PluginManager.getInstance().trackEvent(context, eventName, params);
        SDKEventManager.getInstance().upload(context, eventName, params);
    }

    /**
     * A new account: "adjustguest_reg", one of the SDK's reserved names.
     */
    public void trackRegisterEvent(Context context) {
        trackEvent(context, "adjustguest_reg");
    }

    public void trackFailureEvent(Context context, String eventName, int code, String msg) {
        HashMap<String, Object> map = new HashMap<>();
        // The code is boxed to an Integer. For example, code 404 and msg "timeout" give {code=404,
        // message=timeout} under the caller's event name.
        map.put("code", code);
        map.put("message", msg);
        trackEvent(context, eventName, map);
    }

    public void trackParamOnlyLog(Context context, String eventName, String key, String value) {
        HashMap<String, Object> map = new HashMap<>();
        // A map with a single entry. HashMap accepts a null key or value, so the upload gets
        // exactly the pair the caller passed.
        map.put(key, value);
        trackParamOnlyLog(context, eventName, map);
    }

    /**
     * Only the SDK's own upload gets these; the plugins don't.
     */
    public void trackParamOnlyLog(Context context, String eventName, HashMap<String, Object> params) {
        Logger.print("SDKTrackManager", "trackParamOnlyLog", eventName, params);
        SDKEventManager.getInstance().upload(context, eventName, params);
    }

    /**
     * Ad revenue: the first map (Firebase keys) goes to Firebase, the second (ad network keys) to
     * the attribution plugin and the SDK's upload.
     */
    public void trackAdPaidEvent(Context context, String eventName, Double revenue, HashMap<String, Object> firebaseParams, HashMap<String, Object> params) {
        // Only the name and the revenue are logged, not the two maps.
        Logger.print("SDKTrackManager", "trackAdPaidEvent", eventName, revenue);
        PluginManager.getInstance().trackAdPaidEvent(context, eventName, revenue, firebaseParams, params);
        SDKEventManager.getInstance().upload(context, eventName, params);
    }
}
