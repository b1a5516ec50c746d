/*
 * Draws a faint full circle with a colored arc over it, both as 2 dp strokes. The running flag and
 * progress change only through the public methods, and each of them invalidates so onDraw shows
 * the new state. stop keeps the progress, so a paused ring stays visible.
 */
package com.torsavia.videotomp3.utils.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring drawn around a row's play button: the arc shows the playback fraction (0..1). It is drawn
 * while started, or while stopped with some progress (a paused row); reset goes back to an empty
 * ring.
 */
public class ProgressView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;
    private boolean running;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 2 dp converted to pixels with the screen density, so the ring has the same thickness on
        // every screen.
        float stroke = 2f * context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x33FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFF4C8DFF);
    }

    /** Fraction played, clamped to 0..1. */
    public void setCurrentProgress(float fraction) {
        progress = Math.max(0f, Math.min(1f, fraction));
        invalidate();
    }

    public void reset() {
        progress = 0f;
        running = false;
        invalidate();
    }

    public void start() {
        running = true;
        invalidate();
    }

    public void stop() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn when not running and nothing has played; a running ring at zero still
        // shows the empty track.
        if (!running && progress <= 0f) {
            return;
        }
        // Inset by half the stroke so the line is not clipped at the view's edges.
        float inset = progressPaint.getStrokeWidth() / 2f;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(bounds, trackPaint);
        // Starts at -90 degrees, the top, and sweeps clockwise; progress 0.25 gives a 90-degree
        // arc ending at the right side.
        canvas.drawArc(bounds, -90f, 360f * progress, false, progressPaint);
    }
}
