/*
 * Keeps the diagnosis results as a single JSON array string under one key. Every add reads the
 * whole list, appends and rewrites it, so all methods are synchronized on the shared instance, and
 * probe callbacks arriving together cannot lose each other's entries. getInstance must be called
 * before any other method, because it sets prefs. Entries accumulate until clear is called, and a
 * host probed twice appears twice.
 */
package com.dalrevex.sdk.http.utils.netdiagnosis.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.common.utils.GsonUtils;
import com.dalrevex.sdk.http.utils.netdiagnosis.bean.TcpDiagResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of the latest network diagnosis, one per probed host, in SharedPreferences.
 */
public class NetDiagStorage {
    private static NetDiagStorage INSTANCE;
    private static final String KEY = "results";
    private SharedPreferences prefs;

    public static synchronized NetDiagStorage getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new NetDiagStorage();
        }
        // prefs is rebound on every call from the given context's application context. The file
        // name is fixed, so each call gets the same preferences.
        INSTANCE.prefs = context.getApplicationContext().getSharedPreferences("union_net_diag", Context.MODE_PRIVATE);
        return INSTANCE;
    }

    public synchronized void clear() {
        // commit writes synchronously, so the removal is on disk before clear returns.
        prefs.edit().remove(KEY).commit();
    }

    public synchronized void add(TcpDiagResult result) {
        List<TcpDiagResult> results = getResults();
        // No deduplication: this always appends, even for a dest already present.
        results.add(result);
        prefs.edit().putString(KEY, GsonUtils.toJson(results)).commit();
    }

    public synchronized List<TcpDiagResult> getResults() {
        List<TcpDiagResult> results = GsonUtils.parse(prefs.getString(KEY, "[]"), new TypeToken<List<TcpDiagResult>>() {
        }.getType());
        // The "[]" default parses to an empty list. A null from GsonUtils.parse is also replaced
        // with a new empty list, so callers never get null.
        return results == null ? new ArrayList<TcpDiagResult>() : results;
    }
}
