/*
 * Singleton that turns SDK tracking calls into Firebase Analytics logEvent and setConsent calls.
 * The FirebaseAnalytics instance is created lazily with the first context passed in and is shared
 * by every method. Event names go through invalidEventName and then getEventValue. Names in
 * UnionConstants.SDK_EVENT_LIST, or any name while SDKEventManager's new-tracking flag is on, pass
 * unchanged; otherwise the name must be a key of the map given to setEventsMap and is replaced by
 * that key's value. Caller parameter maps are copied into a Bundle by value type.
 */
package com.dalrevex.sdk.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.event.SDKEventManager;
import com.dalrevex.sdk.event.SDKSpecialEvent;
import com.dalrevex.sdk.firebase.UnionFirebase;
import com.dalrevex.sdk.http.request.ConsentModeItemRequest;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 埋点上报
 */
public class TrackEvent {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static TrackEvent instance;
    /**
     * Built by getLogger on first need and reused afterwards; it is never reset.
     */
    private com.google.firebase.analytics.FirebaseAnalytics logger;
    /**
     * Maps caller event names to the names sent to Firebase. While it is null and new tracking is
     * off, every name outside SDK_EVENT_LIST counts as invalid.
     */
    private Map<String, String> mEventsMap;

    private TrackEvent() {

    }

    public static TrackEvent getInstance() {
        if (instance == null) {
            instance = new TrackEvent();
        }
        return instance;
    }

    /**
     * Every method goes through here, so the context passed on the first call decides which
     * instance is created. The listener only prints the instance id, and it is attached once, at
     * creation.
     */
    private com.google.firebase.analytics.FirebaseAnalytics getLogger(Context context) {
        if (logger == null) {
            logger = com.google.firebase.analytics.FirebaseAnalytics.getInstance(context);

            logger.getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    Logger.print("TrackEvent - onComplete", "piiiis");
                    if (task.isSuccessful()) {
                        Logger.print("TrackEvent - onComplete", task.getResult());
                    }
                }
            });
        }

        return logger;
    }

    public void getAppInstanceId(Context context, OnCompleteListener<String> listener) {
        // Each call attaches the caller's listener to a new getAppInstanceId task, so every caller
        // gets its own callback.
        getLogger(context).getAppInstanceId().addOnCompleteListener(listener);
    }

    public void trackEvent(Context context, String eventName, HashMap<String, Object> paramsMap) {
        if (invalidEventName(eventName)) {
            Log.e(UnionFirebase.TAG, "invalid event name :" + eventName);
            return;
        }

        Bundle data = new Bundle();
        // Only Double, Integer, Long and String values are copied, and any other type is dropped
        // without a message. For example, {"level": 3, "ratio": 1.5f} becomes a Bundle holding
        // just level=3 as an int.
        if (paramsMap != null && !paramsMap.isEmpty()) {
            for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
                Object paramValue = entry.getValue();
                if (paramValue instanceof Double) {
                    data.putDouble(entry.getKey(), Double.parseDouble(paramValue.toString()));
                } else if (paramValue instanceof Integer) {
                    data.putInt(entry.getKey(), Integer.parseInt(paramValue.toString()));
                } else if (paramValue instanceof Long) {
                    data.putLong(entry.getKey(), Long.parseLong(paramValue.toString()));
                } else if (paramValue instanceof String) {
                    data.putString(entry.getKey(), paramValue.toString());
                }
            }
        }

        // Example with new tracking off and mEventsMap {"lvl_up": "level_up"}:
        // trackEvent("lvl_up") passes the check and is logged as "level_up".
        getLogger(context).logEvent(getEventValue(eventName), data);
    }

    public void trackSpecialEvent(Context context, SDKSpecialEvent event, HashMap<String, Object> paramsMap) {

        // Special events skip the name check and the mapping; eventValue is logged directly, and
        // an empty value drops the event.
        if (TextUtils.isEmpty(event.eventValue)) {
            Log.e(UnionFirebase.TAG, "firebase invalid trackSpecialEvent :" + event.eventName);
            return;
        }

        Bundle data = new Bundle();
        if (paramsMap != null && !paramsMap.isEmpty()) {
            for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
                Object paramValue = entry.getValue();
                if (paramValue instanceof Double) {
                    data.putDouble(entry.getKey(), Double.parseDouble(paramValue.toString()));
                } else if (paramValue instanceof Integer) {
                    data.putInt(entry.getKey(), Integer.parseInt(paramValue.toString()));
                } else if (paramValue instanceof Long) {
                    data.putLong(entry.getKey(), Long.parseLong(paramValue.toString()));
                } else if (paramValue instanceof String) {
                    data.putString(entry.getKey(), paramValue.toString());
                }
            }
        }

        // The same Bundle is logged executeTimes times, so zero or a negative count logs nothing.
        for (int i = 0; i < event.executeTimes; i++) {
            getLogger(context).logEvent(event.eventValue, data);
        }
    }

    public void trackRevenueEvent(Context context, String eventName, double revenue, String currency) {
        if (invalidEventName(eventName)) {
            Log.e(UnionFirebase.TAG, "invalid event name :" + eventName);
            return;
        }

        Bundle data = new Bundle();
        // Revenue is sent twice, under VALUE and under the custom key "price", with the currency
        // under CURRENCY.
        data.putDouble(com.google.firebase.analytics.FirebaseAnalytics.Param.VALUE, revenue);
        data.putDouble("price", revenue);
        data.putString(com.google.firebase.analytics.FirebaseAnalytics.Param.CURRENCY, currency);

        getLogger(context).logEvent(getEventValue(eventName), data);
    }

    public void trackPreRevenueEvent(Context context, String eventName, double revenue, String currency, double value, HashMap<String, Object> eventParams) {
        if (invalidEventName(eventName)) {
            Log.e(UnionFirebase.TAG, "invalid event name :" + eventName);
            return;
        }

        Bundle data = new Bundle();
        // Here VALUE carries value while "price" carries revenue, so the two can differ. Example:
        // revenue 4.99 and value 3.49 send value=3.49 and price=4.99.
        data.putDouble(com.google.firebase.analytics.FirebaseAnalytics.Param.VALUE, value);
        data.putDouble("price", revenue);
        data.putString(com.google.firebase.analytics.FirebaseAnalytics.Param.CURRENCY, currency);

        // Caller params are copied after the fixed entries. A key equal to one of the fixed ones,
        // such as "price", replaces the fixed value.
        if (eventParams != null && !eventParams.isEmpty()) {
            for (Map.Entry<String, Object> entry : eventParams.entrySet()) {
                Object paramValue = entry.getValue();
                if (paramValue instanceof Double) {
                    data.putDouble(entry.getKey(), Double.parseDouble(paramValue.toString()));
                } else if (paramValue instanceof Integer) {
                    data.putInt(entry.getKey(), Integer.parseInt(paramValue.toString()));
                } else if (paramValue instanceof Long) {
                    data.putLong(entry.getKey(), Long.parseLong(paramValue.toString()));
                } else if (paramValue instanceof String) {
                    data.putString(entry.getKey(), paramValue.toString());
                }
            }
        }

        getLogger(context).logEvent(getEventValue(eventName), data);
    }

    public void trackSpecialRevenueEvent(Context context, String eventName, double revenue, String currency) {
        // No name check is done here, but getEventValue still runs. With new tracking off, a name
        // outside SDK_EVENT_LIST and the map is logged as "unknown".
        Bundle data = new Bundle();
        data.putDouble(com.google.firebase.analytics.FirebaseAnalytics.Param.VALUE, revenue);
        data.putDouble("price", revenue);
        data.putString(com.google.firebase.analytics.FirebaseAnalytics.Param.CURRENCY, currency);

        getLogger(context).logEvent(getEventValue(eventName), data);
    }

    public void setEventsMap(Map<String, String> eventsMap) {
        // The map reference is kept as given, so later changes the caller makes to the map affect
        // lookups.
        this.mEventsMap = eventsMap;
    }

    private boolean invalidEventName(String eventName) {
        // Returns true when the name is rejected. SDK-defined names and new-tracking mode bypass
        // the map entirely.
        if (UnionConstants.SDK_EVENT_LIST.contains(eventName) || SDKEventManager.getInstance().newTrackEventEnable()) {
            return false;
        }

        if (mEventsMap == null) {
            return true;
        } else {
            return !mEventsMap.containsKey(eventName);
        }
    }

    /**
     * Uses the same bypass rule as invalidEventName, so a caller that checked validity first gets
     * either the name itself or the mapped value.
     */
    private String getEventValue(String eventKey) {
        if (UnionConstants.SDK_EVENT_LIST.contains(eventKey) || SDKEventManager.getInstance().newTrackEventEnable()) {
            return eventKey;
        }
        // With no map set, or a name the map lacks, a name that reaches this point is reported as
        // "unknown".
        if (mEventsMap == null) {
            return "unknown";
        } else {
            // Example: with the map {"buy": "purchase_done"}, "buy" gives "purchase_done" and
            // "sell" gives "unknown".
            return mEventsMap.containsKey(eventKey) ? mEventsMap.get(eventKey) : "unknown";
        }
    }


    public void setConsent(Context context, List<ConsentModeItemRequest> consent) {
        // A null list leaves consent untouched. An empty list still calls setConsent with an empty
        // map.
        if (consent == null) {
            return;
        }

        Map<com.google.firebase.analytics.FirebaseAnalytics.ConsentType, com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus> consentMap =
                new EnumMap<com.google.firebase.analytics.FirebaseAnalytics.ConsentType, com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus>(com.google.firebase.analytics.FirebaseAnalytics.ConsentType.class);
        // Entries with an empty or unrecognised type are skipped. A value of 1 means DENIED and
        // any other value means GRANTED, and a repeated type keeps its last entry. Example:
        // [{ad_storage,1},{analytics_storage,0}] sends AD_STORAGE=DENIED and
        // ANALYTICS_STORAGE=GRANTED, leaving the other two types out of the call.
        for (ConsentModeItemRequest modeItemRequest : consent) {

            if (TextUtils.isEmpty(modeItemRequest.type)) {
                continue;
            }

            if (TextUtils.equals(modeItemRequest.type, "ad_storage")) {
                Logger.print("TrackEvent - setConsent", "ad_storage", modeItemRequest.value == 1 ?
                        com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.DENIED : com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.GRANTED);
                consentMap.put(com.google.firebase.analytics.FirebaseAnalytics.ConsentType.AD_STORAGE, modeItemRequest.value == 1 ?
                        com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.DENIED : com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.GRANTED);
            } else if (TextUtils.equals(modeItemRequest.type, "ad_personalization")) {
                Logger.print("TrackEvent - setConsent", "ad_personalization", modeItemRequest.value == 1 ?
                        com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.DENIED : com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.GRANTED);
                consentMap.put(com.google.firebase.analytics.FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, modeItemRequest.value == 1 ?
                        com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.DENIED : com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.GRANTED);
            } else if (TextUtils.equals(modeItemRequest.type, "ad_user_data")) {
                Logger.print("TrackEvent - setConsent", "ad_user_data", modeItemRequest.value == 1 ?
                        com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.DENIED : com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.GRANTED);
                consentMap.put(com.google.firebase.analytics.FirebaseAnalytics.ConsentType.AD_USER_DATA, modeItemRequest.value == 1 ?
                        com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.DENIED : com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.GRANTED);
            } else if (TextUtils.equals(modeItemRequest.type, "analytics_storage")) {
                Logger.print("TrackEvent - setConsent", "analytics_storage", modeItemRequest.value == 1 ?
                        com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.DENIED : com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.GRANTED);
                consentMap.put(com.google.firebase.analytics.FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, modeItemRequest.value == 1 ?
                        com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.DENIED : com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.GRANTED);
            }
        }

        getLogger(context).setConsent(consentMap);
    }


    /**
     * Grants all four consent types. UnionFirebase.init calls it right after Firebase starts,
     * before any caller-supplied consent.
     */
    public void setInitConsent(Context context) {
        Map<com.google.firebase.analytics.FirebaseAnalytics.ConsentType, com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus> consentMap =
                new EnumMap<com.google.firebase.analytics.FirebaseAnalytics.ConsentType, com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus>(com.google.firebase.analytics.FirebaseAnalytics.ConsentType.class);
        consentMap.put(com.google.firebase.analytics.FirebaseAnalytics.ConsentType.AD_STORAGE, com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.GRANTED);
        consentMap.put(com.google.firebase.analytics.FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.GRANTED);
        consentMap.put(com.google.firebase.analytics.FirebaseAnalytics.ConsentType.AD_USER_DATA, com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.GRANTED);
        consentMap.put(com.google.firebase.analytics.FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.GRANTED);
        Logger.print("TrackEvent - setInitConsent", "ad_storage", com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.GRANTED, "ad_personalization",
                com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.GRANTED, "ad_user_data", com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.GRANTED,
                "analytics_storage", com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.GRANTED);
        getLogger(context).setConsent(consentMap);
    }

    public void trackAdPaidEvent(Context context, String eventName, HashMap<String, Object> params) {
        // Unlike the other tracking methods, this also accepts Float and Boolean values and
        // renames keys through convertKey. Values of any other type are dropped.
        Bundle data = new Bundle();
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Logger.print("TrackEvent", "trackAdPaidEvent", entry.getKey(), entry.getValue());

                Object paramValue = entry.getValue();
                if (paramValue instanceof Double) {
                    data.putDouble(convertKey(entry.getKey()), Double.parseDouble(paramValue.toString()));
                } else if (paramValue instanceof Float) {
                    data.putFloat(convertKey(entry.getKey()), Float.parseFloat(paramValue.toString()));
                } else if (paramValue instanceof Integer) {
                    data.putInt(convertKey(entry.getKey()), Integer.parseInt(paramValue.toString()));
                } else if (paramValue instanceof Long) {
                    data.putLong(convertKey(entry.getKey()), Long.parseLong(paramValue.toString()));
                } else if (paramValue instanceof String) {
                    data.putString(convertKey(entry.getKey()), paramValue.toString());
                } else if (paramValue instanceof Boolean) {
                    data.putBoolean(convertKey(entry.getKey()), (boolean) paramValue);
                }
            }
        }

        // also report the standard ad_impression event when an ad platform is given
        if (data.containsKey("ad_platform")) {
            Logger.print("TrackEvent", "trackAdPaidEvent", "AD_IMPRESSION");
            getLogger(context).logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, data);
        }

        Logger.print("TrackEvent", "trackAdPaidEvent", data);
        // eventName is logged as given, without invalidEventName or getEventValue.
        getLogger(context).logEvent(eventName, data);
    }

    /**
     * Maps the SDK's prefixed parameter names onto Firebase's standard ad-revenue parameter
     * constants; any other key is returned unchanged.
     */
    public String convertKey(String key) {
        switch (key) {
            case "firebase_analytic_ad_platform":
                return FirebaseAnalytics.Param.AD_PLATFORM;
            case "firebase_analytic_ad_source":
                return FirebaseAnalytics.Param.AD_SOURCE;
            case "firebase_analytic_ad_unit_name":
                return FirebaseAnalytics.Param.AD_UNIT_NAME;
            case "firebase_analytic_ad_format":
                return FirebaseAnalytics.Param.AD_FORMAT;
            case "firebase_analytic_value":
                return FirebaseAnalytics.Param.VALUE;
            case "firebase_analytic_currency":
                return FirebaseAnalytics.Param.CURRENCY;
            default:
                return key;
        }
    }

}
