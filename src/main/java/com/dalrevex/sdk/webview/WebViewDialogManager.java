/*
 * Shows a URL in a full-screen Dialog whose whole content is a new WebView with JavaScript and DOM
 * storage turned on. While the page has history, the dialog's back key walks back through it, and
 * dismissing the dialog destroys the WebView. openCs and openUserCenter build their address with
 * buildUrl from a configured base, an optional path, and the logged-in user's id and token plus
 * the game id and language. When a page asks for files, the singleton keeps the chooser callback
 * in fileCallback and starts the chooser from the activity. The host must pass its
 * onActivityResult here so that the callback is answered and cleared.
 */
package com.dalrevex.sdk.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.storage.ConfigStorage;
import com.dalrevex.sdk.storage.LanguageStorage;

/**
 * Opens web pages (customer service, user center, payment, links) in a full-screen dialog holding
 * a WebView. A page's file chooser comes back through onActivityResult.
 */
public class WebViewDialogManager {
    /**
     * onActivityResult acts only on results that carry this request code, which is the one
     * onShowFileChooser starts the chooser with.
     */
    public static final int REQUEST_CODE_FILE_CHOOSER = 10062;
    /**
     * volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private static volatile WebViewDialogManager INSTANCE;
    /**
     * Only one pending callback is held, and every dialog shares it, so a second chooser opened
     * before the first is answered replaces the first one.
     */
    private ValueCallback<Uri[]> fileCallback;

    public static WebViewDialogManager getInstance() {
        if (INSTANCE == null) {
            synchronized (WebViewDialogManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new WebViewDialogManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Every call builds a new Dialog and WebView, and nothing is reused between calls.
     */
    public void openUrl(final Activity activity, String url) {
        Logger.print("WebViewDialogManager", "openUrl");
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps links that the page follows inside this WebView rather than
        // passing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                fileCallback = callback;
                // The activity, not the dialog, starts the chooser, so the result arrives in that
                // activity's onActivityResult.
                activity.startActivityForResult(params.createIntent(), REQUEST_CODE_FILE_CHOOSER);
                // Returning true promises WebView that the callback will be answered, which
                // happens later in onActivityResult.
                return true;
            }
        });
        dialog.setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Back goes back in the page's history first, then closes.
        dialog.setOnKeyListener((d, keyCode, event) -> {
            // Only ACTION_UP is handled, so one press steps back once. With no history left,
            // returning false lets the dialog handle back and close itself.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            return false;
        });
        // The WebView is destroyed only here, when the dialog goes away.
        dialog.setOnDismissListener(d -> webView.destroy());
        webView.loadUrl(url);
        dialog.show();
    }

    public void openCs(Activity activity) {
        openCs(activity, null);
    }

    /**
     * Customer service: the config's csUrl (plus the path), with the session's user and token.
     */
    public void openCs(Activity activity, String path) {
        // buildUrl reads the current login user's fields, so a user must be logged in before this
        // runs.
        openUrl(activity, buildUrl(activity, ConfigStorage.getCfg().getCsUrl(), path));
    }

    public void openUserCenter(Activity activity) {
        // This check comes before buildUrl because buildUrl reads the user's id and token.
        if (AuthManager.currentLoginUser(activity) == null) {
            Toaster.show(activity, "Sorry, please login again");
            return;
        }
        openUrl(activity, buildUrl(activity, ConfigStorage.getCfg().getUserCenterUrl(), null));
    }

    private String buildUrl(Activity activity, String base, String path) {
        StringBuilder url = new StringBuilder(base);
        if (!TextUtils.isEmpty(path)) {
            // A slash is added only when the base does not already end with one. An empty or null
            // path leaves the base unchanged.
            url.append(base.endsWith("/") ? "" : "/").append(path);
        }
        UnionUser user = AuthManager.currentLoginUser(activity);
        // Uri.encode percent-encodes each value, so characters such as "&" or "=" in a token
        // cannot split the query.
        url.append(url.indexOf("?") < 0 ? "?" : "&")
                .append("userId=").append(Uri.encode(user.getUserId()))
                .append("&token=").append(Uri.encode(user.getToken()))
                .append("&gameId=").append(Uri.encode(MetaData.getInstance(activity).getGameId()))
                .append("&language=").append(Uri.encode(LanguageStorage.getGameLanguage(activity)));
        return url.toString();
    }

    /**
     * If the chooser is cancelled, parseResult gives null for a result code other than RESULT_OK,
     * and the callback is still answered so that the page can ask again.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FILE_CHOOSER && fileCallback != null) {
            fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            // Cleared so that a later result with the same request code never reaches a callback
            // that has already been answered.
            fileCallback = null;
        }
    }
}
