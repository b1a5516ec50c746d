/*
 * A draggable floating container that keeps its position in preferences. On every size change it
 * restores x and y from two stored floats, writing defaults the first time, and savePosition
 * writes the current position back. Touch handling records the parent's size and window top on
 * down. On move it shifts the view by raw-coordinate deltas, clamped inside the parent. On release
 * after a drag it animates to the nearer left or right edge. The default y comes from defaultTop,
 * so setDefaultTop must run before the first size change to affect it.
 */
package com.torsavia.videotomp3.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import unnamed.DisplayUtils;
import unnamed.Prefs;
import unnamed.PresetInterpolator;

public class FloatView extends RelativeLayout {

    public boolean dragging = false;
    public float lastTouchX, lastTouchY;
    public int parentWidth = 0, parentHeight = 0;
    public int parentTop = 0;
    public int defaultTop = 0;

    public FloatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    /**
     * Zero selects a fallback of 536 dp converted to pixels; any other value is used as pixels.
     */
    public void setDefaultTop(int defaultTop) {
        if (defaultTop == 0){
            this.defaultTop = DisplayUtils.dpToPx(getContext(), 536);
        }else {
            this.defaultTop = defaultTop;
        }
    }

    public final void restorePosition(int w, int h){
        float x = Prefs.getPreferences().getFloat("abt1v0xb", -1);
        // -1 marks a missing entry. The default puts the view against the right screen edge
        // (screen width 1080 and w 200 give x 880) and is stored, so later restores reuse it.
        if (x == -1f){
            x = DisplayUtils.getScreenWidth(getContext()) - w;
            Prefs.getEditor().putFloat("abt1v0xb", x).apply();
        }
        setX(x);

        x = Prefs.getPreferences().getFloat("abt1v0xt", -1);
        if (x == -1f){
            // Centers the view vertically on defaultTop; defaultTop 1608 and h 200 give y 1508.
            x = defaultTop - h/2f;
            Prefs.getEditor().putFloat("abt1v0xt", x).apply();
        }
        setY(x);
    }

    public final void savePosition(){
        float x = getX();
        Prefs.getEditor().putFloat("abt1v0xb", x).apply();

        x = getY();
        Prefs.getEditor().putFloat("abt1v0xt", x).apply();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Reports every event as consumed, whatever the children return, so this view keeps
        // receiving the rest of each gesture.
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        restorePosition(w,h);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        float rawX = event.getRawX(), rawY = event.getRawY();

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                dragging = false;

                lastTouchX = rawX;
                lastTouchY = rawY;

                // Parent bounds are captured once per gesture and used for clamping and snapping
                // until the next down.
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null){
                    int[] l = new int[2];
                    parent.getLocationInWindow(l);
                    parentHeight = parent.getMeasuredHeight();
                    parentWidth = parent.getMeasuredWidth();
                    parentTop = l[1];
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Ignore moves outside the parent's bounds
                if (rawX < 0 || rawX > parentWidth){
                    break;
                }

                if (rawY < parentTop || rawY > parentTop + parentHeight){
                    break;
                }

                float dx = rawX - lastTouchX;
                float dy = rawY - lastTouchY;

                // Once a step of at least 2 px is seen, the gesture stays a drag until the next
                // down; smaller steps still move the view.
                if (!dragging) {
                    double d = Math.sqrt(dx * dx + dy * dy);
                    if (d < 2) {
                        dragging = false;
                    } else {
                        dragging = true;
                    }
                }

                float x = getX();
                float y = getY();

                float dstX = x + dx;
                float dstY = y + dy;

                float right = parentWidth - getWidth();
                float bottom = parentHeight - getHeight();

                // Keeps the view inside the parent; parentWidth 1080, width 200 and dstX 950 give
                // 880.
                dstX = dstX < 0 ? 0 : Math.min(dstX, right);
                dstY = dstY < 0 ? 0 : Math.min(dstY, bottom);

                setX(dstX);
                setY(dstY);

                // The reference point only advances on accepted moves, so moves skipped by the
                // bounds checks above don't reset it.
                lastTouchX = rawX;
                lastTouchY = rawY;
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Snap to the nearer horizontal edge
                    float half = parentWidth / 2.0f;
                    // The edge is chosen by the finger's last accepted x, not by the view's
                    // position.
                    if (lastTouchX <= half) {
                        animate().setInterpolator(new PresetInterpolator(1))
                                .setDuration(300)
                                .x(0)
                                .start();
                    } else {
                        animate().setInterpolator(new PresetInterpolator(1))
                                .setDuration(300)
                                .x(parentWidth - getWidth())
                                .start();
                    }
                }
                break;
        }

        // During a drag the event is consumed here, so super never treats the release as a click.
        if (dragging){
            return true;
        }

        return super.onTouchEvent(event);
    }
}
