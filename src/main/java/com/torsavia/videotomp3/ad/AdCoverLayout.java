/*
 * Lets the frame measure normally, then caps its height at three quarters of its width. For
 * example, width 400 allows at most 300, so a measured height of 360 becomes 300 while 250 is
 * kept.
 */
package com.torsavia.videotomp3.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Ad cover whose height is at most 3 / 4 of its width
 */
public class AdCoverLayout extends FrameLayout {
    public AdCoverLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdCoverLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        // A zero width skips the cap, and the int cast truncates fractional limits, e.g. width 101
        // gives 75.
        if (w > 0) {
            int h = getMeasuredHeight();
            int max = (int) (w * 3f / 4f);
            if (h > max) {
                setMeasuredDimension(w, max);
            }
        }
    }
}
