/*
 * Runs one diagnosis pass over every non-empty api_url entry, one TcpDiag run per host. Each entry
 * is turned into a host and port, and TcpDiag reports back through a success callback. That
 * callback first appends the result to NetDiagStorage, then calls report, which posts it as JSON
 * when the server config names a report URL. Nothing here clears earlier stored results. Probes
 * run independently, so results can arrive in any order and concurrently.
 */
package com.dalrevex.sdk.http.utils.netdiagnosis;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.http.utils.netdiagnosis.bean.TcpDiagResult;
import com.dalrevex.sdk.http.utils.netdiagnosis.storage.NetDiagStorage;
import com.dalrevex.sdk.http.utils.netdiagnosis.tcp.TcpDiag;
import com.dalrevex.sdk.storage.ConfigStorage;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Probes every API host (the api_url resource) over TCP, keeps each result in NetDiagStorage and
 * posts it to the config's networkReportUrl when one is set.
 */
public class NetDiag {
    private static final NetDiag INSTANCE = new NetDiag();
    /**
     * Each host gets this many connect attempts per pass.
     */
    private static final int PROBES = 3;

    public static NetDiag getInstance() {
        return INSTANCE;
    }

    public void initNetDiagnosis(Context context) {
        // The probe callbacks capture this context and run later, so the caller's activity is not
        // kept alive until the probes finish.
        final Context appContext = context.getApplicationContext();
        for (String api : Resource.getStringArrayValue(appContext, "api_url")) {
            if (TextUtils.isEmpty(api)) {
                continue;
            }
            // An entry without a scheme is an https host.
            URI uri = URI.create(api.contains("://") ? api : "https://" + api);
            int port = uri.getPort() > 0 ? uri.getPort() : ("http".equals(uri.getScheme()) ? 80 : 443);
            Logger.print("NetDiag - probe", uri.getHost(), port);
            // Only the success callback is handled, so a run that never reaches onSuccess leaves
            // nothing stored or reported.
            TcpDiag.start(uri.getHost(), port, PROBES, new DispatcherSuccess<TcpDiagResult>() {
                @Override
                public void onSuccess(String msg, TcpDiagResult result) {
                    // The result is stored before reporting, so it is kept even when the report is
                    // skipped or fails.
                    NetDiagStorage.getInstance(appContext).add(result);
                    report(result);
                }
            });
        }
    }

    // Runs on the probe's background thread.
    private void report(TcpDiagResult result) {
        // Reporting is skipped while ConfigStorage has no config yet (initCfg has not answered) or
        // the URL is empty.
        if (ConfigStorage.getCfg() == null || TextUtils.isEmpty(ConfigStorage.getCfg().getNetworkReportUrl())) {
            return;
        }
        try {
            // The body holds the result's fields under their Gson names plus device_id.
            JsonObject body = new Gson().toJsonTree(result).getAsJsonObject();
            body.addProperty("device_id", Device.get(4));
            HttpURLConnection conn = (HttpURLConnection) new URL(ConfigStorage.getCfg().getNetworkReportUrl()).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            // getResponseCode waits for the server's answer, so the exchange completes before the
            // connection is dropped.
            Logger.print("NetDiag - report", conn.getResponseCode());
            conn.disconnect();
        } catch (Exception e) {
            // Any failure is only logged; there is no retry.
            Logger.print("NetDiag - report", e);
        }
    }
}
