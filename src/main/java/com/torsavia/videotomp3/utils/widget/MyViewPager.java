/*
 * Gates ViewPager's swipe handling behind slideEnable, which defaults to on and is checked on each
 * touch event.
 */
package com.torsavia.videotomp3.utils.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off (pages still change from code and tabs).
 */
public class MyViewPager extends ViewPager {
    private boolean slideEnable = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlideEnable(boolean enable) {
        this.slideEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, super is never reached, so the pager never tracks the drag; returning
        // false leaves the gesture to child views.
        return slideEnable && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return slideEnable && super.onTouchEvent(ev);
    }
}
