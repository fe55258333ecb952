package com.dalrevex.sdk.common.interfaces;

/**
 * The type every result receiver shares; DispatcherManager delivers to the kind it is.
 */
public interface Dispatcher<T> {
}
