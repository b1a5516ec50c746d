/*
 * A seek bar that draws a translucent circle behind its thumb while it is touched. A press starts
 * a ripple from radius 0 to 10 dp at full color alpha; release or cancel starts one from the
 * current radius to the maximum while alpha goes to 0. Each phase runs a 150 ms animator whose
 * update listener is built with the start and end values, and onDraw reads rippleRadius and
 * rippleAlpha.
 */
package com.torsavia.videotomp3.utils.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatSeekBar;

import ringtone.maker.mp3.cutter.audio.R;

import unnamed.RippleAnimationListener;

public class RippleSeekBar extends AppCompatSeekBar {

    public static final int defaultValue;

    public final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float maxRadius;
    public final int colorAlpha;

    public ValueAnimator rippleAnimator;

    public float rippleRadius;
    public int rippleAlpha;

    public RippleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.seekBarStyle);
    }

    public RippleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setBackground(null);

        // 10 dp in pixels, e.g. 30 px at density 3.
        maxRadius = 10 * getResources().getDisplayMetrics().density;
        int color = 0x33FFFFFF;
        colorAlpha = Color.alpha(color);
        ripplePaint.setColor(color);
    }

    public final void startRipple(float from, float to, int fromAlpha, int toAlpha){
        // Cancelling first keeps a single animator driving the ripple at a time.
        if (rippleAnimator != null){
            rippleAnimator.cancel();
        }

        rippleAnimator = ValueAnimator.ofFloat(0, 1);
        rippleAnimator.setDuration(150);
        rippleAnimator.addUpdateListener(new RippleAnimationListener(this, from, to, fromAlpha, toAlpha));
        rippleAnimator.start();
    }

    @Override
    public final void onDetachedFromWindow() {
        if (rippleAnimator != null){
            rippleAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Drawable drawable = getThumb();

        // Nothing is drawn unless alpha is above defaultValue, radius is positive and a thumb
        // exists.
        if (rippleAlpha > defaultValue && rippleRadius > 0 && drawable != null) {
            // Draw the ripple centered on the thumb
            float cx = getPaddingLeft() - getThumbOffset() + drawable.getBounds().centerX();
            float cy = getPaddingTop() + drawable.getBounds().centerY();

            int alpha = rippleAlpha;
            ripplePaint.setAlpha(alpha);
            canvas.drawCircle(cx, cy, rippleRadius, ripplePaint);
        }

        // Called after the circle so the track and thumb paint over it.
        super.onDraw(canvas);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startRipple(0, maxRadius, colorAlpha, colorAlpha);
                break;
            case MotionEvent.ACTION_MOVE:
                // The parent is invalidated too, so it also redraws while the thumb moves.
                invalidate();

                ViewParent p = getParent();
                if (p instanceof View) {
                    ((View) p).invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                startRipple(rippleRadius, maxRadius, rippleAlpha, 0);
                break;
        }
        // Super still runs for every action, so normal progress tracking and listeners are kept.
        return super.onTouchEvent(event);
    }

    static {
        defaultValue = 0;
    }
}
