// Stand-in for Play services' AppSetIdClient: the app's app set id, made once and kept in its
// preferences; the task fails without Play services (com.google.android.gms) installed.
package com.google.android.gms.appset;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class AppSetIdClient {
    private final Context context;

    AppSetIdClient(Context context) {
        this.context = context;
    }

    public Task<AppSetIdInfo> getAppSetIdInfo() {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        } catch (Exception e) {
            return new Task<>(null, new IllegalStateException("Google Play services are missing"));
        }
        SharedPreferences prefs = context.getSharedPreferences("gms_app_set_id", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return new Task<>(new AppSetIdInfo(id), null);
    }
}
