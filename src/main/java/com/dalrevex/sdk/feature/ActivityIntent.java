/*
 * Reads the starting intent's "url" extra and opens it in the web view.
 */
package com.dalrevex.sdk.feature;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dalrevex.sdk.webview.WebViewDialogManager;

/**
 * Carries out what the intent that started the game asks for: a "url" extra (a notification's
 * link) opens in the web view, once.
 */
public class ActivityIntent {

    public static void executeIntent(Activity activity) {
        Intent intent = activity.getIntent();
        String url = intent == null ? null : intent.getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            // The extra is removed first, so a later call with the same intent finds no url and
            // opens nothing again.
            intent.removeExtra("url");
            WebViewDialogManager.getInstance().openUrl(activity, url);
        }
    }
}
