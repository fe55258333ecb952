/*
 * The only receiver kind that DispatcherManager sends failures and errors to.
 */
package com.dalrevex.sdk.common.interfaces;

public interface DispatcherCallback<T> extends Dispatcher<T> {
    void onSuccess(String msg, T data);

    void onFailure(int code, String msg);

    void onError(Exception e);
}
