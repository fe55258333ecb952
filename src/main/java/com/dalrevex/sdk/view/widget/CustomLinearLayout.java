/*
 * setMaxHeight stores the cap and requests a new layout. onMeasure then narrows the height spec it
 * receives before LinearLayout measures the children, so children are measured within the cap. A
 * cap of 0 or less leaves measuring unchanged.
 */
package com.dalrevex.sdk.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose height never exceeds the max height set on it (0: no limit).
 */
public class CustomLinearLayout extends LinearLayout {
    private int maxHeight;

    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            int size = View.MeasureSpec.getSize(heightMeasureSpec);
            int mode = View.MeasureSpec.getMode(heightMeasureSpec);
            // With maxHeight 600: AT_MOST 1000 becomes AT_MOST 600, EXACTLY 1000 becomes EXACTLY
            // 600, and UNSPECIFIED becomes AT_MOST 600. AT_MOST 400 is left as it is.
            if (mode == View.MeasureSpec.UNSPECIFIED || size > maxHeight) {
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, mode == View.MeasureSpec.EXACTLY ? mode : View.MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
