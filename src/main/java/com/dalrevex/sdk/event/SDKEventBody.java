/*
 * Holds data for Gson. @SerializedName sets the JSON key, and fields without it go out under their
 * own names. SDKEventManager sets eventTime in seconds, and leaves roleId and serverId null when
 * no role is logged in.
 */
package com.dalrevex.sdk.event;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * One event as the SDK uploads it: the app, device, user and role it happened for, and its
 * parameters. SDKEventManager keeps a global one with the fixed fields and copies it per event.
 */
public class SDKEventBody {
    @SerializedName("event_name")
    public String eventName;
    @SerializedName("event_time")
    public long eventTime;
    @SerializedName("goat_app_id")
    public String appId;
    public String platform;
    @SerializedName("device_id")
    public String deviceId;
    public String os;
    @SerializedName("sdk_version")
    public String sdkVersion;
    @SerializedName("app_version")
    public String appVersion;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("role_id")
    public String roleId;
    @SerializedName("server_id")
    public String serverId;
    public HashMap<String, Object> params;
}
