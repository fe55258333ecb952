// Plain stand-in for the Unity engine's UnityPlayer (a host program, not rebuilt here): only the
// activity the game runs in, which UnityPlayerActivity sets.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
