/*
 * Declares the methods through which results of login, account, URL, announcement, purchase,
 * subscription, pre-registration, share and info requests reach the game. Most of them carry a
 * code with a message, or a string of data.
 */
package com.velsavik.snd.sdk;

/**
 * Answers GoatSDKWrapper sends back to the game. A Unity game implements it in C# and hands it in.
 */
public interface SDKCallback {

    void OnLog(int type, String msg);

    void OnLoginResult(int code, String msg, String user);

    void OnLogoutSuccess();

    void OnAccountRevokeSuccess();

    void OnChangeAccount(String user);

    void OnBindSuccess(String msg, String user);

    void OnGetURL(String url);

    void OnOpenURL();

    void OnAnnouncement(String data);

    /**
     * Recharge results come in three forms: success with a result string, failure with a code and
     * message, and error with a text only.
     */
    void OnRechargeSuccess(String result);

    void OnRechargeFailure(int code, String msg);

    void OnRechargeError(String error);

    void OnSubscribeCallBack(int code, String result);

    void OnGetProductIdDetailsResult(int code, String result);

    /**
     * Pre-registration answers in the same three forms as recharge.
     */
    void OnPreRegisterSuccess(String result);

    void OnPreRegisterFailure(int code, String msg);

    void OnPreRegisterError(String error);

    void GetShareMessageCallback(int code, String msg, String result);

    void ShareCallback(int code, String msg, String result);

    void OnGetSDKInfoCallback(int code, String value, String ext);

    void OnGenericCallback(int code, String msg, String result);
}
