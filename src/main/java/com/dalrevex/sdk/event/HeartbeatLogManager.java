/*
 * saveMotionEvent buffers touches in memory. save moves them into one JSON list in the file cache,
 * on onStop, on onDestroy and before every upload. upload then sends that list, clearing the cache
 * before it posts, and keep writes the batch back if the post fails. The buffer, the cache key and
 * the collecting flag are shared by all methods. The synchronized methods lock the single
 * instance, so save, upload, keep and stop do not interleave. Every cache change is a full read,
 * modify and rewrite of the same key.
 */
package com.dalrevex.sdk.event;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.common.utils.GsonUtils;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Heartbeat logs: the touches the game sees (action, position, time). They are kept in the cache
 * when the game goes to the background, and uploaded at the next start or when the game asks.
 * stop ends the collecting.
 */
public class HeartbeatLogManager {
    public static final String PATH = "/api/log/hb";
    private static final String CACHE_KEY_HB_LOGS = "heartbeat_logs";
    private static final HeartbeatLogManager INSTANCE = new HeartbeatLogManager();

    /**
     * In-memory touches not yet written to the cache; save empties this list.
     */
    private List<MotionLog> logs = new ArrayList<>();
    /**
     * Starts true, so touches are collected before startOrSkipUploadHeartbeatLogs runs; only stop
     * turns it off.
     */
    private boolean collecting = true;

    public static class MotionLog {
        public int action;
        public float x;
        public float y;
        public long time;
    }

    public static HeartbeatLogManager getInstance() {
        return INSTANCE;
    }

    public synchronized void saveMotionEvent(int action, float x, float y, long time) {
        if (!collecting) {
            return;
        }
        MotionLog log = new MotionLog();
        log.action = action;
        log.x = x;
        log.y = y;
        log.time = time;
        logs.add(log);
    }

    public void onResume(Activity activity) {
        // Only logs how many touches are buffered; nothing is saved or sent here.
        Logger.print("HeartbeatLogManager", "onResume", logs.size());
    }

    public void onStop(Activity activity) {
        // Writing to the cache at stop keeps the buffered touches if the process ends while in the
        // background.
        save(activity.getApplicationContext());
    }

    public void onDestroy(Activity activity) {
        save(activity.getApplicationContext());
    }

    /**
     * At start: collecting (re)starts, and what an earlier run kept is uploaded; nothing kept,
     * nothing is sent.
     */
    public void startOrSkipUploadHeartbeatLogs(Activity activity) {
        collecting = true;
        upload(activity.getApplicationContext());
    }

    /**
     * Sends everything collected so far; what the server doesn't take is kept for the next try.
     */
    public synchronized void upload(Context context) {
        // Saving first puts touches still in memory into the same batch, so from here on the cache
        // alone is read.
        save(context);
        List<MotionLog> pending = saved(context);
        if (pending.isEmpty()) {
            return;
        }
        // The cache is emptied before the post, so another upload during the request cannot send
        // the same touches again, and touches saved meanwhile start a new list.
        write(context, new ArrayList<>());
        HashMap<String, Object> body = new HashMap<>();
        UnionUser user = AuthManager.currentLoginUser(context);
        UnionRole role = AuthManager.currentLoginRole();
        body.put("user_id", user == null ? "" : user.getUserId());
        body.put("role_id", role == null ? "" : role.getRoleId());
        body.put("device_id", Device.get(4));
        body.put("logs", pending);
        UnionHttpApi.post(context, PATH, body, new DispatcherCallback<None>() {
            @Override
            public void onSuccess(String msg, None data) {
                Logger.print("HeartbeatLogManager", "uploaded", pending.size());
            }

            @Override
            public void onFailure(int code, String msg) {
                // The callback runs after upload has returned, so keep has to merge with anything
                // saved in the meantime rather than overwrite it.
                keep(context, pending);
            }

            @Override
            public void onError(Exception e) {
                keep(context, pending);
            }
        }, new TypeToken<Resp<None>>() {
        });
    }

    private synchronized void keep(Context context, List<MotionLog> unsent) {
        // The unsent batch goes first and later touches are appended after it; for example, 3
        // unsent and 2 saved since are rewritten as one list of 5.
        unsent.addAll(saved(context));
        write(context, unsent);
    }

    /**
     * Stops collecting and drops what was not sent.
     */
    public synchronized void stop(Context context) {
        collecting = false;
        // Both the buffer and the cache are emptied, and new touches are dropped until
        // startOrSkipUploadHeartbeatLogs sets collecting again.
        logs.clear();
        write(context, new ArrayList<>());
    }

    private synchronized void save(Context context) {
        // With nothing buffered the cache is not read or rewritten.
        if (logs.isEmpty()) {
            return;
        }
        List<MotionLog> all = saved(context);
        all.addAll(logs);
        logs.clear();
        write(context, all);
    }

    private void write(Context context, List<MotionLog> list) {
        Cache.getInstance().getFileCache(context).writeString(CACHE_KEY_HB_LOGS, GsonUtils.toJson(list));
    }

    private List<MotionLog> saved(Context context) {
        String json = Cache.getInstance().getFileCache(context).readString(CACHE_KEY_HB_LOGS);
        // Missing or empty text, or JSON that Gson reads as null, gives an empty mutable list, so
        // callers can always add to the result.
        List<MotionLog> list = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, new TypeToken<List<MotionLog>>() {
        }.getType());
        return list == null ? new ArrayList<>() : list;
    }
}
