/*
 * Wraps a Dispatcher so a loading view covers one request. The constructor posts showLoading to
 * the UI thread. Each of the three outcomes posts dismissLoading, then passes the same arguments
 * on through DispatcherManager. Every outcome dismisses, so one instance pairs with exactly one
 * request.
 */
package com.dalrevex.sdk.http.callback;

import android.app.Activity;

import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.views.ViewManager;

/**
 * Shows the loading view from its creation (just before a request) until the answer, then hands the
 * answer to the wrapped dispatcher.
 */
public class DispatcherWithLoading<T> implements DispatcherCallback<T> {
    private final Activity activity;
    private final Dispatcher<T> dispatcher;

    public DispatcherWithLoading(Activity activity, Dispatcher<T> dispatcher) {
        this.activity = activity;
        this.dispatcher = dispatcher;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // runOnUiThread runs the action at once on the UI thread and queues it from any
                // other thread, so the wrapper can be created from any thread.
                ViewManager.showLoading(activity);
            }
        });
    }

    private void dismiss() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewManager.dismissLoading();
            }
        });
    }

    @Override
    public void onSuccess(String msg, T data) {
        // From a thread other than the UI thread, dismiss only queues the hide, so the wrapped
        // dispatcher may run before the view is gone.
        dismiss();
        DispatcherManager.getInstance().onSuccess(dispatcher, msg, data);
    }

    @Override
    public void onFailure(int code, String msg) {
        dismiss();
        DispatcherManager.getInstance().onFailure(dispatcher, code, msg);
    }

    @Override
    public void onError(Exception e) {
        dismiss();
        DispatcherManager.getInstance().onError(dispatcher, e);
    }
}
