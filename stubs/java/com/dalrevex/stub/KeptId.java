// Shared by the device-id stand-ins (advertising ids, app set id): an id made once per app and kept
// in its preferences, given only while the service's package is installed.
package com.dalrevex.stub;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class KeptId {
    public static String get(Context context, String servicePackage, String prefsName) throws IOException {
        try {
            context.getPackageManager().getPackageInfo(servicePackage, 0);
        } catch (Exception e) {
            throw new IOException(servicePackage + " is missing");
        }
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }
}
