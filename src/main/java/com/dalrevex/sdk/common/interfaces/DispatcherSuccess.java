/*
 * Narrows Dispatcher to one callback that receives a message and typed data.
 */
package com.dalrevex.sdk.common.interfaces;

/**
 * Receives success only; failures and errors are dropped.
 */
public interface DispatcherSuccess<T> extends Dispatcher<T> {
    void onSuccess(String msg, T data);
}
