/*
 * Draws a ruler of tick marks from the horizontal center of the screen to the right edge of the
 * view, spaced at one twentieth of half the screen width, with every fifth tick long. setDuration
 * stores the maximum duration, derives perDuration from half of it and the zoom scale, logs the
 * change and redraws; the drawing itself uses only the spacing and the width.
 */
package com.torsavia.videotomp3.split;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import unnamed.AudioUtils;
import unnamed.DisplayUtils;
import unnamed.LogFormatUtils;

public class TimelineView extends View {
    public Paint tickPaint;
    public int lineWidth, majorTickLength, minorTickLength;
    public float tickSpacing;
    public int perDuration;
    /**
     * Set to 1.0 in initialize; perDuration is derived using it.
     */
    public float totalZoomScale;
    public long maxDuration;
    public int originX;

    public TimelineView(final Context context, final AttributeSet set) {
        super(context, set);
        this.initialize(context);
    }

    public TimelineView(final Context context, final AttributeSet set, final int defStyleAttr) {
        super(context, set, defStyleAttr);
        this.initialize(context);
    }

    public final void initialize(final Context context) {
        this.totalZoomScale = 1.0f;
        this.lineWidth = DisplayUtils.dpToPx(context, 1.0f);
        this.majorTickLength = DisplayUtils.dpToPx(context, 10.0f);
        this.minorTickLength = DisplayUtils.dpToPx(context, 6.0f);
        this.originX = DisplayUtils.getScreenWidth(context) / 2;
        // Twenty ticks span half the screen: a 1080 px screen gives originX 540 and a spacing of
        // 27 px.
        this.tickSpacing = this.originX / 20.0f;
        (this.tickPaint = new Paint(1)).setStyle(Paint.Style.FILL);
        this.tickPaint.setColor(-2130706433);
        this.tickPaint.setStrokeWidth((float)this.lineWidth);
        this.tickPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if(canvas == null) {
            return;
        }

        // Nothing is drawn until the spacing is positive and the view has a width.
        if(this.tickSpacing <= 0.0f) {
            return;
        }
        if(this.getWidth() <= 0) {
            return;
        }

        final int tickCount = AudioUtils.divide(this.getWidth() - this.originX, this.tickSpacing);
        // The bound is inclusive, so the tick at originX (i = 0) is drawn and is long, as are i =
        // 5, 10 and so on.
        for (int i = 0; i <= tickCount; ++i) {
            final float x = this.originX + i * this.tickSpacing;
            int tickLength = this.minorTickLength;
            // Every fifth tick is a long one
            if (i % 5 == 0) {
                tickLength = this.majorTickLength;
            }
            canvas.drawLine(x, 0.0f, x, 0.0f + tickLength, this.tickPaint);
        }
    }

    public void setDuration(final long maxDuration) {
        // An unchanged duration returns early, with no log entry and no redraw.
        if(this.maxDuration == maxDuration) {
            return;
        }

        Log.i("TimelineView", "old maxDuration=" + this.maxDuration);
        this.maxDuration = maxDuration;
        this.perDuration = AudioUtils.divideRound(this.maxDuration / 2.0f, this.totalZoomScale);
        Log.i("TimelineView", LogFormatUtils.newBuilder("update maxDuration=", ", totalZoomScale=", maxDuration).append(this.totalZoomScale).append(", perDuration=").append(this.perDuration).toString());
        this.invalidate();
    }
}
