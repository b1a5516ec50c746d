/*
 * Draws a volume meter as a staircase of 50 bars rising from the bottom edge. drawMask paints
 * every bar in a flat colour with 0% and maxLabel captions, then drawBars repaints the first
 * activeBars of them with a gradient. setVolumePercent sets activeBars and muted and requests a
 * redraw, and onMeasure scales bar width and gap so the bars fit the measured width. drawnBars is
 * per-frame state, reset in onDraw before drawing.
 */
package com.torsavia.videotomp3.utils.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.torsavia.videotomp3.R;
import com.torsavia.videotomp3.utils.Logs;

import unnamed.DisplayUtils;

public class GradientVolumeView extends View {
    private Paint labelPaint;
    private Paint barPaint;
    private Paint maskPaint;
    private Rect barRect;
    private Rect maskRect;
    /**
     * Set to progress / 10, so each bar stands for 10 percent; 250 lights 25 bars.
     */
    int activeBars;
    private int drawnBars;
    private int labelPadding;
    private boolean muted;
    protected String maxLabel = "500%";
    private int barGap = 6;
    private int barHeightStep = 2;
    /**
     * With step 2, heights 6, 8, ..., 104 give (104 - 6) / 2 + 1 = 50 bars, the count onMeasure
     * fits to the width.
     */
    private int minBarHeight = 6;
    private int maxBarHeight = 104;
    private int barWidth = 12;

    public GradientVolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readAttributes(attrs, 0);
        this.initPaints();
    }

    public GradientVolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.readAttributes(attrs, defStyleAttr);
        this.initPaints();
    }

    private void drawMask(Canvas canvas) {
        canvas.save();
        int leftPos = 0;
        int rightPos = this.barWidth;
        int barHeight = this.minBarHeight;

        for (; barHeight <= this.maxBarHeight; barHeight += this.barHeightStep) {
            // Tops are negative because onDraw has moved the origin to the bottom edge, so each
            // bar grows upward from y 0.
            this.maskRect.set(leftPos, -barHeight, rightPos, 0);
            canvas.drawRect(this.maskRect, this.maskPaint);
            if (barHeight == this.minBarHeight) {
                // Captions sit twice labelPadding above their bar; the 0% caption starts at the
                // first bar's left edge.
                canvas.drawText("0%", (float)leftPos, (float)(-barHeight - this.labelPadding * 2), this.labelPaint);
            }

            if (barHeight == this.maxBarHeight) {
                float labelWidth = this.labelPaint.measureText(this.maxLabel);
                // The max caption's right edge ends 2 * labelPadding past the last bar's left
                // edge.
                canvas.drawText(this.maxLabel, leftPos - labelWidth + (float)this.labelPadding * 2.0F, (float)(-barHeight - this.labelPadding * 2), this.labelPaint);
            }

            leftPos = leftPos + this.barWidth + this.barGap;
            rightPos = leftPos + this.barWidth;
            Logs.printInfo("GradientVolumeView", "drawMask , leftPos:" + leftPos + ",rightPos:" + rightPos);
        }

        canvas.restore();
    }

    private void drawBars(Canvas canvas) {
        canvas.save();
        int leftPos = 0;
        int rightPos = this.barWidth;
        int barHeight = this.minBarHeight;

        // The loop stops at whichever comes first: all 50 heights, muted, or activeBars drawn.
        // Values above 500 still light at most 50 bars, and muted draws none.
        for (; barHeight <= this.maxBarHeight && !this.muted && this.drawnBars < this.activeBars; barHeight += this.barHeightStep) {
            this.barRect.set(leftPos, -barHeight, rightPos, 0);
            canvas.drawRect(this.barRect, this.barPaint);
            ++this.drawnBars;
            leftPos = leftPos + this.barWidth + this.barGap;
            rightPos = leftPos + this.barWidth;
        }

        canvas.restore();
    }

    private void initPaints() {
        this.labelPadding = DisplayUtils.dpToPx(this.getContext(), 3.0F);
        this.labelPaint = new Paint();
        this.labelPaint.setColor(-9013607);
        this.labelPaint.setTextSize((float) DisplayUtils.spToPx(this.getContext(), 10));
        this.barPaint = new Paint();
        this.maskPaint = new Paint();
        this.maskPaint.setColor(-11842719);
        this.barRect = new Rect();
        this.maskRect = new Rect();
    }

    private void readAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = this.getContext().obtainStyledAttributes(attrs, R.styleable.GradientVolumeView, defStyleAttr, 0);
        if (ta.hasValue(R.styleable.GradientVolumeView_gvv_maxLabel)) {
            this.maxLabel = ta.getString(R.styleable.GradientVolumeView_gvv_maxLabel);
        }

        ta.recycle();
    }

    @SuppressLint({"DrawAllocation"})
    protected synchronized void onDraw(Canvas canvas) {
        int[] colors = new int[]{-11965200, -52356};
        // Rebuilt each frame so the gradient follows the current width.
        LinearGradient linearGradient = new LinearGradient(0.0F, 0.0F, (float)this.getWidth(), (float)this.maxBarHeight, colors, (float[])null, Shader.TileMode.MIRROR);
        this.barPaint.setShader(linearGradient);
        // Moves the origin to the bottom edge, which both draw helpers rely on for their
        // negative-top rectangles.
        canvas.translate(0.0F, (float)this.getHeight());
        // drawBars counts up to activeBars; without this reset later frames would draw no gradient
        // bars.
        this.drawnBars = 0;
        this.drawMask(canvas);
        this.drawBars(canvas);
        super.onDraw(canvas);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = this.getMeasuredWidth();
        // barWidth starts from 12 on every measure and shrinks only when 50 bars would not fit. For
        // example, width 500 gives barWidth 500/55 = 9, then barGap (500 - 450)/49 = 1. Width 1080
        // keeps 12, with barGap (1080 - 600)/49 = 9.
        this.barWidth = 12;
        if (this.barWidth * 50 >= measuredWidth) {
            this.barWidth = measuredWidth / 55;
        }

        if (measuredWidth >= this.barWidth * 50) {
            this.barGap = (measuredWidth - this.barWidth * 50) / 49;
            // Widths under 49 give a gap of 0, raised to 1; width 40 gives barWidth 40 / 55 = 0
            // and gap 1.
            if (this.barGap == 0) {
                this.barGap = 1;
            }
        }

    }

    public void setVolumePercent(int progress) {
        // Only exactly 0 counts as muted; 1 to 9 also draw no bars, since 9 / 10 = 0, but through
        // the count instead.
        this.muted = progress == 0;
        this.activeBars = progress / 10;
        this.invalidate();
    }
}
