/*
 * uploadInstalls posts one install report per call and picks its type from a flag in the file
 * cache that only a successful post sets. The heartbeat is a single Runnable on a main-thread
 * Handler that posts a beat and reschedules itself. onResume creates it for the first resumed
 * activity, and onStop of the activity last resumed removes it. stopHeartbeat sets a flag so that
 * onResume never creates it again. The role given to setRole is read at each beat, so a change
 * shows in the next beat.
 */
package com.dalrevex.sdk.event;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.base.log.InstallLog;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;

import java.util.HashMap;

/**
 * Install and activation reports, and the online heartbeat: while the game is in the foreground a
 * beat with the user and role goes to the backend every minute, until stopHeartbeat.
 */
public class LogManager {
    public static final String PATH_INSTALL = "/api/log/install";
    public static final String PATH_HEARTBEAT = "/api/log/heartbeat";
    private static final String CACHE_KEY_INSTALL_UPLOADED = "install_uploaded";
    /**
     * 60 × 1000 ms, one beat per minute.
     */
    private static final long HEARTBEAT_INTERVAL = 60 * 1000;
    private static final LogManager INSTANCE = new LogManager();

    /**
     * Uses the main looper, so beats run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable heartbeat;
    private Activity current;
    private boolean stopped;
    private UnionRole role;

    public static LogManager getInstance() {
        return INSTANCE;
    }

    public void setRole(UnionRole role) {
        this.role = role;
    }

    /**
     * "install" until the server has taken one, "activation" on every launch after that.
     */
    public void uploadInstalls(Activity activity, InstallLog installLog) {
        Context context = activity.getApplicationContext();
        // "1" is written only in the success callback, so an install post that fails or gets no
        // answer leaves the flag unset, and the next launch reports "install" again.
        boolean installed = "1".equals(Cache.getInstance().getFileCache(context).readString(CACHE_KEY_INSTALL_UPLOADED));
        installLog.type = installed ? "activation" : "install";
        post(context, PATH_INSTALL, installLog, () -> Cache.getInstance().getFileCache(context).writeString(CACHE_KEY_INSTALL_UPLOADED, "1"));
    }

    /**
     * Sent again once storage consent is known, so the record gets the advertising id.
     */
    public void updateUploadInstalls(Context context, InstallLog installLog) {
        installLog.type = "update";
        post(context.getApplicationContext(), PATH_INSTALL, installLog, null);
    }

    public void onResume(Activity activity) {
        // current is updated even while a beat is already running, so it is the stop of this newer
        // activity that ends the beat.
        current = activity;
        // A running heartbeat is never doubled, and after stopHeartbeat none is created.
        if (stopped || heartbeat != null) {
            return;
        }
        Context context = activity.getApplicationContext();
        heartbeat = new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> beat = new HashMap<>();
                UnionUser user = AuthManager.currentLoginUser(context);
                beat.put("user_id", user == null ? "" : user.getUserId());
                beat.put("role_id", role == null ? "" : role.getRoleId());
                beat.put("server_id", role == null ? "" : role.getServerId());
                beat.put("device_id", Device.get(4));
                // Time in seconds.
                beat.put("time", System.currentTimeMillis() / 1000);
                post(context, PATH_HEARTBEAT, beat, null);
                // The first run comes from handler.post at once; each run then schedules the next
                // one 60 s later until removeCallbacks drops it.
                handler.postDelayed(this, HEARTBEAT_INTERVAL);
            }
        };
        handler.post(heartbeat);
    }

    /**
     * Only the stop of the activity resumed last ends the beats (another may already be in front).
     */
    public void onStop(Activity activity) {
        if (activity == current) {
            // Removing the pending run and clearing the field lets the next onResume start a fresh
            // heartbeat.
            handler.removeCallbacks(heartbeat);
            heartbeat = null;
            current = null;
        }
    }

    /**
     * Stops the heartbeat for the rest of the process.
     */
    public void stopHeartbeat() {
        stopped = true;
        // Passing current makes onStop's identity test match, so a running beat ends at once.
        onStop(current);
    }

    /**
     * Only success is handled; a failed post is dropped and, for install, the flag stays unset.
     */
    private void post(Context context, String path, Object body, Runnable onSuccess) {
        UnionHttpApi.post(context, path, body, new DispatcherSuccess<None>() {
            @Override
            public void onSuccess(String msg, None data) {
                Logger.print("LogManager", "uploaded", path);
                if (onSuccess != null) {
                    onSuccess.run();
                }
            }
        }, new TypeToken<Resp<None>>() {
        });
    }
}
