/*
 * DispatcherManager calls the three-argument onSuccess and then also the inherited one.
 */
package com.dalrevex.sdk.common.interfaces;

/**
 * A success receiver that may also be told which login type (param) succeeded.
 */
public interface AuthDispatcherSuccess<T> extends DispatcherSuccess<T> {
    void onSuccess(String msg, String param, T data);
}
