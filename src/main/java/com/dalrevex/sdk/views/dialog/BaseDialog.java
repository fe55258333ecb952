/*
 * Gives subclasses a fixed build order. The constructor keeps the activity as the context and in a
 * weak reference. onCreate runs once per dialog, on the first show, calling the four build steps.
 * show additionally applies the immersive system UI flags on every show when isHideNavigation
 * returns true.
 */
package com.dalrevex.sdk.views.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

/**
 * Base of the SDK's dialogs: when the dialog is built (first show) it runs beforeInitView,
 * initView, initListener and initData in that order.
 */
public abstract class BaseDialog extends Dialog {
    protected Context context;
    protected WeakReference<Activity> activityWeak;

    public BaseDialog(Activity activity) {
        // Theme 0 means the platform's default dialog theme.
        this(activity, 0);
    }

    public BaseDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        this.context = activity;
        this.activityWeak = new WeakReference<>(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // beforeInitView sets the content view, which initView needs before finding views.
        // initData comes last, so it can adjust views that the listeners also touch.
        beforeInitView();
        initView();
        initListener();
        initData();
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show, on every show, not only the first.
        if (isHideNavigation()) {
            // Keeps the game's full screen: the navigation bar stays hidden while the dialog shows.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    protected abstract void beforeInitView();

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();

    /**
     * Sets the window width in px.
     */
    public void setWidthSize(int width) {
        // For SimpleDialog subclasses, call this after the first show: beforeInitView sets a
        // MATCH_PARENT width on that show, replacing any width set earlier.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = width;
        getWindow().setAttributes(params);
    }

    public boolean isHideNavigation() {
        // false by default, so the flags are applied only by subclasses that override this.
        return false;
    }
}
