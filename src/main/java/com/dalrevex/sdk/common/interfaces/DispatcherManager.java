/*
 * Routes results by the runtime type of the Dispatcher. Successes go to a DispatcherCallback or a
 * DispatcherSuccess; failures and errors go only to a DispatcherCallback; any other kind is
 * skipped. The lazily built singleton also holds the game's UnionListener and forwards account
 * events to it when one is set.
 */
package com.dalrevex.sdk.common.interfaces;

import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionUser;
import com.google.gson.JsonObject;

/**
 * Delivers results to whichever kind of Dispatcher a caller handed in, and fires the game's
 * UnionListener events.
 */
public class DispatcherManager {
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance.
     */
    private static volatile DispatcherManager INSTANCE;
    private UnionListener unionListener;

    public static DispatcherManager getInstance() {
        if (INSTANCE == null) {
            synchronized (DispatcherManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DispatcherManager();
                }
            }
        }
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public <T> void onSuccess(Dispatcher<T> dispatcher, String msg, T data) {
        // DispatcherCallback is checked first, so an object implementing both interfaces gets only
        // this call.
        if (dispatcher instanceof DispatcherCallback) {
            ((DispatcherCallback<T>) dispatcher).onSuccess(msg, data);
        } else if (dispatcher instanceof DispatcherSuccess) {
            ((DispatcherSuccess<T>) dispatcher).onSuccess(msg, data);
        }
    }

    /**
     * Success with the login type that produced it, for the receivers that want it.
     */
    @SuppressWarnings("unchecked")
    public <T> void onSuccess(Dispatcher<T> dispatcher, String msg, String param, T data) {
        // AuthDispatcherSuccess extends DispatcherSuccess, so it receives this three-argument call
        // and then the two-argument one below as well. Other kinds receive only the latter.
        if (dispatcher instanceof AuthDispatcherSuccess) {
            ((AuthDispatcherSuccess<T>) dispatcher).onSuccess(msg, param, data);
        }
        onSuccess(dispatcher, msg, data);
    }

    public void onFailure(Dispatcher<?> dispatcher, int code, String msg) {
        Logger.print("DispatcherManager - onFailure", code, msg);
        // A DispatcherSuccess hears nothing on failure; the failure is only logged.
        if (dispatcher instanceof DispatcherCallback) {
            ((DispatcherCallback<?>) dispatcher).onFailure(code, msg);
        }
    }

    public void onError(Dispatcher<?> dispatcher, Exception e) {
        Logger.print("DispatcherManager - onError", e);
        if (dispatcher instanceof DispatcherCallback) {
            ((DispatcherCallback<?>) dispatcher).onError(e);
        }
    }

    /**
     * Completes a dispatcher that waits for a result it can't read (the PST page): success with an
     * empty JSON object.
     */
    public void onComplete(Dispatcher<JsonObject> dispatcher) {
        onSuccess(dispatcher, "complete", new JsonObject());
    }

    public void setUnionListener(UnionListener listener) {
        this.unionListener = listener;
    }

    public void logoutEvent() {
        // Without a listener the event is dropped, and setting one later does not replay it.
        if (unionListener != null) {
            unionListener.logoutEvent();
        }
    }

    public void cancellationAccountEvent() {
        if (unionListener != null) {
            unionListener.cancellationAccountEvent(new None());
        }
    }

    public void switchAccountEvent(UnionUser user) {
        if (unionListener != null) {
            unionListener.switchAccountEvent(user);
        }
    }

    public void bindAccountEvent(UnionUser user) {
        if (unionListener != null) {
            unionListener.bindAccountEvent(user);
        }
    }
}
