/*
 * Collects device and app facts into a static string array: init fills the slots, and get reads
 * them by index. Most slots are set synchronously in init. The advertising ids and the app set id
 * are filled later off the main thread, so a get right after init can still find them empty. The
 * Firebase instance id comes from setAppInstanceId. The device id override comes from
 * setEfunDeviceId, which must run after init, because init rewrites slot 4. Ad and analytics
 * storage consent flags are kept alongside.
 */
package com.dalrevex.sdk.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.appset.AppSet;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Device facts gathered by init, read by index through get ("" when unknown):
 * 2 android id, 3 advertising id (GAID), 4 device id, 5 Firebase app instance id, 6 IMEI,
 * 8 OAID, 10 version name, 11 version code, 13 SDK version, 15 screen "WxH", 18 network operator,
 * 19 CPU model, 20 CPU cores, 21 CPU max kHz, 24 boot time (s), 26 OS type, 27 RAM bytes,
 * 28 data partition bytes, 29 supported ABIs, 30 app set id.
 */
public class Device {

    /**
     * 31 slots, so the highest used index, 30, fits. Indexes not listed above stay empty.
     */
    private static final String[] VALUES = new String[31];
    private static boolean grantedAdStorage;
    private static boolean grantedAnalyticsStorage;

    static {
        // Pre-filled, so get returns text rather than null before init and for unused slots.
        Arrays.fill(VALUES, "");
    }

    public static void init(final Context context, String sdkVersion) {
        VALUES[2] = nullToEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        // The install id lives in its own preferences file, so it survives restarts and changes
        // only when app data is cleared.
        VALUES[4] = installId(context);
        VALUES[13] = sdkVersion;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            VALUES[10] = nullToEmpty(info.versionName);
            VALUES[11] = String.valueOf(info.versionCode);
        } catch (Exception e) {
            VALUES[10] = "";
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: a 1080 by 2400 display gives "1080x2400".
        VALUES[15] = metrics.widthPixels + "x" + metrics.heightPixels;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        VALUES[18] = tm == null ? "" : nullToEmpty(tm.getNetworkOperatorName());
        VALUES[19] = nullToEmpty(Build.HARDWARE);
        VALUES[20] = String.valueOf(Runtime.getRuntime().availableProcessors());
        // The kernel file holds the maximum frequency in kHz. It may be missing or unreadable,
        // which leaves the slot empty.
        VALUES[21] = readLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        // Boot time is the wall clock minus the time since boot, in seconds. Example: 10,000,000
        // ms now and 4,000 ms since boot give "9996".
        VALUES[24] = String.valueOf((System.currentTimeMillis() - SystemClock.elapsedRealtime()) / 1000);
        VALUES[26] = "android";
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
        // A totalMem of 0 is treated as unknown.
        VALUES[27] = memory.totalMem > 0 ? String.valueOf(memory.totalMem) : "";
        VALUES[28] = String.valueOf(new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes());
        // The supported ABIs are joined with commas, e.g. "arm64-v8a,armeabi-v7a".
        VALUES[29] = TextUtils.join(",", Build.SUPPORTED_ABIS);
        // The advertising ids (GAID, Huawei OAID) and the app set id may not be read on the main thread.
        AppExecutors.getInstance().networkIO().execute(() -> {
            // Each id has its own Throwable catch. A missing Play services or HMS library, or any
            // other failure, empties only that slot and doesn't stop the others.
            try {
                VALUES[3] = nullToEmpty(AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
            } catch (Throwable e) {
                VALUES[3] = "";
            }
            try {
                VALUES[8] = nullToEmpty(com.huawei.hms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
            } catch (Throwable e) {
                VALUES[8] = "";
            }
            // The app set id arrives through the task's listener, so slot 30 may be set after this
            // runnable has already returned.
            AppSet.getClient(context).getAppSetIdInfo().addOnCompleteListener(task ->
                    VALUES[30] = task.isSuccessful() ? nullToEmpty(task.getResult().getId()) : "");
        });
    }

    public static String get(int index) {
        return VALUES[index];
    }

    public static String getDeviceId(Activity activity) {
        // The activity argument is not read. The result is slot 4 as init or setEfunDeviceId left
        // it.
        return VALUES[4];
    }

    /** WAM GB identifies the device by its Android id. */
    public static void setEfunDeviceId() {
        // With no Android id, the install id stays in place.
        if (!TextUtils.isEmpty(VALUES[2])) {
            VALUES[4] = VALUES[2];
        }
    }

    public static void setAppInstanceId(String id) {
        VALUES[5] = id;
    }

    /** The device language as language_COUNTRY, e.g. en_US. */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        // A locale without a country gives a trailing underscore, e.g. "en_".
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public static String getTimeZone() {
        // A time zone id such as Europe/Paris.
        return TimeZone.getDefault().getID();
    }

    /** The active network: WIFI, MOBILE or OTHER; NONE when offline. */
    public static String getNetworkType(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Network types other than Wi-Fi and mobile, such as Ethernet, fall into OTHER.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : info.getType() == ConnectivityManager.TYPE_MOBILE ? "MOBILE" : "OTHER";
    }

    public static void setIsGrantedAdStorage(boolean granted) {
        grantedAdStorage = granted;
    }

    public static boolean isGrantedAdStorage() {
        return grantedAdStorage;
    }

    public static void setIsGrantedAnalyticsStorage(boolean granted) {
        grantedAnalyticsStorage = granted;
    }

    /** A random id made on first use and kept for the install. */
    private static String installId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("union_device", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", "");
        // On first call, a new id is generated and saved. apply writes in the background, but the
        // id is returned at once.
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    private static String readLine(String path) {
        // Only the first line is read, trimmed. try-with-resources closes the reader on every
        // path.
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return nullToEmpty(reader.readLine()).trim();
        } catch (Exception e) {
            return "";
        }
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
