/*
 * Static hand-off between the code that starts a PST purchase and the code that finishes it. The
 * activity and dispatcher are set before PstActivity opens. UnionPstResultDialog later reads the
 * dispatcher to complete the purchase.
 */
package com.dalrevex.sdk.pst;

import android.app.Activity;

import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;

/**
 * Holds the activity and dispatcher of the PST purchase in progress until its screen returns.
 */
public class Pst {
    /**
     * The weak reference starts empty, so getActivity returns null before any set and again once
     * the activity has been collected.
     */
    private static WeakReference<Activity> activity = new WeakReference<>(null);
    /**
     * Held strongly until the next setDispatcher replaces it.
     */
    private static Dispatcher<JsonObject> dispatcher;

    public static Activity getActivity() {
        return activity.get();
    }

    public static void setActivity(Activity activity) {
        Pst.activity = new WeakReference<>(activity);
    }

    public static Dispatcher<JsonObject> getDispatcher() {
        return dispatcher;
    }

    public static void setDispatcher(Dispatcher<JsonObject> dispatcher) {
        Pst.dispatcher = dispatcher;
    }
}
