/*
 * Animates three vertical bars that rise and fall continuously from the bottom edge. onSizeChanged
 * lays out the bars, seeds staggered heights and starts a runnable that invalidates and reposts
 * itself. Each onDraw paints the bars and moves every height by one step, reversing at zero and at
 * the view height. start and stop toggle a flag that the runnable checks before each frame.
 */
package com.torsavia.videotomp3.utils.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.torsavia.videotomp3.application.MyApplication;

import ringtone.maker.mp3.cutter.audio.R;

import unnamed.DisplayUtils;

public class BarView extends View {

    private Paint barPaint;
    private int[] barHeights;

    private float barWidth;
    private float sideMargin;
    /**
     * Direction of each of the three bars; true means growing.
     */
    private boolean[] growing = { true, true, true};

    /**
     * Per-frame height change, computed once when the class loads.
     */
    private static final int stepSize = DisplayUtils.dpToPx(MyApplication.getAppContext(), 1f);
    private boolean stopped;
    public BarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(attrs, 0);
    }

    public BarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(attrs, defStyleAttr);
    }


    private void initPaint(AttributeSet attrs, int defStyleAttr) {
        int color = getContext().getResources().getColor(R.color.bar_default);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BarView, defStyleAttr, 0);
            // When attributes are present, a missing bv_barColor yields opaque white rather than
            // the resource color.
            color = typedArray.getColor(R.styleable.BarView_bv_barColor, 0xffffffff);
            typedArray.recycle();
        }
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        barPaint.setColor(color);
    }

    public void start() {
        stopped = false;
        post(refreshRunnable);
    }

    public void stop() {
        stopped = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The origin moves to the bottom edge, so each bar spans from minus its height up to 0 and
        // grows upward.
        canvas.translate(0, getMeasuredHeight());
        RectF rectF;
        for (int i = 0; i < 3; i++) {
            rectF = new RectF();
            // barHeights exists only after onSizeChanged has run.
            rectF.set(barWidth * i + sideMargin * i, -barHeights[i], barWidth * i + sideMargin * i + barWidth, 0);
            canvas.drawRoundRect(rectF, DisplayUtils.dpToPx(getContext() , 2f), DisplayUtils.dpToPx(getContext(), 2f), barPaint);
        }

        for (int i = 0; i < barHeights.length; i++) {
            // The check comes before the step, so a bar can pass the limit by up to one step
            // before it turns around.
            if (barHeights[i] >= getMeasuredHeight()) {
                growing[i] = false;
            }
            if (barHeights[i] <= 0) {
                growing[i] = true;
            }
            if (growing[i]) {
                barHeights[i] += stepSize;
            } else {
                barHeights[i] -= stepSize;
            }
        }


    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        barHeights = new int[3];
        // Layout example for a width of 90: sideMargin 15 and barWidth 20 put the bars at 0 to 20,
        // 35 to 55 and 70 to 90.
        sideMargin = getMeasuredWidth() * 1f / 6;
        barWidth = (getMeasuredWidth() - sideMargin * 2) / 3;
        float avg = getMeasuredHeight() * 1f;
        for (int i = 0; i < barHeights.length; i++) {
            // Staggers the starting heights at 0, 1/3 and 2/3 of the height (0, 30 and 60 for a
            // height of 90) so the bars move out of phase.
            barHeights[i] = (int)(i * avg / barHeights.length);
        }
        post(refreshRunnable);
    }

    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Clearing pending copies first keeps a single chain even when start and onSizeChanged
            // both post.
            removeCallbacks(this);
            if (stopped) {
                return;
            }
            invalidate();
            // Reposts at once, so redraws continue until stop() sets the flag.
            post(this);
        }
    };
}
