/*
 * Tracks the current activity for SDK code that has none at hand. Each create, start or resume
 * makes that activity current, and destroying the current one clears it. The activity is held
 * through a weak reference so it can still be garbage-collected. The application context is kept
 * strongly once init runs.
 */
package com.dalrevex.sdk.common.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * The shared CREATE: tracks the application context and the current activity (the last one
 * created, started or resumed, until it is destroyed). SDKBase.initSDK calls init and forwards the
 * application's activity callbacks here.
 */
public enum LifecycleCallback implements Application.ActivityLifecycleCallbacks {
    /**
     * The single enum constant is the singleton, so every caller sees the same fields.
     */
    CREATE;

    /**
     * Starts as an empty reference, so getCurrentActivity returns null rather than throwing before
     * init.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private Context applicationContext;

    public void init(Activity activity, Application application) {
        applicationContext = application.getApplicationContext();
        currentActivity = new WeakReference<>(activity);
    }

    public Activity getCurrentActivity() {
        // Null when no activity is current or the activity has been collected.
        return currentActivity.get();
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the destroyed activity is the current one. If a new activity became
        // current before the old one was destroyed, the old activity's destroy leaves the new
        // reference alone.
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }
}
