/*
 * Two static helpers for the diagnosis code: stripping a URL scheme and running work on the shared
 * network executor.
 */
package com.dalrevex.sdk.http.utils.netdiagnosis;

import com.dalrevex.sdk.common.utils.AppExecutors;

public class Utils {

    /** The URL without its scheme: "https://api.example.com" gives "api.example.com". */
    public static String removeUrlProtocol(String url) {
        return url.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://", "");
    }

    /** Runs on the SDK's network pool. */
    public static void runInBack(Runnable runnable) {
        AppExecutors.getInstance().networkIO().execute(runnable);
    }
}
