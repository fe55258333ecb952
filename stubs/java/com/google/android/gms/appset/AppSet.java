// Stand-in for Play services' app set id entry point (com.google.android.gms.appset.AppSet).
package com.google.android.gms.appset;

import android.content.Context;

public class AppSet {
    public static AppSetIdClient getClient(Context context) {
        return new AppSetIdClient(context.getApplicationContext());
    }
}
