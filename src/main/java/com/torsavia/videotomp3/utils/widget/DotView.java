/*
 * Draws a bold label followed by three small dots in the label colour, and the third dot blinks.
 * The label is one string resource with a second one removed from it, measured once at
 * construction. onDraw draws text and dots at fixed dp offsets from that width, then schedules its
 * own redraw half a second later.
 */
package com.torsavia.videotomp3.utils.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import ringtone.maker.mp3.cutter.audio.R;

import unnamed.DisplayUtils;

public class DotView extends View {
    private Context context;
    private Paint textPaint;
    private Paint circlePaint;
    private Rect textBounds;
    private String prefixText = "";
    private String suffixText = "";
    private int textX;
    private int baselineY;
    private int dotCenterY;
    private int dotRadius;
    private boolean blinkOn;
    private int dotColor;
    private int textWidth;

    public DotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.initPaints();
    }

    private void drawLabel(Canvas canvas) {
        canvas.drawText(this.prefixText, (float)this.textX, (float)this.baselineY, this.textPaint);
    }

    private void initPaints() {
        this.dotColor = this.context.getResources().getColor(R.color.fh);
        this.textBounds = new Rect();
        this.prefixText = this.context.getResources().getString(R.string.hr);
        this.suffixText = this.context.getResources().getString(R.string.d4);
        // Every occurrence of the second string is stripped before measuring, so textWidth matches
        // the drawn text.
        this.prefixText = this.prefixText.replace(this.suffixText, "");
        this.textPaint = new Paint(5);
        this.textPaint.setColor(this.dotColor);
        this.textPaint.setTextSize((float) DisplayUtils.spToPx(this.context, 20));
        this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.textPaint.getTextBounds(this.prefixText, 0, this.prefixText.length(), this.textBounds);
        // Measured once; onDraw places all dots from this stored width.
        this.textWidth = this.textBounds.width();
        this.circlePaint = new Paint(5);
        this.circlePaint.setColor(this.dotColor);
        this.dotRadius = DisplayUtils.dpToPx(this.context, 2.0F);
        this.textX = DisplayUtils.dpToPx(this.context, 8.0F);
        this.dotCenterY = DisplayUtils.dpToPx(this.context, 18.0F);
        this.baselineY = DisplayUtils.dpToPx(this.context, 22.0F);
    }

    protected void onDraw(Canvas canvas) {
        this.drawLabel(canvas);
        // Dot centres sit textX apart, starting at textWidth + textX + 4 * dotRadius, all at y
        // dotCenterY + dotRadius (18dp + 2dp); the label baseline is 22dp.
        canvas.drawCircle((float)(this.textWidth + this.textX + 4 * this.dotRadius), (float)(this.dotCenterY + this.dotRadius), (float)this.dotRadius, this.circlePaint);
        canvas.drawCircle((float)(this.textWidth + this.textX * 2 + 4 * this.dotRadius), (float)(this.dotCenterY + this.dotRadius), (float)this.dotRadius, this.circlePaint);
        // blinkOn flips on every draw, so the third dot shows on alternate frames, half a second
        // on and half off with only the 500 ms redraws. Any other redraw also flips it.
        if (this.blinkOn) {
            this.circlePaint.setColor(this.dotColor);
            canvas.drawCircle((float)(this.textWidth + this.textX * 3 + 4 * this.dotRadius), (float)(this.dotCenterY + this.dotRadius), (float)this.dotRadius, this.circlePaint);
            this.blinkOn = false;
        } else {
            this.blinkOn = true;
        }

        // Each draw posts the next one, which keeps the blink going while the view is being drawn.
        this.postInvalidateDelayed(500L);
    }
}
