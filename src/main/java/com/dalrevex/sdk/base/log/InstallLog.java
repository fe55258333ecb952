/*
 * Holds a snapshot of app and device identity plus the launch counters, filled once in the
 * constructor and shaped for Gson. Each @SerializedName gives the JSON key, and the other fields
 * keep their own names. The values come from manifest metadata, the Device helper, Build and the
 * file cache, all read at construction time. A later change to consent or to the counters does not
 * reach an existing object.
 */
package com.dalrevex.sdk.base.log;

import android.content.Context;
import android.os.Build;

import com.google.gson.annotations.SerializedName;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.common.utils.MetaData;

/**
 * The install / activation record: app, device and launch counters as they are when it is built.
 * The advertising id is only taken once ad storage is granted.
 */
public class InstallLog {
    public String type;
    @SerializedName("goat_app_id")
    public String appId;
    public String platform;
    @SerializedName("package_name")
    public String packageName;
    @SerializedName("device_id")
    public String deviceId;
    @SerializedName("android_id")
    public String androidId;
    public String gaid;
    public String os;
    @SerializedName("os_version")
    public String osVersion;
    @SerializedName("phone_model")
    public String phoneModel;
    @SerializedName("app_version")
    public String appVersion;
    @SerializedName("sdk_version")
    public String sdkVersion;
    @SerializedName("first_open_date")
    public long firstOpenDate;
    @SerializedName("opened_times")
    public int openedTimes;

    public InstallLog(Context context) {
        appId = MetaData.getInstance(context).getValue("UNION_APP_ID");
        platform = MetaData.getInstance(context).getValue("UNION_PLATFORM");
        packageName = context.getPackageName();
        deviceId = Device.get(4);
        androidId = Device.get(2);
        // Without ad storage consent, gaid becomes the empty string rather than null, so Gson
        // still writes the key.
        gaid = Device.isGrantedAdStorage() ? Device.get(3) : "";
        os = Device.get(26);
        osVersion = Build.VERSION.RELEASE;
        phoneModel = Build.MODEL;
        appVersion = Device.get(10);
        sdkVersion = Device.get(13);
        // The counters are only read here; building the record does not change the stored
        // first-open date or the launch count.
        firstOpenDate = Cache.getInstance().getFileCache(context).readLong(UnionConstants.CACHE_KEY_FIRST_OPEN_DATE);
        openedTimes = Cache.getInstance().getFileCache(context).readInt(UnionConstants.CACHE_KEY_OPENED_TIMES);
    }
}
