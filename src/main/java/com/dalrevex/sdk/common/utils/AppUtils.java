/*
 * Finds this process's name by matching the current pid among the running app processes, which
 * tells the main process from the app's other processes.
 */
package com.dalrevex.sdk.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public class AppUtils {

    /** The name of this process; the package name when the system does not list it. */
    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        // Fallback when the pid is not listed. An app's main process is named after its package by
        // default.
        return context.getPackageName();
    }
}
