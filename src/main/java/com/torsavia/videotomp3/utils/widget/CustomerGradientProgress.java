/*
 * Paints its own seek bar. A rounded track spans the full width, and a rounded bar filled with a
 * start-to-end gradient runs up to the current progress. A dot is added once progress reaches 100,
 * and optionally the progress number with a percent sign appears under the thumb. The constructors
 * set default colours, let XML attributes override them, then create paints, sizes and reusable
 * rectangles. onDraw rebuilds the gradient and pixel scale each frame and calls the draw helpers
 * before super.onDraw, whose own drawing, including the thumb, goes on top.
 */
package com.torsavia.videotomp3.utils.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.torsavia.videotomp3.R;
import com.torsavia.videotomp3.utils.Logs;

import java.math.BigDecimal;
import java.math.RoundingMode;

import unnamed.DisplayUtils;

public class CustomerGradientProgress extends AppCompatSeekBar {
    private int startColor;
    private int endColor;
    private int barHeight;
    private Paint progressPaint;
    private Paint trackPaint;
    private Paint textPaint;
    private double perValue;
    private RectF progressRect;
    private RectF trackRect;
    private boolean showPercent;
    /**
     * Also the dot's diameter: drawDot extends cornerRadius / 2 either side of its centre.
     */
    private int cornerRadius;
    private RectF dotRect;
    private Paint dotPaint;

    public CustomerGradientProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.startColor = -11965200;
        this.endColor = -52356;
        this.readAttributes(attrs, 0);
        this.initPaints();
    }

    public CustomerGradientProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.startColor = -11965200;
        this.endColor = -52356;
        this.readAttributes(attrs, defStyleAttr);
        this.initPaints();
    }

    private void drawTrack(Canvas canvas, int barHeight) {
        canvas.save();
        // The track is vertically centred: height 40 and bar height 8 give y 16 to 24. Integer
        // halves drop an odd remainder, so an odd bar height draws one pixel shorter.
        this.trackRect.set(0.0F, (float)(this.getHeight() / 2 - barHeight / 2), (float)this.getWidth(), (float)(this.getHeight() / 2 + barHeight / 2));
        canvas.drawRoundRect(this.trackRect, (float)this.cornerRadius, (float)this.cornerRadius, this.trackPaint);
        canvas.restore();
    }

    private void drawDot(Canvas canvas, int progressX) {
        canvas.save();
        this.dotRect.set((float)(progressX - this.cornerRadius / 2), (float)(this.getHeight() / 2 - this.cornerRadius / 2), (float)(progressX + this.cornerRadius / 2), (float)(this.getHeight() / 2 + this.cornerRadius / 2));
        canvas.drawOval(this.dotRect, this.dotPaint);
        canvas.restore();
    }

    private void drawProgress(Canvas canvas, int barWidth, int barHeight, int offset, int progressX) {
        canvas.save();
        // The filled part starts at x 0 and ends at progressX, on the same band as the track.
        this.progressRect.set(0.0F, (float)(this.getHeight() / 2 - barHeight / 2), (float)progressX, (float)(this.getHeight() / 2 + barHeight / 2));
        canvas.drawRoundRect(this.progressRect, (float)this.cornerRadius, (float)this.cornerRadius, this.progressPaint);
        canvas.restore();
    }

    private void initPaints() {
        // This 8dp height is an upper limit; onDraw uses the smaller of it and the view height.
        this.barHeight = DisplayUtils.dpToPx(this.getContext(), 8.0F);
        this.cornerRadius = DisplayUtils.dpToPx(this.getContext(), 5.0F);
        this.progressPaint = new Paint();
        this.trackPaint = new Paint();
        this.dotPaint = new Paint();
        this.trackPaint.setColor(-11842719);
        this.textPaint = new Paint();
        this.textPaint.setColor(-553648129);
        this.textPaint.setTextSize((float) DisplayUtils.dpToPx(this.getContext(), 10.0F));
        this.textPaint.setAntiAlias(true);
        this.dotPaint.setColor(-2130706433);
        this.progressRect = new RectF();
        this.trackRect = new RectF();
        this.dotRect = new RectF();
    }

    private void readAttributes(AttributeSet attrs, int defStyleAttr) {
        // An attribute left out keeps the constructor's default colour; showPercent stays false
        // unless cgp_showPercent is set.
        TypedArray ta = this.getContext().obtainStyledAttributes(attrs, R.styleable.CustomerGradientProgress, defStyleAttr, 0);
        if (ta.hasValue(R.styleable.CustomerGradientProgress_cgp_startColor)) {
            this.startColor = ta.getColor(R.styleable.CustomerGradientProgress_cgp_startColor, -11965200);
        }

        if (ta.hasValue(R.styleable.CustomerGradientProgress_cgp_endColor)) {
            this.endColor = ta.getColor(R.styleable.CustomerGradientProgress_cgp_endColor, -52356);
        }

        if (ta.hasValue(R.styleable.CustomerGradientProgress_cgp_showPercent)) {
            this.showPercent = ta.getBoolean(R.styleable.CustomerGradientProgress_cgp_showPercent, true);
        }

        ta.recycle();
    }

    @SuppressLint({"DrawAllocation"})
    protected synchronized void onDraw(Canvas canvas) {
        int barWidth = this.getWidth();
        int barHeight = Math.min(this.getHeight(), this.barHeight);
        int offset = this.getThumbOffset();
        int[] colors = new int[]{this.startColor, this.endColor};
        // Rebuilt every frame from the current width, so the gradient follows size changes, with
        // MIRROR tiling beyond its end.
        LinearGradient linearGradient = new LinearGradient(0.0F, 0.0F, (float)this.getWidth(), (float)barHeight, colors, (float[])null, Shader.TileMode.MIRROR);
        this.progressPaint.setShader(linearGradient);
        // Pixels per progress unit, rounded half up to two decimals; width 1080 and max 100 give
        // 10.8.
        this.perValue = (new BigDecimal((float)barWidth / (float)this.getMax())).setScale(2, RoundingMode.HALF_UP).doubleValue();
        Logs.printInfo("CustomerProgress", "mPerValue: " + this.perValue + ", width = " + this.getWidth() + ", max = " + this.getMax());
        // Rounded up, so at 10.8 per unit, progress 37 ends at ceil(399.6) = 400.
        int progressX = (int) Math.ceil((double)this.getProgress() * this.perValue);
        this.drawTrack(canvas, barHeight);
        this.drawProgress(canvas, barWidth, barHeight, offset, progressX);
        // At progress 100 or more the dot sits at ceil(perValue * 100), which is the right edge
        // only when max is 100.
        if (this.getProgress() >= 100) {
            this.drawDot(canvas, (int) Math.ceil(this.perValue * 100.0D));
        }

        super.onDraw(canvas);
        if (this.showPercent) {
            Rect rect = this.getThumb().getBounds();
            String text = this.getProgress() + "%";
            float width = this.textPaint.measureText(text);
            // The text is centred on the thumb's bounds and uses the view's bottom edge as its
            // baseline.
            canvas.drawText(text, (float)(rect.centerX() - (int)width / 2), (float)this.getHeight(), this.textPaint);
        }

    }
}
