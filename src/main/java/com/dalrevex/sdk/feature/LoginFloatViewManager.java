/*
 * Keeps one avatar button on the left edge, vertically centred, of the current activity's content
 * frame, and a tap opens the user center for the activity the button was built for. getInstance
 * hands out one shared manager through double-checked locking on the volatile field.
 * showFloatingView reuses the button while it is still attached to that same activity. Otherwise
 * it detaches the button from wherever it sits and builds a fresh one.
 */
package com.dalrevex.sdk.feature;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.webview.WebViewDialogManager;

/**
 * The float button shown on the game after login; a tap opens the user center.
 */
public class LoginFloatViewManager {
    private static volatile LoginFloatViewManager INSTANCE;
    private ImageView floatingView;

    public static LoginFloatViewManager getInstance() {
        if (INSTANCE == null) {
            synchronized (LoginFloatViewManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LoginFloatViewManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Adds the button to the current activity, once per activity.
     */
    public void showFloatingView() {
        final Activity activity = LifecycleCallback.CREATE.getCurrentActivity();
        if (floatingView != null && floatingView.getContext() == activity && floatingView.getParent() != null) {
            return;
        }
        if (floatingView != null && floatingView.getParent() != null) {
            ((ViewGroup) floatingView.getParent()).removeView(floatingView);
        }
        floatingView = new ImageView(activity);
        floatingView.setImageDrawable(Resource.getDrawable(activity, "union_icon_default_avatar"));
        floatingView.setOnClickListener(v -> WebViewDialogManager.getInstance().openUserCenter(activity));
        // The button is 48 density-independent units converted to pixels and truncated by the
        // cast: at density 2.0 it is 96 px square, and at 1.5 it is 72 px.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(floatingView, new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
    }
}
