/*
 * Runs the visitor login through UnionHttpApi.signInWithVisitor and wraps the caller's dispatcher.
 * On success it tracks the events, answers the caller, allows silent rewards, may show the float
 * view and saves the token to the login record. On failure or error it tracks the event, then
 * passes the result on.
 */
package com.dalrevex.sdk.base.api;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.db.DataRepository;
import com.dalrevex.sdk.feature.LoginFloatViewManager;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.callback.DispatcherWithLoading;
import com.dalrevex.sdk.storage.CommonStorage;
import com.dalrevex.sdk.storage.ConfigStorage;

/**
 * The visitor login: the server finds or creates the account of this device.
 */
public class QuickLogin {

    /**
     * Logs in as the device's visitor. UnionHttpApi stores the session and the latest login type
     * "visitor" and calls the login success dispatcher; here the result is tracked and reported.
     */
    public void defaultLogin(final Activity activity, boolean showLoading, final Dispatcher<UnionUser> dispatcher) {
        Logger.print("QuickLogin - defaultLogin", activity, showLoading);
        DispatcherCallback<UnionUser> callback = new DispatcherCallback<UnionUser>() {
            @Override
            public void onSuccess(String msg, UnionUser data) {
                // A newly created account first tracks a register event, before the login success
                // event.
                if (data.isCreate()) {
                    SDKTrackManager.getInstance().trackRegisterEvent(activity);
                }
                SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_success");
                // The caller is answered before the flag, float view and record updates below.
                DispatcherManager.getInstance().onSuccess(dispatcher, msg, data);
                // Silent rewards are allowed from this point, after a successful visitor login.
                CommonStorage.canSilentReward = true;
                // Same float view rule as the token login in SDKBase.signIn.
                if ((ConfigStorage.getCfg() == null || ConfigStorage.getCfg().getReviewStatus() != 2)
                        && !TextUtils.equals(MetaData.getInstance(activity).getValue("UNION_LOGIN_FLOAT_TYPE"), "1")) {
                    // The float view is shown unless the config's review status is 2 or the
                    // meta-data value "UNION_LOGIN_FLOAT_TYPE" is "1". A null config counts as not
                    // 2.
                    LoginFloatViewManager.getInstance().showFloatingView();
                }
                // The new token is saved into the login record kept under this user id.
                DataRepository.getInstance(activity).updateLoginRecordToken(data.getUserId(), data.getToken());
            }

            @Override
            public void onFailure(int code, String msg) {
                SDKTrackManager.getInstance().trackFailureEvent(activity, "sdk_login_failure", code, msg);
                DispatcherManager.getInstance().onFailure(dispatcher, code, msg);
            }

            @Override
            public void onError(Exception e) {
                // Errors are tracked with the network error code and the exception's message.
                SDKTrackManager.getInstance().trackFailureEvent(activity, "sdk_login_error", UnionConstants.ERROR_CODE_NETWORK_ERROR, e.getMessage());
                DispatcherManager.getInstance().onError(dispatcher, e);
            }
        };
        // With showLoading the callback is wrapped in DispatcherWithLoading; otherwise it is
        // passed as it is.
        UnionHttpApi.signInWithVisitor(activity, showLoading ? new DispatcherWithLoading<>(activity, callback) : callback, new TypeToken<Resp<UnionUser>>() {
        });
    }
}
