package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookCallback (the error comes as a message).
 */
public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(String error);
}
