/*
 * The later button's text is null for updateType 2, which hides it; the dialog is already not
 * cancelable, so update is the only way out. Confirm opens the store URL. It closes the dialog
 * only for non-forced updates, so a forced one stays up after returning.
 */
package com.dalrevex.sdk.view.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrevex.sdk.base.storage.UIDataStorage;
import com.dalrevex.sdk.bean.UnionVersion;
import com.dalrevex.sdk.common.utils.Resource;

/**
 * A new version: update opens its store page (the version's url, or the store's page of this
 * app). updateType 2 is forced: no later button and the dialog stays.
 */
public class UnionUpdateAppDialog extends SimpleDialog {

    public UnionUpdateAppDialog(final Activity activity, final UnionVersion version) {
        super(activity, UIDataStorage.getCfg().content.updateHeadline, version.content,
                version.updateType == 2 ? null : text(activity, UIDataStorage.getCfg().content.updateLater, "union_common_btn_cancel"),
                text(activity, UIDataStorage.getCfg().content.updateNow, "union_common_btn_confirm"));
        setConfirmAction(() -> {
            String url = TextUtils.isEmpty(version.url) ? "market://details?id=" + activity.getPackageName() : version.url;
            // When no app can open the URL, startActivity throws. SimpleDialog.run logs it and the
            // dialog stays as it was.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            if (version.updateType != 2) {
                dismiss();
            }
        });
    }

    /** The screen text, or the shipped button word while the screen texts are not in yet. */
    private static String text(Activity activity, String text, String fallback) {
        return TextUtils.isEmpty(text) ? Resource.getStringValue(activity, fallback) : text;
    }
}
