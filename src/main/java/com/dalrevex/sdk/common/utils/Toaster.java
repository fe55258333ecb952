/*
 * Shows short toasts from any thread by posting them to the activity's UI thread.
 */
package com.dalrevex.sdk.common.utils;

import android.app.Activity;
import android.widget.Toast;

public class Toaster {

    /** A short toast on the activity's UI thread. */
    public static void show(Activity activity, String message) {
        activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show());
    }
}
