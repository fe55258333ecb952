/*
 * Builds on SimpleDialog: a radio button per ageOptions entry is added as an extra view, and
 * confirm starts disabled. Any check enables confirm, whose action closes the dialog, turns off
 * CommonStorage.isNeedAge and then runs the caller's confirm action. Cancel uses SimpleDialog's
 * path: close, then run the caller's cancel action.
 */
package com.dalrevex.sdk.view.dialog;

import android.app.Activity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalrevex.sdk.base.storage.UIDataStorage;
import com.dalrevex.sdk.functions.Action;
import com.dalrevex.sdk.storage.CommonStorage;

/**
 * Asks the buyer's age range before a purchase. Confirm is enabled once a range is chosen; it
 * stops further asking in this run and goes on with the purchase. Cancel runs the cancel action.
 */
public class AgeSelectDialog extends SimpleDialog {
    private final RadioGroup group;

    public AgeSelectDialog(Activity activity, Action cancelAction, final Action confirmAction) {
        // The null content hides the content text. The buttons reuse the logoff dismiss and
        // confirm texts.
        super(activity, UIDataStorage.getCfg().content.ageHeadline, null,
                UIDataStorage.getCfg().content.logoffDismiss, UIDataStorage.getCfg().content.logoffConform);
        group = new RadioGroup(activity);
        for (String option : UIDataStorage.getCfg().content.ageOptions) {
            RadioButton button = new RadioButton(activity);
            button.setText(option);
            group.addView(button);
        }
        // btnConfirm exists by the time a check can happen, since checks come only after the
        // dialog is shown and initView has run.
        group.setOnCheckedChangeListener((g, checkedId) -> btnConfirm.setEnabled(true));
        addExtra(group);
        setCancelAction(cancelAction);
        setConfirmAction(() -> {
            dismiss();
            // Cleared before confirmAction runs, so the purchase it continues already sees that no
            // age question is needed.
            CommonStorage.isNeedAge = false;
            confirmAction.run();
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // This must follow super.initData, which only sets text and visibility. initData runs
        // once, on first show, so confirm stays disabled until a range is checked.
        btnConfirm.setEnabled(false);
    }
}
