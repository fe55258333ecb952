/*
 * Reports ad behaviour events in two ways. report builds an AdBehaviourReport from the ad
 * position, the role and a request id taken from the JSON data, then sends it through
 * UnionHttpApi; its callback only writes the outcome to the log. onlyLog sends tracking data to
 * SDKTrackManager by reflection, and only when that class can be loaded. Neither method throws:
 * each catches its own exceptions and logs them.
 */
package com.dalrevex.sdk.applovin.event;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.applovin.bean.AdBehaviourReport;
import com.dalrevex.sdk.bean.AdPosition;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.utils.Clazz;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public class LogManager {
    public static final String KEY_REWARD = "reward";
    public static final String KEY_FAIL = "fail";
    public static final String KEY_OPEN = "open";
    public static final String KEY_CLOSE = "close";


    /**
     * The request id is parsed first, so a malformed dataJson throws before any report is built or
     * sent. adPosition, its advertise field and role must all be non-null. A null in any of them
     * raises an exception that the catch below logs, and no request is made.
     */
    public static void report(Context context, final String behaviourType, AdPosition adPosition, String dataJson, String geTuiIdentify, UnionRole role) {
        try {
            // Stays empty when dataJson is null or empty, or when the JSON has no request_id key.
            String requestId = "";
            if (!TextUtils.isEmpty(dataJson)) {
                JSONObject jsonObject = new JSONObject(dataJson);
                requestId = jsonObject.optString("request_id", "");
            }
            AdBehaviourReport adBehaviourReport = new AdBehaviourReport(
                    adPosition.positionId,//广告位,
                    adPosition.advertise.id,
                    behaviourType,
                    requestId,
                    role.getServerId(),
                    role.getServerName(),
                    role.getRoleId(),
                    role.getRoleName(),
                    role.getRoleLevel(),
                    role.getExt(),
                    geTuiIdentify
            );
            // None of the three callbacks retries or reports back to the caller. Success, failure
            // (with a server code) and exception each produce one info log line tagged with the
            // position identify, the ad id and the behaviour type.
            UnionHttpApi.reportAdBehaviour(context, adBehaviourReport, new DispatcherCallback<String>() {
                @Override
                public void onSuccess(String message, String data) {
                    Log.i("LogManager", String.format("adPositionId %1s adId %2s type %3s report success", adPosition.identify, adBehaviourReport.adId, behaviourType));
                }

                @Override
                public void onFailure(int code, String message) {
                    Log.i("LogManager", String.format("adPositionId %1s adId %2s type %3s report fail", adPosition.identify, adBehaviourReport.adId, behaviourType));
                }

                @Override
                public void onError(Exception e) {
                    Log.i("LogManager", String.format("adPositionId %1s adId %2s type %3s report error", adPosition.identify, adBehaviourReport.adId, behaviourType));
                }
            }, new TypeToken<Resp<String>>() {
            });
        } catch (Exception e) {
            // adPosition can be null when it arrives here, because a null position throws at the
            // report constructor. The check avoids a second NullPointerException while logging.
            Logger.print("LogManager", "Catch report error: ", adPosition != null ? adPosition.identify : null, behaviourType, e);
        }

    }

    public static void onlyLog(Context context,String bvrName,String adSourceType,String adUnitId,String geTuiIdentify,String code,String msg) {
        try {
            String clazz = "com.dalrevex.sdk.base.event.SDKTrackManager";

            // Tracks through SDKTrackManager via reflection, only when that module is present
            if (Clazz.isDependency(clazz)) {
                Class<?> ownerClass = Class.forName(clazz);
                // getInstance is looked up on the loaded class. Reflection ignores the receiver
                // argument when the method is static, so passing the Class object works.
                Object ownerObj = ownerClass.getMethod("getInstance").invoke(ownerClass);
                // The parameter types must match exactly (Context, String, HashMap). A different
                // signature throws NoSuchMethodException, which the catch below logs and skips.
                Method trackMethod = ownerClass.getMethod("trackParamOnlyLog", Context.class, String.class, HashMap.class);

                HashMap<String, Object> param = new HashMap<>();
                param.put("ad_unit_id", adUnitId);
                param.put("ad_gt_identify", geTuiIdentify);
                // Only the exact string "Max" is renamed. Any other value, null included, is
                // stored unchanged.
                param.put("ad_platform", TextUtils.equals(adSourceType, "Max") ? "applovin_max" : adSourceType);
                param.put("ad_failed_code", code);
                param.put("ad_failed_message", msg);

                // Event name is "sdk_" + lowercased adSourceType + "_" + bvrName; adSourceType "Max" with
                // bvrName "load" gives "sdk_max_load" and ad_platform "applovin_max". A null
                // adSourceType throws here and is caught, so nothing is tracked.
                trackMethod.invoke(ownerClass.cast(ownerObj), context, "sdk_" + adSourceType.toLowerCase() + "_" + bvrName, param);
            }
        } catch (Exception e) {
            Logger.print("TAG", "onlyLog error", e);
        }
    }
}
