/*
 * Connects the SDK's plugin layer to UnionHms. A lazily created singleton initialises UnionHms
 * with a sandbox flag read from app meta-data and forwards the "sdk_login_success" event as
 * "LOGIN_IN". After that login it starts a main-thread heartbeat that sends "KEEP_ALIVE" every
 * five minutes. The heartbeat handler and runnable are kept in fields so that a later login
 * cancels the running loop before starting a new one. Most other plugin callbacks are empty, and
 * the remaining work goes through the base class's enableDoing or enable.
 */
package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.event.SDKEventBody;
import com.dalrevex.sdk.event.SDKSpecialEvent;
import com.dalrevex.sdk.hms.UnionHms;

import java.util.HashMap;

public class PluginHms extends PluginBase{

    private static PluginHms INSTANCE;

    private PluginHms(Context context) {
        super(context);
    }

    /**
     * Creates the instance on the first call with double-checked locking, using the application
     * context held by LifecycleCallback.CREATE rather than any caller's context.
     */
    public static PluginHms getInstance(){

        if(INSTANCE == null){
            synchronized (PluginHms.class){
                if(INSTANCE == null){
                    INSTANCE = new PluginHms(LifecycleCallback.CREATE.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }


    @Override
    String clazzName() {
        return "com.dalrevex.sdk.hms.UnionHms";
    }

    @Override
    public void preLoad(Application application) {

    }

    @Override
    public void initApplication(Application application, Activity activity, Dispatcher<JsonObject> dispatcher) {
        enableDoing(application.getApplicationContext(), new EnableDoing() {
            @Override
            public void doing() {
                Logger.print("PluginHms", "initApplication");
                // isDebug is true only when meta-data UNION_ENV is exactly "sandbox". A missing or
                // different value gives false, because the constant is the receiver of equals.
                boolean isDebug = "sandbox".equals(MetaData.getInstance(application.getApplicationContext()).getValue("UNION_ENV"));
                UnionHms.init(application.getApplicationContext(),isDebug);
            }
        });
    }

    @Override
    public void initActivity(Activity activity, SDKEventBody sdkEventBody) {

    }

    @Override
    public void login(Activity activity, Dispatcher<JsonObject> iDispatcherCallback) {

    }

    @Override
    public void relationThirdId(Activity activity, String token, String userId) {

    }

    @Override
    public void trackEvent(Context context, String eventName) {
        // Forwards with an empty map, so the two-argument form behaves like the three-argument
        // form with no extra fields.
        trackEvent(context, eventName, new HashMap<String, Object>(0));
    }

    @Override
    public void trackEvent(Context context, String eventName, HashMap<String, Object> extraContent) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                // Only "sdk_login_success" is mapped, and every other event name is ignored.
                // eventName must not be null, because a switch on a null String throws
                // NullPointerException.
                switch (eventName) {
                    case "sdk_login_success":
                        UnionHms.trackEvent(context,"LOGIN_IN",extraContent);
                        // Each successful login restarts the heartbeat loop in
                        // ScheduledTimeHandler.
                        ScheduledTimeHandler(context);
                        break;
                }
            }
        });
    }

    @Override
    public void trackPreRevenueEvent(Context context, String preOrderId, double amount, String currencyCode, double exchangeRate, HashMap<String, Object> extraContent) {

    }

    @Override
    public void trackRevenueEvent(Context context, String orderId, UnionPay unionPay) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
            }
        });
    }

    @Override
    public void trackSpecialRevenueEvent(Context context, SDKSpecialEvent sdkSpecialEvent, HashMap<String, Object> extraContent) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {

            }
        });
    }

    @Override
    public boolean enable(Context context) {
        return super.enable(context);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
            }
        });
    }

    /**
     * Heartbeat period in milliseconds: 5 * 60 * 1000 = 300000, which is five minutes.
     */
    private int heartbeatCycleTime = 5 * 60 * 1000;
    public  void ScheduledTimeHandler(Context context){
        // Cancels the loop posted by an earlier call, so a repeated login does not add a second
        // loop beside the first.
        if (mHandler != null && runnable != null){
            mHandler.removeCallbacks(runnable);
        }
        // Without a stored access token, the old loop stays cancelled and no new one starts.
        if (!AuthManager.accessTokenIsExist(context)){
            return;
        }
        try {
        mHandler = new Handler(Looper.getMainLooper());
        runnable = new Runnable() {
                @Override
                public void run() {
                    Logger.print("PluginHms - run", System.currentTimeMillis());
                    UnionHms.trackEvent(context,"KEEP_ALIVE",new HashMap<String, Object>(0));
                    // The runnable re-posts itself. After the first send at delay 0, KEEP_ALIVE
                    // goes out at 300000 ms, 600000 ms and so on until removeCallbacks cancels it.
                    mHandler.postDelayed(this, heartbeatCycleTime);
                }
            };
            mHandler.postDelayed(runnable, 0);
        }catch (Exception e){
            ScheduledTimeHandler(context);
            Log.e("TAG", "Upload heartbeat log error: " + e);
        }
    }
    /**
     * Shared between calls of ScheduledTimeHandler, so the next call can find and cancel the
     * current loop.
     */
    private Handler mHandler;
    private Runnable runnable;
    public void  getAAid(Context context){
        // Calls UnionHms.getAAid only when the base class's enable accepts the application
        // context; otherwise nothing happens.
        if (enable(context.getApplicationContext())){
            UnionHms.getAAid(context);
        }
    }
}
