/*
 * A thin static bridge to Huawei Analytics. init sets its debug mode, and trackEvent turns a
 * parameter map into a Bundle and sends it as one event. getAAid only logs the AAID; it returns
 * nothing to the caller.
 */
package com.dalrevex.sdk.hms;

import android.content.Context;
import android.os.Bundle;

import com.dalrevex.sdk.Logger;
import com.huawei.hms.analytics.HiAnalyticsInstance;

import java.util.HashMap;
import java.util.Map;

/**
 * The HMS module: Huawei Analytics events and the AAID.
 */
public class UnionHms {

    public static void init(Context context, boolean isDebug) {
        HiAnalyticsInstance.getInstance(context).setDebugMode(isDebug);
    }

    /**
     * Values go into the bundle by their type; other types as their text.
     */
    public static void trackEvent(Context context, String eventName, HashMap<String, Object> params) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            // Integer, Long and Double keep their types. Any other value becomes its text, so a
            // Float 1.5 is sent as "1.5" and a Boolean as "true". Entries whose value is null are
            // left out of the bundle entirely.
            if (value instanceof Integer) {
                bundle.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Double) {
                bundle.putDouble(entry.getKey(), (Double) value);
            } else if (value != null) {
                bundle.putString(entry.getKey(), value.toString());
            }
        }
        // Each call fetches the analytics instance from the context again; nothing is cached in
        // this class.
        HiAnalyticsInstance.getInstance(context).onEvent(eventName, bundle);
        Logger.print("UnionHms - trackEvent", eventName, bundle);
    }

    public static void getAAid(Context context) {
        Logger.print("UnionHms - getAAid", HiAnalyticsInstance.getInstance(context).getAAID());
    }
}
