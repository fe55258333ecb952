/*
 * Keeps at most one loading dialog in a static field: showing one first dismisses any previous
 * one. dismissLoading never throws and always clears the field, so calling it twice, or with
 * nothing shown, is harmless.
 */
package com.dalrevex.sdk.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

import com.dalrevex.sdk.Logger;

/**
 * The one loading indicator shown while a request runs.
 */
public class ViewManager {
    private static Dialog loading;

    public static void showLoading(Activity activity) {
        dismissLoading();
        // The previous indicator is already dismissed before this check, so a finishing activity
        // leaves no indicator at all.
        if (activity.isFinishing()) {
            return;
        }
        loading = new Dialog(activity);
        loading.setContentView(new ProgressBar(activity));
        loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so Back cannot remove it; only dismissLoading or another showLoading
        // does.
        loading.setCancelable(false);
        loading.show();
    }

    public static void dismissLoading() {
        try {
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }
        } catch (Exception e) {
            Logger.print("ViewManager", "dismissLoading", e);
        }
        // The field is cleared even when dismiss threw, so a broken dialog is not reused.
        loading = null;
    }
}
