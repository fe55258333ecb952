/*
 * AppsFlyer is imitated without any network: init only stores the key, events stay in public
 * lists, and conversion data is built locally from the package info.
 */
package com.appsflyer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK's attribution: after init with a dev key, the conversion data of
 * this install is that of an organic install at the app's first install time; logged events are
 * kept where a test can read them.
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private String devKey;
    private boolean launched;
    public String customerUserId;
    public final List<String> eventNames = new ArrayList<>();
    public final List<Map<String, Object>> eventValues = new ArrayList<>();

    public interface ConversionListener {
        void onConversionDataSuccess(Map<String, Object> data);

        void onConversionDataFail(String error);
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void init(String devKey, Context context) {
        this.devKey = devKey;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void logEvent(Context context, String name, Map<String, Object> values) {
        // Nothing is sent to AppsFlyer; the name and values are only appended for a test to read.
        eventNames.add(name);
        eventValues.add(values);
    }

    public void getConversionData(Context context, ConversionListener listener) {
        if (TextUtils.isEmpty(devKey)) {
            listener.onConversionDataFail("AppsFlyer dev key is missing");
            return;
        }
        // The listener is answered on the caller's thread, before this method returns;
        // is_first_launch is true only on the first call since the process started.
        try {
            long installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            Map<String, Object> data = new HashMap<>();
            data.put("af_status", "Organic");
            data.put("install_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(installTime)));
            data.put("is_first_launch", !launched);
            launched = true;
            listener.onConversionDataSuccess(data);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onConversionDataFail(e.getMessage());
        }
    }
}
