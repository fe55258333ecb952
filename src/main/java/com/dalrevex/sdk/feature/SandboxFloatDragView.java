/*
 * Puts a "SANDBOX" label on a coloured background in the top-right corner of the current
 * activity's content frame, and lets the user drag it by touch. One eagerly created instance holds
 * the label and the touch offset. add always calls remove first, so at most one label exists at a
 * time, even across activities.
 */
package com.dalrevex.sdk.feature;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrevex.sdk.common.utils.LifecycleCallback;

/**
 * A draggable "SANDBOX" mark over the game while the package runs against the sandbox.
 */
public class SandboxFloatDragView {
    private static final SandboxFloatDragView INSTANCE = new SandboxFloatDragView();
    private TextView view;
    private float downX;
    private float downY;

    public static SandboxFloatDragView get() {
        return INSTANCE;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void add() {
        remove();
        Activity activity = LifecycleCallback.CREATE.getCurrentActivity();
        view = new TextView(activity);
        view.setText("SANDBOX");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xCCE53935);
        view.setPadding(16, 8, 16, 8);
        view.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // This stores the gap between the finger and the view's left and top edges, so the
                // label moves with the finger instead of jumping its corner under it. For example,
                // raw x 300 with view x 250 gives 50, and a move to raw x 400 then sets x to 350.
                downX = event.getRawX() - v.getX();
                downY = event.getRawY() - v.getY();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                v.setX(event.getRawX() - downX);
                v.setY(event.getRawY() - downY);
            }
            return true;
        });
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void remove() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }
}
