/*
 * initCfg starts an asynchronous fetch through UnionHttpApi. Only a success writes the config;
 * failures and errors are just logged, leaving the previous value, which is null if no fetch has
 * succeeded. Readers such as NetDiag's report check for null, while UnionPrivacyPolicyDialog reads
 * it directly.
 */
package com.dalrevex.sdk.storage;

import android.content.Context;

import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.bean.UnionConfig;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.http.UnionHttpApi;

/**
 * The game's config from the server, fetched at init and kept for the process.
 */
public class ConfigStorage {
    /**
     * The field is volatile because the callback thread writes it and other threads read it
     * through getCfg.
     */
    private static volatile UnionConfig cfg;

    public static void initCfg(Context context) {
        UnionHttpApi.getConfig(context, new DispatcherCallback<UnionConfig>() {
            @Override
            public void onSuccess(String msg, UnionConfig data) {
                // A later successful initCfg replaces the whole config.
                cfg = data;
                Logger.print("ConfigStorage - initCfg", data);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Nothing retries here; cfg stays as it was until initCfg is called again.
                Logger.print("ConfigStorage - initCfg failure", code, msg);
            }

            @Override
            public void onError(Exception e) {
                Logger.print("ConfigStorage - initCfg error", e);
            }
        });
    }

    /**
     * The config, or null before the server has answered.
     */
    public static UnionConfig getCfg() {
        return cfg;
    }
}
