/*
 * Shows one clickable close view, inflated from the "union_inflate_ad_close" layout, as a small
 * window at the top-left corner of the current activity. A single shared instance, created with
 * double-checked locking on a volatile field, holds that view and its WindowManager. While a view
 * exists, showFloatingView does nothing. Clicking the view runs the caller's action, removes the
 * view and finishes the current activity. removeFloatingView clears the view so a later call can
 * show a new one.
 */
package com.dalrevex.sdk.applovin.feature;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.functions.Consumer;

public class AdFloatViewManager {
    private View floatingView;
    private WindowManager windowManager;
    private static volatile AdFloatViewManager INSTANCE = null;
    private Handler handler;
    private Runnable runnable;

    public static AdFloatViewManager getInstance() {
        if (INSTANCE == null) {
            synchronized (AdFloatViewManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AdFloatViewManager();
                }
            }
        }
        return INSTANCE;
    }


    public void showFloatingView(final Consumer<View> action) {
        // A second call while a view is shown is ignored, and its action is dropped.
        if (floatingView != null) {
            return;
        }
        try {
            // Both services and the layout come from the current activity. If that activity is
            // null, an exception is thrown and handled by the catch below.
            windowManager = ((WindowManager) LifecycleCallback.CREATE.getCurrentActivity().getSystemService(Context.WINDOW_SERVICE));

            LayoutInflater inflater = (LayoutInflater) LifecycleCallback.CREATE.getCurrentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            floatingView = inflater.inflate(Resource.getLayout(LifecycleCallback.CREATE.getCurrentActivity(), "union_inflate_ad_close"), null);
            floatingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.print("AdFloatViewManager", "onClick");
                    try {
                        // The order is: action, then removal, then finish. If the action throws,
                        // the view stays on screen and the activity is not finished.
                        action.accept(v);
                        removeFloatingView();
                        LifecycleCallback.CREATE.getCurrentActivity().finish();
                    } catch (Throwable e) {
                        Logger.print("AdFloatViewManager", "onClick", "Throwable", e);
                    }
                }
            });
            windowManager.addView(floatingView, getLayoutParams());
        } catch (Exception e) {
            Logger.print("AdFloatViewManager", "showFloatingView Exception", e);
            // Clearing the field lets a later showFloatingView try again instead of hitting the
            // early return.
            floatingView = null;
        }
    }

    /**
     * A WRAP_CONTENT window placed at x=0, y=0 from the top-left corner. FLAG_NOT_FOCUSABLE leaves
     * key input with the activity. FLAG_NOT_TOUCH_MODAL lets touches outside the view reach the
     * windows behind it.
     */
    public WindowManager.LayoutParams getLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.alpha = 1.0f;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.x = 0;
        layoutParams.y = 0;
        return layoutParams;
    }


    public void removeFloatingView() {
        try {
            // After a successful removal the field is null, so repeated calls do nothing.
            if (floatingView != null && windowManager != null) {
                windowManager.removeView(floatingView);
                floatingView = null;
                if (handler != null) {
                    handler.removeCallbacks(runnable);
                }
                handler = null;
                runnable = null;
            }
        } catch (Exception e) {
            Logger.print("AdFloatViewManager", "removeFloatingView", e);
            // If removeView fails, the view is only hidden and floatingView stays non-null.
            // showFloatingView will then keep returning early until a removal succeeds.
            if (floatingView != null) {
                floatingView.setVisibility(View.GONE);
            }
        }
    }
}
