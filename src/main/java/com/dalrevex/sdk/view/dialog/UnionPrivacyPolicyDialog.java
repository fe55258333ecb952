/*
 * The content comes from UIDataStorage. The policy URL is added below it as a clickable text, read
 * from ConfigStorage at construction, so the config must already be fetched or the constructor
 * fails. Disagree closes through SimpleDialog's cancel path, then reports failure -1 "disagree".
 * Agree closes, then reports success with data "agree".
 */
package com.dalrevex.sdk.view.dialog;

import android.app.Activity;
import android.widget.TextView;

import com.dalrevex.sdk.base.storage.UIDataStorage;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.storage.ConfigStorage;
import com.dalrevex.sdk.webview.WebViewDialogManager;

/**
 * The privacy policy: its link opens the policy page; agree answers success "agree", disagree
 * answers failure -1.
 */
public class UnionPrivacyPolicyDialog extends SimpleDialog {

    public UnionPrivacyPolicyDialog(final Activity activity, final Dispatcher<String> dispatcher) {
        super(activity, UIDataStorage.getCfg().content.privacyHeadline, UIDataStorage.getCfg().content.privacyContent,
                UIDataStorage.getCfg().content.privacyDisagree, UIDataStorage.getCfg().content.privacyAgree);
        final String url = ConfigStorage.getCfg().getPrivacyAgreementUrl();
        TextView link = new TextView(activity);
        link.setText(url);
        link.setTextColor(0xFF1E88E5);
        // Opening the policy page leaves this dialog open beneath it, so the player still has to
        // agree or disagree.
        link.setOnClickListener(v -> WebViewDialogManager.getInstance().openUrl(activity, url));
        addExtra(link);
        setCancelAction(() -> DispatcherManager.getInstance().onFailure(dispatcher, -1, "disagree"));
        setConfirmAction(() -> {
            dismiss();
            DispatcherManager.getInstance().onSuccess(dispatcher, "success", "agree");
        });
    }
}
