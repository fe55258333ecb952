/*
 * Takes one value and may throw any Throwable; UnionHttpApi uses it as its success hook.
 */
package com.dalrevex.sdk.functions;

public interface Consumer<T> {
    void accept(T t) throws Throwable;
}
