package com.dalrevex.sdk.view.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrevex.sdk.base.storage.UIDataStorage;
import com.dalrevex.sdk.bean.UnionVersion;

/**
 * A new version: update opens its store page (the version's url, or the store's page of this
 * app). updateType 2 is forced: no later button and the dialog stays.
 */
public class UnionUpdateAppDialog extends SimpleDialog {

    public UnionUpdateAppDialog(final Activity activity, final UnionVersion version) {
        super(activity, UIDataStorage.getCfg().content.updateHeadline, version.content,
                version.updateType == 2 ? null : UIDataStorage.getCfg().content.updateLater, UIDataStorage.getCfg().content.updateNow);
        setConfirmAction(() -> {
            String url = TextUtils.isEmpty(version.url) ? "market://details?id=" + activity.getPackageName() : version.url;
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            if (version.updateType != 2) {
                dismiss();
            }
        });
    }
}
