// The game side of the start (host program, not part of the SDK): a Unity game's launcher activity
// that starts the SDK and hands it the activity's lifecycle and input.
package com.dalrevex.stub;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dalrevex.sdk.UnionSDK;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayerActivity;
import com.velsavik.snd.sdk.ErrCode;
import com.velsavik.snd.sdk.GoatSDKWrapper;

public class GameActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnionSDK.getInstance().initSDK(getApplication(), this, new DispatcherCallback<JsonObject>() {
            @Override
            public void onSuccess(String msg, JsonObject data) {
                done(ErrCode.Success);
            }

            @Override
            public void onFailure(int code, String msg) {
                done(code);
            }

            @Override
            public void onError(Exception e) {
                done(ErrCode.Exception);
            }
        });
    }

    private static void done(int code) {
        GoatSDKWrapper.sdkInitCode = String.valueOf(code);
        GoatSDKWrapper.sdkInitCompleted = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        UnionSDK.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        UnionSDK.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UnionSDK.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UnionSDK.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        UnionSDK.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UnionSDK.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        UnionSDK.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UnionSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        UnionSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        UnionSDK.getInstance().dispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return UnionSDK.getInstance().onKeyDown(this, keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
