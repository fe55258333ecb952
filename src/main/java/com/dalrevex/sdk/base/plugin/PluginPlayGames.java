/*
 * Signs players in to Play Games and gets a server auth code, keeping one GamesSignInClient for
 * the activity that last asked for it. initApplication initializes PlayGames through enableDoing.
 * onCreate builds the client for a new activity, and onDestroy drops it when that activity goes.
 * login and getCode both end in requestCode, which asks for server-side access. login wraps the
 * code in a JSON object under the key code; getCode passes the bare string on, and only after
 * isAuthenticated reports true.
 */
package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.Resource;

/**
 * Plugin over Play Games Services: sign-in and the server auth code for the server client id
 * (resource union_google_client_id). The sign-in client lives with the activity that made it.
 */
public class PluginPlayGames extends PluginBase {

    private static PluginPlayGames INSTANCE;
    /**
     * The activity the cached client was built for; client() compares against it, and onDestroy
     * clears both fields together.
     */
    private Activity clientActivity;
    private GamesSignInClient client;

    private PluginPlayGames(Context context) {
        super(context);
    }

    public static PluginPlayGames getInstance() {
        if (INSTANCE == null) {
            synchronized (PluginPlayGames.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PluginPlayGames(LifecycleCallback.CREATE.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    @Override
    String clazzName() {
        return "com.google.android.gms.games.PlayGames";
    }

    @Override
    public void initApplication(Application application, Activity activity, Dispatcher<JsonObject> dispatcher) {
        enableDoing(application, () -> PlayGames.initialize(application));
    }

    public void onCreate(Activity activity) {
        enableDoing(activity, () -> client(activity));
    }

    public void onDestroy(Activity activity) {
        // Only the owning activity clears the cache. If A and then B were created, the client
        // belongs to B: destroying A leaves it, and destroying B drops it.
        if (activity == clientActivity) {
            clientActivity = null;
            client = null;
        }
    }

    private GamesSignInClient client(Activity activity) {
        // A new client is built when none is cached or when a different activity asks, so each
        // call works against the activity it was given.
        if (client == null || clientActivity != activity) {
            client = PlayGames.getGamesSignInClient(activity);
            clientActivity = activity;
        }
        return client;
    }

    /**
     * Signs in and answers code, the server auth code.
     */
    @Override
    public void login(Activity activity, Dispatcher<JsonObject> dispatcher) {
        if (!enableOrFail(activity, dispatcher)) {
            return;
        }
        Task<Boolean> signIn = client(activity).signIn();
        if (!signIn.isSuccessful()) {
            DispatcherManager.getInstance().onFailure(dispatcher, -1, signIn.getException().getMessage());
            return;
        }
        // requestCode answers a String. This callback turns it into the JsonObject the login
        // dispatcher expects, and passes failures and errors through unchanged.
        requestCode(activity, new DispatcherCallback<String>() {
            @Override
            public void onSuccess(String msg, String code) {
                JsonObject data = new JsonObject();
                data.addProperty("code", code);
                DispatcherManager.getInstance().onSuccess(dispatcher, "Play Games login success", data);
            }

            @Override
            public void onFailure(int code, String msg) {
                DispatcherManager.getInstance().onFailure(dispatcher, code, msg);
            }

            @Override
            public void onError(Exception e) {
                DispatcherManager.getInstance().onError(dispatcher, e);
            }
        });
    }

    /**
     * Answers the server auth code while a player is signed in; otherwise nothing.
     */
    public void getCode(Activity activity, Dispatcher<String> dispatcher) {
        enableDoing(activity, () -> client(activity).isAuthenticated().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult()) {
                requestCode(activity, dispatcher);
            }
        }));
    }

    private void requestCode(Activity activity, Dispatcher<String> dispatcher) {
        // The server client id is read from resources on every call, and false leaves
        // forceRefreshToken off. A failure always reports code -1 with the task's exception
        // message.
        client(activity).requestServerSideAccess(Resource.getStringValue(activity, "union_google_client_id"), false).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                DispatcherManager.getInstance().onSuccess(dispatcher, "success", task.getResult());
            } else {
                DispatcherManager.getInstance().onFailure(dispatcher, -1, task.getException().getMessage());
            }
        });
    }
}
