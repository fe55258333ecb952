/*
 * Runs code on the UI thread of the activity that UnityPlayer holds as its current activity.
 */
package com.velsavik.snd.sdk;

import com.unity3d.player.UnityPlayer;

public class SDKHelper {

    /**
     * Runs func on the UI thread of Unity's current activity: at once when called from it,
     * otherwise posted there.
     */
    public static void RunFuncInUnityUIThread(Runnable func) {
        UnityPlayer.currentActivity.runOnUiThread(func);
    }
}
