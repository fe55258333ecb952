// Plain stand-in for the Unity engine's UnityPlayerActivity (a host program, not rebuilt here):
// the activity a Unity game runs in; it makes itself UnityPlayer.currentActivity on create.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
