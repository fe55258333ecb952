/*
 * init reads the app metadata and device values once into globalBody. upload checks the tracking
 * switch in ConfigStorage, then builds a new body from those fixed fields plus the event name, the
 * time, the params and the user and role current at that moment, and posts it. Each event gets its
 * own body object, so later events do not change an earlier one's fields. globalBody is only read
 * here, and init replaces it whole.
 */
package com.dalrevex.sdk.event;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.storage.ConfigStorage;

import java.util.HashMap;

/**
 * The SDK's own event upload. It runs while the server's config turns tracking on
 * (upload_track_event); every tracked event then goes to the backend as an SDKEventBody.
 */
public class SDKEventManager {
    public static final String PATH = "/api/event/track";
    private static final SDKEventManager INSTANCE = new SDKEventManager();

    private SDKEventBody globalBody;

    public static SDKEventManager getInstance() {
        return INSTANCE;
    }

    public boolean newTrackEventEnable() {
        // A missing config counts as tracking off.
        return ConfigStorage.getCfg() != null && ConfigStorage.getCfg().isTracking();
    }

    /**
     * Fills the fields every event shares: app and device.
     */
    public void init(Context context) {
        SDKEventBody body = new SDKEventBody();
        body.appId = MetaData.getInstance(context).getValue("UNION_APP_ID");
        body.platform = MetaData.getInstance(context).getValue("UNION_PLATFORM");
        body.deviceId = Device.get(4);
        body.os = Device.get(26);
        body.sdkVersion = Device.get(13);
        body.appVersion = Device.get(10);
        globalBody = body;
    }

    /**
     * Uploads one event with the current user and role; nothing while tracking is off.
     */
    public void upload(Context context, String eventName, HashMap<String, Object> params) {
        if (!newTrackEventEnable()) {
            return;
        }
        // Lazy init lets upload work even if init was never called.
        if (globalBody == null) {
            init(context);
        }
        SDKEventBody body = new SDKEventBody();
        body.appId = globalBody.appId;
        body.platform = globalBody.platform;
        body.deviceId = globalBody.deviceId;
        body.os = globalBody.os;
        body.sdkVersion = globalBody.sdkVersion;
        body.appVersion = globalBody.appVersion;
        body.eventName = eventName;
        // Seconds since the epoch.
        body.eventTime = System.currentTimeMillis() / 1000;
        // Null params become an empty map, so params always serialize as an object.
        body.params = params == null ? new HashMap<String, Object>() : params;
        UnionUser user = AuthManager.currentLoginUser(context);
        // No user gives an empty user id, while no role leaves roleId and serverId null.
        body.userId = user == null ? "" : user.getUserId();
        UnionRole role = AuthManager.currentLoginRole();
        if (role != null) {
            body.roleId = role.getRoleId();
            body.serverId = role.getServerId();
        }
        // Only success is logged; a failed post is dropped and not retried.
        UnionHttpApi.post(context, PATH, body, new DispatcherSuccess<None>() {
            @Override
            public void onSuccess(String msg, None data) {
                Logger.print("SDKEventManager", "uploaded", eventName);
            }
        }, new TypeToken<Resp<None>>() {
        });
    }
}
