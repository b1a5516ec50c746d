/*
 * A loading indicator of five rounded vertical bars whose heights pulse together. Sizes are
 * converted from dp once, at construction. onMeasure sizes the view to fit the bars plus padding,
 * and onDraw centers the row and scales each bar between its minimum and full height by progress.
 * While the view is attached, a reversing animator runs from 1 to 0 over 450 ms and repeats
 * forever, with an update listener built from this view; it is cancelled and dropped on detach.
 */
package com.torsavia.videotomp3.utils.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import unnamed.DisplayUtils;
import unnamed.ViewUpdateListener;

public class LoadingView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    public final RectF rect = new RectF();

    /**
     * Full bar heights in dp: 8, 16, 24, 16, 8.
     */
    public static final int[] barSizes = new int[]{1 << 3, 1 << 4, 12 << 1 , 1 << 4, 1 << 3};

    public final int[] barHeights = new int[barSizes.length];

    public int barWidth;
    public int barGap;
    public int cornerRadius;
    public int minBarHeight;

    public float progress = 1;

    public ValueAnimator animator;

    public View host;

    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init(){
        int color = -12424202;//#426BF6
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        Context context = getContext();
        for (int i = 0; i < barSizes.length; i++){
            barHeights[i] = DisplayUtils.dpToPx(context, barSizes[i]);
        }
        barWidth = DisplayUtils.dpToPx(context, 2);
        barGap = DisplayUtils.dpToPx(context, 4);
        cornerRadius = DisplayUtils.dpToPx(context, 2);
        minBarHeight = DisplayUtils.dpToPx(context, 2);
    }

    public final void startAnimation() {
        // Returns early while an animator is running, so repeated calls don't stack animators.
        if (animator != null && animator.isStarted()) {
            return;
        }

        animator = ValueAnimator.ofFloat(1, 0);
        animator.setDuration(450);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ViewUpdateListener(this, 2));

        animator.start();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        startAnimation();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (animator != null) {
            animator.cancel();
            // Clearing the field lets the next attach build a fresh animator.
            animator = null;
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int count = barHeights.length;

        int totalWidth = count * barWidth + (count - 1) * barGap;
        // Centers the row horizontally; with 2 px bars and 4 px gaps the total width is
        // 5*2+4*4=26, so a 100 px wide view starts at 37.
        float left = (getMeasuredWidth() - totalWidth) / 2.0f;
        float cy = getMeasuredHeight() / 2.0f;

        for (int i = 0; i < barHeights.length; i++) {
            // Interpolate each bar between its minimum and full height
            float h = (barHeights[i] - minBarHeight) * progress + minBarHeight;
            float top = left + i * (barWidth + barGap);
            float ch = h / 2.0f;
            rect.set(top, cy - ch, top + barWidth, cy + ch);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = barHeights.length;
        int width = count * barWidth + (count - 1) * barGap + getPaddingLeft() + getPaddingRight();
        int height = 0;
        // Height is the tallest bar, and resolveSize then applies the parent's constraints to both
        // dimensions.
        for (int h : barHeights) {
            if (h > height) {
                height = h;
            }
        }
        height = height + getPaddingTop() +getPaddingBottom();

        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    public void setHost(View host) {
        this.host = host;
    }
}
