/*
 * The null title and cancel text leave only the content and confirm visible. Confirm closes the
 * dialog and completes whatever dispatcher Pst holds at that moment.
 */
package com.dalrevex.sdk.view.dialog;

import android.app.Activity;

import com.dalrevex.sdk.base.storage.UIDataStorage;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.pst.Pst;

/**
 * Shown when the PST payment page returns; confirm completes the purchase's dispatcher.
 */
public class UnionPstResultDialog extends SimpleDialog {

    public UnionPstResultDialog(Activity activity) {
        super(activity, null, UIDataStorage.getCfg().content.pstResultContent, null, UIDataStorage.getCfg().content.logoffConform);
        setConfirmAction(() -> {
            dismiss();
            DispatcherManager.getInstance().onComplete(Pst.getDispatcher());
        });
    }
}
