/*
 * Subclasses put their click work in onSingleClick, and onClick is final, so the time check always
 * runs first.
 */
package com.dalrevex.sdk.extend;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops taps coming within 500 ms of the last one it let through.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {
    private static final long INTERVAL = 500L;
    /**
     * Starting at -500 lets the very first tap through, since now minus -500 is at least 500.
     */
    private long lastClick = -INTERVAL;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClick < INTERVAL) {
            return;
        }
        lastClick = now;
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
