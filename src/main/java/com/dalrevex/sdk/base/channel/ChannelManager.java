/*
 * A lazily created singleton that records the game activity's lifecycle for the channel. Every
 * method logs its event name and the activity, then stores the name in state. onNewIntent also
 * keeps the intent and onActivityResult the request code. Nothing else runs, and onKeyDown always
 * returns false.
 */
package com.dalrevex.sdk.base.channel;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.dalrevex.sdk.Logger;

/**
 * Receives the lifecycle of the game's activity for the distribution channel. This build ships
 * no channel SDK, so it only keeps the activity's state and the latest intent and result.
 */
public class ChannelManager {
    /**
     * The field is volatile so the double-checked creation in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile ChannelManager INSTANCE;

    /**
     * The last lifecycle call seen, e.g. "onResume".
     */
    public String state = "";
    public Intent latestIntent;
    /**
     * This is -1 until the first onActivityResult. The result code and data are not kept.
     */
    public int latestRequestCode = -1;

    public static ChannelManager getInstance() {
        if (INSTANCE == null) {
            synchronized (ChannelManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ChannelManager();
                }
            }
        }
        return INSTANCE;
    }

    private void on(String event, Activity activity) {
        Logger.print("ChannelManager", event, activity);
        // Each call overwrites state, so only the latest event is known.
        state = event;
    }

    public void onStart(Activity activity) {
        on("onStart", activity);
    }

    public void onResume(Activity activity) {
        on("onResume", activity);
    }

    public void onRestart(Activity activity) {
        on("onRestart", activity);
    }

    public void onPause(Activity activity) {
        on("onPause", activity);
    }

    public void onStop(Activity activity) {
        on("onStop", activity);
    }

    public void onDestroy(Activity activity) {
        on("onDestroy", activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        on("onNewIntent", activity);
        latestIntent = intent;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        on("onActivityResult", activity);
        // Only the request code is kept, so resultCode and data are dropped.
        latestRequestCode = requestCode;
    }

    /**
     * True when the channel used the key; with no channel SDK no key is used.
     */
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        on("onKeyDown", activity);
        // It always returns false, so the caller keeps handling every key itself.
        return false;
    }
}
