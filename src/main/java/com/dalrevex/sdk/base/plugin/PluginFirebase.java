/*
 * Singleton plugin over UnionFirebase, covering analytics, Google login, user and role ids for
 * analytics, the messaging token and activity results. initApplication starts Firebase and loads
 * the event-name map that TrackEvent keeps. Every call is gated on the module class being present.
 * When it is missing, login answers with a failure, firebaseToken returns "", and the rest do
 * nothing.
 */
package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.firebase.UnionFirebase;
import com.dalrevex.sdk.firebase.analytics.TrackEvent;
import com.dalrevex.sdk.firebase.authentication.GoogleSignIn;

import java.util.HashMap;
import java.util.Map;

/**
 * Plugin over the Firebase module (UnionFirebase): analytics, Google login, role and token.
 */
public class PluginFirebase extends PluginBase {

    private static PluginFirebase INSTANCE;

    private PluginFirebase(Context context) {
        super(context);
    }

    public static PluginFirebase getInstance() {
        if (INSTANCE == null) {
            synchronized (PluginFirebase.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PluginFirebase(LifecycleCallback.CREATE.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    @Override
    String clazzName() {
        return "com.dalrevex.sdk.firebase.UnionFirebase";
    }

    /**
     * Starts Firebase and sets the event name map the app ships (resource union_firebase_events,
     * a JSON object from the caller's names to the names sent).
     */
    @Override
    public void initApplication(Application application, Activity activity, Dispatcher<JsonObject> dispatcher) {
        enableDoing(application, () -> {
            // Firebase is started with the application context, not with an activity.
            UnionFirebase.init(application.getApplicationContext());
            // Read from a string resource at each start. For example, {"login":"fb_login"} maps
            // the caller's name login to fb_login, so the resource must be a JSON object whose
            // values are strings.
            Map<String, String> events = new Gson().fromJson(Resource.getStringValue(application, "union_firebase_events"),
                    new TypeToken<Map<String, String>>() {
                    }.getType());
            TrackEvent.getInstance().setEventsMap(events);
        });
    }

    /**
     * Google login: answers openId and openUserInfo (the account as JSON).
     */
    @Override
    public void login(Activity activity, Dispatcher<JsonObject> dispatcher) {
        if (!enableOrFail(activity, dispatcher)) {
            return;
        }
        // The client id is read from the union_google_client_id resource, and the answer arrives
        // through SignInCallback.
        UnionFirebase.login(activity, Resource.getStringValue(activity, "union_google_client_id"), new GoogleSignIn.SignInCallback() {
            @Override
            public void onSuccess(String openId, String userInfo) {
                JsonObject data = new JsonObject();
                data.addProperty("openId", openId);
                data.addProperty("openUserInfo", userInfo);
                // The userInfo text from UnionFirebase is passed on unchanged.
                DispatcherManager.getInstance().onSuccess(dispatcher, "Google login success", data);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Failures keep UnionFirebase's own code and message, unlike the fixed -1 used
                // elsewhere.
                DispatcherManager.getInstance().onFailure(dispatcher, code, msg);
            }
        });
    }

    @Override
    public void relationThirdId(Activity activity, String token, String userId) {
        // Only userId reaches Analytics; the token argument is not used.
        enableDoing(activity, () -> FirebaseAnalytics.getInstance(activity).setUserId(userId));
    }

    /**
     * The logged-in role becomes the analytics user properties role_id and server_id.
     */
    public void relationRole(Activity activity) {
        enableDoing(activity, () -> {
            // The role is read when this runs, so the properties reflect the role logged in at
            // that moment.
            UnionRole role = AuthManager.currentLoginRole();
            FirebaseAnalytics.getInstance(activity).setUserProperty("role_id", role.getRoleId());
            FirebaseAnalytics.getInstance(activity).setUserProperty("server_id", role.getServerId());
        });
    }

    @Override
    public void trackEvent(Context context, String eventName, HashMap<String, Object> extraContent) {
        // PluginManager calls this for every tracked event, with the same map the SDK's upload
        // receives.
        enableDoing(context, () -> UnionFirebase.trackEvent(context, eventName, extraContent));
    }

    public void trackAdPaidEvent(Context context, String eventName, HashMap<String, Object> params) {
        // Receives only the Firebase-keyed map; no separate revenue is passed here.
        enableDoing(context, () -> UnionFirebase.trackAdPaidEvent(context, eventName, params));
    }

    /**
     * The cloud messaging token, "" while Firebase is off or has none yet.
     */
    public String firebaseToken(Context context) {
        // enable is checked first, so UnionFirebase is never called when its class is absent.
        return enable(context) ? UnionFirebase.firebaseToken() : "";
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every activity result PluginManager receives is forwarded, whatever its request code.
        enableDoing(activity, () -> UnionFirebase.onActivityResult(requestCode, resultCode, data));
    }
}
