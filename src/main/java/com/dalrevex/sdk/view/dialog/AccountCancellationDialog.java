/*
 * A confirm dialog built from UIDataStorage's logoff texts that performs one server call. The step
 * given to the constructor is sent as the request's only field. On success it closes, clears the
 * stored login record's token, clears the session, sets CommonStorage.ignoreSignIn and notifies
 * the game, in that order. On failure or error it toasts the message and stays open, so the player
 * can confirm again. Cancel only closes, through SimpleDialog.
 */
package com.dalrevex.sdk.view.dialog;

import android.app.Activity;
import android.os.Bundle;

import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.base.storage.UIDataStorage;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.db.DataRepository;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.callback.DispatcherWithLoading;
import com.dalrevex.sdk.storage.CommonStorage;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;

/**
 * The last step of the account cancellation: confirm has the server cancel the account, then the
 * session is dropped, quick login is ignored and the game hears cancellationAccountEvent.
 */
public class AccountCancellationDialog extends SimpleDialog {
    private final String step;

    public AccountCancellationDialog(Activity activity, String step, Bundle bundle) {
        // "{n1}" in the content becomes the bundle's regretTime. For example, "...in {n1} days"
        // with regretTime 7 reads "...in 7 days", and a missing key gives 0.
        super(activity, UIDataStorage.getCfg().content.logoffHeadline,
                UIDataStorage.getCfg().content.logoffContent.replace("{n1}", "" + bundle.getInt("regretTime")),
                UIDataStorage.getCfg().content.logoffDismiss, UIDataStorage.getCfg().content.logoffConform);
        this.step = step;
        setConfirmAction(this::cancelAccount);
    }

    private void cancelAccount() {
        // The activity is taken from the weak reference when confirm is clicked, not when the
        // dialog is built.
        final Activity activity = activityWeak.get();
        // The TypeToken tells UnionHttpApi to read the reply as Resp<None>. The callback is
        // wrapped in DispatcherWithLoading together with the activity.
        UnionHttpApi.post(activity, "/api/account/cancel", Collections.singletonMap("step", step), new DispatcherWithLoading<>(activity, new DispatcherCallback<None>() {
            @Override
            public void onSuccess(String msg, None data) {
                dismiss();
                // A record without a token is no longer listed on the switch screen.
                DataRepository.getInstance(activity).updateLoginRecordToken(AuthManager.currentLoginUser(activity).getUserId(), null);
                AuthManager.clear(activity);
                // Set after the session is cleared, so the next signIn skips quick login until a
                // login succeeds.
                CommonStorage.ignoreSignIn = true;
                DispatcherManager.getInstance().cancellationAccountEvent();
            }

            @Override
            public void onFailure(int code, String msg) {
                Toaster.show(activity, msg);
            }

            @Override
            public void onError(Exception e) {
                Toaster.show(activity, e.getMessage());
            }
        }), new TypeToken<Resp<None>>() {
        });
    }
}
