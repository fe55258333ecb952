/*
 * Writes debug log lines under one tag, but only after setDebugModel(true). Until then print
 * returns at once, so its arguments are never joined or formatted.
 */
package com.dalrevex.sdk;

import android.util.Log;

/**
 * The SDK's log: prints only while debug mode is on.
 */
public class Logger {
    private static final String TAG = "UnionSDK";
    private static volatile boolean debugModel = false;

    public static void setDebugModel(boolean debug) {
        debugModel = debug;
    }

    public static void print(Object... messages) {
        if (!debugModel) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (Object message : messages) {
            if (builder.length() > 0) {
                builder.append(" | ");
            }
            // A Throwable is written as its full stack trace. Any other value goes through
            // StringBuilder.append, so null prints as "null". For example, print("a", 3) logs "a |
            // 3".
            builder.append(message instanceof Throwable ? Log.getStackTraceString((Throwable) message) : message);
        }
        Log.d(TAG, builder.toString());
    }
}
