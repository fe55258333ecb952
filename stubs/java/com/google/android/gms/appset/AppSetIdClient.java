// Stand-in for Play services' AppSetIdClient: the app's app set id, made once and kept in its
// preferences; the task fails without Play services (com.google.android.gms) installed.
package com.google.android.gms.appset;

import android.content.Context;

import com.dalrevex.stub.KeptId;
import com.google.android.gms.tasks.Task;

public class AppSetIdClient {
    private final Context context;

    AppSetIdClient(Context context) {
        this.context = context;
    }

    public Task<AppSetIdInfo> getAppSetIdInfo() {
        try {
            // Kept per app; Play services shares one app set id across a developer's apps.
            return new Task<>(new AppSetIdInfo(KeptId.get(context, "com.google.android.gms", "gms_app_set_id")), null);
        } catch (Exception e) {
            return new Task<>(null, new IllegalStateException(e.getMessage()));
        }
    }
}
